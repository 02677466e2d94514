/*
 * Builds a runnable test case by turning each step description into a step, using a step provider
 * bean looked up by the step's type. The steps are then wrapped, in their original order, in a
 * DefaultTestCase.
 */
package jmms.testing;

import java.util.ArrayList;
import java.util.List;

import jmms.core.model.MetaTestCase;
import jmms.core.model.MetaTestStep;
import jmms.testing.actions.RestProvider;

import leap.core.BeanFactory;
import leap.core.annotation.Inject;
import leap.lang.Strings;

/**
 * The default implement of {@link TestCaseProvider}.
 */
public class DefaultTestCaseProvider implements TestCaseProvider {

    @Inject
    private BeanFactory factory;

    @Override
    public TestCase createTestCase(TestTarget target, MetaTestCase metaTest) {
        List<TestStep> steps = new ArrayList<>();
        for(MetaTestStep metaStep : metaTest.getSteps()){
            // A step with an empty type falls back to the REST step type.
            String type = Strings.firstNotEmpty(metaStep.getType(), RestProvider.TYPE);
            TestStepProvider stepProvider = factory.tryGetBean(TestStepProvider.class, type);
            // One unknown step type fails creation of the whole case, and the message names the
            // test's source.
            if(null == stepProvider) {
                throw new IllegalStateException("Unsupported step type '" + type + "'" + " at '" + metaTest.getSource() + "'");
            }
            steps.add(stepProvider.createTestStep(target, metaTest, metaStep));
        }
        return new DefaultTestCase(metaTest, steps.toArray(new TestStep[0]));
    }

}
