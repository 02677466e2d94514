/*
 * Indexes the public one-argument methods of a faker object whose parameter is FakeOptions or a
 * subclass, keyed by method name with one leading underscore removed. Each is wrapped as a
 * FakeMethod whose eval adapts the given options to the method's own options class, invokes it
 * reflectively and applies the case flags to string results. FakeExpr uses get to choose which
 * options class to build when it parses arguments.
 */
package jmms.testing.fake;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import leap.lang.json.JSON;
import leap.lang.reflect.Reflection;

class FakeMethods {

    private final Map<String, FakeMethod> map = new HashMap<>();

    FakeMethods(Object faker) {
        add(faker);
    }

    void add(Object faker) {
        // getMethods includes inherited public methods and has no fixed order. A later method that
        // maps to the same name replaces an earlier one, and so does a later call to add.
        for (Method method : faker.getClass().getMethods()) {
            if (null != method.getReturnType() && method.getParameters().length == 1) {
                Class<?> type = method.getParameterTypes()[0];
                if (FakeOptions.class.isAssignableFrom(type)) {
                    String name = method.getName();
                    if (name.startsWith("_")) {
                        name = name.substring(1);
                    }
                    map.put(name, new FakeMethod(faker, method, type));
                }
            }
        }
    }

    FakeMethod get(String name) {
        return map.get(name);
    }

    static class FakeMethod {
        private final Object             faker;
        private final Method             method;
        private final Class<?>           optsType;
        private final FakeOptions        defaultOpts;

        public FakeMethod(Object faker, Method method, Class<?> optsType) {
            this.faker = faker;
            this.method = method;
            this.optsType = optsType;
            // Methods taking plain FakeOptions share the NO_OPTS constant as their default; each
            // subclass gets one instance created here.
            this.defaultOpts = optsType.equals(FakeOptions.class) ? FakeOptions.NO_OPTS : (FakeOptions) Reflection.newInstance(optsType);
        }

        Class<?> getOptionsType(){
            return optsType;
        }

        Object eval(FakeOptions opts) {
            if (null == opts) {
                opts = defaultOpts;
            }

            // The class must match exactly; any other class, even a superclass, is converted into
            // optsType by encoding it to JSON and decoding the result.
            if (!opts.getClass().equals(optsType)) {
                opts = (FakeOptions)JSON.decode(JSON.encode(opts), optsType);
            }

            try {
                Object v = method.invoke(faker, opts);
                // Non-string results are returned unchanged; for strings, lower takes precedence
                // over upper.
                if (null == v || !(v instanceof String)) {
                    return v;
                }

                String s = (String)v;
                if (opts.isLower()) {
                    s = s.toLowerCase();
                } else if (opts.isUpper()) {
                    s = s.toUpperCase();
                }
                return s;
            } catch (Exception e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
    }
}
