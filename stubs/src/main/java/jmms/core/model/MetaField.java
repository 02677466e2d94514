// Stand-in for the jmms engine (the host of this plug-in), which can't be had here.
package jmms.core.model;

import leap.orm.domain.Domain;

public class MetaField {

    private final String  name;
    private final boolean foreign;
    private final boolean identity;
    private final Domain  resolvedFormat;

    public MetaField(String name, boolean foreign, boolean identity, Domain resolvedFormat) {
        this.name = name;
        this.foreign = foreign;
        this.identity = identity;
        this.resolvedFormat = resolvedFormat;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns true if the field joins a many-to-one relation.
     */
    public boolean isForeign() {
        return foreign;
    }

    public boolean isIdentity() {
        return identity;
    }

    public Domain getResolvedFormat() {
        return resolvedFormat;
    }
}
