// Stand-in for the jmms engine (the host of this plug-in), which can't be had here.
package jmms.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A fake item: its samples, or an expression that makes a value.
 */
public class MetaFakeItem extends MetaTitled {

    protected String       id;
    protected List<String> aliases = new ArrayList<>();
    protected List<String> keys    = new ArrayList<>();
    protected List<Object> samples = new ArrayList<>();
    protected String       expr;
    protected String       uniqueExpr;
    protected Boolean      unique;
    protected String       source;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public void setAliases(List<String> aliases) {
        this.aliases = aliases;
    }

    public void addAlias(String alias) {
        aliases.add(alias);
    }

    public List<String> getKeys() {
        return keys;
    }

    public void setKeys(List<String> keys) {
        this.keys = keys;
    }

    public void addKey(String key) {
        keys.add(key);
    }

    public List<Object> getSamples() {
        return samples;
    }

    public void setSamples(List<Object> samples) {
        this.samples = samples;
    }

    public void addSample(Object sample) {
        samples.add(sample);
    }

    public String getExpr() {
        return expr;
    }

    public void setExpr(String expr) {
        this.expr = expr;
    }

    public String getUniqueExpr() {
        return uniqueExpr;
    }

    public void setUniqueExpr(String uniqueExpr) {
        this.uniqueExpr = uniqueExpr;
    }

    public Boolean getUnique() {
        return unique;
    }

    public boolean isUnique() {
        return null != unique && unique;
    }

    public void setUnique(Boolean unique) {
        this.unique = unique;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
