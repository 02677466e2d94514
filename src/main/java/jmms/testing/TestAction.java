package jmms.testing;

/**
 * Represents how to execute a test step.
 */
public interface TestAction {

    /**
     *
     * @param context
     *         {@link TestContext}.
     *
     * @throws Throwable
     *         when an error occurs in running test step.
     */
    void execute(TestContext context) throws Throwable;
}
