package jmms.testing.generators;

import jmms.core.model.MetaTestSuite;
import jmms.testing.TestTarget;

class CrudCountGen extends CrudGen {

    public CrudCountGen(TestTarget target, MetaTestSuite suite, SwaggerOp op) {
        super(target, suite, op);
    }

    @Override
    void gen() {

    }
}
