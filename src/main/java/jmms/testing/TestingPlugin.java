/*
 * On each API deployment, creates a TestingRuntime and makes it current, then reads fake data from
 * the fakes directory and tests from the tests directory. It builds a TestSuite through the
 * TestEngine and hands the runtime to the TestServer. Failures are logged and not rethrown, so
 * deployment goes on without a served runtime. On destroy, the current runtime's suite is released
 * through the engine. The plugin is enabled by default only in dev mode.
 */
package jmms.testing;

import jmms.core.Api;
import jmms.core.model.MetaTestSuite;
import jmms.engine.Config;
import jmms.engine.Plugin;
import jmms.engine.PluginContext;
import jmms.engine.Runtime;
import jmms.engine.Utils;
import jmms.testing.fake.FakeData;
import jmms.testing.fake.FakeReader;
import jmms.testing.server.TestServer;

import leap.core.AppConfig;
import leap.core.annotation.Inject;
import leap.lang.Strings;
import leap.lang.annotation.Init;
import leap.lang.logging.Log;
import leap.lang.logging.LogFactory;
import leap.lang.resource.Resource;
import leap.lang.resource.Resources;

/**
 * Reads tests and fake data and serves them with the test server.
 */
public class TestingPlugin implements Plugin {

    private static final Log log = LogFactory.get(TestingPlugin.class);

    @Inject
    private Config        cfg;
    @Inject
    private AppConfig     config;
    @Inject
    private TestsReader testsReader;
    @Inject
    private FakeReader fakeReader;
    @Inject
    private TestEngine    testEngine;
    @Inject
    private TestServer    testServer;
    @Inject
    private DataGenerator dataGenerator;

    @Inject
    private TestGenerator[] testGenerators;

    private Resource testsDirectory;
    private Resource fakesDirectory;

    /**
     * Both directories are resolved relative to the app directory; reading fake data and tests
     * depends on these fields being set here first.
     */
    @Init
    protected void init() throws Exception {
        //tests directory: {app-path}/tests/
        this.testsDirectory = Config.getAppDirectory().createRelative("./tests/");

        //fakes directory: {app-path}/fakes/
        this.fakesDirectory = Config.getAppDirectory().createRelative("./fakes/");
    }

    @Override
    public boolean isDefaultEnabled() {
        return cfg.isDev();
    }

    @Override
    public void postDeployApi(Api api) {
        // The runtime becomes current before anything is read and stays current even if reading
        // fails. If fake data fails to load, the tests are never read, the suite stays null, and
        // destroy later skips it.
        TestingRuntime runtime = new TestingRuntime(api);
        Runtime.setCurrent(runtime);
        try{
            FakeData fakeData = readFakeData();
            runtime.setFakeData(fakeData);

            TestSuite suite = readTestSuite();
            runtime.setTestSuite(suite);

            testServer.serve(runtime);
        }catch(Exception e){
            log.error("Err read and serve tests, " + e.getMessage(), e);
        }
    }

    protected TestSuite readTestSuite() throws Exception {
        // The target takes its Api from Api.current(), not from the api passed to postDeployApi.
        TestTarget target = new SimpleTestTarget(Api.current(), dataGenerator);
        MetaTestSuite  all = new MetaTestSuite("all");

        // Every file under the tests directory is handed to TestsReader, which skips directories,
        // files without an extension and unsupported extensions.
        for(Resource resource : Resources.scan(testsDirectory, "**/*")){
            log.debug("Read test resource : {}", resource.getDescription());

            Utils.exec(resource, () -> testsReader.read(target, all, resource));
        }

        // Post-processing runs once, after all files are read and before the count is taken.
        testsReader.postProcess(all);

        // The count is taken before the generators run, so the difference is the number they
        // added; e.g. 12 read and 15 afterwards logs 3 generated.
        int count = all.countOfTests();
        log.info("Read {} tests", count);

        //generate tests
        for(TestGenerator tg : testGenerators) {
            tg.generateTests(target, all);
        }

        log.info("Generates {} tests", all.countOfTests() - count);

        return testEngine.createTestSuite(target, all);
    }

    protected FakeData readFakeData() {
        FakeData data = fakeReader.newData();

        // A missing fakes directory still yields fresh data that goes through postProcess.
        if(fakesDirectory.exists()) {

            String urlPrefix = fakesDirectory.getURLString();

            for (Resource resource : Resources.scan(fakesDirectory, "**/*.json")) {

                log.debug("Read fake data : {}", resource.getDescription());

                // The third argument is the resource URL with the fakes directory URL removed from
                // its start, e.g. ".../fakes/" and ".../fakes/users.json" give "users.json".
                Utils.exec(resource, () -> fakeReader.read(data, resource, Strings.removeStart(resource.getURLString(), urlPrefix)));

            }
        }

        fakeReader.postProcess(data);

        return data;
    }

    @Override
    public void destroy(PluginContext context) {
        // Returns early when no runtime is current or when no suite was set, for example after
        // reading failed.
        TestingRuntime runtime = TestingRuntime.current();
        if(null == runtime) {
            return;
        }

        TestSuite testSuite = runtime.getTestSuite();
        if(null == testSuite) {
           return;
        }

        testEngine.destroyTestSuite(testSuite);
    }
}
