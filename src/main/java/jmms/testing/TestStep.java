package jmms.testing;

import jmms.core.model.MetaTestStep;

/**
 * A basic element represents how to run a test step.
 */
public interface TestStep {

    /**
     * Shared by every default getAsserts call; a zero-length array cannot be changed.
     */
    static final TestAssertion[] EMPTY_ASSERTS = new TestAssertion[0];

    /**
     * Returns the meta of this test step, the returned value must never be null.
     */
    MetaTestStep getMeta();

    /**
     * Returns the action of this test step.
     */
    default TestAction getAction() {
        // Null means the step has no action, so callers must handle null.
        return null;
    }

    /**
     * Returns the assertions of this test step.
     * <p>
     * Default implementation returns an empty asserts.
     */
    default TestAssertion[] getAsserts() {
        // Steps without assertions need not override this.
        return EMPTY_ASSERTS;
    }

    /**
     * Runs this test step, returns the step {@link StepResult}.
     *
     * @param context
     *         {@link TestContext}.
     * @param listener
     *         {@link TestListener}.
     *
     * @return {@link StepResult}.
     */
    StepResult runTestStep(TestContext context, TestListener listener) throws Throwable;
}
