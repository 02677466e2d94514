// Stand-in for the jmms engine (the host of this plug-in), which can't be had here.
package jmms.engine.migrate;

import jmms.core.model.MetaApi;
import jmms.core.model.MetaEntity;

import leap.db.Db;
import leap.db.model.DbSchemaBuilder;
import leap.db.model.DbTable;
import leap.orm.OrmContext;

/**
 * Creates the tables of the entities that the database lacks.
 */
public class DbMigrator {

    public void migrate(MetaApi meta, OrmContext orm) {
        Db db = orm.getDb();
        DbSchemaBuilder schema = new DbSchemaBuilder(orm.getName());
        for (MetaEntity entity : meta.getEntities().values()) {
            DbTable table = orm.getMetadata().getEntityMapping(entity.getName()).getTable();
            if (!db.checkTableExists(table)) {
                schema.addTable(table);
            }
        }
        if (!schema.getTables().isEmpty()) {
            db.cmdCreateSchema(schema.build()).execute();
        }
    }
}
