/*
 * Records the outcome of one test step. It adds assertion results and free-form details to the
 * state, description and message kept by TestResultBase. The static factories build PASS and FAIL
 * results. toJson writes the base properties first, then asserts and details as optional
 * properties.
 */
package jmms.testing;

import java.util.ArrayList;
import java.util.List;

import leap.lang.json.JsonStringable;
import leap.lang.json.JsonWriter;

public class StepResult extends TestResultBase implements JsonStringable {

    /**
     * Stays null until addAssertResult or setAsserts is called, so getAsserts can return null.
     */
    protected List<AssertResult> asserts;
    protected Object             details;

    public static final StepResult pass(String desc) {
        return new StepResult(State.PASS, desc, null);
    }

    /**
     * Takes the message from e.getMessage(), so e must not be null; the message itself may be
     * null.
     */
    public static final StepResult fail(String desc, Throwable e) {
        return new StepResult(State.FAIL, desc, e.getMessage(), e);
    }

    public static final StepResult fail(String desc, String message, Throwable e) {
        return new StepResult(State.FAIL, desc, message, e);
    }

    public StepResult() {
    }

    public StepResult(State state, String desc, String message) {
        super(state, desc, message);
    }

    public StepResult(State state, String desc, String message, Throwable exception) {
        super(state, desc, message, exception);
    }

    public List<AssertResult> getAsserts() {
        return asserts;
    }

    public void addAssertResult(AssertResult r) {
        // The list is created lazily on the first added assertion.
        if(null == asserts) {
            asserts = new ArrayList<>();
        }
        asserts.add(r);
    }

    public void setAsserts(List<AssertResult> asserts) {
        this.asserts = asserts;
    }

    public Object getDetails() {
        return details;
    }

    public void setDetails(Object details) {
        this.details = details;
    }

    /**
     * Fluent form of setDetails that returns this, e.g.
     * StepResult.pass("login").withDetails(response).
     */
    public StepResult withDetails(Object details) {
        this.setDetails(details);
        return this;
    }

    @Override
    public void toJson(JsonWriter w) {
        w.startObject();
        writeJsonProperties(w);
        w.propertyOptional("asserts", asserts);
        w.propertyOptional("details", details);
        w.endObject();
    }
}
