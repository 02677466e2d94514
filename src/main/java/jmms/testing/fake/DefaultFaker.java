/*
 * Produces fake values by key. A built-in method from FakeMethods is used if one matches;
 * otherwise the value comes from a data item in the current runtime's fake categories for the
 * requested locale. An item value is a randomly picked sample, optionally run through the item's
 * expression, and it can be repeated and joined into one string. Strings that are expressions are
 * parsed into FakeExpr objects, cached by their text, and evaluated into a buffer with the picked
 * sample available.
 */
package jmms.testing.fake;

import com.mifmif.common.regex.Generex;

import java.util.List;
import java.util.Map;
import java.util.Random;

import jmms.core.model.MetaFakeItem;
import jmms.testing.TestingRuntime;

import leap.lang.Randoms;
import leap.lang.Strings;
import leap.lang.collection.SimpleLRUMap;

public class DefaultFaker implements Faker {

    /**
     * Parsed expressions keyed by their source text, limited to 10240 entries by the LRU map.
     */
    protected final Map<String, FakeExpr> exprCache = new SimpleLRUMap<>(10240);
    protected final Random               random    = new Random();
    protected final FakeMethods          methods;

    public DefaultFaker() {
        this.methods = new FakeMethods(new Basic(this));
    }

    protected FakeCategories categories(String locale) {
        // Looked up through TestingRuntime.current() on every call, so results follow whichever
        // runtime is current at that moment.
        return TestingRuntime.current().getFakeData().getCategories(locale);
    }

    @Override
    public String matches(String category, String name) {
        return categories(null).matches(category, name);
    }

    @Override
    public Object fake(String key, FakeOptions opts) {
        if (null == opts) {
            opts = FakeOptions.NO_OPTS;
        }

        // Optional values come out null when nextOptional hits, before any method or item lookup.
        if(opts.isOptional() && nextOptional()){
            return null;
        }

        // Built-in methods take precedence over data items with the same key.
        FakeMethods.FakeMethod m = methods.get(key);
        if (null != m) {
            return m.eval(opts);
        }

        MetaFakeItem item = categories(opts.getLocale()).findItem(key);
        if (null == item) {
            throw new IllegalStateException("Fake item '" + key + "' not exists");
        }

        return doFake(item, opts);
    }

    /**
     * True when Randoms.nextInt(0,5) yields 0.
     */
    protected boolean nextOptional(){
        return Randoms.nextInt(0,5) == 0;
    }

    /**
     * Uses the same lookup as fake, but it never returns null for optional values, and it returns
     * null instead of throwing when the key is unknown.
     */
    @Override
    public Object tryFake(String key, FakeOptions opts) {
        if (null == opts) {
            opts = FakeOptions.NO_OPTS;
        }

        FakeMethods.FakeMethod m = methods.get(key);
        if (null != m) {
            return m.eval(opts);
        }

        MetaFakeItem item = categories(opts.getLocale()).findItem(key);
        if (null == item) {
            return null;
        }

        return doFake(item, opts);
    }

    @Override
    public String eval(String s) {
        return eval(null, s);
    }

    @Override
    public String regex(String pattern, FakeOptions opts) {
        // A leading ^ and a trailing $ are removed, and each @ is escaped with a backslash before
        // the pattern goes to Generex. Missing length limits default to 1 and Integer.MAX_VALUE.
        if(pattern.startsWith("^")){
            pattern = pattern.substring(1);
        }
        if(pattern.endsWith("$")) {
            pattern = pattern.substring(0, pattern.length() - 1);
        }

        //Escape @
        pattern = Strings.replace(pattern, "@", "\\@");

        Generex generex = new Generex(pattern);
        int minLength = opts.getMinLen() == null ? 1 : opts.getMinLen();
        int maxLength = opts.getMaxLen() == null ? Integer.MAX_VALUE : opts.getMaxLen();

        return generex.random(minLength, maxLength);
    }

    /**
     * Strings that FakeExpr.isExpr rejects are returned unchanged; expressions are parsed once and
     * then reused from the cache.
     */
    protected String eval(Object sample, String s) {
        if (!FakeExpr.isExpr(s)) {
            return s;
        }

        FakeExpr expr = exprCache.get(s);
        if (null == expr) {
            expr = new FakeExpr(this).parse(s);
            exprCache.put(s, expr);
        }

        StringBuilder buf = new StringBuilder();
        expr.eval(sample, buf);

        return buf.toString();
    }

    protected Object doFake(MetaFakeItem item, FakeOptions opts) {
        // With repeat 3 and join "-", the result is "a-b-c". A null value adds an empty part, and
        // with no join the parts are simply concatenated.
        if (null == opts.repeat) {
            return doFakeOne(item, opts);
        }

        StringBuilder s = new StringBuilder();
        for (int i = 0; i < opts.repeat; i++) {
            Object faked = doFakeOne(item, opts);
            String joined = null == faked ? "" : faked.toString();
            if (i > 0) {
                if (null != opts.join) {
                    s.append(opts.join);
                }
            }
            s.append(joined);
        }
        return s.toString();
    }

    protected Object doFakeOne(MetaFakeItem item, FakeOptions opts) {
        List samples = item.getSamples();

        Object sample = sample(samples, opts);

        // The unique option uses the unique expression when the item has one and otherwise falls
        // back to the normal expression. The picked sample, which may be null, is passed to it.
        if(opts.isUnique() && !Strings.isEmpty(item.getUniqueExpr())) {
            sample = eval(sample, item.getUniqueExpr());
        } else if (!Strings.isEmpty(item.getExpr())) {
            sample = eval(sample, item.getExpr());
        }
        return sample;
    }

    protected Object sample(List samples, FakeOptions opts) {
        if (null == samples || samples.size() == 0) {
            return null;
        }
        int index = random.nextInt(samples.size());
        return result(samples.get(index), opts);
    }

    /**
     * Strings are evaluated as expressions with no sample and then lowercased or uppercased, with
     * lower taking precedence. A nested list is sampled again, so samples can be grouped. Any
     * other type throws.
     */
    protected Object result(Object v, FakeOptions opts) {
        if (v instanceof String) {
            String s = eval(v.toString());
            if(opts.isLower()){
                return s.toLowerCase();
            }else if(opts.isUpper()) {
                return s.toUpperCase();
            }else {
                return s;
            }
        } else if (v instanceof List) {
            return sample((List) v, opts);
        } else {
            throw new IllegalStateException("Unsupported data type '" + v.getClass() + "'");
        }
    }
}
