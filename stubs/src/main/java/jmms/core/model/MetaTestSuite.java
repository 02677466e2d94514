// Stand-in for the jmms engine (the host of this plug-in), which can't be had here.
package jmms.core.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * A suite of tests, keyed by their ids, and of child suites, keyed by their names.
 */
public class MetaTestSuite extends MetaTitled {

    protected Map<String, MetaTestCase>  tests  = new LinkedHashMap<>();
    protected Map<String, MetaTestSuite> suites = new LinkedHashMap<>();
    protected List<MetaTestAction>       before = new ArrayList<>();
    protected List<MetaTestAction>       after  = new ArrayList<>();

    public MetaTestSuite() {
    }

    public MetaTestSuite(String name) {
        this.name = name;
    }

    public Map<String, MetaTestCase> getTests() {
        return tests;
    }

    public Map<String, MetaTestSuite> getSuites() {
        return suites;
    }

    public List<MetaTestAction> getBefore() {
        return before;
    }

    public List<MetaTestAction> getAfter() {
        return after;
    }

    public void addTest(MetaTestCase test) {
        tests.put(test.getId(), test);
    }

    public void addSuite(MetaTestSuite suite) {
        suites.put(suite.getName(), suite);
    }

    public int countOfTests() {
        int count = tests.size();
        for (MetaTestSuite suite : suites.values()) {
            count += suite.countOfTests();
        }
        return count;
    }

    /**
     * Returns a copy holding only the tests that match the condition.
     */
    public MetaTestSuite filter(Predicate<MetaTestCase> condition) {
        MetaTestSuite copy = new MetaTestSuite(name);
        copy.title = title;
        copy.before = before;
        copy.after = after;
        tests.values().stream().filter(condition).forEach(copy::addTest);
        suites.values().forEach(s -> copy.addSuite(s.filter(condition)));
        return copy;
    }

    /**
     * Adds the tests and suites of the given suite that this one lacks.
     */
    public void tryCopy(MetaTestSuite from) {
        from.tests.forEach(tests::putIfAbsent);
        from.suites.forEach((name, suite) -> {
            MetaTestSuite exists = suites.get(name);
            if (null == exists) {
                suites.put(name, suite);
            } else {
                exists.tryCopy(suite);
            }
        });
    }
}
