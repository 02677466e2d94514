/*
 * Holds the mutable state of a test run: named variables, the current suite, test and step, the
 * previous step, and the details left by the last action. Its resolve method walks maps, lists and
 * arrays. Strings with the eval prefix become JavaScript results evaluated over the variables, and
 * strings with the fake prefix become generated sample values. The engine and the test runners set
 * and clear the position fields around each suite, test and step.
 */
package jmms.testing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import javax.script.ScriptException;

import jmms.core.Api;
import jmms.engine.js.JsEngine;
import jmms.testing.fake.FakeExpr;
import jmms.testing.fake.FakeOptions;
import jmms.testing.fake.Faker;

import leap.lang.Args;
import leap.lang.Strings;
import leap.lang.json.JSON;
import leap.orm.mapping.Mappings;

/**
 * The default implement of {@link TestContext}.
 */
public class SimpleTestContext implements TestContext {

    protected final Api api;
    protected final JsEngine engine;
    protected final Faker faker;

    /**
     * Not final, because setVariables replaces the map. getVariables returns the live map, so
     * changes made by callers are visible to later resolves.
     */
    protected Map<String, Object> variables;

    protected TestSuite currentSuite;
    protected TestCase currentTest;
    protected TestStep previousStep;
    protected TestStep currentStep;

    /**
     * Set by actions during a step and read or removed by the step runner when it builds the step
     * result.
     */
    protected Object execDetails;

    public SimpleTestContext(Api api, JsEngine engine, Faker faker) {
        this.variables = new HashMap<>();
        this.api = api;
        this.engine = engine;
        this.faker = faker;
    }

    @Override
    public Map<String, Object> getVariables() {
        return variables;
    }

    @Override
    public void clearVariables() {
        if(null != variables) {
            variables.clear();
        }
    }

    @Override
    public void setVariables(Map<String, Object> variables) {
        Args.notNull(variables);
        this.variables = variables;
    }

    @Override
    public TestSuite getCurrentSuite() {
        return currentSuite;
    }

    @Override
    public void setCurrentSuite(TestSuite suite) {
        this.currentSuite = suite;
    }

    @Override
    public TestCase getCurrentTest() {
        return currentTest;
    }

    @Override
    public void setCurrentTest(TestCase test) {
        this.currentTest = test;
    }

    @Override
    public TestStep getPreviousStep() {
        return previousStep;
    }

    @Override
    public void setPreviousStep(TestStep previousStep) {
        this.previousStep = previousStep;
    }

    @Override
    public TestStep getCurrentStep() {
        return currentStep;
    }

    @Override
    public void setCurrentStep(TestStep step) {
        this.currentStep = step;
    }

    @Override
    public Object getExecDetails() {
        return this.execDetails;
    }

    @Override
    public void setExecDetails(Object details) {
        this.execDetails = details;
    }

    @Override
    public <T> T resolve(Object value) {
        if(null == value) {
            return null;
        }

        // Containers are rebuilt rather than changed in place, with each element resolved
        // recursively. Maps become insertion-ordered LinkedHashMaps, lists become ArrayLists, and
        // object arrays become new arrays. Values that are neither strings nor containers are
        // returned as they are.
        if(value instanceof Map) {
            return (T)resolveMap((Map)value);
        }

        if(value instanceof List) {
            return (T)resolveList((List)value);
        }

        if(value instanceof Object[]) {
            return (T)resolveArray((Object[])value);
        }

        if(!(value instanceof String)) {
            return (T)value;
        }

        String s = (String)value;
        // The prefix match ignores case, and the rest of the string is evaluated as JavaScript
        // over the variables plus $id. A null result is treated as an error rather than returned.
        // Script errors are wrapped in an IllegalStateException that names the expression.
        if(Strings.startsWithIgnoreCase(s, EVAL_PREFIX)) {
            String expr = s.substring(EVAL_PREFIX.length());
            try {
                Object resolved = engine.eval(expr, getJavascriptVars());
                if (null == resolved) {
                    throw new IllegalStateException("Can't resolve value '" + s + "'");
                }
                return (T)resolved;
            }catch (ScriptException e) {
                throw new IllegalStateException("Error eval \"" + expr + "\", " + e.getMessage(), e);
            }
        }

        if(Strings.startsWithIgnoreCase(s, FAKE_PREFIX)) {
            String expr = s.substring(FAKE_PREFIX.length());

            Object sample;

            // A fake expression takes one of three forms. Whatever FakeExpr recognizes goes to
            // faker.eval. A form like "key({"max":5})" is split at the first '(' into key "key"
            // and JSON "{"max":5}", dropping the final character. Anything else, including an
            // expression whose '(' is at index 0, is used as a plain key.
            if(FakeExpr.isExpr(expr)) {
                sample = faker.eval(expr);
            }else {
                int left = expr.indexOf('(');
                if(left > 0) {
                    String key = expr.substring(0, left);
                    String json = expr.substring(left+1, expr.length()-1);
                    // The options part must be wrapped in braces, and JSON decoding or faking
                    // errors are wrapped with the expression.
                    if(!json.startsWith("{") || !json.endsWith("}")) {
                        throw new IllegalStateException("Invalid fake expr [" + expr + "]");
                    }

                    try {
                        FakeOptions opts = JSON.decode(json, FakeOptions.class);
                        sample = faker.fake(key, opts);
                    }catch (Exception e) {
                        throw new IllegalStateException("Invalid fake expr [" + expr + "], " + e.getMessage(), e);
                    }
                }else {
                    sample = faker.fake(expr);
                }
            }

            return (T)sample;
        }

        // Any other string is returned unchanged.
        return (T)s;
    }

    /**
     * A copy is used so that adding $id doesn't touch the test's variables; a variable named "$id"
     * is overridden in the copy.
     */
    protected Map<String, Object> getJavascriptVars() {
        Map<String, Object> vars = new HashMap<>(variables);
        vars.put("$id", new IdFunc());
        return vars;
    }

    protected Map<String, Object> resolveMap(Map<String, Object> map) {
        Map<String, Object> resolved = new LinkedHashMap<>();

        map.forEach((name, value) -> {
            resolved.put(name, resolve(value));
        });

        return resolved;
    }


    protected List resolveList(List list) {
        List resolved = new ArrayList();

        list.forEach(item -> {
            resolved.add(resolve(item));
        });

        return resolved;
    }

    protected Object[] resolveArray(Object[] values) {
        Object[] resolved = new Object[values.length];

        for(int i=0;i<resolved.length;i++) {
            resolved[i] = resolve(values[i]);
        }

        return resolved;
    }

    /**
     * Scripts call $id(name, map), which returns the map's own "$id" entry when it is present.
     * Otherwise it asks the ORM mapping of the named entity to extract the id from the map's
     * fields.
     */
    protected final class IdFunc implements BiFunction<String, Map, Object> {

        @Override
        public Object apply(String name, Map map) {
            Object id = map.get("$id");
            if(null != id) {
                return id;
            }

            return Mappings.getId(api.getOrmContext().getMetadata().getEntityMapping(name), map);
        }
    }

}
