// Stand-in for the jmms engine (the host of this plug-in), which can't be had here.
package jmms.engine.reader;

import jmms.core.model.MetaTestCase;
import jmms.engine.Config;

import leap.lang.resource.Resource;

/**
 * The base of the readers of the app's files.
 */
public abstract class AbstractReader {

    protected void withSource(MetaTestCase meta, Resource resource) {
        meta.setSource(Config.path(resource));
    }
}
