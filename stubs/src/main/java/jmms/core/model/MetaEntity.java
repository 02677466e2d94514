// Stand-in for the jmms engine (the host of this plug-in), which can't be had here.
package jmms.core.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import leap.orm.mapping.EntityMapping;
import leap.orm.mapping.FieldMapping;
import leap.orm.mapping.JoinFieldMapping;
import leap.orm.mapping.RelationMapping;

public class MetaEntity {

    private final MetaApi                   api;
    private final String                    name;
    private final String                    table;
    private final Map<String, MetaField>    fields    = new LinkedHashMap<>();
    private final Map<String, MetaRelation> relations = new LinkedHashMap<>();
    private boolean                         cascadeDelete;

    public MetaEntity(MetaApi api, EntityMapping em) {
        this.api = api;
        this.name = em.getEntityName();
        this.table = em.getTableName();

        List<String> foreign = new ArrayList<>();
        for (RelationMapping rm : em.getRelationMappings()) {
            relations.put(rm.getName(), new MetaRelation(rm));
            if (rm.isManyToOne()) {
                for (JoinFieldMapping jf : rm.getJoinFields()) {
                    foreign.add(jf.getLocalFieldName());
                }
            }
            //deleting a record must cascade to the records that refer to it.
            cascadeDelete |= rm.isOneToMany();
        }

        for (FieldMapping fm : em.getFieldMappings()) {
            String field = fm.getFieldName();
            fields.put(field, new MetaField(field, foreign.contains(field), fm.isPrimaryKey(), fm.getDomain()));
        }
    }

    public String getName() {
        return name;
    }

    public String getTable() {
        return table;
    }

    public Map<String, MetaField> getFields() {
        return fields;
    }

    public MetaField getField(String name) {
        return fields.get(name);
    }

    public Map<String, MetaRelation> getRelations() {
        return relations;
    }

    public MetaRelation getRelation(String name) {
        return relations.get(name);
    }

    public boolean isCascadeDelete() {
        return cascadeDelete;
    }

    /**
     * Returns the targets of the required many-to-one relations, transitively, dependencies first.
     */
    public List<MetaEntity> resolveDeepDeps() {
        List<MetaEntity> deps = new ArrayList<>();
        resolveDeepDeps(deps);
        return deps;
    }

    private void resolveDeepDeps(List<MetaEntity> deps) {
        for (MetaRelation r : relations.values()) {
            if (r.isManyToOne() && !r.isOptional()) {
                MetaEntity target = api.getEntity(r.getTargetEntity());
                if (target != this && !deps.contains(target)) {
                    target.resolveDeepDeps(deps);
                    deps.add(target);
                }
            }
        }
    }
}
