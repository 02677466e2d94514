// Stand-in for the jmms engine (the host of this plug-in), which can't be had here.
package jmms.core.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A category of fake items, such as 'name' with the items 'firstName' and 'lastName'.
 */
public class MetaFakeCategory extends MetaTitled {

    protected List<String>              aliases = new ArrayList<>();
    protected boolean                   basic;
    protected Map<String, MetaFakeItem> items   = new LinkedHashMap<>();

    public List<String> getAliases() {
        return aliases;
    }

    public void setAliases(List<String> aliases) {
        this.aliases = aliases;
    }

    public boolean isBasic() {
        return basic;
    }

    public void setBasic(boolean basic) {
        this.basic = basic;
    }

    public Map<String, MetaFakeItem> getItems() {
        return items;
    }

    public void setItems(Map<String, MetaFakeItem> items) {
        this.items = items;
    }

    public MetaFakeItem getItem(String name) {
        return items.get(name);
    }
}
