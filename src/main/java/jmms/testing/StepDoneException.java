/*
 * Unchecked exception that carries a StepResult, which is read back through result().
 */
package jmms.testing;

public class StepDoneException extends RuntimeException {

    private final StepResult result;

    public StepDoneException(StepResult result) {
        this.result = result;
    }

    public StepResult result() {
        return result;
    }
}
