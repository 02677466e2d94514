/*
 * Checks that the DataGenerator bean keeps a parameter's minItems and minLength validations. The
 * gen helper builds a parameter named note of the given type and validation, then asks the
 * generator for a value against the current Api of the shared host.
 */
package jmms.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import jmms.core.Api;

import leap.lang.meta.MCollectionType;
import leap.lang.meta.MSimpleTypes;
import leap.lang.meta.MType;
import leap.web.api.meta.model.MApiParameterBuilder;
import leap.web.api.meta.model.MApiValidationBuilder;

public class DefaultDataGeneratorTest {

    /**
     * The parameter is built anew on each call, so one validation builder can serve both a list
     * type and a string type.
     */
    private static Object gen(MType type, MApiValidationBuilder validation) throws Exception {
        DataGenerator dg = TestHost.factory().getBean(DataGenerator.class);
        MApiParameterBuilder p = new MApiParameterBuilder();
        p.setName("note");
        p.setType(type);
        p.setValidation(validation);
        return dg.genParameter(new SimpleTestTarget(Api.current(), dg), p.build());
    }

    @Test
    public void keepsTheDeclaredMinimumsOfItemsAndLength() throws Exception {
        MApiValidationBuilder validation = new MApiValidationBuilder();
        validation.setMinItems(3);
        validation.setMinLength(150);
        // The test expects exactly three items, the declared minimum, and not merely at least
        // three.
        assertEquals(3, ((List) gen(new MCollectionType(MSimpleTypes.STRING), validation)).size());

        TestContext context = TestHost.factory().getBean(TestEngine.class).createTestContext(Api.current());
        // The value is passed through a test context's resolve before its length is measured, so
        // the check applies to the resolved text and not to what the generator returned.
        String s = context.resolve(gen(MSimpleTypes.STRING, validation));
        assertTrue(s, s.length() >= 150);
    }
}
