/*
 * Sends one HTTP request built from a method, a URL template and params, and records what was sent
 * and received. execute resolves the params against the context, fills in mock security headers,
 * builds and sends the request, and copies the status and body into the exec details. The details
 * object is attached to the context before sending and filled in as the request is built, so a
 * failing send still leaves the request part recorded. Afterwards the resolved params, the request
 * and the response are set as the rest variable for later steps.
 */
package jmms.testing.actions;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import jmms.core.model.MetaTestAction;
import jmms.testing.AbstractTestAction;
import jmms.testing.TestContext;
import jmms.testing.security.MockAuthenticationInterceptor;

import leap.core.security.Authentication;
import leap.core.security.SecurityContext;
import leap.lang.Objects2;
import leap.lang.Strings;
import leap.lang.http.HTTP;
import leap.lang.http.MimeType;
import leap.lang.http.MimeTypes;
import leap.lang.http.client.HttpClient;
import leap.lang.http.client.HttpRequest;
import leap.lang.http.client.HttpResponse;
import leap.web.Request;

public class RestAction extends AbstractTestAction {
    private final HttpClient client;
    /**
     * The provider sets method, url and params after construction; all three must be set before
     * execute.
     */
    private HTTP.Method      method;
    private String           url;
    private RestParams       params;

    public RestAction(MetaTestAction meta, HttpClient client) {
        super(meta);
        this.client = client;
    }

    public HTTP.Method getMethod() {
        return method;
    }

    public void setMethod(HTTP.Method method) {
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public RestParams getParams() {
        return params;
    }

    public void setParams(RestParams params) {
        this.params = params;
    }

    @Override
    public void execute(TestContext context) throws Throwable {
        RestDetails details = new RestDetails();
        context.setExecDetails(details);

        // Params are resolved first, so expression values are evaluated before the security
        // headers are checked and filled.
        RestParams params = withSecurity(this.params.resolve(context));
        HttpRequest request = request(params, details.request);
        HttpResponse response = request.send();
        setResponseDetails(response, details.response);

        Map<String, Object> vars = new HashMap<>();
        vars.put("params", params);
        vars.put("request", request);
        vars.put("response", response);
        context.setVariable("rest", vars);
    }

    /**
     * Fills the mock user, client and scope headers from the current request or authentication when not given.
     */
    protected RestParams withSecurity(RestParams params) {
        // Creates the header map when absent so that the mock headers can be added.
        if( null == params.headers) {
            params.headers = new LinkedHashMap();
        }

        SecurityContext sc = SecurityContext.tryGetCurrent();
        Request request    = Request.tryGetCurrent();
        // Outside a web request, both contexts may be null; then only the mock defaults apply.
        Authentication authc = null == sc ? null : sc.getAuthentication();

        // Each mock header is filled only when absent or empty in params. The incoming request's
        // header wins, then the authenticated identity, then a fixed mock value.
        if(Objects2.isEmpty(params.headers.get(MockAuthenticationInterceptor.X_MOCK_USER))) {
            String user = null == request ? null : request.getHeader(MockAuthenticationInterceptor.X_MOCK_USER);
            if(null != authc && Strings.isEmpty(user) && authc.isUserAuthenticated())  {
                user = authc.getUser().getIdAsString();
            }
            if(Strings.isEmpty(user)) {
                user = MockAuthenticationInterceptor.MOCK_USER;
            }
            params.headers.put(MockAuthenticationInterceptor.X_MOCK_USER, user);
        }

        if(Objects2.isEmpty(params.headers.get(MockAuthenticationInterceptor.X_MOCK_CLIENT))) {
            String client = null == request ? null : request.getHeader(MockAuthenticationInterceptor.X_MOCK_CLIENT);
            if(null != authc && Strings.isEmpty(client) && authc.isClientAuthenticated()) {
                client = authc.getClient().getIdAsString();
            }
            if(Strings.isEmpty(client)) {
                client = MockAuthenticationInterceptor.MOCK_CLIENT;
            }
            params.headers.put(MockAuthenticationInterceptor.X_MOCK_CLIENT, client);
        }

        // Scope has no fixed default and is sent only when non-empty; e.g. permissions read and
        // write give "read write".
        if(Objects2.isEmpty(params.headers.get(MockAuthenticationInterceptor.X_MOCK_SCOPE))) {
            String scope = null == request ? null : request.getHeader(MockAuthenticationInterceptor.X_MOCK_SCOPE);
            if(null != authc && Strings.isEmpty(scope) && null != authc.getPermissions()) {
                scope = Strings.join(authc.getPermissions(), ' ');
            }
            if(!Strings.isEmpty(scope)) {
                params.headers.put(MockAuthenticationInterceptor.X_MOCK_SCOPE, scope);
            }
        }

        return params;
    }

    protected HttpRequest request(RestParams params, RestDetails.RequestDetails details) {
        // Path params replace placeholders, e.g. /users/{id} with id=7 becomes /users/7; a
        // placeholder with no matching param stays in the URL.
        String urlTemplate = this.url;
        if(null != params.getPath()) {
            for(String name : params.getPath().keySet()) {
                Object value = params.getPath().get(name);
                urlTemplate = Strings.replace(urlTemplate, "{" + name + "}", value.toString());
            }
        }

        HttpRequest request = this.client.request(urlTemplate);
        request.setMethod(this.method);
        // The content type is always JSON, even for form or plain-string bodies.
        request.setContentType("application/json;charset=UTF-8");
        details.method = this.method.name();
        details.uri = urlTemplate;
        if(null != params.getHeaders()) {
            details.headers = params.getHeaders();
            params.getHeaders().forEach((k, v) -> {
                // A collection value adds one header per item; any other value replaces an
                // existing header of that name.
                if(v instanceof Collection) {
                    for (Object item : (Collection) v) {
                        request.addHeader(k, item.toString());
                    }
                }else {
                    request.setHeader(k, v.toString());
                }
            });
        }

        if(null != params.getQuery()) {
            details.query = params.getQuery();
            // Objects.toString sends a null value as the string "null".
            params.getQuery().forEach((k, v) -> request.addQueryParam(k, Objects.toString(v)));
        }

        if(null != params.getForm()) {
            details.form = params.getForm();
            params.getForm().forEach((k, v) -> request.addFormParam(k, Objects.toString(v)));
        }

        if(null != params.getBody()) {
            Object body = params.getBody();
            // Map bodies are serialized as JSON; any other body is sent as its string form.
            if(body instanceof Map) {
                details.body = params.getBody();
                request.json(body);
            }else{
                String s = Objects.toString(body);
                details.body = s;
                request.body(s);
            }
        }

        return request;
    }

    protected void setResponseDetails(HttpResponse response, RestDetails.ResponseDetails details) {
        details.status = response.getStatus();

        MimeType contentType = response.getContentType();
        // JSON-compatible responses are parsed so the details hold structured data; other
        // responses keep the raw body.
        if (null != contentType && contentType.isCompatible(MimeTypes.APPLICATION_JSON_TYPE)) {
            details.body = response.json();
        } else {
            details.body = response.getBody();
        }
    }
}
