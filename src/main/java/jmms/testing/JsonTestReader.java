/*
 * Reads one test case from each JSON resource, fills in defaults for a missing id, name, title and
 * types, validates the result and adds it to the given suite. A resource with empty content adds
 * nothing.
 */
package jmms.testing;

import jmms.core.model.MetaTestAssertion;
import jmms.core.model.MetaTestCase;
import jmms.core.model.MetaTestStep;
import jmms.core.model.MetaTestSuite;
import jmms.core.model.MetaUtils;
import jmms.engine.reader.AbstractReader;
import jmms.testing.actions.RestProvider;
import jmms.testing.asserts.ScriptAssertion;

import leap.core.BeanFactory;
import leap.core.annotation.Inject;
import leap.core.validation.BeanValidator;
import leap.lang.Strings;
import leap.lang.json.JSON;
import leap.lang.path.Paths;
import leap.lang.resource.Resource;

/**
 * Reads test cases from JSON resources.
 */
public class JsonTestReader extends AbstractReader implements TestReader {

    @Inject
    protected BeanFactory factory;

    @Inject
    protected BeanValidator validator;

    @Override
    public void readTestCases(TestTarget target, MetaTestSuite suite, Resource resource) throws Exception {
        MetaTestCase test = readTestCase(resource);

        if(null == test) {
            return;
        }

        suite.addTest(test);
    }

    /**
     * An id is derived only for sources under "~/tests/": the prefix and the file extension are
     * removed and slashes become dots. For example, "~/tests/user/create.json" gives
     * "user.create". Other sources keep whatever id the JSON gave.
     */
    protected void withId(MetaTestCase test, Resource resource) {
        String source = test.getSource();
        if(Strings.startsWith(source, "~/tests/")) {
            String path = Paths.normalize(Strings.removeStart(test.getSource(), "~/tests/"));
            path = Strings.removeEnd(path, "." + Paths.getFileExtension(path));
            path = Strings.replace(path, "/", ".");

            test.setId(path);
        }
    }

    protected MetaTestCase readTestCase(Resource resource) {
        String content = resource.getContent();
        // Empty content returns null, which readTestCases treats as nothing to add.
        if(Strings.isEmpty(content)) {
            return null;
        }

        MetaTestCase test = JSON.decode(content, MetaTestCase.class);

        // The source is set first because withId reads it.
        withSource(test, resource);
        withId(test, resource);

        // A missing name falls back to the file name without its extension, and a missing title is
        // derived from the name. A missing type becomes TestCaseProvider.DEFAULT, the key the
        // engine uses to pick a case provider.
        if(Strings.isEmpty(test.getName())) {
            test.setName(Paths.getFileNameWithoutExtension(resource.getFilename()));
        }

        if(Strings.isEmpty(test.getTitle())) {
            test.setTitle(MetaUtils.nameToTitle(test.getName()));
        }

        if(Strings.isEmpty(test.getType())) {
            test.setType(TestCaseProvider.DEFAULT);
        }

        if(null != test.getSteps()) {
            for (int i = 0; i < test.getSteps().size(); i++) {
                MetaTestStep step = test.getSteps().get(i);

                // Steps without a type default to the REST type, and assertions without a type
                // default to script assertions.
                if (Strings.isEmpty(step.getType())) {
                    step.setType(RestProvider.TYPE);
                }

                if(null != step.getAsserts()) {
                    for(int j=0; j<step.getAsserts().size();j++) {
                        MetaTestAssertion assertion = step.getAsserts().get(j);
                        if(Strings.isEmpty(assertion.getType())) {
                            assertion.setType(ScriptAssertion.TYPE);
                        }
                    }
                }
            }
        }

        // Validation runs after the defaults are filled in, so defaulted fields are included in
        // the check.
        validator.validate(test);

        return test;
    }
}
