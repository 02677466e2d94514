/*
 * Deletes one record by an id that may be an expression resolved against the context, passing the
 * cascade flag to the module. The id and the affected row count are then stored in the entity's
 * delete variables and in the exec details.
 */
package jmms.testing.actions;

import java.util.Map;

import jmms.core.model.MetaTestAction;
import jmms.core.modules.EntityModule;
import jmms.testing.TestContext;
import jmms.testing.TestTarget;

public class CrudDeleteAction extends CrudAction {

    protected final boolean cascade;

    public CrudDeleteAction(MetaTestAction meta, TestTarget target, EntityModule module, Object id, boolean cascade) {
        super("delete", meta, target, module, id);
        this.cascade = cascade;
    }

    @Override
    protected void doExecute(TestContext context, Map vars) throws Throwable {
        Object id = context.resolve(this.id);

        int affected = module.delete(id, cascade);
        context.setExecDetails(new CrudDetails("delete", entity.getName(), id, affected));

        vars.put("id", id);
        vars.put("affected", affected);
    }
}
