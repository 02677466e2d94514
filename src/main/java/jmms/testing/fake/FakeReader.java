/*
 * Loads fake-data definitions from JSON resources into FakeData, organised per locale into
 * categories that hold items. init reads every matching classpath resource into the system data;
 * newData creates a fresh FakeData initialised from that data. read can add further resources:
 * FakePath parses each relative path to decide the locale, the category and whether the file is a
 * whole category or a single item. Both routes end in addItem, which fills in defaults, validates,
 * then inserts or merges the item; postProcess finishes with done.
 */
package jmms.testing.fake;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import jmms.core.model.MetaFakeCategory;
import jmms.core.model.MetaFakeItem;
import jmms.core.model.MetaUtils;
import jmms.engine.Utils;

import leap.core.AppConfig;
import leap.core.annotation.Inject;
import leap.core.validation.BeanValidator;
import leap.lang.Locales;
import leap.lang.Strings;
import leap.lang.annotation.Init;
import leap.lang.convert.Converts;
import leap.lang.json.JSON;
import leap.lang.path.Paths;
import leap.lang.reflect.Reflection;
import leap.lang.resource.Resource;
import leap.lang.resource.Resources;

public class FakeReader {

    /**
     * Looked up once so readCategory can convert a bare item map into the field's exact generic
     * map type.
     */
    private static final Field ITEMS_FIELD = Reflection.findField(MetaFakeCategory.class, "items");

    @Inject
    protected AppConfig config;

    @Inject
    protected BeanValidator validator;

    protected FakeData sys;

    @Init
    protected void init() {
        sys = new FakeData(Utils.name(config.getDefaultLocale()));
        for (Resource resource : Resources.scan("classpath*:META-INF/jmms/fakes/**/*.json")) {
            // Paths passed on are relative to the fakes folder, for example en/colors.json.
            Utils.exec(resource, () -> read(sys, resource, Strings.removeStart(resource.getClasspath(), "META-INF/jmms/fakes/")));
        }
    }

    public FakeData newData() {
        FakeData data = new FakeData(Utils.name(config.getDefaultLocale()));
        data.init(sys);
        return data;
    }

    public void read(FakeData data, Resource resource, String path) {
        FakePath fakePath = new FakePath(data, path);
        if(fakePath.isCategory()) {
            readCategory(data, resource, fakePath);
        }else{
            readItem(data, resource, fakePath);
        }
    }

    /**
     * A file inside a category folder holds one item. The category is created on demand, named and
     * titled from the folder, and the item name defaults to the file name.
     */
    protected void readItem(FakeData data, Resource resource, FakePath path) {
        Map map = JSON.decodeMap(resource.getContent());
        // An empty JSON object adds nothing, not even the category.
        if (map.isEmpty()) {
            return;
        }

        Map<String, MetaFakeCategory> cates = data.locale(path.locale);

        String name = name(path.dir);
        MetaFakeCategory cate = cates.get(name);
        if (null == cate) {
            cate = new MetaFakeCategory();
            cate.setName(name);
            cate.setTitle(MetaUtils.nameToTitle(name));
            cates.put(name, cate);
        }

        MetaFakeItem item = Converts.convert(map, MetaFakeItem.class);
        if (Strings.isEmpty(item.getName())) {
            item.setName(name(path.name));
        }

        addItem(resource, cate, item);
    }

    protected void readCategory(FakeData data,Resource resource, FakePath path) {
        Map map = JSON.decodeMap(resource.getContent());
        if (map.isEmpty()) {
            return;
        }
        MetaFakeCategory cate;
        // An items key means the file is a full category; otherwise each top-level entry is an
        // item keyed by its name.
        if (map.containsKey("items")) {
            cate = Converts.convert(map, MetaFakeCategory.class);
        } else {
            Map<String, MetaFakeItem> items = (Map) Converts.convert(map, ITEMS_FIELD.getType(), ITEMS_FIELD.getGenericType());
            cate = new MetaFakeCategory();
            cate.getItems().putAll(items);
        }

        if (Strings.isEmpty(cate.getName())) {
            cate.setName(name(path.name));
        }
        if (Strings.isEmpty(cate.getTitle())) {
            cate.setTitle(MetaUtils.nameToTitle(cate.getName()));
        }

        Map<String, MetaFakeCategory> cates = data.locale(path.locale);
        MetaFakeCategory exists = cates.get(cate.getName());
        // When the category already exists for this locale, the stored instance stays in the map
        // and receives the items; MetaUtils.copyTitled is given both categories.
        if (null != exists) {
            MetaUtils.copyTitled(cate, exists);
        } else {
            cates.put(cate.getName(), cate);
        }

        MetaFakeCategory toCate = null != exists ? exists : cate;

        Map<String, MetaFakeItem> items = cate.getItems();
        // Items are detached before re-adding them. Without this, when cate itself was just
        // stored, addItem would find each item already present and merge it with itself.
        cate.setItems(new LinkedHashMap<>());
        items.forEach((name, item) -> {
            if (Strings.isEmpty(item.getName())) {
                item.setName(name(name));
            }
            addItem(resource, toCate, item);
        });
    }

    /**
     * Fills in the title, an id of the form category.item, and the source. Items in basic
     * categories become unique unless unique is set explicitly. The item is validated under its
     * id, then inserted or merged into an existing item of the same name.
     */
    protected void addItem(Resource resource, MetaFakeCategory cate, MetaFakeItem item) {
        if (Strings.isEmpty(item.getTitle())) {
            item.setTitle(MetaUtils.nameToTitle(item.getName()));
        }

        if (Strings.isEmpty(item.getId())) {
            item.setId(cate.getName() + "." + item.getName());
        }

        if (null == item.getUnique() && cate.isBasic()) {
            item.setUnique(true);
        }

        item.setSource(resource.getClasspath());

        // Validation runs on the incoming item, before any merge.
        validator.validate(item.getId(), item);

        MetaFakeItem toItem = cate.getItem(item.getName());
        if (null == toItem) {
            cate.getItems().put(item.getName(), item);
        } else {
            FakeData.merge(item, toItem);
        }
    }

    public void postProcess(FakeData data) {
        data.done();
    }

    protected String name(String name) {
        return Strings.lowerCamel(name, '_');
    }

    protected final static class FakePath {

        String locale;
        String dir;
        String name;
        private boolean category;

        /**
         * Accepts at most three segments: name.json is a category; dir/name.json is an item unless
         * dir equals name; loc/name.json is a category in that locale; loc/dir/name.json is an
         * item. The two-segment form relies on Locales.forName throwing to tell a folder from a
         * locale, so a folder whose name parses as a locale is read as a locale.
         */
        public FakePath(FakeData data, String p) {
            String[] parts = Strings.split(p, "/");
            if (parts.length > 3) {
                throw new IllegalStateException("Invalid fake path '" + p + "'");
            } else {
                name = Paths.getFileNameWithoutExtension(Paths.getFileName(p));
                if (parts.length == 3) {
                    locale = parts[0];
                    dir = parts[1];
                    // Called only for its check: an invalid locale in a three-part path fails
                    // here.
                    Locales.forName(locale);
                } else if (parts.length == 2) {
                    String part0 = parts[0];
                    try {
                        Locales.forName(part0);
                        this.locale = part0;
                    } catch (Exception e) {
                        dir = part0;
                    }
                }
            }

            if (null == locale) {
                locale = data.defaultLocale;
            }

            if(null == dir){
                category = true;
            }else if(name.equals(dir)){
                category = true;
            }
        }

        public boolean isCategory() {
            return category;
        }
    }
}
