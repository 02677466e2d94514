// Stand-in for the jmms engine (the host of this plug-in), which can't be had here.
package jmms.engine;

import java.io.IOException;

import jmms.core.Api;
import jmms.core.model.MetaApi;
import jmms.engine.migrate.DbMigrator;

import leap.core.AppConfig;
import leap.core.annotation.Inject;
import leap.db.Db;
import leap.lang.Disposable;
import leap.lang.Exceptions;
import leap.lang.json.JSON;
import leap.orm.OrmContext;
import leap.web.api.Apis;
import leap.web.api.spec.ApiSpecWriter;

/**
 * Deploys the api named by the setting 'jmms.api' and hands it to the plug-ins.
 */
public class Engine implements Disposable {

    @Inject
    private AppConfig     config;
    @Inject
    private Apis          apis;
    @Inject
    private OrmContext    orm;
    @Inject
    private Db            db;
    @Inject
    private DbMigrator    migrator;
    @Inject
    private Plugin[]      plugins;
    @Inject(name = "swagger")
    private ApiSpecWriter swagger;

    private String url;

    /**
     * Deploys the api served at the given url, such as 'http://127.0.0.1:8080'.
     */
    public void deploy(String url) {
        this.url = url;

        leap.web.api.Api api = apis.get(config.getProperty("jmms.api"));
        MetaApi meta = new MetaApi(orm);
        migrator.migrate(meta, orm);

        StringBuilder json = new StringBuilder();
        try {
            swagger.write(api.getMetadata(), json);
        } catch (IOException e) {
            throw Exceptions.uncheck(e);
        }

        Api deployed = new Api(meta, api.getMetadata(), JSON.parse(json.toString()).asJsonObject(), db, orm);
        Runtime.setCurrent(new Runtime(url + api.getBasePath()));
        Runtime.setCurrent(deployed);

        for (Plugin plugin : plugins) {
            if (plugin.isDefaultEnabled()) {
                plugin.postDeployApi(deployed);
            }
        }
    }

    public void restart() {
        dispose();
        deploy(url);
    }

    @Override
    public void dispose() {
        for (Plugin plugin : plugins) {
            if (plugin.isDefaultEnabled()) {
                plugin.destroy(new PluginContext());
            }
        }
    }
}
