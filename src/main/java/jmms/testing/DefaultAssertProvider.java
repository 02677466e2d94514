/*
 * Builds script assertions for the assertion pipeline, using the injected JsEngine and the
 * assertion's expression. It returns null for any other type, so other providers can claim it.
 */
package jmms.testing;

import jmms.core.model.MetaTestAssertion;
import jmms.engine.js.JsEngine;
import jmms.testing.asserts.ScriptAssertion;

import leap.core.annotation.Inject;
import leap.lang.Strings;

public class DefaultAssertProvider implements AssertProvider {
    @Inject
    private JsEngine engine;

    @Override
    public TestAssertion tryCreateTestAssert(MetaTestAssertion meta) {
        String type = meta.getType();
        // An empty type counts as a script assertion, and a type matching ScriptAssertion.TYPE is
        // accepted regardless of case.
        if (!Strings.isEmpty(type) && !type.equalsIgnoreCase(ScriptAssertion.TYPE)) {
            return null;
        }
        return new ScriptAssertion(meta, engine, meta.getExpr());
    }
}
