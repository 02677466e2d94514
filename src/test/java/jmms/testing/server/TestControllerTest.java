/*
 * Drives the /$test endpoints of the shared host over HTTP. It covers listing suites and generated
 * tests, starting a context, running tests, reloading from disk, filling, cleaning and dropping
 * the database, and serving fake data. Helpers unwrap 200 JSON answers, flatten suite trees into
 * test ids and read entities through /api as the mock user alice. All tests share one host,
 * database and app folder, so those that add files delete them in finally blocks.
 */
package jmms.testing.server;

import static jmms.testing.TestHost.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import jmms.testing.TestHost;

import leap.lang.New;
import leap.lang.http.client.HttpResponse;

public class TestControllerTest {

    /**
     * Asserts status 200, with the response text as the failure message, so a server error shows
     * its body.
     */
    private static Object body(HttpResponse response) {
        assertEquals(response.getString(), 200, response.getStatus());
        return response.json();
    }

    private static Map json(HttpResponse response) {
        return (Map) body(response);
    }

    /**
     * A suite map holds its tests keyed by id and its nested suites keyed by name. The ids are
     * collected recursively, this suite's own tests first.
     */
    private static List<String> ids(Map suite) {
        List<String> ids = new ArrayList<>(((Map) suite.get("tests")).keySet());
        ((Map<String, Map>) suite.get("suites")).values().forEach(s -> ids.addAll(ids(s)));
        return ids;
    }

    private static Map run(String tid) throws Exception {
        // Runs one test by id without a cid.
        return json(request("/$test/run").addQueryParam("tid", tid).post());
    }

    private static List<Map> query(String entity) throws Exception {
        // The /api endpoints answer 401 without x-mock-user, so the request is sent as alice.
        return (List<Map>) request("/api/" + entity).setHeader("x-mock-user", "alice").get().json();
    }

    @Test
    public void servesTheSuitesOfTheExampleAndTheGeneratedTests() throws Exception {
        Map root = json(request("/$test/").get());
        List<String> ids = ids(root);
        assertTrue(((Map) root.get("suites")).keySet().containsAll(Arrays.asList("category", "product", "me")));
        assertTrue(ids.contains("category.create"));
        // Generated tests use ids of the form gen.rest.<operation> for REST operations and
        // gen.crud.<Entity>.<op> for each of six crud operations on each entity.
        assertTrue(ids.contains("gen.rest.me_get"));
        for (String op : new String[]{"create", "update", "delete", "find", "query", "count"}) {
            assertTrue(op, ids.contains("gen.crud.Category." + op));
            assertTrue(op, ids.contains("gen.crud.Product." + op));
        }

        // crud=false leaves out only the gen.crud tests; the example's own suites and the REST
        // tests stay.
        List<String> noCrud = ids(json(request("/$test/").addQueryParam("crud", "false").get()));
        assertTrue(noCrud.contains("category.create"));
        assertTrue(noCrud.contains("gen.rest.me_get"));
        assertFalse(noCrud.stream().anyMatch(id -> id.startsWith("gen.crud.")));
    }

    @Test
    public void runsATestInAStartedContext() throws Exception {
        // /$test/start answers a context id, cid, which later runs can pass to use that context.
        String cid = (String) json(request("/$test/start").post()).get("cid");
        assertNotNull(cid);

        Map result = json(request("/$test/run").addQueryParam("cid", cid).addQueryParam("tid", "product.update").post());
        assertEquals(result.toString(), "PASS", result.get("state"));
        List<Map> steps = (List<Map>) result.get("steps");
        // product.update has five steps. The third sends a PATCH carrying the header x-mock-user:
        // mock_user, and the fifth reports one affected row.
        assertEquals(5, steps.size());
        Map rest = (Map) ((Map) steps.get(2).get("details")).get("request");
        assertEquals("PATCH", rest.get("method"));
        assertEquals("mock_user", ((Map) rest.get("headers")).get("x-mock-user"));
        assertEquals("PASS", ((List<Map>) steps.get(2).get("asserts")).get(0).get("state"));
        assertEquals(1, ((Map) steps.get(4).get("details")).get("affected"));
    }

    @Test
    public void aFailingAssertFailsTheTestWithItsMessage() throws Exception {
        // me.not_bob is the one example test expected to fail, and its message is the message of
        // its failing assert.
        Map result = run("me.not_bob");
        assertEquals("FAIL", result.get("state"));
        assertEquals("Expected [bob], Actual [alice]", result.get("message"));
    }

    @Test
    public void answersErrorsForBadIds() throws Exception {
        // An unknown cid answers 400 and an unknown tid answers 404; a run without a tid answers
        // 400.
        assertEquals(400, request("/$test/run").addQueryParam("cid", "nope").addQueryParam("tid", "me.alice").post().getStatus());
        assertEquals(404, request("/$test/run").addQueryParam("tid", "nope").post().getStatus());
        assertEquals(400, request("/$test/run").post().getStatus());
    }

