/*
 * Pairs an Api with a DataGenerator so one object serves both as a TestTarget and as a
 * DataGenerator.GenContext; both values are fixed at construction.
 */
package jmms.testing;

import jmms.core.Api;

public class SimpleTestTarget implements TestTarget, DataGenerator.GenContext {

    private final Api api;
    private final DataGenerator dataGenerator;

    public SimpleTestTarget(Api api, DataGenerator dataGenerator) {
        this.api = api;
        this.dataGenerator = dataGenerator;
    }

    @Override
    public Api getApi() {
        return api;
    }

    @Override
    public DataGenerator getDataGenerator() {
        return dataGenerator;
    }
}
