/*
 * Holds the outcome that results of tests, steps and asserts share: a state, a description, a
 * message, an optional throwable and a duration, set through constructors or setters. Subclasses
 * call writeJsonProperties to write the state name, desc, message and duration with a JsonWriter.
 * The throwable is kept on the object but is not written there.
 */
package jmms.testing;

import leap.lang.enums.Bool;
import leap.lang.json.JsonSetting;
import leap.lang.json.JsonWriter;

/**
 * The state, description, message and duration of running a test, a step or an assert.
 */
@JsonSetting(ignoreNull = Bool.TRUE)
public abstract class TestResultBase {

    public enum State {
        PASS, FAIL, SKIP
    }

    protected State     state;
    protected String    desc;
    protected String    message;
    protected Throwable exception;
    /**
     * Stays 0 until setDuration is called, because no constructor sets it.
     */
    protected long      duration;

    public TestResultBase() {
    }

    public TestResultBase(State state, String desc, String message) {
        // Delegates with a null throwable, for results that carry no exception.
        this(state, desc, message, null);
    }

    public TestResultBase(State state, String desc, String message, Throwable exception) {
        this.state     = state;
        this.desc      = desc;
        this.message   = message;
        this.exception = exception;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    /**
     * True only for FAIL, so PASS, SKIP and an unset state all count as not failed.
     */
    public boolean isFail() {
        return State.FAIL == state;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Throwable getException() {
        return exception;
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    protected void writeJsonProperties(JsonWriter w) {
        // desc and message go through propertyOptional, while state and duration are always
        // written with property.
        w.property("state", state.name());
        w.propertyOptional("desc", desc);
        w.propertyOptional("message", message);
        w.property("duration", duration);
    }
}
