/*
 * Mounts a test controller for each testing runtime under a single nested route at the test path.
 * Each serve call builds a fresh route table for the runtime's suite and loads the controller's
 * routes into it. It then hands that table to the shared TestRoutes, which registers itself with
 * the app only once.
 */
package jmms.testing.server;

import jmms.testing.TestEngine;
import jmms.testing.TestingRuntime;

import leap.core.annotation.Inject;
import leap.core.web.path.PathTemplate;
import leap.core.web.path.PathTemplateFactory;
import leap.lang.annotation.Init;
import leap.web.App;
import leap.web.route.DefaultRoutesPrinter;
import leap.web.route.RouteManager;
import leap.web.route.Routes;

public class DefaultTestServer implements TestServer {

    @Inject
    protected App                   app;
    @Inject
    protected RouteManager          rm;
    @Inject
    protected PathTemplateFactory   ptf;
    @Inject
    protected TestEngine            engine;

    protected TestRoutes routes;

    private final DefaultRoutesPrinter rp = new DefaultRoutesPrinter();

    @Init
    protected void init() {
        rp.setPrintView(false);
    }

    @Override
    public void serve(TestingRuntime runtime) {
        // Routes are printed only on the first call, when TestRoutes is created.
        boolean first = false;
        if(null == routes) {
            routes = createTestRoutes();
            first = true;
        }

        TestRoutes.SuiteAndRoutes suiteAndRoutes = new TestRoutes.SuiteAndRoutes(runtime.getTestSuite(), rm.createRoutes());
        serve(runtime, suiteAndRoutes.routes);

        routes.accept(suiteAndRoutes);

        if(first) {
            rp.print(suiteAndRoutes.routes);
        }
    }

    protected TestRoutes createTestRoutes() {
        // The template matches the test prefix followed by any remainder, so every test endpoint
        // falls under this one route.
        PathTemplate pt = ptf.createPathTemplate(TestController.PATH + "{path:.*}");
        return new TestRoutes(app, pt);
    }

    protected void serve(TestingRuntime runtime, Routes routes) {
        rm.loadRoutesFromController(routes, app.factory().inject(new TestController(engine, runtime)));
    }
}
