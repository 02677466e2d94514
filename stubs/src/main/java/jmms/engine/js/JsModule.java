// Stand-in for the jmms engine (the host of this plug-in), which can't be had here.
package jmms.engine.js;

import java.util.Map;

import javax.script.CompiledScript;
import javax.script.ScriptException;
import javax.script.SimpleBindings;

/**
 * A compiled script, evaluated with the given variables.
 */
public class JsModule {

    private final CompiledScript script;

    JsModule(CompiledScript script) {
        this.script = script;
    }

    public Object eval(Map<String, Object> vars) throws ScriptException {
        return script.eval(new SimpleBindings(vars));
    }
}
