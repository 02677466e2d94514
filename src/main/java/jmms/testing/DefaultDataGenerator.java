/*
 * Produces random sample values for API tests from ORM entity mappings, API models and parameter
 * types. Each entry point builds an ordered map of property name to value, skips what cannot be
 * written, and sends each property through genProperty or genType, which dispatch on simple,
 * collection, dictionary, complex or referenced model types. Most simple values are returned as
 * strings that start with TestContext.FAKE_PREFIX and name a Faker key with optional JSON options,
 * not as literal data. Lists, maps, bytes and byte arrays are built directly. GenOptions carries
 * the names used for faker matching, the validation limits, the parameter location and whether the
 * value may be omitted.
 */
package jmms.testing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jmms.core.model.MetaEntity;
import jmms.core.model.MetaField;
import jmms.core.model.MetaRelation;
import jmms.engine.convert.meta.MetaConverter;
import jmms.testing.fake.FakeOptions;
import jmms.testing.fake.Faker;

import leap.core.annotation.Inject;
import leap.lang.Randoms;
import leap.lang.Strings;
import leap.lang.json.JSON;
import leap.lang.meta.MCollectionType;
import leap.lang.meta.MComplexType;
import leap.lang.meta.MDictionaryType;
import leap.lang.meta.MSimpleType;
import leap.lang.meta.MSimpleTypeKind;
import leap.lang.meta.MSimpleTypes;
import leap.lang.meta.MType;
import leap.lang.util.ShortUUID;
import leap.orm.mapping.EntityMapping;
import leap.orm.mapping.FieldMapping;
import leap.web.api.meta.model.MApiModel;
import leap.web.api.meta.model.MApiModelBuilder;
import leap.web.api.meta.model.MApiParameter;
import leap.web.api.meta.model.MApiProperty;
import leap.web.api.meta.model.MApiValidation;
import leap.web.api.meta.model.MApiValidationBuilder;

public class DefaultDataGenerator implements DataGenerator {

    /**
     * Types to choose from when an element or value is declared as a plain object type; genObject
     * picks one of them at random.
     */
    private static final List<MType>   OBJECT_TYPES      = new ArrayList<>();
    /**
     * Used when options carry no validation, so every limit reads as unset and no null checks are
     * needed.
     */
    private static final MApiValidation EMPTY_VALIDATION = new MApiValidationBuilder().build();


    static {
        OBJECT_TYPES.add(MSimpleTypes.STRING);
        OBJECT_TYPES.add(MSimpleTypes.BOOLEAN);
        OBJECT_TYPES.add(MSimpleTypes.BIGINT);
        OBJECT_TYPES.add(MSimpleTypes.INTEGER);
        OBJECT_TYPES.add(MSimpleTypes.DECIMAL);
        OBJECT_TYPES.add(MSimpleTypes.DOUBLE);
        OBJECT_TYPES.add(MSimpleTypes.SINGLE);

        // Dictionary and list entries let object-typed slots receive nested structures as well as
        // scalars.
        OBJECT_TYPES.add(new MDictionaryType(MSimpleTypes.STRING, MSimpleTypes.STRING));
        OBJECT_TYPES.add(new MDictionaryType(MSimpleTypes.STRING, MSimpleTypes.INTEGER));

        OBJECT_TYPES.add(new MCollectionType(MSimpleTypes.STRING));
        OBJECT_TYPES.add(new MCollectionType(MSimpleTypes.INTEGER));
    }


    @Inject
    protected MetaConverter metaConverter;

    @Inject
    protected Faker faker;

