/*
 * Carries the five parts of a rest action's request: path, query, header and form maps, plus a
 * body of any type. resolve passes each part through the context and gathers the results into a
 * new RestParams, without reassigning this instance's fields.
 */
package jmms.testing.actions;

import java.util.Map;

import jmms.testing.TestContext;

/**
 * The path, query, headers, form and body params of a rest action.
 */
public class RestParams {

    protected Map<String, Object> path;
    protected Map<String, Object> query;
    protected Map<String, Object> headers;
    protected Map<String, Object> form;
    /**
     * The body is an Object rather than a map, so it can hold whatever value the action sends.
     */
    protected Object              body;

    public Map<String, Object> getPath() {
        return path;
    }

    public void setPath(Map<String, Object> path) {
        this.path = path;
    }

    public Map<String, Object> getQuery() {
        return query;
    }

    public void setQuery(Map<String, Object> query) {
        this.query = query;
    }

    public Map<String, Object> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, Object> headers) {
        this.headers = headers;
    }

    public Map<String, Object> getForm() {
        return form;
    }

    public void setForm(Map<String, Object> form) {
        this.form = form;
    }

    public Object getBody() {
        return body;
    }

    public void setBody(Object body) {
        this.body = body;
    }

    /**
     * Returns a copy with each part resolved by the context.
     */
    public RestParams resolve(TestContext context) {
        // A fresh instance receives the resolved parts, so this one keeps its own field
        // references.
        RestParams resolved = new RestParams();
        // Parts that were never set reach the context as null, and what comes back for them
        // depends on TestContext.resolve.
        resolved.path    = context.resolve(path);
        resolved.query   = context.resolve(query);
        resolved.headers = context.resolve(headers);
        resolved.form    = context.resolve(form);
        resolved.body    = context.resolve(body);
        return resolved;
    }
}
