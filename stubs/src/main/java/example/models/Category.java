// Stand-in for the jmms engine (the host of this plug-in), which can't be had here: a model of the example api.
package example.models;

import leap.core.validation.annotations.Required;
import leap.lang.meta.annotation.Filterable;
import leap.orm.annotation.Column;
import leap.orm.annotation.Id;
import leap.orm.model.Model;

public class Category extends Model {

    @Id
    protected String id;

    @Column
    @Required
    @Filterable
    protected String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
