// Stand-in for the jmms engine (the host of this plug-in), which can't be had here.
package jmms.core.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class MetaTestAction {

    protected String              type;
    protected String              exec;
    protected String              title;
    protected String              source;
    protected Map<String, Object> params = new LinkedHashMap<>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getExec() {
        return exec;
    }

    public void setExec(String exec) {
        this.exec = exec;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public Object getParam(String name) {
        return params.get(name);
    }

    public void setParam(String name, Object value) {
        params.put(name, value);
    }

    /**
     * Sets the key of the map param under the name.
     */
    public void setParam(String name, String key, Object value) {
        Map<String, Object> map = (Map<String, Object>) params.get(name);
        if (null == map) {
            map = new LinkedHashMap<>();
            params.put(name, map);
        }
        map.put(key, value);
    }
}
