package jmms.testing;

import jmms.core.Api;
import jmms.core.model.MetaTestSuite;

/**
 * Engine to run test cases.
 */
public interface TestEngine {

    /**
     * Creates a new test context.
     */
    TestContext createTestContext(Api api);

    /**
     * Reload tests of specified API and pick changes.
     */
    void reload(Api api);

    /**
     * Drop database of given API.
     *
     * @param recreate
     *      if create the tables again after drop database.
     */
    void dropDb(Api api, boolean recreate);

    /**
     *  Clean the data in database of given API.
     *
     * @return
     *      number of rows affected.
     */
    int cleanDb(Api api);

    /**
     * Generates data into database of given API.
     *
     * @param amount
     *      amount of data rows to generate.
     *
     * @return
     *      amount of data rows generated.
     */
    int genDb(Api api, int amount);

    /**
     * Create {@link TestSuite} from {@link TestTarget} and {@link MetaTestSuite},
     * use the {@link TestSuite} for method {@link #runTestSuite(TestContext , TestSuite)}.
     * <p/>
     * When {@link TestSuite} run finished, should call method {@link #destroyTestSuite(TestSuite)} to release resources.
     */
    TestSuite createTestSuite(TestTarget target, MetaTestSuite meta);

    /**
     * Runs the test suite with created {@link TestContext} from {@link TestSuite} {@link TestSuite#getApi()},
     * and returns the test results.
     */
    default TestResults runTestSuite(TestSuite suite) {
        // Each call builds a fresh context from the suite's Api, so variables do not carry over
        // from earlier runs.
        return runTestSuite(createTestContext(suite.getApi()), suite);
    }

    /**
     * Runs the test suite with the given {@link TestContext} and the test results.
     */
    default TestResults runTestSuite(TestContext context, TestSuite suite) {
        // Without a listener, events go to NopTestListener. Every suite overload ends in the
        // three-argument method.
        return runTestSuite(context, suite, NopTestListener.INSTANCE);
    }

    /**
     * The only abstract suite run; the other overloads delegate here.
     */
    TestResults runTestSuite(TestContext context, TestSuite suite, TestListener listener);

    /**
     * Runs the test case based with created {@link TestContext} controlled by {@link TestAndSuite#getSuite()}
     * and returns the test result.
     */
    default TestResult runTestCase(TestAndSuite testAndSuite) {
        // Runs the test under the suite that directly holds it, not under the root suite.
        return runTestCase(testAndSuite.getSuite(), testAndSuite.getTest());
    }

    /**
     * Runs the test case based with created {@link TestContext} controlled by specified {@link TestSuite}.
     */
    default TestResult runTestCase(TestSuite suite, TestCase test) {
        // Builds a fresh context per call, as runTestSuite(TestSuite) does.
        return runTestCase(createTestContext(suite.getApi()), suite, test);
    }

    /**
     * Runs the test case with the given {@link TestContext} controlled by the {@link TestSuite} in {@link TestAndSuite}.
     */
    default TestResult runTestCase(TestContext context, TestAndSuite testAndSuite) {
        return runTestCase(context, testAndSuite.getSuite(), testAndSuite.getTest());
    }

    /**
     * Runs the test case with the given {@link TestContext} controlled by the {@link TestSuite}.
     */
    default TestResult runTestCase(TestContext context, TestSuite suite, TestCase test) {
        return runTestCase(context, suite, test, NopTestListener.INSTANCE);
    }

    /**
     * The only abstract case run; every runTestCase overload ends here.
     */
    TestResult runTestCase(TestContext context, TestSuite suite, TestCase test, TestListener listener);

    /**
     * Calls after complete the testing, for engine clean and destroy the resources.
     */
    void destroyTestSuite(TestSuite suite);
}