    /**
     * Create data driven by the ORM mapping. It skips fields that have no mapping, are not
     * insertable or already have an insert value, and it skips foreign-key fields. A field that
     * also appears in the API model built from the entity goes through genProperty, so model
     * validation and identity handling apply to it.
     */
    @Override
    public Map<String, Object> genCreate(GenContext context, MetaEntity entity) {
        Map<String, Object> map = new LinkedHashMap<>();

        EntityMapping em = context.getApi().getOrmContext().getMetadata().getEntityMapping(entity.getName());

        MApiModel model = metaConverter.toApiModel(context.getApi().getMeta(), context.getApi().getOrmContext(), entity).build();

        for(MetaField field : entity.getFields().values()) {
            FieldMapping fm = em.tryGetFieldMapping(field.getName());

            if(null == fm || !fm.isInsert() || null != fm.getInsertValue()) {
                continue;
            }

            if(field.isForeign()) {
                continue;
            }

            MApiProperty p = model.tryGetProperty(field.getName());

            //fake by api model.
            if(null != p) {
                map.put(field.getName(), genProperty(context, model, p, field));
                continue;
            }

            // Fallback for mapped fields that the API model lacks: the type comes from the ORM
            // mapping and the limits come from the field's resolved format.
            map.put(field.getName(), genType(context, fm.getDataType(), new GenOptions(entity, field)));
        }

        return map;
    }

    /**
     * Same walk as the mapping-based genCreate, but it filters on update permission and update
     * value. For example, a field that is insertable but not updatable appears in create data and
     * is missing here.
     */
    @Override
    public Map<String, Object> genUpdate(GenContext context, MetaEntity entity) {
        Map<String, Object> map = new LinkedHashMap<>();

        EntityMapping em = context.getApi().getOrmContext().getMetadata().getEntityMapping(entity.getName());

        MApiModel model = metaConverter.toApiModel(context.getApi().getMeta(), context.getApi().getOrmContext(), entity).build();

        for(MetaField field : entity.getFields().values()) {
            FieldMapping fm = em.tryGetFieldMapping(field.getName());

            if(null == fm || !fm.isUpdate() || null != fm.getUpdateValue()) {
                continue;
            }

            if(field.isForeign()) {
                continue;
            }

            MApiProperty p = model.tryGetProperty(field.getName());

            //fake by api model.
            if(null != p) {
                map.put(field.getName(), genProperty(context, model, p, field));
                continue;
            }
            map.put(field.getName(), genType(context, fm.getDataType(), new GenOptions(entity, field)));
        }

        return map;
    }

    /**
     * Model-driven create data. It drops properties that are readonly or explicitly not creatable.
     * When an entity is given, it also drops relation properties and foreign fields, and it passes
     * the matching field so identity fields get id values. entity may be null, and then every
     * remaining property uses the field-less genProperty.
     */
    @Override
    public Map<String, Object> genCreate(GenContext context, MetaEntity entity, MApiModel model) {
        Map<String, Object> map = new LinkedHashMap<>();

        for(MApiProperty p : model.getProperties()) {
            if(p.isReadonly()) {
                continue;
            }
            if(p.isNotCreatableExplicitly()) {
                continue;
            }

            MetaRelation relation = (null != entity) ? entity.getRelation(p.getName()) : null;
            if(null != relation) {
                continue;
            }

            MetaField f = (null != entity) ? entity.getField(p.getName()) : null;

            if(null != f) {
                if(f.isForeign()) {
                    continue;
                }
                map.put(p.getName(), genProperty(context, model, p, f));
            }else {
                map.put(p.getName(), genProperty(context, model, p));
            }
        }

        return map;
    }

    /**
     * Mirror of the model-driven genCreate, with the explicit create check replaced by
     * isNotUpdatableExplicitly.
     */
    @Override
    public Map<String, Object> genUpdate(GenContext context, MetaEntity entity, MApiModel model) {
        Map<String, Object> map = new LinkedHashMap<>();

        for(MApiProperty p : model.getProperties()) {
            if(p.isReadonly()) {
                continue;
            }
            if(p.isNotUpdatableExplicitly()) {
                continue;
            }

            MetaRelation relation = (null != entity) ? entity.getRelation(p.getName()) : null;
            if(null != relation) {
                continue;
            }

            MetaField f = (null != entity) ? entity.getField(p.getName()) : null;

            if(null != f) {
                if(f.isForeign()) {
                    continue;
                }
                map.put(p.getName(), genProperty(context, model, p, f));
            }else {
                map.put(p.getName(), genProperty(context, model, p));
            }
        }

        return map;
    }

