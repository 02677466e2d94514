/*
 * Holds, for one deployed Api, the test suite and fake data that TestingPlugin loads. The holder
 * is registered with Runtime, and current() looks it up by class. The setters are package-private,
 * so only code in this package can fill it in.
 */
package jmms.testing;

import jmms.core.Api;
import jmms.engine.Runtime;
import jmms.testing.fake.FakeData;

public class TestingRuntime {

    public static TestingRuntime current() {
        return Runtime.current(TestingRuntime.class);
    }

    protected Api      api;
    protected TestSuite testSuite;
    protected FakeData fakeData;

    public TestingRuntime(Api api) {
        this.api      = api;
    }

    public Api getApi() {
        return api;
    }

    public TestSuite getTestSuite() {
        return testSuite;
    }

    void setTestSuite(TestSuite testSuite) {
        this.testSuite = testSuite;
    }

    public FakeData getFakeData() {
        return fakeData;
    }

    void setFakeData(FakeData fakeData) {
        this.fakeData = fakeData;
    }
}
