/*
 * Builds entity test actions from an exec string of the form action [rounds] entity [cascade],
 * e.g. "create 3 User cascade". The first word picks create, delete or find, ignoring case. A
 * numeric second word becomes the round count, and the word after it names the entity. The entity
 * is looked up in the target API's metadata and its module is taken from the injected entities
 * registry. Ids, records and the cascade flag come from the action's params, and a trailing
 * cascade word also enables cascade.
 */
package jmms.testing.actions;

import java.util.Map;

import jmms.core.Api;
import jmms.core.Entities;
import jmms.core.model.MetaEntity;
import jmms.core.model.MetaTestAction;
import jmms.core.modules.EntityModule;
import jmms.core.parser.SimpleParser;
import jmms.testing.DataGenerator;
import jmms.testing.DefaultTestStepProvider;
import jmms.testing.TestAction;
import jmms.testing.TestTarget;

import leap.core.annotation.Inject;
import leap.lang.Maps;
import leap.lang.Strings;

public class CrudProvider extends DefaultTestStepProvider {

    public static final String TYPE = "crud";

    @Inject
    protected DataGenerator    dg;

    @Inject
    protected Entities entities;

    @Override
    public TestAction createTestAction(TestTarget target, MetaTestAction meta) {
        SimpleParser parser = new SimpleParser(meta.getExec());
        String action  = parser.nextWord();
        String name    = parser.nextWord();
        Integer rounds = null;
        // E.g. "create 5 Order" gives rounds 5 and name Order, while "find Order" leaves rounds
        // null.
        if(!Strings.isEmpty(name) && Strings.isDigits(name)) {
            rounds = Integer.parseInt(name);
            name   = parser.nextWord();
        }

        // Rejects an exec string with no entity name, including a count with nothing after it.
        if(Strings.isEmpty(name)){
            throw new IllegalStateException("Invalid action '" + meta.getExec() + "'");
        }

        Api api = target.getApi();
        MetaEntity entity = api.getMeta().getEntity(name);
        EntityModule module = entities.require(entity.getName());

        if("create".equalsIgnoreCase(action)){
            return newCreateAction(meta, parser, target, module, rounds);
        }
        if("delete".equalsIgnoreCase(action)){
            return newDeleteAction(meta, parser, target, module);
        }
        if("find".equalsIgnoreCase(action)) {
            return newFindAction(meta, parser, target, module);
        }

        // Any verb other than create, delete or find fails here.
        throw new IllegalStateException("Invalid action '" + action + "' at '" + meta.getExec() + "'");
    }

    protected CrudCreateAction newCreateAction(MetaTestAction meta, SimpleParser parser, TestTarget target, EntityModule module, Integer rounds) {
        // Without an explicit count, one record is created per execute.
        if(null == rounds) {
            rounds = 1;
        }
        boolean cascade = cascade(meta, parser);

        // Cascade mode generates its own records, so no record param is required.
        if(cascade) {
            return new CrudCreateAction(meta, target, module, null, cascade, rounds);
        }else {
            Map record = record("CREATE", meta, parser);

            return new CrudCreateAction(meta, target, module, record, cascade, rounds);
        }
    }

    protected CrudDeleteAction newDeleteAction(MetaTestAction meta, SimpleParser parser, TestTarget target, EntityModule module) {
        Object id = id("DELETE", meta, parser);

        boolean cascade = cascade(meta, parser);

        return new CrudDeleteAction(meta, target, module, id, cascade);
    }

    protected CrudFindAction newFindAction(MetaTestAction meta, SimpleParser parser, TestTarget target, EntityModule module) {
        Object id = id("FIND", meta, parser);

        return new CrudFindAction(meta, target, module, id);
    }

    protected <T> T record(String type, MetaTestAction meta, SimpleParser parser) {
        Object record = meta.getParam("record");
        if(null == record) {
            // Non-cascade create needs a record param; its value is returned unchanged, cast to
            // the caller's type.
            throw new IllegalStateException("The 'record' param must be exists for '" + type + "' action");
        }
        return (T)record;
    }

    protected Object id(String type, MetaTestAction meta, SimpleParser parser) {
        Object id = meta.getParam("id");
        if(null == id) {
            throw new IllegalStateException("The 'id' param must be exists for '" + type + "' action");
        }
        return id;
    }

    protected boolean cascade(MetaTestAction meta, SimpleParser parser) {
        // Only a remainder of exactly cascade, ignoring case, enables it here; otherwise the
        // cascade param decides, defaulting to false.
        if(parser.rest().equalsIgnoreCase("cascade")) {
            return true;
        }
        return Maps.getBoolean(meta.getParams(), "cascade", false);
    }
}
