/*
 * Checks how the crud TestActionProvider turns an exec string and a params map into create, find
 * and delete actions, and the errors it raises for bad input. Before each test, the provider and a
 * SimpleTestTarget over the current Api are taken from the shared host. create() builds a
 * MetaTestAction from an exec string and JSON params, and the tests read the resulting actions'
 * fields directly.
 */
package jmms.testing.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;

import jmms.core.Api;
import jmms.core.model.MetaTestAction;
import jmms.testing.DataGenerator;
import jmms.testing.SimpleTestTarget;
import jmms.testing.TestAction;
import jmms.testing.TestActionProvider;
import jmms.testing.TestHost;
import jmms.testing.TestTarget;

import leap.core.BeanFactory;
import leap.lang.json.JSON;

public class CrudProviderTest {

    private TestActionProvider provider;
    private TestTarget         target;

    @Before
    public void setUp() throws Exception {
        BeanFactory factory = TestHost.factory();
        provider = factory.getBean(TestActionProvider.class, "crud");
        target = new SimpleTestTarget(Api.current(), factory.getBean(DataGenerator.class));
    }

    private TestAction create(String exec, String params) {
        MetaTestAction meta = new MetaTestAction();
        meta.setExec(exec);
        meta.setParams(JSON.decodeMap(params));
        return provider.createTestAction(target, meta);
    }

    @Test
    public void readsTheActionRoundsEntityAndCascade() {
        // The exec reads as an action word, an optional count, the entity name and an optional
        // cascade word. CREATE 2 Product cascade gives entity Product, 2 rounds and cascade true.
        CrudCreateAction many = (CrudCreateAction) create("CREATE 2 Product cascade", "{}");
        assertEquals("Product", many.entity.getName());
        assertEquals(2, many.rounds);
        assertTrue(many.cascade);

        // The action word is accepted in lower case. Rounds default to 1 and cascade to false, and
        // the record param is passed on as the action's record map.
        CrudCreateAction one = (CrudCreateAction) create("create Category", "{\"record\": {\"name\": \"a\"}}");
        assertEquals(1, one.rounds);
        assertFalse(one.cascade);
        assertEquals("a", one.record.get("name"));

        // cascade can also be set by a params flag instead of the word in the exec.
        assertTrue(((CrudCreateAction) create("CREATE Product", "{\"cascade\": true}")).cascade);
        assertEquals("c1", ((CrudFindAction) create("FIND Category", "{\"id\": \"c1\"}")).id);
        assertTrue(((CrudDeleteAction) create("DELETE Category cascade", "{\"id\": \"c1\"}")).cascade);
    }

    @Test
    public void rejectsMissingParamsAndUnknownActions() {
        // Each case pairs an exec, run with empty params, with the exact IllegalStateException
        // message it must raise. CREATE needs record, while FIND and DELETE need id. An exec
        // without an entity name is reported as a whole, and an unknown action word is named in
        // its message.
        String[][] cases = {
                {"CREATE Category", "The 'record' param must be exists for 'CREATE' action"},
                {"FIND Category", "The 'id' param must be exists for 'FIND' action"},
                {"DELETE Category", "The 'id' param must be exists for 'DELETE' action"},
                {"CREATE 2", "Invalid action 'CREATE 2'"},
                {"UPDATE Category", "Invalid action 'UPDATE' at 'UPDATE Category'"}};
        for (String[] c : cases) {
            try {
                create(c[0], "{}");
                // fail is reached only when no exception was thrown, and its AssertionError is not
                // an IllegalStateException, so the catch below does not swallow it.
                fail(c[0]);
            } catch (IllegalStateException e) {
                assertEquals(c[1], e.getMessage());
            }
        }
    }
}