    @Test
    public void everyTestOfTheExamplePassesButTheFailingOne() throws Exception {
        // Each listed id, generated ones included, is run on its own without a cid.
        for (String id : ids(json(request("/$test/").get()))) {
            Map result = run(id);
            assertEquals(id + " -> " + result, id.equals("me.not_bob") ? "FAIL" : "PASS", result.get("state"));
        }
    }

    @Test
    public void reloadsTheTestsFromDisk() throws Exception {
        File added = new File(TestHost.app(), "tests/me/again.json");
        // Copying alice.json under a new name adds the test me.again, its id made of folder and
        // file name. Reload then picks it up without a restart.
        Files.copy(new File(TestHost.app(), "tests/me/alice.json").toPath(), added.toPath());
        try {
            assertEquals(200, request("/$test/reload").post().getStatus());
            assertTrue(ids(json(request("/$test/").get())).contains("me.again"));
            assertEquals("PASS", run("me.again").get("state"));
        } finally {
            // Deleting the copy keeps it out of any later reload.
            added.delete();
        }
    }

    @Test
    public void generatesAndCleansTheRowsOfAllEntities() throws Exception {
        // The tables are cleared first, so the counts below start from zero.
        body(request("/$test/db").delete());
        // rows=3 makes three rows for each of the two entities, and the answer is the total, 6.
        assertEquals(6, body(request("/$test/db").addQueryParam("rows", "3").post()));

        Set<Object> categories = new HashSet<>();
        Set<Object> referred = new HashSet<>();
        query("category").forEach(c -> categories.add(c.get("id")));
        query("product").forEach(p -> referred.add(p.get("categoryId")));
        assertEquals(3, categories.size());
        // Every generated product refers to one of the three generated categories, and together
        // the products use all of them.
        assertEquals(categories, referred);

        // The delete answers how many rows it removed, here all 6.
        assertEquals(6, body(request("/$test/db").delete()));
        assertTrue(query("category").isEmpty());
    }

    @Test
    public void dropsAndCreatesTheTablesAgain() throws Exception {
        body(request("/$test/db").addQueryParam("rows", "1").post());
        // After the drop, the query answers an empty list rather than an error, so the tables are
        // there again.
        body(request("/$test/db/drop").delete());
        assertTrue(query("product").isEmpty());

        body(request("/$test/db").addQueryParam("rows", "1").post());
        // reload with drop=true also leaves empty tables, and afterwards a new category can be
        // posted, which answers 201.
        body(request("/$test/reload").addQueryParam("drop", "true").post());
        assertTrue(query("product").isEmpty());
        assertEquals(201, request("/api/category").setHeader("x-mock-user", "alice").json(New.hashMap("name", "Books")).post().getStatus());
    }

    @Test
    public void servesTheFakeCategoriesAndValues() throws Exception {
        File person = new File(TestHost.app(), "fakes/person.json");
        // A fakes/<category>.json file defines that category's items, and its key first_name is
        // listed as firstName.
        Files.write(person.toPath(), "{\"first_name\": {\"samples\": [\"Ann\"]}}".getBytes());
        try {
            assertEquals(200, request("/$test/reload").post().getStatus());
            // GET /$test/fake answers a map of categories, each holding an items map.
            Map names = (Map) ((Map) json(request("/$test/fake").get()).get("person")).get("items");
            assertEquals(Collections.singleton("firstName"), names.keySet());
            assertEquals("Ann", fake("person.firstName"));
        } finally {
            person.delete();
        }

        // With the file removed and reloaded, the example's own category data is still served.
        Map items = (Map) ((Map) json(request("/$test/fake").get()).get("category")).get("items");
        assertTrue(items.containsKey("code"));
        List samples = (List) ((Map) items.get("name")).get("samples");
        assertEquals(Arrays.asList("Books", "Games", "Music", "Tools"), samples);

        // category.name and categoryName both draw from the same samples.
        assertTrue(samples.contains(fake("category.name")));
        assertTrue(samples.contains(fake("categoryName")));
        // letters, string and integer are answered without any data file of their own; letters and
        // string give 10 characters.
        assertTrue(((String) fake("categoryCode")).matches("[A-Z]{3}-\\d{4}"));
        assertTrue(((String) fake("letters")).matches("[a-zA-Z]{10}"));
        assertTrue(((String) fake("string")).matches("[\\w-]{10}"));
        assertTrue(fake("integer") instanceof Integer);
        // An unknown key answers 500.
        assertEquals(500, request("/$test/fake").addQueryParam("key", "nope").post().getStatus());
    }

    /**
     * POST /$test/fake with a key answers one generated value.
     */
    private static Object fake(String key) throws Exception {
        return body(request("/$test/fake").addQueryParam("key", key).post());
    }
}
