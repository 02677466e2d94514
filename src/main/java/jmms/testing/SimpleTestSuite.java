/*
 * Holds a tree of test cases and nested suites, plus before and after actions, stored as arrays
 * that are filled once through the nested Builder. findTest and iterate both walk the tree depth
 * first. A suite's own tests come before any of its child suites, and children are visited in
 * array order. findTest returns the first match paired with the suite that directly holds it, or
 * null when nothing in the tree matches.
 */
package jmms.testing;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import jmms.core.Api;
import jmms.core.model.MetaTestSuite;

import leap.lang.Buildable;

public class SimpleTestSuite implements TestSuite {

    private final Api              api;
    private final MetaTestSuite    meta;
    /**
     * The arrays are stored and returned as given, with no copying, so a caller that changes a
     * returned array changes this suite.
     */
    private final TestAction[]     before;
    private final TestCase[]       tests;
    private final TestSuite[]      suites;
    private final TestAction[]     after;

    public SimpleTestSuite(Api api, MetaTestSuite meta, TestAction[] before, TestCase[] tests, TestSuite[] suites, TestAction[] after) {
        this.api    = api;
        this.meta   = meta;
        this.before = before;
        this.tests  = tests;
        this.suites = suites;
        this.after  = after;
    }

    @Override
    public Api getApi() {
        return api;
    }

    @Override
    public MetaTestSuite getMeta() {
        return meta;
    }

    @Override
    public TestAction[] getBefore() {
        return before;
    }

    @Override
    public TestCase[] getTests() {
        return tests;
    }

    @Override
    public TestSuite[] getSuites() {
        return suites;
    }

    @Override
    public TestAction[] getAfter() {
        return after;
    }

    @Override
    public TestAndSuite findTest(String id) {
        // Matches on the test meta id with id.equals, so a null id throws NullPointerException as
        // soon as one test is checked.
        return findTest(t -> id.equals(t.getMeta().getId()));
    }

    @Override
    public TestAndSuite findTest(Predicate<TestCase> condition) {
        return findTest(this, condition);
    }

    /**
     * The suite's own tests are searched before recursing into children. For example, if root
     * holds matching test A and a child holds matching test B, A is returned paired with root. The
     * suite in the result is the one whose getTests contains the match, which is not always the
     * root.
     */
    protected TestAndSuite findTest(TestSuite suite, Predicate<TestCase> condition) {
        for(TestCase test : suite.getTests()){
            if(condition.test(test)){
                return new TestAndSuite(test, suite);
            }
        }

        for(TestSuite child : suite.getSuites()) {
            TestAndSuite test = findTest(child, condition);
            if(null != test) {
                return test;
            }
        }

        return null;
    }

    @Override
    public void iterate(Consumer<TestCase> func) {
        iterate(this, func);
    }

    /**
     * Calls func for every test case in the tree, parent before children, recursively; suites and
     * before/after actions are not passed to func.
     */
    protected void iterate(TestSuite suite, Consumer<TestCase> func) {
        for (TestCase test : suite.getTests()) {
            func.accept(test);
        }

        for(TestSuite child : suite.getSuites()) {
            iterate(child, func);
        }
    }

    /**
     * Collects parts into lists and turns them into arrays on build. Each build call snapshots the
     * lists as they are at that moment.
     */
    public static final class Builder implements Buildable<SimpleTestSuite> {

        private final Api           api;
        private final MetaTestSuite meta;
        private final List<TestAction> before = new ArrayList<>();
        private final List<TestCase>   tests  = new ArrayList<>();
        private final List<TestSuite>  suites = new ArrayList<>();
        private final List<TestAction> after  = new ArrayList<>();

        /**
         * Only the target's Api is kept; the target itself is not stored.
         */
        public Builder(TestTarget target, MetaTestSuite meta) {
            this.api  = target.getApi();
            this.meta = meta;
        }

        /**
         * Returns the live list, so additions made through it are included in the next build.
         */
        public List<TestCase> getTests() {
            return tests;
        }

        public List<TestSuite> getSuites() {
            return suites;
        }

        public void addTest(TestCase test){
            this.tests.add(test);
        }

        public void addSuite(TestSuite suite){
            suites.add(suite);
        }

        public void addBefore(TestAction action){
            before.add(action);
        }

        public void addAfter(TestAction action) {
            this.after.add(action);
        }

        @Override
        public SimpleTestSuite build() {
            // Empty lists become zero-length arrays, so a built suite never returns null from
            // getTests or getSuites, which isEmpty and the recursive walks rely on.
            return new SimpleTestSuite(api, meta, before.toArray(new TestAction[0]), tests.toArray(new TestCase[0]), suites.toArray(new TestSuite[0]), after.toArray(new TestAction[0]));
        }
    }
}
