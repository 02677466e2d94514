/*
 * Records the outcome of one test case and gathers its step results in the order they are added.
 * Static factories build PASS, SKIP and FAIL results. toJson writes the base properties, then adds
 * a "steps" array only when there is at least one step result.
 */
package jmms.testing;

import java.util.ArrayList;
import java.util.List;

import leap.lang.json.JsonStringable;
import leap.lang.json.JsonWriter;

public class TestResult extends TestResultBase implements JsonStringable {

    /**
     * Stays null until addStepResult or setSteps is called, so getSteps can return null.
     */
    private List<StepResult> steps;

    public static final TestResult pass(String desc) {
        return new TestResult(State.PASS, desc, null);
    }

    /**
     * A SKIP result carries only a description, with a null message.
     */
    public static final TestResult skip(String desc) {
        return new TestResult(State.SKIP, desc, null);
    }

    /**
     * Takes the message from e.getMessage(), so e must not be null.
     */
    public static final TestResult fail(String desc, Throwable e) {
        return new TestResult(State.FAIL, desc, e.getMessage(), e);
    }

    public static final TestResult fail(String desc, String message, Throwable e) {
        return new TestResult(State.FAIL, desc, message, e);
    }

    public TestResult() {
    }

    public TestResult(State state, String desc, String message) {
        super(state, desc, message);
    }

    public TestResult(State state, String desc, String message, Throwable exception) {
        super(state, desc, message, exception);
    }

    public List<StepResult> getSteps() {
        return steps;
    }

    public void setSteps(List<StepResult> steps) {
        this.steps = steps;
    }

    public void addStepResult(StepResult result) {
        if(null == steps){
            steps = new ArrayList<>();
        }
        steps.add(result);
    }

    @Override
    public void toJson(JsonWriter w) {
        w.startObject();
        writeJsonProperties(w);
        // Both a null and an empty list are left out, so a test without steps produces no "steps"
        // key.
        if(null != steps && !steps.isEmpty()) {
            w.property("steps", steps);
        }
        w.endObject();
    }
}
