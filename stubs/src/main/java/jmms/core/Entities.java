// Stand-in for the jmms engine (the host of this plug-in), which can't be had here.
package jmms.core;

import jmms.core.modules.EntityModule;

/**
 * The entity modules of the current api.
 */
public class Entities {

    public EntityModule require(String name) {
        Api api = Api.current();
        return new EntityModule(this, api.getOrmContext(), api.getMeta().getEntity(name));
    }

    public EntityModule entity(String name) {
        return require(name);
    }
}
