package jmms.testing;

import jmms.core.model.MetaTestCase;

/**
 * A provider to create all type tests for {@link MetaTestCase} of {@link MetaTestSuite}.
 */
public interface TestCaseProvider {
    /**
     * A default type should be registered to {@link #createTestCase(TestTarget, MetaTestCase)} to create a default
     * implementation {@link TestCase} which run {@link MetaTestCase#getSteps()}.
     */
    String DEFAULT = "default";

    /**
     * Creates and returns a new {@link TestCase} instance for specified {@link TestTarget} and {@link MetaTestCase}.
     */
    TestCase createTestCase(TestTarget target, MetaTestCase meta);

    /**
     * Called on {@link TestEngine#destroyTestSuite(TestSuite)}, release all resources in provider.
     *
     * @return {@code true} if the test is a cache test case and removed from provider cache.
     */
    default boolean destroyTestCase(TestCase test) {
        // Nothing is cached by default, so this reports false. A provider that caches test cases
        // would override it to drop the entry and return true.
        return false;
    }
}
