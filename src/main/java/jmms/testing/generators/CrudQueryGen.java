/*
 * Generates the "query" test case. A cascade step inserts three records, then the REST query
 * operation is called. The test checks that the returned array holds at least three records, which
 * allows rows that already existed.
 */
package jmms.testing.generators;

import jmms.core.model.MetaTestAssertion;
import jmms.core.model.MetaTestCase;
import jmms.core.model.MetaTestStep;
import jmms.core.model.MetaTestSuite;
import jmms.testing.TestTarget;

class CrudQueryGen extends CrudGen {

    public CrudQueryGen(TestTarget target, MetaTestSuite suite, SwaggerOp op) {
        super(target, suite, op);
    }

    @Override
    void gen() {
        MetaTestCase test = newTestCase("query");
        addCreateCascadeStep(test, 3);
        addRestQueryStep(test, 3);
        suite.addTest(test);
    }

    private void addRestQueryStep(MetaTestCase test, int size) {
        MetaTestStep step = newRestStep("query records");

        MetaTestAssertion assertion = new MetaTestAssertion();
        assertion.setTitle("response record size should >= " + size);
        // The check uses .length, so it expects the query response to be a JSON array. The count
        // test, by contrast, expects a plain number.
        assertion.setExpr("Assert.ge(rest.response.json.length, " + size + ")");

        step.addAssert(assertion);
        test.addStep(step);
    }
}
