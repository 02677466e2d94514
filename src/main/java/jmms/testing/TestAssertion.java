package jmms.testing;

/**
 * Represents how to execute a assertion of a test step.
 */
public interface TestAssertion {

    /**
     *
     * @param context
     *         {@link TestContext}.
     *
     * @return
     *         {@link AssertResult}.
     *
     * @throws Throwable
     *         when an error occurs in running test assert.
     */
    AssertResult eval(TestContext context) throws Throwable;

}
