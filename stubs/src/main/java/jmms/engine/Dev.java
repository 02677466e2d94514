// Stand-in for the jmms engine (the host of this plug-in), which can't be had here.
package jmms.engine;

import leap.core.annotation.Inject;
import leap.db.Db;

public class Dev {

    @Inject
    private Config config;

    public boolean isDev() {
        return config.isDev();
    }

    public boolean isSafeToDrop(Db db) {
        return db.isH2();
    }
}
