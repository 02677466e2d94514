/*
 * Generates the "find" test case. It creates one record and its dependencies with a cascade CRUD
 * step, then calls the REST find operation with path parameters taken from the created record's
 * fields of the same name. It then checks that the response contains the created record.
 */
package jmms.testing.generators;

import jmms.core.model.MetaTestAssertion;
import jmms.core.model.MetaTestCase;
import jmms.core.model.MetaTestStep;
import jmms.core.model.MetaTestSuite;
import jmms.testing.TestTarget;

import leap.web.api.meta.model.MApiParameter;

class CrudFindGen extends CrudGen {

    public CrudFindGen(TestTarget target, MetaTestSuite suite, SwaggerOp op) {
        super(target, suite, op);
    }

    @Override
    void gen() {
        MetaTestCase test = newTestCase("find");
        addCreateCascadeStep(test);
        addRestFindStep(test);
        suite.addTest(test);
    }

    private void addRestFindStep(MetaTestCase test) {
        MetaTestStep step = newRestStep("find record");

        for (MApiParameter p : pathParameters) {
            step.setParam("path", p.getName(), evalCreate(entity.getName(), p.getName()));
        }

        MetaTestAssertion assertion = new MetaTestAssertion();
        assertion.setTitle("response fields should includes the created");
        // The assertion runs in the direction opposite to the create test: the response must
        // include every field of create.<entity>. Extra fields in the response are therefore
        // allowed.
        assertion.setExpr("Assert.include(rest.response.json, create." + entity.getName() + ")");

        step.addAssert(assertion);
        test.addStep(step);
    }

}
