/*
 * Builds test suite trees from suite metadata, runs them against a test context, and offers
 * development database chores: dropping, cleaning and generating rows. Suites are built
 * recursively in a fixed order: before actions, then test cases from type-keyed providers, then
 * child suites, then after actions. Running walks the same tree depth first, reporting to the
 * listener and collecting results into nested TestResults. A suite's before actions run just ahead
 * of its first test, and its after actions just after its last. The database chores share one
 * ordering of entities by dependency, used forward for inserts and reversed for deletes.
 */
package jmms.testing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import jmms.core.Api;
import jmms.core.model.MetaEntity;
import jmms.core.model.MetaField;
import jmms.core.model.MetaRelation;
import jmms.core.model.MetaTestAction;
import jmms.core.model.MetaTestCase;
import jmms.core.model.MetaTestSuite;
import jmms.engine.Dev;
import jmms.engine.Engine;
import jmms.engine.Utils;
import jmms.engine.js.JsEngine;
import jmms.engine.migrate.DbMigrator;
import jmms.testing.fake.Faker;

import leap.core.BeanFactory;
import leap.core.annotation.Inject;
import leap.lang.Confirm;
import leap.lang.time.StopWatch;

public class DefaultTestEngine implements TestEngine {

    @Inject
    protected BeanFactory factory;

    /**
     * Test case providers keyed by test type. A test's type selects its provider when a suite is
     * built, and every provider is tried in turn when a suite is destroyed.
     */
    @Inject
    protected Map<String, TestCaseProvider> providers;

    @Inject
    protected Engine engine;

    @Inject
    protected Dev dev;

    @Inject
    protected JsEngine jsEngine;

    @Inject
    protected Faker faker;

    @Inject
    protected DataGenerator dg;

    @Inject
    protected DbMigrator migrator;

    @Override
    public TestContext createTestContext(Api api) {
        return new SimpleTestContext(api, jsEngine, faker);
    }

    @Override
    public void reload(Api api) {
        // The api argument is not used; the whole engine is restarted.
        engine.restart();
    }

    @Override
    public void dropDb(Api api, boolean recreate) {
        // Dropping is refused outside dev mode and for any database the dev helper rejects for
        // dropping. The error message for that second case says H2 only.
        if(!dev.isDev()) {
            throw new IllegalStateException("Can't drop db at non dev environment");
        }

        if (!dev.isSafeToDrop(api.getDb())) {
            throw new IllegalStateException("Can't drop db '" + api.getDb().getType() + "', H2 only");
        }

        Confirm.execute(() ->
            api.getDb().cmdDropSchema(api.getDb().getMetadata().getDefaultSchemaName()).execute().success()
        );

        // With recreate set, migrations rebuild the schema from the API metadata right after the
        // drop.
        if(recreate) {
            migrator.migrate(api.getMeta(), api.getOrmContext());
        }
    }

    @Override
    public int cleanDb(Api api) {
        if (!api.getDb().isH2()) {
            throw new IllegalStateException("Can't clean db '" + api.getDb().getType() + "', H2 only");
        }

        // Entities come in reverse dependency order, so rows that reference other rows are deleted
        // before the rows they point to.
        List<MetaEntity> entities = getEntitiesForClean(api);
        // An AtomicInteger is used because the lambda can't assign a local variable. It sums the
        // rows deleted across all tables, and that sum is the return value.
        AtomicInteger count = new AtomicInteger();

        entities.forEach(entity -> {
            int affected = api.getOrmContext().getDao().executeUpdate("delete from " + entity.getTable());
            count.set(affected + count.get());
        });

        return count.get();
    }

