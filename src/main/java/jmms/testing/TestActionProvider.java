package jmms.testing;

import jmms.core.model.MetaTestAction;

/**
 * A provider to create test actions for {@link MetaTestAction} of {@link MetaTestSuite}.
 */
public interface TestActionProvider {
    /**
     * Creates and returns a new {@link TestAction} instance for specified {@link TestTarget} and {@link MetaTestAction}.
     */
    TestAction createTestAction(TestTarget target, MetaTestAction meta);
}
