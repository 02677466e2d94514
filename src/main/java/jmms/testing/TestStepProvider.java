package jmms.testing;

import jmms.core.model.MetaTestCase;
import jmms.core.model.MetaTestStep;

/**
 * A provider to create all type steps for {@link MetaTestStep} of {@link MetaTestCase}.
 */
public interface TestStepProvider {

    /**
     * Creates and returns a new {@link TestStep} instance for specified {@link TestTarget},
     * {@link MetaTestCase} and {@link MetaTestStep}.
     */
    TestStep createTestStep(TestTarget target, MetaTestCase testCase, MetaTestStep meta);
}