    @Override
    public int genDb(Api api, int rows) {
        // Entities are in dependency order, so each entity's required parents are inserted earlier
        // in the same round.
        Set<MetaEntity> entities = getEntitiesForGen(api);

        int created = 0;

        // Each round gets a fresh context, so foreign-key expressions refer only to records
        // inserted in that round. For example, rows=3 with 4 entities inserts 12 records and
        // returns 12.
        for(int i=0;i<rows;i++) {
            TestContext context = createTestContext(api);
            TestTarget target = new SimpleTestTarget(api, dg);
            for(MetaEntity entity : entities) {
                // Required many-to-one keys are first replaced by eval expressions. Resolve then
                // evaluates those expressions against the variables set by earlier inserts in this
                // round.
                Map record = context.resolve(withForeign(entity, dg.genCreate(target, entity)));
                api.getOrmContext().getDao().insert(entity.getName(), record);
                // The inserted record is stored under the entity name so that later entities in
                // the round can read its fields.
                context.setVariable(entity.getName(), record);
                created++;
            }
        }

        return created;
    }

    private List<MetaEntity> getEntitiesForClean(Api api) {
        Set<MetaEntity> set = getEntitiesForGen(api);
        List<MetaEntity> list = new ArrayList<>(set);
        Collections.reverse(list);
        return list;
    }

    private Set<MetaEntity> getEntitiesForGen(Api api) {
        // Orders entities so that dependencies come before the entities depending on them.
        Comparator<MetaEntity> comparator = (e1, e2) -> {
            if(e1 == e2){
                return 0;
            }
            List<MetaEntity> deps1 = e1.resolveDeepDeps();
            List<MetaEntity> deps2 = e2.resolveDeepDeps();
            // If e1 depends, directly or deeply, on e2, it sorts after e2, and the reverse case is
            // handled symmetrically. Unrelated entities sort by their number of deep dependencies,
            // then by name ignoring case. For example, an entity with 0 dependencies comes before
            // one with 2.
            if(deps1.contains(e2)) {
                return 1;
            }else if(deps2.contains(e1)){
                return -1;
            }else {
                int deps = Integer.compare(deps1.size(), deps2.size());
                return 0 != deps ? deps : e1.getName().compareToIgnoreCase(e2.getName());
            }
        };
        Set<MetaEntity> entities = new TreeSet<>(comparator);
        entities.addAll(api.getMeta().getEntities().values());

        return entities;
    }

    /**
     * For each required many-to-one relation, the local join field is overwritten with EVAL_PREFIX
     * followed by the target entity name, a dot and the target field. genDb later resolves this
     * against the variable holding that entity's last inserted record. Optional relations keep
     * their generated values.
     */
    private Map withForeign(MetaEntity entity, Map record) {
        entity.getRelations().values().forEach(r -> {
            if(r.isManyToOne() && !r.isOptional()) {
                for(MetaRelation.JoinField jf : r.getJoinFields()) {
                    MetaField field = entity.getField(jf.local);
                    record.put(field.getName(), TestContext.EVAL_PREFIX + r.getTargetEntity() + "." + jf.target);
                }
            }
        });
        return record;
    }

    @Override
    public TestSuite createTestSuite(TestTarget target, MetaTestSuite tests) {
        SimpleTestSuite.Builder suite = new SimpleTestSuite.Builder(target, tests);
        createTestSuite(target, tests, suite);
        return suite.build();
    }

    @Override
    public void destroyTestSuite(TestSuite suite) {
        // Each test case is offered to the providers one by one until one of them reports it was
        // destroyed. Child suites are then handled recursively.
        for(TestCase test : suite.getTests()) {
            for(TestCaseProvider provider : providers.values()) {
                if(provider.destroyTestCase(test)) {
                    break;
                }
            }
        }

        for(TestSuite child : suite.getSuites()) {
            destroyTestSuite(child);
        }
    }

    @Override
    public TestResults runTestSuite(TestContext context, TestSuite suite, TestListener listener) {
        TestResults results = new TestResults();
        // The top-level suite is run with no parent.
        runTestSuite(context, null, suite, listener, results);
        return results;
    }

