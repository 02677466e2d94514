// Stand-in for the jmms engine (the host of this plug-in), which can't be had here: a model of the example api.
package example.models;

import leap.core.validation.annotations.Required;
import leap.lang.enums.Bool;
import leap.orm.annotation.Column;
import leap.orm.annotation.Id;
import leap.orm.annotation.ManyToOne;
import leap.orm.model.Model;

public class Product extends Model {

    @Id
    protected String id;

    @Column
    @Required
    protected String name;

    @Column
    protected Integer price;

    @Column
    @Required
    @ManyToOne(target = Category.class, optional = Bool.FALSE)
    protected String categoryId;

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

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }
}
