// Stand-in for the jmms engine (the host of this plug-in), which can't be had here.
package jmms.engine;

import java.io.File;

import leap.core.AppConfig;
import leap.core.annotation.Inject;
import leap.lang.Strings;
import leap.lang.resource.Resource;
import leap.lang.resource.Resources;

public class Config {

    /**
     * The setting of the app's folder.
     */
    public static final String APP_DIRECTORY = "jmms.app";

    @Inject
    private AppConfig config;

    public boolean isDev() {
        return config.isDev();
    }

    public static Resource getAppDirectory() {
        return Resources.createFileResource(new File(System.getProperty(APP_DIRECTORY, "example")).getAbsoluteFile());
    }

    /**
     * Returns the path of the resource in the app's folder, such as '~/tests/a/b.json'.
     */
    public static String path(Resource resource) {
        return "~/" + Strings.removeStart(resource.getURLString(), getAppDirectory().getURLString());
    }
}
