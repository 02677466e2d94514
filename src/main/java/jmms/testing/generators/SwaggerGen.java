/*
 * Holds the base shared by every generator of one API operation. The constructor captures the
 * target, API, suite and operation, along with the data generator. It precomputes the operation's
 * path parameters and the scope required by its security entry. newRestStep builds a REST provider
 * step for the operation, asserts the success status and adds a mock scope header when a scope was
 * found. Subclasses fill in parameters and add more assertions.
 */
package jmms.testing.generators;

import java.util.ArrayList;
import java.util.List;

import jmms.core.Api;
import jmms.core.model.MetaTestAssertion;
import jmms.core.model.MetaTestStep;
import jmms.core.model.MetaTestSuite;
import jmms.testing.DataGenerator;
import jmms.testing.TestTarget;
import jmms.testing.actions.RestProvider;
import jmms.testing.security.MockAuthenticationInterceptor;

import leap.lang.Strings;
import leap.lang.json.JsonArray;
import leap.lang.json.JsonObject;
import leap.web.api.meta.model.MApiParameter;

class SwaggerGen {

    protected final TestTarget     target;
    protected final Api            api;
    protected final MetaTestSuite  suite;
    protected final SwaggerOp      op;
    protected final DataGenerator  dg;
    /**
     * Only the operation's PATH parameters are kept, in declared order. The CRUD generators fill
     * these from created records.
     */
    protected final MApiParameter[] pathParameters;
    /**
     * This is null or empty when the operation declares no security scope. In that case no mock
     * scope header is added.
     */
    protected final String         scope;

    public SwaggerGen(TestTarget target, MetaTestSuite suite, SwaggerOp op) {
        this.target = target;
        this.api    = target.getApi();
        this.suite  = suite;
        this.op     = op;
        this.dg     = target.getDataGenerator();
        this.pathParameters = resolvePathParameters();
        this.scope = resolveRequiredScope(op.getJsonOperation());
    }

    protected MetaTestStep newRestStep(String title) {
        MetaTestStep step = new MetaTestStep();
        step.setType(RestProvider.TYPE);
        step.setTitle(title);
        // The exec is the method and the path template, for example "GET /users/{id}". The REST
        // provider fills in the path parameters from the step's path params.
        step.setExec(op.getMethod() + " " + op.getPathTemplate());

        MetaTestAssertion assertion = new MetaTestAssertion();
        assertion.setTitle("response status should be " + op.getSuccessResponse().getStatus());
        // The expected status is the operation's chosen 2xx response from SwaggerOp, built into
        // the expression as a literal number such as 200.
        assertion.setExpr("Assert.equals(rest.response.status," + op.getSuccessResponse().getStatus() + ")");
        step.addAssert(assertion);

        return withSecurity(step);
    }

    protected MetaTestStep withSecurity(MetaTestStep step) {
        withDefaultScope(step);
        return step;
    }

    protected MetaTestStep withDefaultScope(MetaTestStep step) {
        if(!Strings.isEmpty(scope)) {
            // The scope is sent as the mock-scope header, so the mock authentication interceptor
            // can accept the request without real credentials.
            step.setParam("headers", MockAuthenticationInterceptor.X_MOCK_SCOPE, scope);
        }
        return step;
    }

    private MApiParameter[] resolvePathParameters() {
        List<MApiParameter> list = new ArrayList<>();
        for(MApiParameter p : op.getMetaOperation().getParameters()) {
            if(p.getLocation() == MApiParameter.Location.PATH) {
                list.add(p);
            }
        }
        return list.toArray(new MApiParameter[0]);
    }

    /**
     * Here op is the raw JSON operation, not the SwaggerOp field. Requirement objects with no keys
     * are skipped. Only the first scheme of each requirement is read, and the first one with a
     * non-empty scope list wins, joined by spaces. For example, [{}, {"oauth2":["read","write"]}]
     * gives "read write". The method returns null when no requirement lists a scope.
     */
    private String resolveRequiredScope(JsonObject op) {
        JsonArray security = op.getArray("security");
        if(null != security && security.length() > 0) {
            for(int i=0;i<security.length();i++) {
                JsonObject req = security.getObject(i);
                if(req.keys().isEmpty()) {
                    continue;
                }

                JsonArray scope = req.getArray(req.keys().iterator().next());
                if(scope.length() > 0) {
                    return Strings.join(scope.asArray(), ' ');
                }
            }
            return null;
        }
        return null;
    }
}
