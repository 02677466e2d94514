/*
 * Runs a JavaScript test step. The script is compiled into a module once, at construction, so
 * script errors surface as IllegalStateException when the action is built. Each execute evaluates
 * the module with a copy of the context variables plus an Assert object.
 */
package jmms.testing.actions;

import java.util.HashMap;
import java.util.Map;

import javax.script.ScriptException;

import jmms.core.model.MetaTestAction;
import jmms.engine.js.JsEngine;
import jmms.engine.js.JsModule;
import jmms.testing.AbstractTestAction;
import jmms.testing.TestContext;
import jmms.testing.asserts.ScriptAssertion;

public class ScriptAction extends AbstractTestAction {

    protected final JsEngine engine;
    protected final String   script;
    protected final JsModule module;

    public ScriptAction(MetaTestAction meta, JsEngine engine, String script) {
        super(meta);

        this.engine = engine;
        this.script = script;

        try {
            this.module = engine.createModule("Test action " + meta.getTitle(), script);
        }catch (ScriptException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    @Override
    public void execute(TestContext context) throws Throwable {
        // Working on a copy keeps the Assert entry out of the context's own variables.
        Map vars = new HashMap<>(context.getVariables());
        vars.put("Assert", ScriptAssertion.ASSERT);

        module.eval(vars);
    }

}
