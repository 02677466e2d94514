/*
 * Runs a single step by executing its action, then evaluating its assertions in order against the
 * context and stopping at the first one that fails. The step result carries the exec details the
 * action left on the context.
 */
package jmms.testing;

import jmms.core.model.MetaTestStep;

/**
 * The default implement of {@link TestStep}.
 */
public class DefaultTestStep implements TestStep {

    protected final MetaTestStep meta;
    protected final TestAction   action;
    protected final TestAssertion[] asserts;

    public DefaultTestStep(MetaTestStep meta, TestAction action, TestAssertion[] asserts) {
        this.meta    = meta;
        this.action  = action;
        this.asserts = asserts;
    }

    @Override
    public MetaTestStep getMeta() {
        return meta;
    }

    @Override
    public TestAssertion[] getAsserts() {
        return asserts;
    }

    @Override
    public StepResult runTestStep(TestContext context, TestListener listener) throws Throwable {
        // Clears details left by an earlier step, so this step's result carries only what its own
        // action sets.
        context.setExecDetails(null);

        try {
            action.execute(context);
        }catch (StepDoneException e) {
            return e.result().withDetails(context.removeExecDetails());
        }

        StepResult sr = StepResult.pass(meta.getTitleOrExec());

        for(int i=0;i<asserts.length;i++) {
            TestAssertion assertion = asserts[i];
            AssertResult ar = assertion.eval(context);
            // An assertion that returns null counts as passed.
            if(null == ar) {
                ar = AssertResult.pass();
            }

            sr.addAssertResult(ar);
            // At the first failed assertion, its message and exception move to the step result and
            // are cleared from the assertion result, so each is reported once. The exec details
            // are removed from the context, and later assertions are not evaluated.
            if(ar.isFail()) {
                sr.setState(TestResultBase.State.FAIL);
                sr.setMessage(ar.getMessage());
                sr.setException(ar.getException());
                sr.setDetails(context.removeExecDetails());

                ar.setMessage(null);
                ar.setException(null);

                break;
            }
        }

        // When no assertion failed, the details are read but left on the context.
        if(null == sr.getDetails()) {
            sr.setDetails(context.getExecDetails());
        }

        return sr;
    }
}
