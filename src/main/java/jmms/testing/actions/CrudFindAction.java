/*
 * Looks up one record by an id resolved from the context, attaches it as exec details, and copies
 * the id and all of the record's fields into the entity's find variables.
 */
package jmms.testing.actions;

import java.util.Map;

import jmms.core.model.MetaTestAction;
import jmms.core.modules.EntityModule;
import jmms.testing.TestContext;
import jmms.testing.TestTarget;

import leap.core.value.Record;

public class CrudFindAction extends CrudAction {

    public CrudFindAction(MetaTestAction meta, TestTarget target, EntityModule module, Object id) {
        super("find", meta, target, module, id);
    }

    @Override
    protected void doExecute(TestContext context, Map vars) throws Throwable {
        Object id = context.resolve(this.id);

        Record record = module.find(context.resolve(id));
        context.setExecDetails(new CrudDetails("find", entity.getName(), id, record));

        vars.put("id", id);
        // Record fields overwrite same-named entries, including id if the record has such a
        // column.
        vars.putAll(record);
    }
}
