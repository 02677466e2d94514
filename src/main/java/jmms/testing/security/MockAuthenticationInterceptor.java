/*
 * Builds a mock authentication from request headers or parameters before normal authentication is
 * resolved, but only when the Dev component reports dev mode. The user value chooses an anonymous
 * or a simple named user, the client value an optional client, and the scope value a permission
 * list. The result is put on the context only if it reports itself authenticated. Every path
 * returns CONTINUE, so later resolution still runs.
 */
package jmms.testing.security;

import jmms.engine.Dev;

import leap.core.annotation.Inject;
import leap.core.security.Anonymous;
import leap.core.security.ClientPrincipal;
import leap.core.security.SimpleUserPrincipal;
import leap.core.security.UserPrincipal;
import leap.lang.Strings;
import leap.lang.intercepting.State;
import leap.lang.logging.Log;
import leap.lang.logging.LogFactory;
import leap.web.Request;
import leap.web.Response;
import leap.web.security.SecurityInterceptor;
import leap.web.security.authc.AuthenticationContext;
import leap.web.security.client.SimpleClientPrincipal;

public class MockAuthenticationInterceptor implements SecurityInterceptor {
    private static final Log log = LogFactory.get(MockAuthenticationInterceptor.class);

    public static final String X_MOCK_USER   = "x-mock-user";
    public static final String X_MOCK_CLIENT = "x-mock-client";
    public static final String X_MOCK_SCOPE  = "x-mock-scope";

    public static final String MOCK_USER = "mock_user";

    public static final String MOCK_CLIENT = "mock_client";

    @Inject
    private Dev dev;

    @Override
    public State preResolveAuthentication(Request request, Response response, AuthenticationContext context)
            throws Throwable {

        if(!dev.isDev()) {
            log.warn("No at dev mode, can't mock authentication");
            return State.CONTINUE;
        }

        String xMockUser   = getMockValue(request, X_MOCK_USER);
        String xMockClient = getMockValue(request, X_MOCK_CLIENT);
        String xMockScope = getMockValue(request, X_MOCK_SCOPE);

        MockAuthentication authc = new MockAuthentication();

        // An empty value and the literal none, in any case, both give an anonymous user, so no
        // named user is mocked.
        if(Strings.isEmpty(xMockUser)) {
            authc.setUser(new Anonymous());
        }else if("none".equalsIgnoreCase(xMockUser)) {
            authc.setUser(new Anonymous());
        }else{
            authc.setUser(newMockUser(xMockUser));
        }

        // With no client value, or with none, the client stays null, which the log line below
        // prints as an empty string.
        if(!Strings.isEmpty(xMockClient) && !"none".equalsIgnoreCase(xMockClient)) {
            authc.setClient(newMockClient(xMockClient));
        }

        if(!Strings.isEmpty(xMockScope)) {
            // Scope is split on commas or spaces, so "read,write" gives read and write.
            authc.setPermissions(Strings.split(xMockScope, ',', ' '));
        }

        if(authc.isAuthenticated()) {
            log.info("Mock Authentication: user={}, client={}, scope={}",
                    authc.getUser().getName(), (null==authc.getClient()? "" : authc.getClient()), xMockScope);

            context.setAuthentication(authc);
        }

        return State.CONTINUE;
    }

    /**
     * The header wins, and the request parameter of the same name is used only when the header is
     * missing or empty.
     */
    protected String getMockValue(Request request, String name) {
        String v = request.getHeader(name);
        if(Strings.isEmpty(v)) {
            v = request.getParameter(name);
        }
        return v;
    }

    protected UserPrincipal newMockUser(String name) {
        SimpleUserPrincipal user = new SimpleUserPrincipal();
        user.setId(name);
        user.setName(name);
        user.setLoginName(name);
        return user;
    }

    protected ClientPrincipal newMockClient(String name) {
        return new SimpleClientPrincipal(name);
    }

}
