// Stand-in for the jmms engine (the host of this plug-in), which can't be had here.
package jmms.core.model;

import java.util.ArrayList;
import java.util.List;

import leap.lang.Strings;

public class MetaTestCase extends MetaTitled {

    protected String             id;
    protected String             source;
    protected String             type  = "default";
    protected boolean            generated;
    protected boolean            crud;
    protected List<MetaTestStep> steps = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isGenerated() {
        return generated;
    }

    public void setGenerated(boolean generated) {
        this.generated = generated;
    }

    public boolean isCrud() {
        return crud;
    }

    public void setCrud(boolean crud) {
        this.crud = crud;
    }

    public List<MetaTestStep> getSteps() {
        return steps;
    }

    public void setSteps(List<MetaTestStep> steps) {
        this.steps = steps;
    }

    public void addStep(MetaTestStep step) {
        steps.add(step);
    }

    @Override
    public String toString() {
        return Strings.firstNotEmpty(source, id);
    }
}
