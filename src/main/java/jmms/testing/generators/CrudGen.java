/*
 * Holds the shared base for the generators that turn one CRUD-tagged API operation into a test
 * case. It fixes the entity and API model from the operation when constructed. Subclasses use its
 * helpers to build the test case, the CRUD provider steps that create the entity or its
 * dependencies, and the prefixed expression strings that later steps use to read earlier results.
 * Each subclass implements gen() to assemble steps in order and add the case to the suite.
 */
package jmms.testing.generators;

import java.util.List;
import java.util.Map;

import jmms.core.model.MetaEntity;
import jmms.core.model.MetaTestCase;
import jmms.core.model.MetaTestStep;
import jmms.core.model.MetaTestSuite;
import jmms.testing.TestContext;
import jmms.testing.TestTarget;
import jmms.testing.actions.CrudCreateAction;
import jmms.testing.actions.CrudProvider;

import leap.lang.Strings;
import leap.web.api.meta.model.MApiModel;

abstract class CrudGen extends SwaggerGen {

    /**
     * The entity is null when the operation carries no x-crud entity, and nearly every helper here
     * reads its name. Only CRUD operations should reach these generators.
     */
    protected final MetaEntity entity;
    protected final MApiModel model;

    public CrudGen(TestTarget target, MetaTestSuite suite, SwaggerOp op) {
        super(target, suite, op);

        this.entity = op.getMetaEntity();
        this.model  = op.getMetaModel();
    }

    abstract void gen();

    /**
     * The id and the title are derived from the entity name and the type. For entity user and type
     * create, the id is gen.crud.user.create and the title is Create user.
     */
    protected MetaTestCase newTestCase(String type) {
        MetaTestCase test = new MetaTestCase();
        test.setGenerated(true);
        test.setCrud(true);
        test.setId("gen.crud." + entity.getName() + "." + type);
        test.setName(type);
        test.setTitle(Strings.upperFirst(type) + " " + entity.getName());
        return test;
    }

    protected MetaTestStep newCrudStep(String action, String title) {
        MetaTestStep step = new MetaTestStep();
        step.setTitle(title);
        step.setType(CrudProvider.TYPE);
        // The exec string is the action followed by the entity name. For example, ID and user give
        // "ID user".
        step.setExec(action + " " + entity.getName());
        return step;
    }

    /**
     * When cascade is true, every deep dependency gets its own create step before the entity's own
     * create step. This order lets foreign keys resolve.
     */
    protected void addCreateSelfSteps(MetaTestCase test, boolean cascade) {
        if (cascade) {
            addCreateDepSteps(test);
        }
        addCreateSelfStep(test);
    }

    protected void addCreateSelfStep(MetaTestCase test) {
        MetaTestStep step = new MetaTestStep();
        step.setTitle("create record");
        step.setType(CrudProvider.TYPE);
        step.setExec("CREATE " + entity.getName());
        step.setParam("record", genCreateBody(entity));
        test.addStep(step);
    }

    protected void addCreateCascadeStep(MetaTestCase test) {
        addCreateCascadeStep(test, 1);
    }

    /**
     * When rounds is 3 and the entity is user, the exec is "CREATE 3 user cascade" and the title
     * is "create 3 records cascade". Any value of 1 or less omits the count and reads "CREATE user
     * cascade".
     */
    protected void addCreateCascadeStep(MetaTestCase test, int rounds) {
        MetaTestStep step = new MetaTestStep();

        if (rounds > 1) {
            step.setTitle("create " + rounds + " records cascade");
        } else {
            step.setTitle("create record cascade");
        }

        step.setType(CrudProvider.TYPE);
        step.setExec("CREATE " + (rounds > 1 ? rounds + " " : "") + entity.getName() + " cascade");

        test.addStep(step);
    }

    protected void addCreateDepSteps(MetaTestCase test) {
        // resolveDeepDeps decides the creation order, and steps are added in the order of that
        // list.
        List<MetaEntity> deps = entity.resolveDeepDeps();
        for (MetaEntity dep : deps) {
            addCreateDepStep(test, dep);
        }
    }

    protected void addCreateDepStep(MetaTestCase test, MetaEntity dep) {
        MetaTestStep step = new MetaTestStep();
        step.setTitle("create foreign " + dep.getName());
        step.setType(CrudProvider.TYPE);
        step.setExec("CREATE " + dep.getName());
        step.setParam("record", genCreateBody(dep));
        test.addStep(step);
    }

    protected Map genCreateBody(MetaEntity dep) {
        // The body is generated from the entity alone, with no API model, and then gets foreign
        // values added by withForeign.
        return  CrudCreateAction.withForeign(dep, dg.genCreate(target, dep));
    }

    protected final String eval(String expr) {
        // Prefixing marks the parameter as an expression such as rest.response.json, evaluated by
        // the test context when the test runs, rather than as a literal string.
        return TestContext.EVAL_PREFIX + expr;
    }

    protected final String evalId(String entity) {
        return eval(entity + ".id");
    }

    protected final String evalCreate(String entity, String name) {
        // For example, ("user", "id") gives the prefix followed by create.user.id. This reads the
        // record stored under create by an earlier create step. The find, delete and update
        // variants read the matching result roots in the same way.
        return eval("create." + entity + "." + name);
    }

    protected final String evalFind(String entity, String name) {
        return eval("find." + entity + "." + name);
    }

    protected final String evalDelete(String entity, String name) {
        return eval("delete." + entity + "." + name);
    }

    protected final String evalUpdate(String entity, String name) {
        return eval("update." + entity + "." + name);
    }

}
