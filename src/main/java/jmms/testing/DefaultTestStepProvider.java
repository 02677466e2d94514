/*
 * Builds a DefaultTestStep from a step description. It combines an action from this provider's own
 * createTestAction with assertions from createAssertions.
 */
package jmms.testing;

import jmms.core.model.MetaTestCase;
import jmms.core.model.MetaTestStep;

/**
 * The default implement of {@link TestStepProvider}.
 */
public abstract class DefaultTestStepProvider extends AbstractTestStepProvider implements TestActionProvider {

    @Override
    public TestStep createTestStep(TestTarget target, MetaTestCase test, MetaTestStep step) {
        TestAction action = createTestAction(target, step);
        TestAssertion[] asserts = createAssertions(target, step);
        return new DefaultTestStep(step, action, asserts);
    }

}
