// Stand-in for the jmms engine (the host of this plug-in), which can't be had here.
package jmms.core.model;

import java.util.LinkedHashMap;
import java.util.Map;

import leap.orm.OrmContext;
import leap.orm.mapping.EntityMapping;

/**
 * The entities of the deployed api, made from the entity mappings of Leap's orm.
 */
public class MetaApi {

    private final Map<String, MetaEntity> entities = new LinkedHashMap<>();

    public MetaApi(OrmContext orm) {
        for (EntityMapping em : orm.getMetadata().getEntityMappingSnapshotList()) {
            entities.put(em.getEntityName(), new MetaEntity(this, em));
        }
    }

    public Map<String, MetaEntity> getEntities() {
        return entities;
    }

    public MetaEntity getEntity(String name) {
        MetaEntity entity = entities.get(name);
        if (null == entity) {
            throw new IllegalStateException("Entity '" + name + "' not exists");
        }
        return entity;
    }
}
