/*
 * Generates the "create" test case for an entity. First, CRUD steps insert every record the entity
 * depends on. Next, a REST step posts a generated body. Last, a CRUD FIND step loads the created
 * row by the id taken from the REST response and checks that it contains every field that was
 * sent. The last two steps must stay in this order because the find step reads both
 * rest.response.json and rest.params.body from the REST step.
 */
package jmms.testing.generators;

import java.util.Map;

import jmms.core.model.MetaTestAssertion;
import jmms.core.model.MetaTestCase;
import jmms.core.model.MetaTestStep;
import jmms.core.model.MetaTestSuite;
import jmms.testing.TestTarget;
import jmms.testing.actions.CrudCreateAction;
import jmms.testing.actions.CrudProvider;

class CrudCreateGen extends CrudGen {

    public CrudCreateGen(TestTarget target, MetaTestSuite suite, SwaggerOp op) {
        super(target, suite, op);
    }

    @Override
    void gen() {
        MetaTestCase test = newTestCase("create");

        //createDepEntities
        addCreateDepSteps(test);
        // The dependency records must already exist here, because the generated body carries
        // foreign-key values through CrudCreateAction.withForeign.
        addRestCreateSelfStep(test);
        addFindAndCompareStep(test);

        suite.addTest(test);
    }

    private void addRestCreateSelfStep(MetaTestCase test) {
        MetaTestStep step = newRestStep("create record");
        step.setParam("body", genCreateBody());
        test.addStep(step);
    }

    private void addIdStep(MetaTestCase test) {
        MetaTestStep step = newCrudStep("ID", "resolve id from response");
        step.setParam("record", eval("rest.response.json"));
        test.addStep(step);
    }

    private void addFindAndCompareStep(MetaTestCase test) {
        MetaTestStep step = new MetaTestStep();
        step.setTitle("compare fields");
        step.setType(CrudProvider.TYPE);
        step.setExec("FIND " + entity.getName());
        // The id is resolved when the test runs, by calling $id on the entity name and the create
        // response, for example $id('user',rest.response.json).
        step.setParam("id", eval("$id('" + entity.getName() + "',rest.response.json)"));

        MetaTestAssertion assertion = new MetaTestAssertion();
        assertion.setTitle("created fields should includes request fields");
        // The check is an inclusion, not an equality, so fields filled in by the server, such as
        // generated ids or defaults, do not cause a mismatch.
        assertion.setExpr("Assert.include(find." + entity.getName() + ", rest.params.body)");

        step.addAssert(assertion);
        test.addStep(step);
    }

    private Map genCreateBody() {
        // The body is generated with the operation's API model. This differs from
        // CrudGen.genCreateBody, which uses only the entity. The result is then passed through
        // withForeign.
        return CrudCreateAction.withForeign(entity, dg.genCreate(target, entity, op.getMetaModel()));
    }
}
