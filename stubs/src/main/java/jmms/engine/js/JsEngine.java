// Stand-in for the jmms engine (the host of this plug-in), which can't be had here.
package jmms.engine.js;

import java.util.Map;

import javax.script.Compilable;
import javax.script.ScriptEngine;
import javax.script.ScriptException;
import javax.script.SimpleBindings;

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

/**
 * Evaluates javascript with Nashorn.
 */
public class JsEngine {

    private final ScriptEngine engine = new NashornScriptEngineFactory().getScriptEngine();

    public Object eval(String expr, Map<String, Object> vars) throws ScriptException {
        return engine.eval(expr, new SimpleBindings(vars));
    }

    public JsModule createModule(String name, String script) throws ScriptException {
        try {
            return new JsModule(((Compilable) engine).compile(script));
        } catch (ScriptException e) {
            throw new ScriptException(e.getMessage() + ", at " + name);
        }
    }
}
