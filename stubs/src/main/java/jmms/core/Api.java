// Stand-in for the jmms engine (the host of this plug-in), which can't be had here.
package jmms.core;

import jmms.core.model.MetaApi;
import jmms.engine.Runtime;

import leap.db.Db;
import leap.lang.json.JsonObject;
import leap.orm.OrmContext;
import leap.web.api.meta.ApiMetadata;

/**
 * The deployed api: its entities, Leap's metadata and swagger of it, and its database.
 */
public class Api {

    public static Api current() {
        return Runtime.current(Api.class);
    }

    private final MetaApi     meta;
    private final ApiMetadata metadata;
    private final JsonObject  swagger;
    private final Db          db;
    private final OrmContext  ormContext;

    public Api(MetaApi meta, ApiMetadata metadata, JsonObject swagger, Db db, OrmContext ormContext) {
        this.meta = meta;
        this.metadata = metadata;
        this.swagger = swagger;
        this.db = db;
        this.ormContext = ormContext;
    }

    public MetaApi getMeta() {
        return meta;
    }

    public ApiMetadata getMetadata() {
        return metadata;
    }

    public JsonObject getSwagger() {
        return swagger;
    }

    public Db getDb() {
        return db;
    }

    public OrmContext getOrmContext() {
        return ormContext;
    }
}
