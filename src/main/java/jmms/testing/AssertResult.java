/*
 * Pass or fail outcome of a single assertion, built on TestResultBase. Every constructor that
 * takes a state passes null as the second base argument.
 */
package jmms.testing;

public final class AssertResult extends TestResultBase {

    /**
     * A passing result carries no message.
     */
    public static AssertResult pass() {
        return new AssertResult(State.PASS, null);
    }

    public static AssertResult fail(String message) {
        return new AssertResult(State.FAIL, message);
    }

    public static AssertResult fail(String message, Exception exception) {
        return new AssertResult(State.FAIL, message, exception);
    }

    public AssertResult() {
        super();
    }

    public AssertResult(State state, String message) {
        super(state, null, message);
    }

    public AssertResult(State state, String message, Throwable exception) {
        super(state, null, message, exception);
    }
}
