/*
 * Receives before and finish callbacks for suites, tests and steps while an engine runs them.
 * Every method has an empty default, so an implementation overrides only the events it needs. The
 * engine overloads that take no listener pass NopTestListener.INSTANCE.
 */
package jmms.testing;

/**
 * A listener of {@link TestEngine}, to listen the events.
 */
public interface TestListener {

    default void beforeRunSuite(TestContext context, TestSuite suite) {}

    default void beforeRunTest(TestContext context, TestSuite suite, TestCase test) {}

    default void beforeRunStep(TestContext context, TestCase test, TestStep step) {}

    default void finishRunStep(TestContext context, TestCase test, TestStep step, StepResult result) {}

    default void finishRunTest(TestContext context, TestSuite suite, TestCase test, TestResult result) {}

    default void finishRunSuite(TestContext context, TestSuite suite) {}
}