    /**
     * Generates every property that is not readonly. Type references and complex types also end
     * here, so nested objects are filled by the same rules.
     */
    @Override
    public Map<String, Object> genModel(GenContext context, MApiModel model) {
        Map<String, Object> map = new LinkedHashMap<>();

        for(MApiProperty p : model.getProperties()) {
            if(p.isReadonly()) {
                continue;
            }
            map.put(p.getName(), genProperty(context, model, p));
        }

        return map;
    }

    @Override
    public Object genParameter(GenContext context, MApiParameter p) {
        return genType(context, p.getType(), new GenOptions(p));
    }

    protected Object genProperty(GenContext context, MApiModel m, MApiProperty p) {
        return genProperty(context, m, p, null);
    }

    /**
     * Dispatches on the property's type. Only simple types consult the entity field, and they do
     * so to give identity fields id-style values. A type reference is looked up by name in the API
     * metadata and generated as a whole model.
     */
    protected Object genProperty(GenContext context, MApiModel m, MApiProperty p, MetaField f) {
        MType type = p.getType();

        if(type.isSimpleType()) {
            if(null != f && f.isIdentity()) {
                return genIdProperty(context, m, p, type.asSimpleType());
            }else {
                return genSimpleProperty(context, m, p, type.asSimpleType());
            }
        }

        if(type.isCollectionType()) {
            return genCollectionProperty(context, m, p, type.asCollectionType());
        }

        if(type.isDictionaryType()) {
            return genDictionaryProperty(context, m, p, type.asDictionaryType());
        }

        if(type.isComplexType()) {
            return genComplexProperty(context, m, p, type.asComplexType());
        }

        if(type.isTypeRef()) {
            MApiModel model = context.getMetadata().getModel(type.asTypeRef().getName());
            return genModel(context, model);
        }

        throw new IllegalStateException("Unsupported property type '" + type + "' of property '" + p.getName() + "'");
    }

    /**
     * Id values are never marked optional. A faker match on the model and property names wins
     * first; otherwise a string id gets a ShortUUID and other kinds fall back to normal
     * simple-type generation.
     */
    protected Object genIdProperty(GenContext context, MApiModel m, MApiProperty p, MSimpleType type) {
        GenOptions opts = new GenOptions(m, p).withOptional(false);
        String fake = fake(opts);
        if(null != fake) {
            return fake;
        }

        if(type.getSimpleTypeKind() == MSimpleTypeKind.STRING) {
            return ShortUUID.randomUUID();
        }

        return genSimpleType(context, type, opts);
    }

    protected Object genSimpleProperty(GenContext context, MApiModel m, MApiProperty p, MSimpleType type) {
        return genSimpleType(context, type, new GenOptions(m, p));
    }

    protected Object genCollectionProperty(GenContext context, MApiModel m, MApiProperty p, MCollectionType type) {
        return genCollectionType(context, type, new GenOptions(m, p));
    }

    protected Object genDictionaryProperty(GenContext context, MApiModel m, MApiProperty p, MDictionaryType type) {
        return genDictionaryType(context, type, new GenOptions(m, p));
    }

    protected Object genComplexProperty(GenContext context, MApiModel m, MApiProperty p, MComplexType type) {
        return genComplexType(context, type);
    }

    /**
     * Default options mean no name, so no faker match, empty validation and not optional.
     */
    protected Object genType(GenContext context, MType type) {
        return genType(context, type, new GenOptions());
    }

    /**
     * Same dispatch as genProperty but without model context; a complex type ignores opts.
     */
    protected Object genType(GenContext context, MType type, GenOptions opts) {
        if(type.isSimpleType()) {
            return genSimpleType(context, type.asSimpleType(), opts);
        }

        if(type.isCollectionType()) {
            return genCollectionType(context, type.asCollectionType(), opts);
        }

        if(type.isDictionaryType()) {
            return genDictionaryType(context, type.asDictionaryType(), opts);
        }

        if(type.isComplexType()) {
            return genComplexType(context, type.asComplexType());
        }

        if(type.isTypeRef()) {
            MApiModel model = context.getMetadata().getModel(type.asTypeRef().getName());
            return genModel(context, model);
        }

        throw new IllegalStateException("Unsupported type '" + type + "'");
    }

