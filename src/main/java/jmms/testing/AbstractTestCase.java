/*
 * Base for test cases that keeps their MetaTestCase and makes getMeta final, so subclasses cannot
 * replace it.
 */
package jmms.testing;

import jmms.core.model.MetaTestCase;

import leap.lang.Strings;

public abstract class AbstractTestCase implements TestCase {

    protected final MetaTestCase meta;

    public AbstractTestCase(MetaTestCase meta) {
        this.meta = meta;
    }

    @Override
    public final MetaTestCase getMeta() {
        return meta;
    }

    @Override
    public String toString() {
        // Prefers the source text for display and falls back to the meta object's own toString
        // when Strings.isEmpty reports the source as empty.
        return !Strings.isEmpty(meta.getSource()) ? meta.getSource() : meta.toString();
    }
}
