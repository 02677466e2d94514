/*
 * The contract for a tree of test cases bound to one Api. Each suite holds its own tests, child
 * suites, and before/after actions. It offers lookup and iteration over every test in the tree.
 */
package jmms.testing;

import java.util.function.Consumer;
import java.util.function.Predicate;

import jmms.core.Api;
import jmms.core.model.MetaTestSuite;

public interface TestSuite {

    Api getApi();

    /**
     * Counts only direct tests and child suites and ignores before/after actions. getTests and
     * getSuites must not return null.
     */
    default boolean isEmpty() {
        return getTests().length == 0 && getSuites().length == 0;
    }

    default TestAndSuite findTest(String id) {
        // Matches on the test meta id with id.equals, so a null id throws NullPointerException
        // once any test is checked.
        return findTest(t -> id.equals(t.getMeta().getId()));
    }

    TestAndSuite findTest(Predicate<TestCase> condition);

    void iterate(Consumer<TestCase> func);

    MetaTestSuite getMeta();

    TestAction[] getBefore();

    TestCase[] getTests();

    TestSuite[] getSuites();

    TestAction[] getAfter();
}
