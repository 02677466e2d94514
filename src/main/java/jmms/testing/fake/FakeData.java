/*
 * Holds fake category definitions per locale and merges each locale over the built-in "en" set
 * into a FakeCategories index. Categories are filled through locale or basic, optionally seeded
 * first by cloning another FakeData with init. Then done builds the merged index for the default
 * locale and for "en". getCategories only sees what done produced, and it falls back to the "en"
 * index for a locale that was not built.
 */
package jmms.testing.fake;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import jmms.core.model.MetaFakeCategory;
import jmms.core.model.MetaFakeItem;
import jmms.core.model.MetaUtils;

import leap.lang.Strings;
import leap.lang.collection.WrappedCaseInsensitiveMap;
import leap.lang.json.JSON;

public class FakeData {

    /**
     * builtin locale
     */
    static final String BASIC_LOCALE = "en";

    final String                                        defaultLocale;
    /**
     * Raw definitions by locale, with case-insensitive locale keys.
     */
    final Map<String, Map<String, MetaFakeCategory>>    localedCategories = WrappedCaseInsensitiveMap.create();
    /**
     * Results of done by locale. This is a plain HashMap, so getCategories matches the locale text
     * exactly.
     */
    final Map<String, FakeCategories>                   mergedCategories  = new HashMap<>();

    protected FakeData(String defaultLocale) {
        this.defaultLocale = defaultLocale;
    }

    public FakeCategories getCategories() {
        return getCategories(defaultLocale);
    }

    public FakeCategories getCategories(String locale) {
        if (Strings.isEmpty(locale)) {
            locale = defaultLocale;
        }

        FakeCategories cates = mergedCategories.get(locale);
        if(null == cates) {
            return mergedCategories.get(BASIC_LOCALE);
        }else{
            return cates;
        }
    }

    Map<String, MetaFakeCategory> basic() {
        return locale(BASIC_LOCALE);
    }

    /**
     * Creates and stores an empty case-insensitive category map on first use, so the result can be
     * filled in place. An empty name means "en".
     */
    Map<String, MetaFakeCategory> locale(String name) {
        if (Strings.isEmpty(name)) {
            name = BASIC_LOCALE;
        }
        Map<String, MetaFakeCategory> cates = localedCategories.get(name);
        if (null == cates) {
            cates = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

            localedCategories.put(name, cates);
        }
        return cates;
    }

    void init(FakeData from) {
        from.localedCategories.forEach((k, cs) -> localedCategories.put(k, clone(cs)));
    }

    void done(){
        done(defaultLocale);

        if(!BASIC_LOCALE.equals(defaultLocale)) {
            done(BASIC_LOCALE);
        }
    }

    /**
     * The basic set is cloned first, so overriding never changes the shared "en" definitions. A
     * locale category with a new name is added as is, while an existing one has its title fields
     * copied and its items merged by override. For example, a locale item with samples replaces
     * the basic item's samples, while its aliases and keys are added to the basic ones.
     */
    void done(String locale) {
        Map<String, MetaFakeCategory> merged = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        merged.putAll(clone(basic()));

        locale(locale).forEach((k, fc) -> {
            MetaFakeCategory tc = merged.get(k);
            if (null == tc) {
                merged.put(k, fc);
            } else {
                override(fc, tc);
            }
        });

        mergedCategories.put(locale, new FakeCategories(merged));
    }

    /**
     * Unlike override, this appends samples without duplicates instead of replacing them, and it
     * leaves the expressions unchanged.
     */
    protected static void merge(MetaFakeItem from, MetaFakeItem to) {
        MetaUtils.copyTitled(from, to);

        from.getAliases().forEach(a -> {
            if(!to.getAliases().contains(a)) {
                to.addAlias(a);
            }
        });

        from.getKeys().forEach(k -> {
            if(!to.getKeys().contains(k)) {
                to.addKey(k);
            }
        });

        from.getSamples().forEach(s -> {
            if (!to.getSamples().contains(s)){
                to.addSample(s);
            }
        });
    }

    private void override(MetaFakeCategory from, MetaFakeCategory to) {
        MetaUtils.copyTitled(from, to);

        from.getItems().forEach((k, item) -> {
            MetaFakeItem toItem = to.getItem(k);
            if (null == toItem) {
                to.getItems().put(k, item);
            } else {
                override(item, toItem);
            }
        });
    }

    /**
     * Aliases and keys are combined without duplicates, while samples, expr and uniqueExpr are
     * replaced only when the locale gives non-empty values.
     */
    private void override(MetaFakeItem from, MetaFakeItem to) {
        MetaUtils.copyTitled(from, to);

        from.getAliases().forEach(a -> {
            if(!to.getAliases().contains(a)) {
                to.addAlias(a);
            }
        });

        from.getKeys().forEach(k -> {
            if(!to.getKeys().contains(k)){
                to.addKey(k);
            }
        });

        if (!from.getSamples().isEmpty()) {
            to.setSamples(from.getSamples());
        }
        if (!Strings.isEmpty(from.getExpr())) {
            to.setExpr(from.getExpr());
        }
        if (!Strings.isEmpty(from.getUniqueExpr())){
            to.setUniqueExpr(from.getUniqueExpr());
        }
    }

    /**
     * Makes a deep copy through a JSON encode and decode round trip, so the copy shares no objects
     * with the source.
     */
    private Map<String, MetaFakeCategory> clone(Map<String, MetaFakeCategory> cs) {
        Map<String, MetaFakeCategory> cloned = WrappedCaseInsensitiveMap.create();
        cs.forEach((k, c) -> cloned.put(k, clone(c)));
        return cloned;
    }

    private MetaFakeCategory clone(MetaFakeCategory c) {
        return JSON.decode(JSON.encode(c), MetaFakeCategory.class);
    }
}
