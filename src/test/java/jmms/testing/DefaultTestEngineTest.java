/*
 * Runs suites through the TestEngine bean against the example api and checks two behaviours.
 * First, a suite's before and after actions run around its tests. Second, a crud cascade delete
 * removes the records that refer to the deleted one. Each suite is built in code from a
 * MetaTestSuite and test cases decoded from JSON, then created and run with a SimpleTestTarget
 * over the current Api.
 */
package jmms.testing;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import jmms.core.Api;
import jmms.core.model.MetaTestAction;
import jmms.core.model.MetaTestCase;
import jmms.core.model.MetaTestSuite;

import leap.core.BeanFactory;
import leap.lang.json.JSON;
import leap.lang.util.ShortUUID;

public class DefaultTestEngineTest {

    /**
     * The exec string CREATE Category makes the crud action create one Category, whose name comes
     * from the record param.
     */
    private static MetaTestAction createCategory(String name) {
        MetaTestAction action = new MetaTestAction();
        action.setType("crud");
        action.setExec("CREATE Category");
        action.setParam("record", "name", name);
        return action;
    }

    @Test
    public void runsTheBeforeAndAfterActionsOfASuite() throws Exception {
        BeanFactory factory = TestHost.factory();
        TestEngine engine = factory.getBean(TestEngine.class);
        // A random suffix keeps the names unique, because the shared host database keeps rows
        // written by other tests. The filters below count on matching exactly one row.
        String name = ShortUUID.randomUUID();

        MetaTestSuite meta = new MetaTestSuite("actions");
        meta.getBefore().add(createCategory("before-" + name));
        meta.getAfter().add(createCategory("after-" + name));
        // The test filters GET /category by the before-name and asserts one match, so it passes
        // only if the before action ran ahead of it.
        meta.addTest(JSON.decode("{\"id\": \"actions.before\", \"steps\": [{\"type\": \"rest\", \"exec\": \"GET /category\"," +
                "\"params\": {\"query\": {\"filters\": \"name eq 'before-" + name + "'\"}}," +
                "\"asserts\": [{\"type\": \"script\", \"expr\": \"Assert.equals(rest.response.json.length, 1)\"}]}]}",
                MetaTestCase.class));

        TestSuite suite = engine.createTestSuite(new SimpleTestTarget(Api.current(), factory.getBean(DataGenerator.class)), meta);
        List<TestResult> results = engine.runTestSuite(suite).getResults();
        assertEquals(TestResultBase.State.PASS, results.get(0).getState());

        // No test observes the after action, so once the suite has finished the row is counted
        // directly through the ORM.
        assertEquals(1, Api.current().getOrmContext().getDao()
                .createCriteriaQuery("Category").where("name = ?", "after-" + name).count());
    }

    @Test
    public void aCascadeDeleteDeletesTheRecordsThatReferToIt() throws Exception {
        BeanFactory factory = TestHost.factory();
        TestEngine engine = factory.getBean(TestEngine.class);

        MetaTestSuite meta = new MetaTestSuite("cascade");
        // Step one creates a Product with cascade, which also creates the Category it refers to.
        // Step two deletes that Category by the id stored under create.Category.id and expects one
        // affected row. Step three expects 404 for the product, which shows the delete reached it.
        meta.addTest(JSON.decode("{\"id\": \"cascade.delete\", \"steps\": [{\"type\": \"crud\", \"exec\": \"CREATE Product cascade\"}," +
                "{\"type\": \"crud\", \"exec\": \"DELETE Category cascade\", \"params\": {\"id\": \"eval:create.Category.id\"}," +
                "\"asserts\": [{\"type\": \"script\", \"expr\": \"Assert.equals(this['delete'].Category.affected, 1)\"}]}," +
                "{\"type\": \"rest\", \"exec\": \"GET /product/{id}\", \"params\": {\"path\": {\"id\": \"eval:create.Product.id\"}}," +
                "\"asserts\": [{\"type\": \"script\", \"expr\": \"Assert.equals(rest.response.status, 404)\"}]}]}",
                MetaTestCase.class));

        TestSuite suite = engine.createTestSuite(new SimpleTestTarget(Api.current(), factory.getBean(DataGenerator.class)), meta);
        TestResult result = engine.runTestSuite(suite).getResults().get(0);
        // The result message is passed as the assertion message, so a failing run shows why it
        // failed.
        assertEquals(result.getMessage(), TestResultBase.State.PASS, result.getState());
    }
}
