/*
 * Turns each assertion described on a test step into a TestAssertion by asking the injected
 * AssertProvider instances in order. The first provider that returns non-null builds that
 * assertion, and the resulting array keeps the order of the step's assertions.
 */
package jmms.testing;

import java.util.ArrayList;
import java.util.List;

import jmms.core.model.MetaTestAssertion;
import jmms.core.model.MetaTestStep;

import leap.core.annotation.Inject;

public abstract class AbstractTestStepProvider implements TestStepProvider {

    /**
     * Filled by injection, so createAssertions needs the container to have set it first.
     */
    @Inject
    protected AssertProvider[] assertProviders;

    protected TestAssertion[] createAssertions(TestTarget target, MetaTestStep meta) {
        List<TestAssertion> asserts = new ArrayList<>();
        for (MetaTestAssertion ma : meta.getAsserts()) {
            TestAssertion a = null;
            // Providers are tried in array order, so an earlier provider wins for any type that
            // several of them accept.
            for (AssertProvider ap : assertProviders) {
                a = ap.tryCreateTestAssert(ma);
                if (null != a) {
                    break;
                }
            }
            // No provider accepted this assertion, so step creation fails here instead of dropping
            // it.
            if (null == a) {
                throw new IllegalStateException("Unsupported assert type '" + ma.getType() + "'");
            }
            asserts.add(a);
        }
        return asserts.toArray(new TestAssertion[0]);
    }
}
