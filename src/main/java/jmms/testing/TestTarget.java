package jmms.testing;

import jmms.core.Api;

/**
 * Represents the target of test cases to run.
 */
public interface TestTarget extends DataGenerator.GenContext {

    /**
     * Redeclared from GenContext, so one method serves both interfaces.
     */
    @Override
    Api getApi();

    DataGenerator getDataGenerator();
}
