/*
 * Checks DefaultFaker.eval on fake expressions. Each one is sampled 20 times against a regex,
 * because the output is random.
 */
package jmms.testing.fake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jmms.testing.TestHost;

public class FakeExprTest {

    private final DefaultFaker faker = new DefaultFaker();

    private void assertMatches(String regex, String expr) {
        for (int i = 0; i < 20; i++) {
            String s = faker.eval(expr);
            assertTrue(expr + " -> " + s, s.matches(regex));
        }
    }

    @Test
    public void evaluatesCharsGroupsAndRegexes() {
        // {{#3-5}} gives 3 to 5 digits with a non-zero first digit, and text outside the braces is
        // kept as written.
        assertMatches("[1-9]\\d{2,4}", "{{#3-5}}");
        assertMatches("id-\\d{3,5}", "id-{{#3-5}}");
        // [[...]] followed by options repeats the inner expression: repeat 2 with join "," gives
        // digits separated by commas, and the regex accepts two or more.
        assertMatches("\\d(,\\d)+", "[[{{#1}}]]({\"repeat\":2,\"join\":\",\"})");
        // {{^...$}} generates text that matches the regex inside the braces.
        assertMatches("[a-c]{2}x", "{{^[a-c]{2}x$}}");
        assertMatches("[a-zA-Z]{1,3}", "{{letters(1,3)}}");
        assertMatches("[a-zA-Z]{4}", "{{letters(4)}}");
        assertMatches("[a-zA-Z]{30}", "{{letters({\"minLen\":30})}}");
        assertMatches("[a-zA-Z]{1,5}", "{{letters({\"maxLen\":5})}}");
        assertMatches("[a-z]", "{{[\"a\",\"b\"]}}");
    }

    @Test
    public void fakesItemsByKeyAndLocale() throws Exception {
        // Keyed items such as categoryName::en are read from the host's app folder, so the host is
        // started first. An unknown key comes back unchanged.
        TestHost.factory();
        assertMatches("Books|Games|Music|Tools", "{{categoryName::en}}");
        assertEquals("{{nope::en}}", faker.eval("{{nope::en}}"));
    }
}
