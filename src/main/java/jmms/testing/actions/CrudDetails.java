/*
 * Result summary that an entity action attaches to the test context as its exec details. Null
 * fields are left out of JSON, so a create or find shows the record with no affected count, while
 * a delete shows affected with no record.
 */
package jmms.testing.actions;

import java.util.Map;

import leap.lang.enums.Bool;
import leap.lang.json.JsonSetting;

@JsonSetting(ignoreNull = Bool.TRUE)
public class CrudDetails {

    public String action;
    public String entity;
    public Object id;
    public Map    record;
    public Integer affected;

    public CrudDetails() {
    }

    public CrudDetails(String action, String entity, Object id, Map record) {
        this(action, entity, id, record, null);
    }

    public CrudDetails(String action, String entity, Object id, Integer affected) {
        this(action, entity, id, null, affected);
    }

    public CrudDetails(String action, String entity, Object id, Map record, Integer affected) {
        this.action = action;
        this.entity = entity;
        this.id     = id;
        this.record = record;
        this.affected = affected;
    }
}
