/*
 * Checks the messages that ScriptAssertion produces for the Assert helpers and for plain boolean
 * scripts. eval() puts an actual object into the context, runs the expression and returns PASS or
 * the failure message. include() first puts a decoded expected map into the context and then
 * asserts Assert.include(actual, expected).
 */
package jmms.testing.asserts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import jmms.core.model.MetaTestAssertion;
import jmms.engine.js.JsEngine;
import jmms.testing.AssertResult;
import jmms.testing.SimpleTestContext;
import jmms.testing.TestContext;

import leap.lang.json.JSON;

public class ScriptAssertionTest {

    private final JsEngine    engine  = new JsEngine();
    private final TestContext context = new SimpleTestContext(null, engine, null);

    private String eval(String expr) throws Throwable {
        // actual is set again on each call, so every expression sees the same object: a=1,
        // b={c:'x', d:2}, l=[1,2].
        context.setVariable("actual", JSON.decodeMap("{\"a\": 1, \"b\": {\"c\": \"x\", \"d\": 2}, \"l\": [1, 2]}"));
        AssertResult result = new ScriptAssertion(new MetaTestAssertion(), engine, expr).eval(context);
        return result.isFail() ? result.getMessage() : "PASS";
    }

    private String include(String expected) throws Throwable {
        context.setVariable("expected", JSON.decodeMap(expected));
        return eval("Assert.include(actual, expected)");
    }

    @Test
    public void includeComparesTheExpectedPropertiesDeeply() throws Throwable {
        // include checks only the expected properties and compares nested objects recursively. The
        // test expects z: null to pass even though actual has no z.
        assertEquals("PASS", eval("Assert.include(actual, {b: {c: 'x'}, z: null})"));
        // The string "1" matches the number 1, and lists are compared item by item.
        assertEquals("PASS", include("{\"a\": \"1\", \"l\": [1, 2]}"));
        // Failure messages name the property by its path, as b.e or l[1]. A list of the wrong size
        // is reported by its sizes before any item is compared.
        assertEquals("Expected include property 'b.e', Expected [3], Actual not exists", include("{\"b\": {\"e\": 3}}"));
        assertEquals("Property 'b.c' not equals, Expected [y], Actual [x]", include("{\"b\": {\"c\": \"y\"}}"));
        assertEquals("List 'l' not equals, Expected size 1, Actual 2", include("{\"l\": [1]}"));
        assertEquals("Property 'l[1]' not equals, Expected [3], Actual [2]", include("{\"l\": [1, 3]}"));
    }

    @Test
    public void equalsAndComparesNumbers() throws Throwable {
        // The first argument of Assert.equals is the actual value and the second the expected one,
        // so equals(201, 200) reports Expected [200], Actual [201]. The string '201' equals the
        // number 201.
        assertEquals("PASS", eval("Assert.equals('201', 201)"));
        assertEquals("Expected [200], Actual [201]", eval("Assert.equals(201, 200)"));
        assertEquals("PASS", eval("Assert.ge(actual.l.length, 2); Assert.lt(1, 1.5); Assert.le(2, 2); Assert.gt(3, 2)"));
        assertEquals("Number 2 should >= 3", eval("Assert.ge(2, 3)"));
        assertEquals("Number 2 should < 2", eval("Assert.lt(2, 2)"));
        // The second argument of isNotEmpty names the value in the message.
        assertEquals("name should not be empty", eval("Assert.isNotEmpty('', 'name')"));
    }

    @Test
    public void aScriptThatIsFalseFails() throws Throwable {
        // A script that is not an Assert call must evaluate to true. The message quotes the
        // script, here with a leading space inside the parentheses.
        assertEquals("Expected true of ( actual.a > 1), but is false", eval("actual.a > 1"));
        assertFalse(eval("actual.a == 1").startsWith("Expected"));
    }
}
