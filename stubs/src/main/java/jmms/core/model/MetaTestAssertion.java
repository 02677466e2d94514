// Stand-in for the jmms engine (the host of this plug-in), which can't be had here.
package jmms.core.model;

public class MetaTestAssertion {

    protected String type;
    protected String title;
    protected String expr;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExpr() {
        return expr;
    }

    public void setExpr(String expr) {
        this.expr = expr;
    }
}
