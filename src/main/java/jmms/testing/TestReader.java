package jmms.testing;

import jmms.core.model.MetaTestSuite;

import leap.lang.resource.Resource;

/**
 * Reads test cases by a test file.
 */
public interface TestReader {

    /**
     * Reads test cases from given resource.
     */
    void readTestCases(TestTarget target, MetaTestSuite root, Resource resource) throws Exception;

}