    @Override
    public TestResult runTestCase(TestContext context, TestSuite suite, TestCase test, TestListener listener) {
        // The suite and the test are set on the context only for the duration of this call; the
        // finally blocks clear them again.
        context.setCurrentSuite(suite);
        try {
            try {
                listener.beforeRunTest(context, suite, test);

                // Before actions run only when this test is the suite's first test by identity,
                // and after actions only when it is the last. Running a later test on its own
                // therefore skips the before actions. A suite with no tests never runs either set
                // of actions.
                if (test == suite.getTests()[0]) {
                    runSuiteActions(context, suite.getBefore());
                }

                context.setCurrentTest(test);
                TestResult result;
                // Variables are cleared before each test so that values from one test don't carry
                // over. The variable "context" then exposes the context itself to scripts.
                context.clearVariables();
                context.setVariable("context", context);

                try {
                    StopWatch sw = StopWatch.startNew();

                    try {
                        result = test.runTestCase(context, listener);
                        if (null == result) {
                            result = TestResult.pass(test.getMeta().getTitle());
                        }
                    } catch (Throwable e) {
                        // An exception thrown by the test becomes a failed result carrying the
                        // test's title.
                        result = TestResult.fail(test.getMeta().getTitle(), e);
                    }

                    result.setDuration(sw.getElapsedMilliseconds());
                    listener.finishRunTest(context, suite, test, result);
                } finally {
                    context.setCurrentTest(null);
                }

                if (test == suite.getTests()[suite.getTests().length - 1]) {
                    runSuiteActions(context, suite.getAfter());
                }

                return result;
            }catch (Throwable e) {
                return TestResult.fail(test.getMeta().getTitle(), e);
            }
        }finally {
            context.setCurrentSuite(null);
        }
    }

    /**
     * Actions run in array order; the first one that throws stops the remaining actions and
     * propagates the exception.
     */
    protected void runSuiteActions(TestContext context, TestAction[] actions) throws Throwable {
        if(actions.length == 0) {
            return;
        }
        for(TestAction action : actions) {
            action.execute(context);
        }
    }

    /**
     * Runs this suite's own tests before descending into its child suites. Each child collects
     * into its own TestResults, which is then attached to this suite's results.
     */
    protected void runTestSuite(TestContext context, TestSuite parent, TestSuite suite, TestListener listener, TestResults results) {
        listener.beforeRunSuite(context, suite);

        for(TestCase test : suite.getTests()) {
            TestResult result = runTestCase(context, suite, test, listener);
            results.addResult(result);
        }

        for(TestSuite child : suite.getSuites()) {
            TestResults childResults = new TestResults();
            runTestSuite(context, suite, child, listener, childResults);
            results.addChild(childResults);
        }

        listener.finishRunSuite(context, suite);
    }

    protected void createTestSuite(TestTarget target, MetaTestSuite meta, SimpleTestSuite.Builder suite) {
        if(!meta.getBefore().isEmpty()) {
            for(MetaTestAction metaAction : meta.getBefore()) {
                suite.addBefore(createTestAction(target, metaAction));
            }
        }

        for(MetaTestCase metaTest : meta.getTests().values()) {
            Utils.exec(metaTest, () -> {
                // The provider is chosen by the test's type. JsonTestReader fills an empty type
                // with TestCaseProvider.DEFAULT.
                TestCaseProvider provider = providers.get(metaTest.getType());
                if (null == provider) {
                    throw new IllegalStateException("Unsupported test type '" + metaTest.getType() + "'");
                }

                TestCase test = provider.createTestCase(target, metaTest);
                suite.addTest(test);
            });
        }

        for(MetaTestSuite childMetaSuite : meta.getSuites().values()) {
            SimpleTestSuite.Builder childSuite = new SimpleTestSuite.Builder(target, childMetaSuite);
            createTestSuite(target, childMetaSuite, childSuite);
            suite.addSuite(childSuite.build());
        }

        if(!meta.getAfter().isEmpty()) {
            for(MetaTestAction metaAction : meta.getAfter()) {
                suite.addAfter(createTestAction(target, metaAction));
            }
        }
    }

    protected TestAction createTestAction(TestTarget target, MetaTestAction meta) {
        String type = meta.getType();

        // The action provider is the bean named by the action type; an unknown type makes suite
        // creation throw.
        TestActionProvider provider = factory.tryGetBean(TestActionProvider.class, type);
        if(null == provider) {
            throw new IllegalStateException("Invalid action type '" + type +"'");
        }

        return provider.createTestAction(target, meta);
    }

}
