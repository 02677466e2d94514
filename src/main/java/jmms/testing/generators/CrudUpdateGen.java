/*
 * Generates the "update" test case. It creates a record with a cascade step and calls the REST
 * update with a generated body, addressing the record through its path parameters. It then loads
 * the record by its created id with a CRUD FIND step and checks that the loaded row includes the
 * sent body. No test case is added when the data generator yields no updatable fields.
 */
package jmms.testing.generators;

import java.util.Map;

import jmms.core.model.MetaTestAssertion;
import jmms.core.model.MetaTestCase;
import jmms.core.model.MetaTestStep;
import jmms.core.model.MetaTestSuite;
import jmms.testing.TestTarget;
import jmms.testing.actions.CrudProvider;

import leap.web.api.meta.model.MApiParameter;

class CrudUpdateGen extends CrudGen {

    public CrudUpdateGen(TestTarget target, MetaTestSuite suite, SwaggerOp op) {
        super(target, suite, op);
    }

    @Override
    void gen() {
        MetaTestStep step = createRestUpdateStep();
        // A null step means there was nothing to update, so the whole case is skipped rather than
        // sending an empty body.
        if (null != step) {
            MetaTestCase test = newTestCase("update");
            addCreateCascadeStep(test);
            test.addStep(step);
            addFindAndCompareStep(test);
            suite.addTest(test);
        }
    }

    private MetaTestStep createRestUpdateStep() {
        MetaTestStep step = newRestStep("update record");

        for (MApiParameter p : pathParameters) {
            step.setParam("path", p.getName(), evalCreate(entity.getName(), p.getName()));
        }

        Map record = dg.genUpdate(target, entity, model);
        // An empty map from genUpdate ends the method before the body is set. The path parameters
        // already set are then discarded together with the step.
        if (record.isEmpty()) {
            return null;
        }
        step.setParam("body", record);
        return step;
    }

    private void addFindAndCompareStep(MetaTestCase test) {
        MetaTestStep step = new MetaTestStep();
        step.setTitle("compare fields");
        step.setType(CrudProvider.TYPE);
        step.setExec("FIND " + entity.getName());
        // The id comes from the record created at the start, not from the update response, so the
        // check does not depend on what the update returns.
        step.setParam("id", evalCreate(entity.getName(), "id"));

        MetaTestAssertion assertion = new MetaTestAssertion();
        assertion.setTitle("updated fields should includes request fields");
        assertion.setExpr("Assert.include(find." + entity.getName() + ", rest.params.body)");

        step.addAssert(assertion);
        test.addStep(step);
    }
}