    /**
     * Tries options in this order: enum values, then a faker match on the name, then a
     * kind-specific fake expression bounded by validation. Enum values become a fake expression
     * that holds the JSON text of the enum array inside double braces.
     */
    protected Object genSimpleType(GenContext context, MSimpleType type, GenOptions opts) {
        MApiValidation validation = opts.validation;
        if(null == validation) validation = EMPTY_VALIDATION;

        if(null != validation.getEnumValues() && validation.getEnumValues().length > 0) {
            return TestContext.FAKE_PREFIX + "{{" + JSON.stringify(validation.getEnumValues()) + "}}";
        }

        if(null != opts.name) {
            String fake = fake(opts);
            if(null != fake) {
                return fake;
            }
        }

        MSimpleTypeKind kind = type.getSimpleTypeKind();
        if(kind == MSimpleTypeKind.STRING) {
            // Without validation the length runs from 1 to 100, or from 1 to 20 for path
            // parameters. A minLength of 150 with no maxLength lifts the maximum to max(100, 150)
            // = 150, so the range stays ordered.
            int minLength = null == validation.getMinLength() ? opts.defMinLength : validation.getMinLength();
            int maxLength = null == validation.getMaxLength() ? Math.max(opts.defMaxLength, minLength) : validation.getMaxLength();

            // A non-empty pattern takes precedence over plain random text.
            if(!(Strings.isEmpty(validation.getPattern())) ) {
                String s = genPattern(validation.getPattern(), minLength, maxLength);
                if(null != s) {
                    return s;
                }
            }

            // Letters only, so the value works as a URL path segment.
            if(opts.isPath()) {
                return fake("letters", new FakeOptions(minLength, maxLength).withOptional(opts.optional));
            }

            return fake("string", new FakeOptions(minLength, maxLength).withOptional(opts.optional));
        }else if(kind == MSimpleTypeKind.BOOLEAN) {
            return fake("boolean", new FakeOptions().withOptional(opts.optional));
        }else if(kind == MSimpleTypeKind.SMALLINT) {
            // Numeric bounds default to 0 as the minimum and the kind's largest value as the
            // maximum, unless validation supplies them.
            short min = null == validation.getMinimum() ? 0 : validation.getMinimum().shortValue();
            short max = null == validation.getMaximum() ? Short.MAX_VALUE : validation.getMaximum().shortValue();
            return fake("short", new FakeOptions(min, max).withOptional(opts.optional));
        }else if(kind == MSimpleTypeKind.INTEGER) {
            int min = null == validation.getMinimum() ? 0 : validation.getMinimum().intValue();
            int max = null == validation.getMaximum() ? Integer.MAX_VALUE : validation.getMaximum().intValue();
            return fake("integer", new FakeOptions(min, max).withOptional(opts.optional));
        }else if(kind == MSimpleTypeKind.BIGINT) {
            long min = null == validation.getMinimum() ? 0 : validation.getMinimum().longValue();
            long max = null == validation.getMaximum() ? Long.MAX_VALUE : validation.getMaximum().longValue();
            return fake("long", new FakeOptions(min, max).withOptional(opts.optional));
        }else if(kind == MSimpleTypeKind.SINGLE) {
            float min = null == validation.getMinimum() ? 0 : validation.getMinimum().floatValue();
            float max = null == validation.getMaximum() ? Float.MAX_VALUE : validation.getMaximum().floatValue();
            return fake("float", new FakeOptions(min, max).withOptional(opts.optional));
        }else if(kind == MSimpleTypeKind.DOUBLE || kind == MSimpleTypeKind.DECIMAL) {
            double min = null == validation.getMinimum() ? 0 : validation.getMinimum().doubleValue();
            double max = null == validation.getMaximum() ? Float.MAX_VALUE : validation.getMaximum().doubleValue();
            return fake("double", new FakeOptions(min, max).withOptional(opts.optional));
        }else if(kind == MSimpleTypeKind.DATETIME) {
            return fake("datetime", new FakeOptions().withOptional(opts.optional));
        }else if(kind == MSimpleTypeKind.DATE) {
            return fake("date", new FakeOptions().withOptional(opts.optional));
        }else if(kind == MSimpleTypeKind.TIME) {
            return fake("time", new FakeOptions().withOptional(opts.optional));
        }else if(kind == MSimpleTypeKind.BYTE) {
            return nextByte();
        }else if(kind == MSimpleTypeKind.BINARY) {
            // Builds a byte array of random length, filling each byte from nextByte.
            int len = Randoms.nextInt(50);
            byte[] bytes = new byte[len];

            for(int i=0;i<len;i++) {
                bytes[i] = nextByte();
            }
            return bytes;
        }
        throw new IllegalStateException("Unsupported simple type " + type);
    }

