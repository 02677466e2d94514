// Stand-in for the jmms engine (the host of this plug-in), which can't be had here.
package jmms.core.model;

/**
 * A meta object with a name and a title.
 */
public abstract class MetaTitled {

    protected String name;
    protected String title;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
