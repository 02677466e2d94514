/*
 * Calls /api/me on the shared host. With no x-mock-user, or with the value none, the answer is
 * 401. A user name in the header or in the query param becomes the current user, whose name
 * MeController answers.
 */
package jmms.testing.security;

import static jmms.testing.TestHost.request;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MockAuthenticationInterceptorTest {

    @Test
    public void authenticatesTheMockUserOfAHeaderOrParam() throws Exception {
        assertEquals(401, request("/api/me").get().getStatus());
        assertEquals(401, request("/api/me").setHeader("x-mock-user", "none").get().getStatus());
        assertEquals("alice", request("/api/me").setHeader("x-mock-user", "alice").get().json());
        assertEquals("bob", request("/api/me").addQueryParam("x-mock-user", "bob").get().json());
    }
}
