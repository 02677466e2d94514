/*
 * Checks that resolving turns eval: values into script results over context variables and fake:
 * values into generated text. RestParams.resolve does this in every part (path, query, headers and
 * body), and TestContext.resolve does it for single strings. The context has no target, a JsEngine
 * and a DefaultFaker, and JUnit builds a fresh one for each test.
 */
package jmms.testing.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import jmms.engine.js.JsEngine;
import jmms.testing.SimpleTestContext;
import jmms.testing.TestContext;
import jmms.testing.fake.DefaultFaker;

import leap.lang.convert.Converts;
import leap.lang.json.JSON;

public class RestParamsTest {

    private final TestContext context = new SimpleTestContext(null, new JsEngine(), new DefaultFaker());

    @Test
    public void resolvesEvalAndFakeValuesOfEachPart() {
        // With create.Category.n set to 2, the expression eval:create.Category.n * 3 gives 6.
        context.setVariable("create", JSON.decodeMap("{\"Category\": {\"id\": \"c1\", \"n\": 2}}"));
        Map<String, Object> meta = JSON.decodeMap("{" +
                "\"path\": {\"id\": \"eval:create.Category.id\"}," +
                "\"query\": {\"size\": \"eval:create.Category.n * 3\", \"q\": \"fake:{{#3}}\"}," +
                "\"headers\": {\"x-code\": \"fake:letters({\\\"len\\\":4})\"}," +
                "\"body\": {\"items\": [\"fake:{{[\\\"a\\\"]}}\", \"plain\"]}}");
        // Converts maps each JSON part onto RestParams; form is absent here and is still null
        // after resolve.
        RestParams params = Converts.convert(meta, RestParams.class);

        RestParams resolved = params.resolve(context);
        assertEquals("c1", resolved.getPath().get("id"));
        assertEquals(6, ((Number) resolved.getQuery().get("size")).intValue());
        // fake:{{#3}} gives a three-digit number, as text, whose first digit is not zero.
        assertTrue(((String) resolved.getQuery().get("q")).matches("[1-9]\\d\\d"));
        assertTrue(((String) resolved.getHeaders().get("x-code")).matches("[a-zA-Z]{4}"));
        // Values inside lists in the body are resolved too, and plain strings pass through
        // unchanged.
        assertEquals(JSON.decode("{\"items\": [\"a\", \"plain\"]}"), resolved.getBody());
        assertNull(resolved.getForm());
        // resolve returns a new RestParams, and the original keeps its values as written.
        assertEquals("eval:create.Category.id", params.getPath().get("id"));
    }

    @Test(expected = IllegalStateException.class)
    public void anEvalResolvingToNothingIsAnError() {
        // The context in this test has no create variable, so the script yields nothing, and that
        // is an error rather than a null value.
        context.resolve("eval:create");
    }

    @Test(expected = IllegalStateException.class)
    public void fakeOptionsMustBeAJsonObject() {
        // The options of a fake function must be a JSON object such as {"len":4}; a bare 4 is
        // rejected.
        context.resolve("fake:letters(4)");
    }
}
