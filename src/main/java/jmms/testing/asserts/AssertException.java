/*
 * Unchecked failure raised by Assert checks and caught by ScriptAssertion.
 */
package jmms.testing.asserts;

final class AssertException extends RuntimeException {

    public AssertException(String message) {
        super(message);
    }
}
