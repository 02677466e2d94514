// Stand-in for the jmms engine (the host of this plug-in), which can't be had here.
package jmms.core.model;

import java.util.ArrayList;
import java.util.List;

import leap.lang.Strings;

public class MetaTestStep extends MetaTestAction {

    protected List<MetaTestAssertion> asserts = new ArrayList<>();

    public List<MetaTestAssertion> getAsserts() {
        return asserts;
    }

    public void setAsserts(List<MetaTestAssertion> asserts) {
        this.asserts = asserts;
    }

    public void addAssert(MetaTestAssertion assertion) {
        asserts.add(assertion);
    }

    public String getTitleOrExec() {
        return Strings.firstNotEmpty(title, exec);
    }
}
