/*
 * Indexes the fake items of a merged category set so they can be found by key, and matches a
 * category and field name to an item id. The constructor walks every item in every category and
 * registers it in one flat map under its id, under its name when the item is unique, and under
 * each of its keys. A key claimed twice throws an exception naming the sources of both items.
 */
package jmms.testing.fake;

import java.util.HashMap;
import java.util.Map;

import jmms.core.model.MetaFakeCategory;
import jmms.core.model.MetaFakeItem;
import jmms.engine.Utils;

import leap.lang.Strings;

public class FakeCategories {

    private final Map<String, MetaFakeCategory> map;
    private final Map<String, MetaFakeItem>     items = new HashMap<>();

    FakeCategories(Map<String, MetaFakeCategory> map){
        this.map = map;
        init();
    }

    public Map<String, MetaFakeCategory> map() {
        return map;
    }

    /**
     * First searches the named category, matched by name or alias ignoring case, for an item whose
     * name or alias matches name ignoring case, and returns that item's id. Otherwise name is
     * returned only if it is itself an index key, compared exactly.
     */
    public String matches(String category, String name){
        if(!Strings.isEmpty(category)) {
            MetaFakeCategory cate = findCategory(category);
            if (null != cate) {
                for (MetaFakeItem item : cate.getItems().values()) {
                    if (item.getName().equalsIgnoreCase(name)) {
                        return item.getId();
                    }
                    for (String alias : item.getAliases()) {
                        if (alias.equalsIgnoreCase(name)) {
                            return item.getId();
                        }
                    }
                }
            }
        }
        if(items.containsKey(name)){
            return name;
        }

        return null;
    }

    public MetaFakeItem findItem(String key) {
        return items.get(key);
    }

    /**
     * A linear scan in which the first category whose name or any alias matches wins.
     */
    protected MetaFakeCategory findCategory(String name) {
        for (MetaFakeCategory cate : map.values()) {
            if (cate.getName().equalsIgnoreCase(name)) {
                return cate;
            }
            for (String alias : cate.getAliases()) {
                if (alias.equalsIgnoreCase(name)) {
                    return cate;
                }
            }
        }
        return null;
    }

    private void init() {
        map.values().forEach(cate -> {
            cate.getItems().values().forEach(item -> {
                Utils.exec(item, () -> init(cate, item));
            });
        });
    }

    private void init(MetaFakeCategory cate, MetaFakeItem item) {
        add(item.getId(), item);
        if(item.isUnique()) {
            add(item.getName(), item);
        }
        for(String key : item.getKeys()){
            add(key, item);
        }
    }

    private void add(String key, MetaFakeItem item) {
        MetaFakeItem exists = items.get(key);
        if(null != exists){
            throw new IllegalStateException("Duplicated fake item '" + key + "' at [" + item.getSource() + ", " + exists.getSource() + "]");
        }
        items.put(key, item);
    }
}
