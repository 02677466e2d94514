/*
 * Serves HTTP test endpoints for a given testing runtime.
 */
package jmms.testing.server;

import jmms.testing.TestingRuntime;

public interface TestServer {

    void serve(TestingRuntime runtime);

}
