/*
 * Exposes the test suite over HTTP to anonymous callers. It serves suite metadata, runs single
 * test cases, resets or seeds the database through the TestEngine, and returns fake data. Runs are
 * tied to a context id issued by start, and a context only guards against overlapping runs that
 * share it.
 */
package jmms.testing.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jmms.core.model.MetaFakeCategory;
import jmms.core.model.MetaTestSuite;
import jmms.testing.TestAndSuite;
import jmms.testing.TestEngine;
import jmms.testing.TestResult;
import jmms.testing.TestingRuntime;
import jmms.testing.fake.Faker;

import leap.core.annotation.Inject;
import leap.core.security.annotation.AllowAnonymous;
import leap.core.validation.annotations.Required;
import leap.lang.New;
import leap.lang.Strings;
import leap.lang.util.ShortUUID;
import leap.web.annotation.Path;
import leap.web.annotation.http.DELETE;
import leap.web.annotation.http.GET;
import leap.web.annotation.http.POST;
import leap.web.api.mvc.ApiController;
import leap.web.api.mvc.ApiResponse;

@Path(TestController.PATH)
@AllowAnonymous
public class TestController extends ApiController {

    static final String PATH = "/$test";

    private final TestEngine            engine;
    private final TestingRuntime        runtime;
    /**
     * Holds the context ids issued by start. Start clears this map, so only the latest id stays
     * valid.
     */
    private final Map<String, RunContext> contexts  = new ConcurrentHashMap<>();

    @Inject
    private Faker faker;

    public TestController(TestEngine engine, TestingRuntime runtime) {
        this.engine = engine;
        this.runtime = runtime;
    }

    @GET("/")
    public ApiResponse<MetaTestSuite> meta(Boolean crud) {
        MetaTestSuite meta;

        // Only an explicit false filters out CRUD tests; a missing value or true returns the full
        // metadata.
        if(null != crud && !crud) {
            meta = runtime.getTestSuite().getMeta().filter(t -> !t.isCrud());
        }else {
            meta = runtime.getTestSuite().getMeta();
        }

        return ApiResponse.of(meta);
    }

    @POST("/start")
    public ApiResponse start() {
        contexts.clear();

        String cid = ShortUUID.randomUUID();
        contexts.put(cid, new RunContext());

        Map<String,Object> map = New.hashMap("cid", cid);

        return ApiResponse.of(map);
    }

    @POST("/run")
    public ApiResponse<TestResult> run(String cid, @Required String tid) {

        RunContext context;

        // A given cid must come from the latest start. Without one, a throwaway context is used,
        // so such calls are never rejected as concurrent.
        if(!Strings.isEmpty(cid)) {
            context = contexts.get(cid);
            if(null == context){
                return ApiResponse.badRequest("Invalid context id '" + cid + "'");
            }
        }else{
            context = new RunContext();
        }

        TestAndSuite test = runtime.getTestSuite().findTest(tid);
        if(null == test) {
            return ApiResponse.notFound("Test case '" + tid + "' not found");
        }

        // The check and the set happen under the context lock, so two requests with the same cid
        // cannot both pass. The flag is volatile, so the reset in finally is seen without the
        // lock.
        synchronized (context) {
            if(context.running) {
                return ApiResponse.badRequest("Concurrent running tests in the same context is not allowed!");
            }
            context.running = true;
        }

        try {
            return ApiResponse.of(engine.runTestCase(test));
        }finally {
            context.running = false;
        }
    }

    @POST("/reload")
    public ApiResponse reload(boolean drop) {
        // With drop, the database is dropped first with false as the second argument, unlike
        // dropDb below, which passes true. Reload follows either way.
        if(drop) {
            engine.dropDb(runtime.getApi(), false);
        }
        engine.reload(runtime.getApi());
        return ApiResponse.ok();
    }

    @DELETE("/db/drop")
    public ApiResponse dropDb() {
        engine.dropDb(runtime.getApi(), true);
        return ApiResponse.ok();
    }

    @DELETE("/db")
    public ApiResponse<Integer> cleanDb() {
        return ApiResponse.of(engine.cleanDb(runtime.getApi()));
    }

    @POST("/db")
    public ApiResponse<Integer> genDb(int rows) {
        // Zero becomes one row; any other value is passed on unchanged.
        if(rows==0) {
            rows = 1;
        }
        return ApiResponse.of(engine.genDb(runtime.getApi(), rows));
    }

    @GET("/fake")
    public ApiResponse<Map<String, MetaFakeCategory>> getFakeCategories() {
        return ApiResponse.of(runtime.getFakeData().getCategories().map());
    }

    @POST("/fake")
    public ApiResponse<Object> fake(String key) {
        return ApiResponse.of(faker.fake(key));
    }

    /**
     * Run state for one cid; only the running flag is kept.
     */
    protected class RunContext {
        volatile boolean running;
    }

}