    /**
     * Wraps an unanchored pattern in ^ and $ so the whole value must match; for example, [a-z]+
     * becomes ^[a-z]+$. A pattern that already starts with ^ is passed on unchanged. The pattern
     * inside double braces then serves as the fake key, with the length limits as options.
     */
    protected String genPattern(String pattern, int minLength, int maxLength) {
        FakeOptions opts = new FakeOptions();
        opts.setMinLen(minLength);
        opts.setMaxLen(maxLength);

        if(!pattern.startsWith("^")) {
            pattern = "^" + pattern + "$";
        }
        return fake("{{" + pattern + "}}", opts);
    }

    protected byte nextByte() {
        // The cast keeps only the low 8 bits of the random character.
        return (byte)Randoms.nextCharacter();
    }

    /**
     * Builds a real list with nextItems elements. An object-typed element draws a random type from
     * OBJECT_TYPES; any other element uses its own type with default options, because the
     * collection's validation applies to the list and not to its items.
     */
    protected Object genCollectionType(GenContext context, MCollectionType type, GenOptions opts) {
        MApiValidation validation = opts.validation;
        MType elementType        = type.getElementType();

        int len = nextItems(validation);

        List list = new ArrayList<>();
        for(int i=0;i<len;i++) {
            if(elementType.isObjectType()) {
                list.add(genObject(context));
            }else {
                list.add(genType(context, elementType));
            }
        }

        return list;
    }

    /**
     * Wraps the complex type in a temporary API model so its properties follow genModel's rules.
     */
    protected Object genComplexType(GenContext context, MComplexType type) {
        MApiModel model = new MApiModelBuilder(type).build();
        return genModel(context, model);
    }

    /**
     * Each key is one letter followed by an alphanumeric tail whose length comes from
     * Randoms.nextInt(5, 30). A repeated key replaces the earlier entry, so the map can hold fewer
     * entries than len.
     */
    protected Object genDictionaryType(GenContext context, MDictionaryType type, GenOptions opts) {
        MApiValidation validation = opts.validation;
        MType valueType          = type.getValueType();

        int len = nextItems(validation);

        Map map = new LinkedHashMap<>();
        for(int i=0;i<len;i++) {
            int keyLen = Randoms.nextInt(5, 30);
            String key = Randoms.nextStringAlphabetic(1) + Randoms.nextStringAlphanumeric(keyLen);

            if(valueType.isObjectType()) {
                map.put(key, genObject(context));
            }else {
                map.put(key, genType(context, valueType, new GenOptions()));
            }
        }

        return map;
    }

    /**
     * Generates a value of one randomly chosen OBJECT_TYPES entry with default options.
     */
    protected Object genObject(GenContext context) {
        int i = Randoms.nextInt(0, OBJECT_TYPES.size() - 1);
        MType type = OBJECT_TYPES.get(i);
        return genType(context, type);
    }

    /**
     * The count's bounds start at 1 and 1. A minItems of 0 or less is raised to 1, and a maxItems
     * below 1 is raised to 1. For example, minItems 2 with maxItems 5 calls nextInt(2, 5), and
     * minItems 3 with no maxItems calls nextInt(3, 3).
     */
    protected int nextItems(MApiValidation validation) {
        int minItems = 0;
        int maxItems = 1;

        if(null != validation) {
            if(null != validation.getMinItems()) {
                minItems = Math.max(validation.getMinItems(), minItems);
            }
            if(null != validation.getMaxItems()) {
                maxItems = Math.max(validation.getMaxItems(),maxItems);
            }
        }

        if(minItems == 0) {
            minItems = 1;
        }

        return Randoms.nextInt(minItems, Math.max(minItems, maxItems));
    }

