// Stand-in for the jmms engine (the host of this plug-in), which can't be had here.
package jmms.engine;

import jmms.core.Api;

/**
 * A plug-in of the engine, called when the api is deployed and when the engine stops.
 */
public interface Plugin {

    boolean isDefaultEnabled();

    void postDeployApi(Api api);

    void destroy(PluginContext context);
}
