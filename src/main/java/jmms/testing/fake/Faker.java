/*
 * Contract for producing fake values by key, by regular expression or from a template expression;
 * the single-argument defaults pass the shared FakeOptions.NO_OPTS.
 */
package jmms.testing.fake;

public interface Faker {

    String matches(String value, String pattern);

    default Object fake(String key){
        return fake(key, FakeOptions.NO_OPTS);
    }

    Object fake(String key, FakeOptions opts);

    default Object tryFake(String key){
        return tryFake(key, FakeOptions.NO_OPTS);
    }

    /**
     * FakeExpr treats a null result as an unresolved key.
     */
    Object tryFake(String key, FakeOptions opts);

    String eval(String expr);

    default String regex(String pattern){
        return regex(pattern, FakeOptions.NO_OPTS);
    }

    String regex(String pattern, FakeOptions opts);
}
