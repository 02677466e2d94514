/*
 * Holds the MetaTestAction that a concrete TestAction is built from, and hands it back through
 * getMeta.
 */
package jmms.testing;

import jmms.core.model.MetaTestAction;

public abstract class AbstractTestAction implements TestAction {
    protected final MetaTestAction meta;

    public AbstractTestAction(MetaTestAction meta) {
        this.meta = meta;
    }

    public MetaTestAction getMeta() {
        return meta;
    }
}
