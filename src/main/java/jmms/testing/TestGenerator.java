package jmms.testing;

import jmms.core.model.MetaTestSuite;

/**
 * Generator to generate tests.
 */
public interface TestGenerator {

    /**
     * Generate some test cases for target into the given root {@link MetaTestSuite}.
     */
    void generateTests(TestTarget target, MetaTestSuite root) throws Exception;
}
