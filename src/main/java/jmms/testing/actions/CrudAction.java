/*
 * Base for test actions that create, delete or find entity records through an entity module. The
 * constructor caches the target's data generator and API and the module's entity meta. execute
 * looks up a per-entity variable map in the context, keyed first by the action type and then by
 * entity name, and hands it to the subclass's doExecute, which stores its results there for later
 * steps. Depending on the subclass, either an id or a record is supplied.
 */
package jmms.testing.actions;

import java.util.LinkedHashMap;
import java.util.Map;

import jmms.core.Api;
import jmms.core.model.MetaEntity;
import jmms.core.model.MetaTestAction;
import jmms.core.modules.EntityModule;
import jmms.testing.AbstractTestAction;
import jmms.testing.DataGenerator;
import jmms.testing.TestContext;
import jmms.testing.TestTarget;

import leap.orm.mapping.Mappings;

public abstract class CrudAction extends AbstractTestAction {

    /**
     * Action type such as create, delete or find; it names the top-level variable group that vars
     * reads from the context.
     */
    protected final String         type;
    protected final TestTarget     target;
    protected final EntityModule   module;
    protected final DataGenerator  dg;
    protected final Api            api;
    protected final MetaEntity     entity;
    protected final Object         id;
    protected final Map            record;

    public CrudAction(String type, MetaTestAction meta, TestTarget target, EntityModule module, Object id) {
        this(type, meta, target, module, id, null);
    }

    public CrudAction(String type, MetaTestAction meta, TestTarget target, EntityModule module, Map record) {
        this(type, meta, target, module, null, record);
    }

    public CrudAction(String type, MetaTestAction meta, TestTarget target, EntityModule module, Object id, Map record) {
        super(meta);
        this.type = type;
        this.target = target;
        this.module = module;
        this.dg     = target.getDataGenerator();
        this.api    = target.getApi();
        this.entity = module.getMeta();
        this.id     = id;
        this.record = record;
    }

    @Override
    public void execute(TestContext context) throws Throwable {
        doExecute(context, vars(context, entity.getName()));
    }

    protected abstract void doExecute(TestContext context, Map vars) throws Throwable;

    /**
     * Returns the variables map of the given entity under this action's type, creating it if absent.
     */
    protected final Map vars(TestContext context, String entity) {
        // Entries are added to the map the context returns for this type, so repeated calls for
        // the same entity share one variables map.
        Map map = context.getVariables(type);

        // E.g. for type create and entity User, the result is the map at create -> User, which is
        // the path that withForeign's expressions refer to.
        Map vars = (Map) map.get(entity);
        if (null == vars) {
            vars = new LinkedHashMap();
            map.put(entity, vars);
        }

        return vars;
    }

    /**
     * Reads the primary key from a record using the module's ORM mapping.
     */
    protected Object id(Map record){
        return Mappings.getId(module.getMapping(), record);
    }
}
