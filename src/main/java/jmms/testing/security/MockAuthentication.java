/*
 * Authentication whose user and client are set from outside, with a fixed credentials string that
 * is also copied into the inherited token field. The mock interceptor builds and fills it from
 * request values.
 */
package jmms.testing.security;

import leap.core.security.ClientPrincipal;
import leap.core.security.UserPrincipal;
import leap.web.security.authc.AbstractAuthentication;

public class MockAuthentication extends AbstractAuthentication {

    private static final String CREDENTIALS = "mock";

    private UserPrincipal   user;
    private ClientPrincipal client;

    /**
     * Sets the inherited token so it matches what getCredentials returns.
     */
    public MockAuthentication() {
        token = CREDENTIALS;
    }

    public void setUser(UserPrincipal user) {
        this.user = user;
    }

    public void setClient(ClientPrincipal client) {
        this.client = client;
    }

    @Override
    public Object getCredentials() {
        return CREDENTIALS;
    }

    @Override
    public UserPrincipal getUser() {
        return user;
    }

    @Override
    public ClientPrincipal getClient() {
        return client;
    }
}
