/*
 * Generates one "count" test case for an entity: it creates three records together with their
 * dependencies through a cascade CRUD step, then calls the REST count operation. It checks that
 * the returned number is at least three, so records that already existed do not fail the test.
 */
package jmms.testing.generators;

import jmms.core.model.MetaTestAssertion;
import jmms.core.model.MetaTestCase;
import jmms.core.model.MetaTestStep;
import jmms.core.model.MetaTestSuite;
import jmms.testing.TestTarget;

class CrudCountGen extends CrudGen {

    public CrudCountGen(TestTarget target, MetaTestSuite suite, SwaggerOp op) {
        super(target, suite, op);
    }

    @Override
    void gen() {
        MetaTestCase test = newTestCase("count");
        addCreateCascadeStep(test, 3);
        // The size passed here must match the rounds passed to the cascade step above; otherwise
        // the lower bound no longer reflects what this test inserted.
        addRestCountStep(test, 3);
        suite.addTest(test);
    }

    private void addRestCountStep(MetaTestCase test, int size) {
        MetaTestStep step = newRestStep("count records");

        MetaTestAssertion assertion = new MetaTestAssertion();
        assertion.setTitle("response count should >= " + size);
        assertion.setExpr("Assert.ge(rest.response.json, " + size + ")");

        step.addAssert(assertion);
        test.addStep(step);
    }
}