    /**
     * Settings for one generated value. It holds the category and name used for faker matching,
     * the validation limits and the parameter location, along with the mutable flags unique and
     * optional, which are passed on to FakeOptions.
     */
    protected static class GenOptions {
        final String category;
        final String name;
        final MApiValidation validation;
        final MApiParameter.Location location;
        /**
         * Minimum string length used when validation gives none.
         */
        final int defMinLength = 1;
        /**
         * Default maximum string length, set in the constructor from the location: 20 for path
         * parameters and 100 otherwise.
         */
        final int defMaxLength;

        boolean unique;
        boolean optional;

        public GenOptions() {
            this(null, null, new MApiValidationBuilder().build(), null);
        }

        public GenOptions(String name) {
            this(null, name, new MApiValidationBuilder().build(), null);
        }

        public GenOptions(String category, String name) {
            this(category, name, new MApiValidationBuilder().build(), null);
        }

        public GenOptions(MApiModel m, MApiProperty p) {
            this(m.getName(), p.getName(), p.getValidation(), null);
            // Model properties count as optional unless required is explicitly true, so a null
            // required also counts as optional.
            this.optional = null == p.getRequired() || !p.getRequired();
        }

        public GenOptions(MetaEntity e, MetaField f) {
            // Entity fields take their limits from the resolved format, or have no validation when
            // the field has no format.
            this(e.getName(), f.getName(), null == f.getResolvedFormat() ? null : MetaConverter.toValidation(f.getResolvedFormat()), null);
        }

        public GenOptions(MApiParameter p) {
            this(null, p.getName(), p.getValidation(), p.getLocation());
        }

        private GenOptions(String category, String name, MApiValidation validation, MApiParameter.Location location) {
            this.category   = category;
            this.name       = name;
            this.validation = validation;
            this.location   = location;
            // Must run after location is assigned, because isPath reads it.
            this.defMaxLength = isPath() ? 20 : 100;
        }

        public boolean isPath() {
            return null != location && location == MApiParameter.Location.PATH;
        }

        /**
         * Sets the flag on this instance and returns it, so the call can be chained onto a
         * constructor.
         */
        GenOptions withOptional(boolean optional) {
            this.optional = optional;
            return this;
        }
    }

    protected String fake(GenOptions opts) {
        return fake(opts.category, opts.name, opts.unique, opts.optional, opts.validation);
    }

    /**
     * Asks the faker whether the category and name match a known generator. On no match it returns
     * null, so callers fall back to type-based generation. On a match, the validation limits and
     * the unique and optional flags become FakeOptions for the matched key.
     */
    protected String fake(String category, String name, boolean unique, boolean optional, MApiValidation validation) {

        String key = faker.matches(category, name);
        if(null == key) {
            return null;
        }

        FakeOptions opts = new FakeOptions();

        if(null != validation) {
            opts.setMinLen(validation.getMinLength());
            opts.setMaxLen(validation.getMaxLength());
            opts.setMin(validation.getMinimum());
            opts.setMax(validation.getMaximum());
        }

        if(unique) {
            opts.setUnique(unique);
        }

        if(optional) {
            opts.setOptional(true);
        }

        return fake(key, opts);
    }

    /**
     * Serializes the options to JSON. When nothing is set the JSON is {}, and only the prefix plus
     * the key is returned. Otherwise the JSON follows the key in parentheses, so a string key with
     * length limits becomes the prefix, then string, then the limits' JSON in parentheses.
     */
    protected String fake(String key, FakeOptions opts) {
        String s = JSON.encode(opts);

        if(s.equals("{}")) {
            return TestContext.FAKE_PREFIX + key;
        }
        return TestContext.FAKE_PREFIX + key + "(" + s + ")";
    }
}
