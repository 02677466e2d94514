/*
 * Turns an action's exec text into a script action using the injected JavaScript engine, with the
 * whole exec string as the script body and no parsing.
 */
package jmms.testing.actions;

import jmms.core.model.MetaTestAction;
import jmms.engine.js.JsEngine;
import jmms.testing.DefaultTestStepProvider;
import jmms.testing.TestAction;
import jmms.testing.TestTarget;

import leap.core.annotation.Inject;

public class ScriptProvider extends DefaultTestStepProvider {

    @Inject
    protected JsEngine engine;

    @Override
    public TestAction createTestAction(TestTarget target, MetaTestAction meta) {
        return new ScriptAction(meta, this.engine, meta.getExec());
    }
}
