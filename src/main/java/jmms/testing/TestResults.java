/*
 * A node in a tree of test results, holding its own results plus a list of child nodes. Both lists
 * start empty, but the setters can replace them with any list, including null.
 */
package jmms.testing;

import java.util.ArrayList;
import java.util.List;

public class TestResults {

    private List<TestResult> results = new ArrayList<>();
    private List<TestResults> childs = new ArrayList<>();

    public List<TestResult> getResults() {
        return results;
    }

    public void addResult(TestResult result){
        results.add(result);
    }

    public void setResults(List<TestResult> results) {
        this.results = results;
    }

    public List<TestResults> getChilds() {
        return childs;
    }

    public void addChild(TestResults child) {
        childs.add(child);
    }

    public void setChilds(List<TestResults> childs) {
        this.childs = childs;
    }
}
