package jmms.testing;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Context provides information while test is running.
 */
public interface TestContext {
    /**
     * Marks strings for resolve. "eval:" values are evaluated as expressions against the
     * variables; "fake:" values become fake values.
     */
    static final String EVAL_PREFIX = "eval:";
    static final String FAKE_PREFIX = "fake:";

    /**
     * Returns all variables which can be used to resolve expr, see {@link #resolve(Object)}.
     */
    Map<String, Object> getVariables();

    default Map<String, Object> getVariables(String name) {
        // An unchecked cast: a non-Map value stored under name fails with ClassCastException. A
        // missing map is created and stored, so later calls return the same map, and writes
        // through it land in the variables.
        Map<String, Object> nested = (Map<String, Object>) getVariables().get(name);
        if (null == nested) {
            nested = new LinkedHashMap<>();
            setVariable(name, nested);
        }
        return nested;
    }

    /**
     * Clear the variables and initialize with new map.
     */
    void clearVariables();

    /**
     * Sets the variables.
     */
    void setVariables(Map<String, Object> vars);

    /**
     * Writes through getVariables(), so the map an implementation returns must be mutable.
     */
    default void setVariable(String name, Object value) {
        getVariables().put(name, value);
    }

    /**
     * Writes into the nested map under root, creating that map on first use.
     */
    default void setVariable(String root, String name, Object value) {
        getVariables(root).put(name, value);
    }

    /**
     * Returns the current test suite.
     *
     * @return {@code null} if not running a test suite.
     */
    TestSuite getCurrentSuite();

    /**
     * Set the current test suite.
     */
    void setCurrentSuite(TestSuite suite);

    /**
     * Returns {@code true} if running a test case.
     */
    default boolean isRunningTest() {
        return null != getCurrentTest();
    }

    /**
     * Returns the current test case.
     *
     * @return {@code null} if not running a test case.
     */
    TestCase getCurrentTest();

    /**
     * Set the current test case.
     */
    void setCurrentTest(TestCase test);

    /**
     * Returns {@code true} if running a test step.
     */
    default boolean isRunningStep() {
        return null != getCurrentStep();
    }

    /**
     * Returns the previous test step.
     *
     * @return {@code null} if not running a test step or first test step.
     */
    TestStep getPreviousStep();

    /**
     * Set the previous test step.
     */
    void setPreviousStep(TestStep step);

    /**
     * Returns the current test step.
     *
     * @return {@code null} if not running a test step.
     */
    TestStep getCurrentStep();

    /**
     * Set the current test step.
     */
    void setCurrentStep(TestStep step);

    /**
     * Returns the details of executing test case, session, etc.
     */
    Object getExecDetails();

    /**
     * Sets the details of executing test case, session, etc.
     */
    void setExecDetails(Object details);

    /**
     * Get and remove the details of executing test case, session, etc.
     */
    default Object removeExecDetails() {
        // Reads the details, then clears them. A second call returns null until the details are
        // set again.
        Object d = getExecDetails();
        setExecDetails(null);
        return d;
    }

    /**
     * Resolve an object/struct containing expr.
     * <li/> value starts with {@link #EVAL_PREFIX} will treat as expr and evaluate with {@link #getVariables()}.
     * <li/> value starts with {@link #FAKE_PREFIX} will treat as fake value.
     */
    <T> T resolve(Object object) throws IllegalStateException;
}
