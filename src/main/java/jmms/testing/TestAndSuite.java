/*
 * Pairs a test case with the suite that directly contains it, as findTest returns it and the
 * TestEngine.runTestCase overloads consume it.
 */
package jmms.testing;

public class TestAndSuite {

    private final TestCase  test;
    private final TestSuite suite;

    public TestAndSuite(TestCase test, TestSuite suite) {
        this.test  = test;
        this.suite = suite;
    }

    public TestCase getTest() {
        return test;
    }

    public TestSuite getSuite() {
        return suite;
    }
}
