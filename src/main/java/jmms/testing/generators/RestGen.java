/*
 * Generates one smoke test for an operation that has no x-crud entity. It derives a name, id and
 * title from the path and method, then adds a single REST step. Every declared parameter gets a
 * generated value in that step, and the step carries the success-status assertion from SwaggerGen.
 */
package jmms.testing.generators;

import jmms.core.model.MetaTestCase;
import jmms.core.model.MetaTestStep;
import jmms.core.model.MetaTestSuite;
import jmms.testing.TestTarget;

import leap.lang.Strings;
import leap.web.api.meta.model.MApiParameter;

class RestGen extends SwaggerGen {

    public RestGen(TestTarget target, MetaTestSuite suite, SwaggerOp op) {
        super(target, suite, op);
    }

    void gen() {
        MetaTestCase test = new MetaTestCase();
        test.setGenerated(true);
        // For path /users/{id} and method GET, the name is users.{id}@get. If the suite is named
        // users, the prefix is removed, which leaves {id}@get.
        test.setName(Strings.replace(op.getPathTemplate().substring(1), "/", ".") + "@" + op.getMethod().toLowerCase());
        if(Strings.startsWithIgnoreCase(test.getName(),suite.getName() + ".")) {
            test.setName(Strings.removeStartIgnoreCase(test.getName(),suite.getName() + "."));
        }
        // idPart turns {id}@get into id_get, so the id becomes gen.rest.id_get.
        test.setId("gen.rest." + idPart(test.getName()) );
        test.setTitle(op.getMethod() + " " + op.getPathTemplate());

        addSuccessStep(test);

        suite.addTest(test);
    }

    String idPart(String name) {
        name = Strings.replace(name,'@','_');
        name = Strings.replace(name,"{","");
        name = Strings.replace(name,"}","");
        return Strings.removeStart(name,"_");
    }

    void addSuccessStep(MetaTestCase test) {
        MetaTestStep step = newRestStep("Test Success");

        // Each parameter goes to the step section that matches its location. The body parameter
        // replaces the whole body value. Parameters in any other location get a generated value
        // that is then not set.
        for (MApiParameter p : op.getMetaOperation().getParameters()) {
            Object v = dg.genParameter(target, p);

            if(MApiParameter.Location.PATH == p.getLocation()) {
                step.setParam("path", p.getName(), v);
            }else if(MApiParameter.Location.QUERY == p.getLocation()) {
                step.setParam("query", p.getName(), v);
            }else if(MApiParameter.Location.HEADER == p.getLocation()) {
                step.setParam("headers", p.getName(), v);
            }else if(MApiParameter.Location.FORM == p.getLocation()) {
                step.setParam("form", p.getName(), v);
            }
            else if(MApiParameter.Location.BODY == p.getLocation()) {
                step.setParam("body", v);
            }

        }

        test.addStep(step);
    }
}
