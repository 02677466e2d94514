/*
 * Creates entity records, either from a fixed record or, in cascade mode, from generated data for
 * the entity and its deep dependencies. In each cascade round, one record is created per
 * dependency in the order resolveDeepDeps returns, and then the main record. This lets the
 * foreign-key expressions from withForeign resolve against the variables of targets that were just
 * created. After each create, the id and the re-read row go into that entity's create variables,
 * overwriting the previous round's values.
 */
package jmms.testing.actions;

import java.util.List;
import java.util.Map;

import jmms.core.model.MetaEntity;
import jmms.core.model.MetaField;
import jmms.core.model.MetaRelation;
import jmms.core.model.MetaTestAction;
import jmms.core.modules.EntityModule;
import jmms.testing.TestContext;
import jmms.testing.TestTarget;

public class CrudCreateAction extends CrudAction {

    protected final boolean cascade;
    protected final int     rounds;

    public CrudCreateAction(MetaTestAction meta, TestTarget target, EntityModule module, Map record, boolean cascade, int rounds) {
        super("create", meta, target, module, record);
        this.cascade = cascade;
        this.rounds  = rounds;
    }

    @Override
    protected void doExecute(TestContext context, Map vars) throws Throwable {
        // A rounds value of zero or less creates nothing.
        for(int i=0; i<rounds; i++) {
            if(cascade) {
                List<MetaEntity> deps = entity.resolveDeepDeps();
                for(MetaEntity dep : deps) {
                    Map depVars = vars(context, dep.getName());
                    EntityModule depModule = module.getDao().entity(dep.getName());
                    // Required foreign fields become expressions, so each dependency's own targets
                    // must already sit in the create variables when doCreate resolves them.
                    Map depRecord = withForeign(dep, dg.genCreate(target, dep));
                    doCreate(context, depVars, depModule, depRecord);
                }
                Map record = withForeign(entity, dg.genCreate(target, entity));
                doCreate(context, vars, module, record);
            }else {
                doCreate(context, vars, module, this.record);
            }
        }
    }

    protected void doCreate(TestContext context, Map vars, EntityModule module, Map genRecord) {
        // Expressions in the record are evaluated against the context here, before the insert.
        Map record = context.resolve(genRecord);
        Object id = module.create(record);

        context.setExecDetails(new CrudDetails("create", module.getMeta().getName(), id, record));

        vars.put("id", id);
        // Re-reading the row also puts columns filled by the database into the variables.
        vars.putAll(module.find(id));
    }

    /**
     * Fills required many-to-one foreign fields with expressions referring to the previously created target records.
     */
    public static Map withForeign(MetaEntity entity, Map record) {
        entity.getRelations().values().forEach(r -> {
            if(r.isManyToOne() && !r.isOptional()) {
                for(MetaRelation.JoinField jf : r.getJoinFields()) {
                    MetaField field = entity.getField(jf.local);

                    // E.g. a join field with local user_id and target id on entity User gets
                    // EVAL_PREFIX + "create.User.id", which replaces any generated value.
                    record.put(field.getName(), TestContext.EVAL_PREFIX + "create." + r.getTargetEntity() + "." + jf.target);
                }
            }
        });
        return record;
    }
}
