/*
 * Runs a test case's steps in array order against one shared context, timing each step and
 * collecting every step result into a single test result. The first failing step ends the run, and
 * its state and message become the case's own.
 */
package jmms.testing;

import jmms.core.model.MetaTestCase;

import leap.lang.logging.Log;
import leap.lang.logging.LogFactory;
import leap.lang.time.StopWatch;

/**
 * The default implement of {@link TestCase}.
 */
public class DefaultTestCase extends AbstractTestCase {

    private static final Log log = LogFactory.get(DefaultTestCase.class);

    /**
     * Steps in run order, stored exactly as the array passed to the constructor.
     */
    private final TestStep[] steps;

    public DefaultTestCase(MetaTestCase meta, TestStep[] steps) {
        super(meta);
        this.steps = steps;
    }

    @Override
    public TestStep[] getSteps() {
        return steps;
    }

    @Override
    public TestResult runTestCase(TestContext context, TestListener listener) throws Throwable {
        TestResult result = TestResult.pass(meta.getTitle());
        StopWatch totalWatch = StopWatch.startNew();

        for(TestStep step : steps) {
            // The current step is set before the listener hook so that both the listener and the
            // step can read it. The finally block clears it and records this step as the previous
            // one, even when a listener call throws.
            context.setCurrentStep(step);
            StepResult sr;
            try {
                listener.beforeRunStep(context, this, step);

                StopWatch sw = StopWatch.startNew();
                try {
                    sr = step.runTestStep(context, listener);
                    // A step that returns null counts as passed.
                    if (null == sr) {
                        sr = StepResult.pass(step.getMeta().getTitleOrExec());
                    }
                } catch (Throwable e) {
                    log.error(e.getMessage(), e);
                    sr = StepResult.fail(step.getMeta().getTitleOrExec(), e);
                }
                sr.setDuration(sw.getElapsedMilliseconds());
                result.addStepResult(sr);

                listener.finishRunStep(context, this, step, sr);
            }finally {
                context.setCurrentStep(null);
                context.setPreviousStep(step);
            }

            // Stops at the first failure, so later steps never run. For example, with three steps
            // where the second fails, the result holds two step results.
            if (sr.isFail()) {
                result.setState(sr.getState());
                result.setMessage(sr.getMessage());
                break;
            }
        }

        // The total duration includes the time spent in listener calls.
        result.setDuration(totalWatch.getElapsedMilliseconds());

        return result;
    }
}
