/*
 * A single nested route that matches any method under the test path and hands matching to the
 * suite route table accepted last. Before the first accept it is not registered with the app and
 * matches nothing. Later accepts replace the table in place, so the route registered with the app
 * stays the same object.
 */
package jmms.testing.server;

import java.util.Map;

import jmms.testing.TestSuite;

import leap.core.web.path.PathTemplate;
import leap.web.App;
import leap.web.route.AbstractNestedRoute;
import leap.web.route.NestedRoute;
import leap.web.route.Route;
import leap.web.route.Routes;

class TestRoutes extends AbstractNestedRoute implements NestedRoute {

    private final App          app;
    private final PathTemplate pathTemplate;

    private SuiteAndRoutes suiteAndRoutes;

    TestRoutes(App app, PathTemplate pathTemplate) {
        this.app = app;
        this.pathTemplate = pathTemplate;
    }

    void accept(SuiteAndRoutes suiteAndRoutes) {
        // The existence check keeps repeated accepts from adding this route to the app twice.
        if(!app.routes().exists(this)) {
            app.routes().add(this);
        }
        this.suiteAndRoutes = suiteAndRoutes;
    }

    @Override
    public Route matchNested(String method, String path, Map<String, Object> inParameters, Map<String, String> outVariables) {
        if(null == suiteAndRoutes) {
            return null;
        }
        return suiteAndRoutes.routes.match(method, path, inParameters, outVariables);
    }

    @Override
    public boolean isCheckAmbiguity() {
        return false;
    }

    @Override
    public Object getSource() {
        return "jmms";
    }

    @Override
    public String getMethod() {
        return "*";
    }

    @Override
    public PathTemplate getPathTemplate() {
        return pathTemplate;
    }

    /**
     * Pairs a suite with the route table built for it; the suite is carried along, but matching
     * uses only the routes.
     */
    static final class SuiteAndRoutes {
        final TestSuite suite;
        final Routes    routes;

        public SuiteAndRoutes(TestSuite suite, Routes routes) {
            this.suite = suite;
            this.routes = routes;
        }
    }

}
