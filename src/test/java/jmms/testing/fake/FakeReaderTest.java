/*
 * Checks how FakeReader.FakePath splits a fake data path into locale, folder and name, and whether
 * the path is a category or an item. The FakeData is created with de, which shows up as the locale
 * of paths that don't name one.
 */
package jmms.testing.fake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FakeReaderTest {

    private final FakeData data = new FakeData("de");

    private String path(String path) {
        FakeReader.FakePath p = new FakeReader.FakePath(data, path);
        return p.locale + " " + p.dir + " " + p.name + " " + (p.isCategory() ? "category" : "item");
    }

    @Test
    public void readsTheLocaleCategoryAndItemOfAPath() {
        // A top-level file is a category, and so is a file named like its folder, as in
        // name/name.json. A file with another name in a folder is an item. A leading en folder is
        // taken as the locale.
        assertEquals("de null name category", path("name.json"));
        assertEquals("en null name category", path("en/name.json"));
        assertEquals("de name first item", path("name/first.json"));
        assertEquals("de name name category", path("name/name.json"));
        assertEquals("en name first item", path("en/name/first.json"));
    }

    @Test(expected = IllegalStateException.class)
    public void rejectsDeeperPaths() {
        // A path deeper than locale, folder and file is rejected.
        path("en/name/first/more.json");
    }
}
