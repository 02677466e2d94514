// Stand-in for the jmms engine (the host of this plug-in), which can't be had here.
package jmms.core.modules;

import java.util.Map;

import jmms.core.Entities;
import jmms.core.model.MetaEntity;

import leap.core.value.Record;
import leap.orm.OrmContext;
import leap.orm.command.InsertCommand;
import leap.orm.mapping.EntityMapping;

/**
 * Creates, finds and deletes the records of an entity with Leap's dao.
 */
public class EntityModule {

    private final Entities   dao;
    private final OrmContext orm;
    private final MetaEntity meta;

    public EntityModule(Entities dao, OrmContext orm, MetaEntity meta) {
        this.dao = dao;
        this.orm = orm;
        this.meta = meta;
    }

    public MetaEntity getMeta() {
        return meta;
    }

    public EntityMapping getMapping() {
        return orm.getMetadata().getEntityMapping(meta.getName());
    }

    public Entities getDao() {
        return dao;
    }

    /**
     * Inserts the record and returns its id.
     */
    public Object create(Map record) {
        InsertCommand insert = orm.getDao().cmdInsert(getMapping()).from(record);
        insert.execute();
        return insert.id();
    }

    public Record find(Object id) {
        return orm.getDao().find(getMapping(), id);
    }

    /**
     * Deletes the record, and with cascade the records that refer to it first; returns the rows of this entity deleted.
     */
    public int delete(Object id, boolean cascade) {
        return cascade ? (orm.getDao().cascadeDelete(getMapping(), id) ? 1 : 0) : orm.getDao().delete(getMapping(), id);
    }
}
