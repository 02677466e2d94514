/*
 * Builds a generated test suite from an API's Swagger document. prepare walks the API metadata and
 * groups operations by their first tag. It pairs each operation with its raw JSON and attaches the
 * entity and models to operations marked x-crud. Each group becomes a child suite. Each operation
 * is sent either to the CRUD generator that matches its x-crud value or to RestGen, and each
 * generator appends its test cases to the child suite. The finished tree is built apart from the
 * root and only then copied into it.
 */
package jmms.testing.generators;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import jmms.core.Api;
import jmms.core.Entities;
import jmms.core.model.MetaTestSuite;
import jmms.core.modules.EntityModule;
import jmms.testing.TestGenerator;
import jmms.testing.TestTarget;

import leap.core.BeanFactory;
import leap.core.annotation.Inject;
import leap.lang.Strings;
import leap.lang.json.JsonObject;
import leap.lang.logging.Log;
import leap.lang.logging.LogFactory;
import leap.web.api.meta.ApiMetadata;
import leap.web.api.meta.model.MApiModel;
import leap.web.api.meta.model.MApiOperation;

public class SwaggerGenerator implements TestGenerator {

    private static final Log log = LogFactory.get(SwaggerGenerator.class);

    /**
     * The bean factory is injected but not read by anything in this class.
     */
    protected @Inject BeanFactory factory;

    /**
     * The entities are used to resolve the entity module named after a CRUD operation's tag group.
     */
    protected @Inject Entities entities;

    @Override
    public void generateTests(TestTarget target, MetaTestSuite root) throws Exception {
        MetaTestSuite gen = new MetaTestSuite();
        // Generation writes into a new, empty suite, and root.tryCopy merges that suite into the
        // caller's root afterwards.
        doGenerateTests(target, gen);
        root.tryCopy(gen);
    }

    protected void doGenerateTests(TestTarget target, MetaTestSuite root) {
        Collection<SwaggerOpGroup> groups = prepare(target);

        for(SwaggerOpGroup group : groups) {

            // The lookup uses the raw group name, while a newly created suite is named with
            // Strings.lowerUnderscore and titled with the raw name.
            MetaTestSuite suite = root.getSuites().get(group.getName());
            if(null == suite) {
                suite = new MetaTestSuite();
                suite.setName(Strings.lowerUnderscore(group.getName()));
                suite.setTitle(group.getName());
                root.addSuite(suite);
            }

            // Operations keep the order in which prepare added them. Groups keep their first-seen
            // order because prepare collects them in a LinkedHashMap.
            for(SwaggerOp op : group.getTests()) {
                generateTests(target, suite, op);
            }

        }

    }

    protected void generateTests(TestTarget target, MetaTestSuite suite, SwaggerOp op) {
        if(op.isCrud()) {
            genCrudTests(target, suite, op);
        }else{
            genRestTests(target, suite, op);
        }
    }

    protected void genCrudTests(TestTarget target, MetaTestSuite suite, SwaggerOp op) {
        String crud = op.getCrud();

        // The create value must match exactly, while each other CRUD value is compared without
        // regard to case.
        if(crud.equals("create")) {
            new CrudCreateGen(target, suite, op).gen();
            return;
        }

        if(crud.equalsIgnoreCase("update")) {
            new CrudUpdateGen(target, suite, op).gen();
            return;
        }

        if(crud.equalsIgnoreCase("delete")) {
            new CrudDeleteGen(target, suite, op).gen();
            return;
        }

        if(crud.equalsIgnoreCase("find")) {
            new CrudFindGen(target, suite, op).gen();
            return;
        }

        if(crud.equalsIgnoreCase("query")) {
            new CrudQueryGen(target, suite, op).gen();
            return;
        }

        if(crud.equalsIgnoreCase("count")) {
            new CrudCountGen(target, suite, op).gen();
            return;
        }

        // A calc operation produces no test case.
        if(crud.equalsIgnoreCase("calc")) {
            //ignored
            return;
        }

        // Any other x-crud value stops the whole generation with an exception.
        throw new IllegalStateException("Unsupported crud operation '" + crud + "'");
    }

    protected void genRestTests(TestTarget target, MetaTestSuite suite, SwaggerOp op) {
        new RestGen(target, suite, op).gen();
    }

    protected Collection<SwaggerOpGroup> prepare(TestTarget target) {
        Api api = target.getApi();

        Map<String, SwaggerOpGroup> groups = new LinkedHashMap<>();
        ApiMetadata                 md     = api.getMetadata();
        // Without a paths object, no operation is examined and an empty collection is returned.
        JsonObject                  paths  = api.getSwagger().getObject("paths");
        JsonObject models                  = api.getSwagger().getObject("definitions");

        if(null != paths) {
            md.getPaths().forEach((pt, p) -> {
                for (MApiOperation mop : p.getOperations()) {

                    String groupName;
                    // An operation with no tags goes to the Default group, and only the first tag
                    // counts when there are several.
                    if (mop.getTags().length == 0) {
                        groupName = "Default";
                    } else {
                        groupName = mop.getTags()[0];
                    }

                    SwaggerOpGroup group = groups.get(groupName);

                    if (null == group) {
                        group = new SwaggerOpGroup(groupName);
                        groups.put(groupName, group);
                    }

                    JsonObject op = findJsonOperation(paths, pt, mop);
                    SwaggerOp swaggerOp = new SwaggerOp(pt, mop, op);

                    String crud = op.getString("x-crud");
                    // Only x-crud operations get an entity and models. entities.require is called
                    // with the group name, so the tag must name an entity module.
                    if (!Strings.isEmpty(crud)) {

                        EntityModule entityModule = entities.require(groupName);
                        // Both models are looked up by the entity meta's name, one in the Swagger
                        // definitions and one in the API metadata.
                        JsonObject   jsonModel    = models.getObject(entityModule.getMeta().getName());
                        MApiModel    metaModel    = md.getModel(entityModule.getMeta().getName());

                        swaggerOp.crud = crud;
                        swaggerOp.entityModule = entityModule;
                        swaggerOp.jsonModel = jsonModel;
                        swaggerOp.metaModel = metaModel;
                    }

                    group.addTest(swaggerOp);
                }
            });
        }

        return groups.values();
    }

    protected JsonObject findJsonOperation(JsonObject paths, String pt, MApiOperation mop) {
        JsonObject path =  paths.getObject(pt);
        // The method name is matched to the path's keys without regard to case, so GET finds get.
        // The first matching key wins.
        for(String name : path.keys()) {
            if(Strings.equalsIgnoreCase(name,mop.getMethod().name())) {
                return path.getObject(name);
            }
        }
        // If an operation has metadata but no JSON entry under its path, generation fails here.
        throw new IllegalStateException("Can't find json operation '" + pt + "', " + mop.getMethod().name());
    }
}
