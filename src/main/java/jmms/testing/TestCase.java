package jmms.testing;

import jmms.core.model.MetaTestCase;

/**
 * A basic element represents how to run a test case.
 */
public interface TestCase {

    /**
     * Shared by every default getSteps call. A zero-length array has no elements to change, so one
     * instance serves all callers.
     */
    static final TestStep[] EMPTY_STEPS = new TestStep[0];

    /**
     * Returns the meta of this test case, the returned value must never be null.
     */
    MetaTestCase getMeta();

    /**
     * Returns the steps of this test case.
     * <p>
     * Default implementation returns an empty steps.
     */
    default TestStep[] getSteps() {
        // Test cases that run without steps need not override this.
        return EMPTY_STEPS;
    }

    /**
     * Runs this test case, returns the test result.
     *
     * @param context
     *         the {@link TestContext}.
     * @param listener
     *         the {@link TestListener}.
     *
     * @return {@link TestResult}.
     */
    TestResult runTestCase(TestContext context, TestListener listener) throws Throwable;

}
