/*
 * Checks the JSON form of a TestResult that holds step results. It covers state names written as
 * strings, the desc, a failed step's message taken from its exception, the duration, assert
 * results and details, and the keys that are left out when they are empty.
 */
package jmms.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import leap.lang.json.JSON;

public class TestResultTest {

    @Test
    public void writesTheStateMessageDurationAndStepsAsJson() throws Exception {
        // The host is started before encoding; the factory itself is not used further.
        TestHost.factory();

        StepResult step = StepResult.fail("GET /me", new IllegalStateException("boom"));
        step.setDuration(5);
        step.addAssertResult(AssertResult.pass());
        step.setDetails(JSON.decodeMap("{\"status\": 200}"));

        TestResult test = TestResult.pass("me");
        test.addStepResult(step);
        test.addStepResult(StepResult.pass("second"));

        Map json = JSON.decodeMap(JSON.encode(test));
        assertEquals("PASS", json.get("state"));
        assertEquals("me", json.get("desc"));
        // A passing result created without a message leaves the message key out rather than
        // writing null.
        assertFalse(json.containsKey("message"));

        List<Map> steps = (List<Map>) json.get("steps");
        assertEquals(2, steps.size());
        assertEquals("FAIL", steps.get(0).get("state"));
        // The message of a failed step is the message of the exception given to StepResult.fail.
        assertEquals("boom", steps.get(0).get("message"));
        assertEquals(5, steps.get(0).get("duration"));
        assertEquals("PASS", ((List<Map>) steps.get(0).get("asserts")).get(0).get("state"));
        assertEquals(200, ((Map) steps.get(0).get("details")).get("status"));
        // A step with no assert results leaves the asserts key out.
        assertFalse(steps.get(1).containsKey("asserts"));
    }
}
