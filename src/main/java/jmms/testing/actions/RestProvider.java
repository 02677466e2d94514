/*
 * Builds a REST action from an exec string of exactly two whitespace-separated words, method then
 * URL, e.g. "get /users/{id}". The method is matched against HTTP.Method, ignoring case. A URL
 * with no scheme is prefixed with the running engine's API URL. The action's params are converted
 * into RestParams for path, query, form, header and body values.
 */
package jmms.testing.actions;

import jmms.core.model.MetaTestAction;
import jmms.testing.DefaultTestStepProvider;
import jmms.testing.TestTarget;

import leap.core.annotation.Inject;
import leap.lang.Strings;
import leap.lang.convert.Converts;
import leap.lang.http.HTTP;
import leap.lang.http.client.HttpClient;
import leap.lang.path.Paths;

public class RestProvider extends DefaultTestStepProvider {

    public static final String TYPE = "rest";

    @Inject
    protected HttpClient client;

    @Override
    public RestAction createTestAction(TestTarget target, MetaTestAction meta) {
        RestAction action = new RestAction(meta, this.client);
        String[] parts = Strings.splitWhitespaces(meta.getExec());
        if (parts.length != 2) {
            throw new IllegalStateException("Invalid action '" + meta.getExec() + "'");
        } else {
            try {
                action.setMethod(HTTP.Method.valueOf(parts[0].toUpperCase()));
            } catch (Exception e) {
                // Any failure in the enum lookup, such as an unknown method name, is reported with
                // the exec string and its source.
                throw new IllegalStateException("Invalid method '" + parts[0] + "' in action '" + meta.getExec() + "' at " + meta.getSource());
            }

            String url = parts[1];
            // relative urls are resolved against the api url
            if(url.indexOf("://") < 0) {
                // E.g. "users" becomes "/users" before it is appended to the API URL.
                url = jmms.engine.Runtime.current().getApiUrl() + Paths.prefixWithSlash(url);
            }

            action.setUrl(url);
            action.setParams(Converts.convert(meta.getParams(), RestParams.class));
            return action;
        }
    }
}
