/*
 * Runs a test script that is compiled once into a JS module, passing it the context variables plus
 * a shared Assert object, and maps the outcome to a pass or fail result. An AssertException thrown
 * during evaluation becomes a fail that carries its message. A script result of exactly false also
 * fails, and any other result passes.
 */
package jmms.testing.asserts;

import java.util.HashMap;
import java.util.Map;

import javax.script.ScriptException;

import jmms.core.model.MetaTestAssertion;
import jmms.engine.js.JsEngine;
import jmms.engine.js.JsModule;
import jmms.engine.js.wrapper.JavaObject;
import jmms.testing.AssertResult;
import jmms.testing.TestAssertion;
import jmms.testing.TestContext;

public class ScriptAssertion implements TestAssertion {

    public static final String TYPE = "script";

    /**
     * One Assert instance is shared by every assertion and injected as "Assert" on each eval.
     */
    public static volatile Object ASSERT = new JavaObject(new Assert());

    private final JsEngine  engine;
    private final String    script;
    private final JsModule  module;

    public ScriptAssertion(MetaTestAssertion meta, JsEngine engine, String script) {
        this.engine = engine;
        this.script = script;

        try {
            this.module = engine.createModule("Test action " + meta.getTitle(), script);
        } catch (ScriptException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    @Override
    public AssertResult eval(TestContext context) throws Throwable {
        // The variables are copied, so adding Assert never changes the context's own map.
        Map vars = new HashMap<>(context.getVariables());
        vars.put("Assert", ASSERT);

        Object val;
        // Only AssertException is turned into a failure; any other exception thrown by the module
        // propagates out of eval.
        try{
            val = module.eval(vars);
        }catch (AssertException e){
            return AssertResult.fail(e.getMessage(), e);
        }
        // Only Boolean false fails; null or any other value counts as a pass.
        if(Boolean.FALSE.equals(val)){
            return AssertResult.fail("Expected true of ( " +script + "), but is false");
        }else {
            return AssertResult.pass();
        }
    }
}
