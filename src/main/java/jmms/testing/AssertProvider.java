package jmms.testing;

import jmms.core.model.MetaTestAssertion;

/**
 * Several providers may be injected; the first non-null result is used.
 */
public interface AssertProvider {

    /**
     * Returns <code>null</code> if this type of assert is not supported by this provider.
     */
    TestAssertion tryCreateTestAssert(MetaTestAssertion meta);
}
