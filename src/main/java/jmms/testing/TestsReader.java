/*
 * Routes each test file to the TestReader bean named after the file's extension. The cases land in
 * a MetaTestSuite nested to mirror the file's directories under "~/tests/". Directory paths, files
 * without an extension and extensions with no reader bean are skipped, the latter two with an info
 * log. Checked exceptions from a reader are rethrown unchecked.
 */
package jmms.testing;

import jmms.core.model.MetaTestCase;
import jmms.core.model.MetaTestSuite;
import jmms.core.model.MetaUtils;
import jmms.engine.Config;
import jmms.engine.reader.AbstractReader;

import leap.core.BeanFactory;
import leap.core.annotation.Inject;
import leap.lang.Exceptions;
import leap.lang.Strings;
import leap.lang.logging.Log;
import leap.lang.logging.LogFactory;
import leap.lang.path.Paths;
import leap.lang.resource.Resource;

public class TestsReader extends AbstractReader {

    private static final Log log = LogFactory.get(TestsReader.class);

    @Inject
    private BeanFactory factory;

    public void read(TestTarget target, MetaTestSuite root, Resource resource) {
        String filePath = Config.path(resource);
        String fileName = resource.getFilename();
        String fileExt  = Paths.getFileExtension(fileName);

        // Paths ending in "/" denote directories, which contain no test cases themselves.
        if(filePath.endsWith("/")){
            return;
        }

        if(Strings.isEmpty(fileExt)) {
            log.info("Ignore file without ext : {}", filePath);
            return;
        }

        // For example, "login.yaml" looks up the TestReader bean named "yaml".
        TestReader reader = factory.tryGetBean(TestReader.class, fileExt);
        if(null == reader) {
            log.info("Unsupported test file '{}'", filePath);
            return;
        }

        //resolve sub suite.
        MetaTestSuite suite = resolveParentSuite(root, filePath);

        try {
            reader.readTestCases(target, suite, resource);
        }catch(Exception e){
            // Wrapping the exception lets it escape read, which declares no checked exceptions.
            throw Exceptions.uncheck(e);
        }
    }

    /**
     * Applies the per-test hook to the suite's direct tests, then recurses into each child suite.
     * The per-test hook is empty here, so subclasses give it effect.
     */
    public void postProcess(MetaTestSuite root) {
        root.getTests().values().forEach(this::postProcess);
        root.getSuites().values().forEach(suite -> postProcess(suite));
    }

    protected void postProcess(MetaTestCase test) {
    }

    /**
     * Walks down from root one directory at a time and reuses a child suite of the same name if
     * one exists. Otherwise it creates the suite, titled by MetaUtils.nameToTitle. For example,
     * "~/tests/user/login/a.json" yields dirs [user, login] and returns root > user > login.
     */
    protected MetaTestSuite resolveParentSuite(MetaTestSuite root, String path){
        String[] dirs = extractDirs(path);

        MetaTestSuite parent = root;
        for(String dir : dirs) {
            MetaTestSuite suite = parent.getSuites().get(dir);
            if(null == suite) {
                suite = new MetaTestSuite();
                suite.setName(dir);
                suite.setTitle(MetaUtils.nameToTitle(suite.getName()));
                parent.addSuite(suite);
            }
            parent = suite;
        }

        return parent;
    }

    /**
     * Drops the file name, then the "~/tests/" prefix and the trailing "/", and splits the rest on
     * '/'.
     */
    protected String[] extractDirs(String path) {

        if(!path.endsWith("/")) {
            path = Paths.getDirPath(path);
        }

        path = Strings.removeStart(path, "~/tests/");
        path = Strings.removeEnd(path, "/");

        return Strings.split(path, '/');
    }

}
