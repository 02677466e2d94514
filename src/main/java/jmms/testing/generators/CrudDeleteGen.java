/*
 * Generates the "delete" test case. One cascade CRUD step creates a record and its dependencies,
 * then the REST delete operation is called for that record. Each path parameter is filled from the
 * created record's field of the same name.
 */
package jmms.testing.generators;

import jmms.core.model.MetaTestCase;
import jmms.core.model.MetaTestStep;
import jmms.core.model.MetaTestSuite;
import jmms.testing.TestTarget;

import leap.web.api.meta.model.MApiParameter;

class CrudDeleteGen extends CrudGen {

    public CrudDeleteGen(TestTarget target, MetaTestSuite suite, SwaggerOp op) {
        super(target, suite, op);
    }

    @Override
    void gen() {
        MetaTestCase test = newTestCase("delete");
        addCreateCascadeStep(test);
        addRestDeleteStep(test);
        suite.addTest(test);
    }

    private void addRestDeleteStep(MetaTestCase test) {
        MetaTestStep step = newRestStep("delete record");

        for (MApiParameter p : pathParameters) {
            // Each path parameter becomes an expression read from the created record, for example
            // a parameter id becomes create.<entity>.id.
            step.setParam("path", p.getName(), evalCreate(entity.getName(), p.getName()));
        }

        // The cascade_delete query flag is sent only for entities marked cascade-delete, so the
        // request asks the API to remove dependent rows as well.
        if (entity.isCascadeDelete()) {
            step.setParam("query", "cascade_delete", true);
        }

        test.addStep(step);
    }
}
