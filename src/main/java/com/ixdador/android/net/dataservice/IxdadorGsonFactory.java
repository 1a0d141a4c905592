package com.ixdador.android.net.dataservice;

import android.text.TextUtils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.ixdador.android.data.models.NetObject;
import com.ixdador.android.net.dataservice.gson.ExposeOptInOnly;
import com.ixdador.android.net.dataservice.gson.OptIn;
import com.ixdador.android.utils.ISO8601Utils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Builds the {@link Gson} used for network objects and copies annotated fields between them.
 */
public class IxdadorGsonFactory {
    /**
     * IDENTITY keeps Java field names as they are. getJsonName uses the same policy, so the copy
     * maps and Gson agree on names.
     */
    private static final FieldNamingPolicy NAMING_CONVENTION = FieldNamingPolicy.IDENTITY;
    /**
     * Represent a forced null field.
     *
     * @see ForcedNullValue
     */
    private static final JsonElement FORCED_NULL_ELEMENT = new JsonPrimitive(new ForcedNullValue());

    /**
     * Used to cache the fields that Gson would ever want to use during serialization.
     * <p/>
     * It is pointless to continually use reflection to extract the fields when the Annotations are not going to change
     */
    private static final Map<Class<?>, Map<String, Field>> CACHED_FIELDS = new ConcurrentHashMap<>();

    /**
     * Creates the {@link com.google.gson.Gson} configured to serialize {@link ExposeOptInOnly}
     * objects through their {@link OptIn @OptIn} fields and dates in ISO 8601 format.
     *
     * @return a new {@link com.google.gson.Gson}
     */
    public static Gson createGson() {
        // The hierarchy adapter covers every subtype of ExposeOptInOnly.
        // serializeSpecialFloatingPointValues writes NaN and infinities instead of throwing on
        // them.
        return (new GsonBuilder().setFieldNamingPolicy(NAMING_CONVENTION).serializeSpecialFloatingPointValues()
                .registerTypeHierarchyAdapter(ExposeOptInOnly.class, new OptInJsonSerializer())
                .registerTypeAdapter(Date.class, new DateTypeAdapter()).create());
    }

    /**
     * A helper method to copy those annotated with @Expose and
     * {@link SerializedName @SerializedName} from {@code src}
     * to {@code target}, ignores anything marked as "final" and the "id" field,
     * copy fields only where the field name matches up.
     * <p/>
     * Optionally also copies the {@link NetObject#getId()} and {@link NetObject#getDBKey()}<br/>
     * <b>Note:</b> "final" fields, for example <code> static final int VERSION_CODE</code> <b>will not copy over</b>
     *
     * @param src            the source instance
     * @param target         the target instance
     * @param copyIds        whether to copy the id and db key as well
     * @param copyNullValues if false and the field is null in the source,
     *                       then the field will not be copied over to the target
     * @return the {@code target}
     */
    public static <T extends NetObject, S extends T> T copyTargetIntoSource(S src, T target, boolean copyIds,
                                                                            boolean copyNullValues) {

        // Both maps are keyed by JSON name. ExposeOptInOnly objects take theirs from @OptIn, all
        // others from @Expose or @SerializedName.
        final Map<String, Field> sourceFields = getExposedFields(src);
        final Map<String, Field> targetFields = getExposedFields(target);

        // Only names present on both sides are copied. Names found on one side alone are ignored.
        for (Map.Entry<String, Field> targetField : targetFields.entrySet()) {
            final String fieldName = targetField.getKey();
            final Field sourceField = sourceFields.get(fieldName);
            if (sourceField != null && !"id".equals(fieldName)) {
                copySourceToTargetField(sourceField, src, targetField.getValue(), target, copyNullValues);
            }
        }
        // Ids go through the setters because "id" is never copied by the loop above.
        if (copyIds) {
            target.setId(src.getId());
            target.setDbKey(src.getDBKey());
        }
        return target;
    }

    /**
     * @param netObject - The object from which to get the exposed fields from
     * @return - A mapping from the <i>exposed name</i> of the field to the {@link Field} representing it.
     */
    private static Map<String, Field> getExposedFields(NetObject netObject) {
        Map<String, Field> cachedFields;
        if (netObject instanceof ExposeOptInOnly) {
            cachedFields = OptInJsonSerializer.getOptInFieldsMap((ExposeOptInOnly) netObject);
        } else {
            final Class<?> srcClass = netObject.getClass();
            // This is a lock-free fast path. The map is filled completely before it is put, so
            // readers never see a partial map.
            cachedFields = CACHED_FIELDS.get(srcClass);
            if (cachedFields == null) {
                // The lock is the Class object itself. The second get stops two threads from
                // building the same class's map twice.
                synchronized (srcClass) {
                    cachedFields = CACHED_FIELDS.get(srcClass);
                    if (cachedFields == null) {
                        cachedFields = new HashMap<>();
                        initialize(netObject, cachedFields);
                        CACHED_FIELDS.put(srcClass, cachedFields);
                    }
                }
            }
        }
        return cachedFields;
    }

    /**
     * Used for {@link #getExposedFields(NetObject)} only.
     */
    private static void initialize(NetObject netObject, final Map<String, Field> cachedFields) {
        final Class<?> srcClass = netObject.getClass();
        final Collection<Field> declaredFields = new ArrayList<>();
        // Superclasses are walked so that inherited annotated fields are included. Subclass fields
        // come first.
        getAllDeclaredFields(srcClass, declaredFields);
        for (Field field : declaredFields) {
            // Private fields need this before they can be read or set. It is applied even to
            // fields that are not kept.
            field.setAccessible(true);
            /* Figure out if it is annotated with Expose or SerializedName */
            if (field.getAnnotation(SerializedName.class) != null || field.getAnnotation(Expose.class) != null) {
                final String name = getJsonName(field);
                /* If it is final, or it is the id, ignore it */
                final boolean isFinal = (field.getModifiers() & Modifier.FINAL) != 0;
                // Final fields are skipped because copying sets fields reflectively. "id" is left
                // to copyIds.
                if (!isFinal && !"id".equals(name)) {
                    // If a subclass and a superclass share a JSON name, the superclass field is
                    // put later and replaces the other.
                    cachedFields.put(name, field);
                }
            }
        }
    }

    /**
     * Copy over the field from {@code src} to {@code target}
     */
    private static void copySourceToTargetField(Field srcField, Object src, Field targetField, Object target,
                                                boolean copyNullValues) {
        try {
            final Object srcValue = srcField.get(src);
            // When copyNullValues is false, a null source value leaves the target's current value
            // in place. Primitive fields are boxed and are never null here.
            if (copyNullValues || srcValue != null) {
                // Same-named fields must have assignable types, otherwise Field.set throws
                // IllegalArgumentException, which is not caught.
                targetField.set(target, srcValue);
            }
        } catch (IllegalAccessException iae) {
            /* This shouldn't ever happen */
            throw new RuntimeException(iae);
        }
    }

    private static void getAllDeclaredFields(Class<?> clazz, Collection<Field> fields) {
        // Recursion stops at Object or at a null superclass.
        if (clazz != null && clazz != Object.class) {
            final Field[] declaredFields = clazz.getDeclaredFields();
            for (Field declaredField : declaredFields) {
                fields.add(declaredField);
            }
            getAllDeclaredFields(clazz.getSuperclass(), fields);
        }
    }

    /**
     * This provides information on by what name this is serialized to in the json format
     *
     * @param f - The field to get the json name for
     * @return Process the json name based on {@link #NAMING_CONVENTION}
     */
    private static String getJsonName(Field f) {
        return getJsonName(NAMING_CONVENTION, f);
    }

    /**
     * Same as {@link #getJsonName(Field)} but accepts a {@link FieldNamingStrategy} to process the name first
     */
    private static String getJsonName(FieldNamingStrategy fieldNamingPolicy, Field f) {
        final SerializedName serializedName = f.getAnnotation(SerializedName.class);
        // A @SerializedName value is used verbatim. The naming policy applies only to unannotated
        // fields.
        return serializedName == null ? fieldNamingPolicy.translateName(f) : serializedName.value();
    }

    /**
     * A number whose string form is "null", so it is written out as a JSON null literal.
     */
    private static final class ForcedNullValue extends Number {

        /**
         * Anything reading this as a number gets 0. Only the string form marks it as null.
         */
        @Override public int intValue() {return 0;}

        @Override public long longValue() {return 0;}

        @Override public float floatValue() {return 0;}

        @Override public double doubleValue() {return 0;}

        @Override public String toString() {return "null";}
    }

    private static class DateTypeAdapter extends TypeAdapter<Date> {

        @Override
        public Date read(JsonReader in) throws IOException {
            Date date = null;
            // A JSON null reads as a null Date. Any other token must be a string or number for
            // nextString.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
            } else {
                try {
                    date = ISO8601Utils.parse(in.nextString());
                } catch (ParseException e) {
                    // An unparseable date fails the whole read as a RuntimeException wrapping the
                    // ParseException.
                    throw new RuntimeException(e);
                }
            }
            return date;
        }

        @Override
        public void write(JsonWriter out, Date value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                // Written through ISO8601Utils, the same helper that read parses with.
                out.value(ISO8601Utils.format(value, true));
            }
        }
    }

    /**
     * This serializes the {@link ExposeOptInOnly}
     * by including the ones specified by {@link OptIn @OptIn}
     */
    private static final class OptInJsonSerializer implements JsonSerializer<ExposeOptInOnly> {

        /**
         * @see OptIn @OptIn
         */
        private static final Map<Class<?>, Map<String, Field>> OPTED_IN_FIELDS = new ConcurrentHashMap<>();

        /**
         * @param src - The object
         * @return Returns all the fields that was told to opt in for by the {@link OptIn @OptIn} annotation
         */
        static Map<String, Field> getOptInFieldsMap(ExposeOptInOnly src) {
            final Class<? extends ExposeOptInOnly> srcClass = src.getClass();
            // This uses the same double-checked scheme as CACHED_FIELDS, locking on the same Class
            // object.
            Map<String, Field> optedInFields = OPTED_IN_FIELDS.get(srcClass);
            if (optedInFields == null) {
                synchronized (srcClass) {
                    optedInFields = OPTED_IN_FIELDS.get(srcClass);
                    if (optedInFields == null) {
                        optedInFields = new HashMap<>();
                        initialize(src, optedInFields);
                        OPTED_IN_FIELDS.put(srcClass, optedInFields);
                    }
                }
            }
            return optedInFields;
        }

        /**
         * @param object - Object serializing
         * @param fields - Field mappings
         * @param context - Serialization context
         * @return The translated or modified JsonElement represented by the object
         */
        private static JsonElement serializeFields(ExposeOptInOnly object, Map<String, Field> fields,
                                                  JsonSerializationContext context) {
            /* Serialize only the allowed fields as specified by the @OptIn annotation */
            final JsonObject jsonObject = new JsonObject();
            // Output key order follows HashMap iteration, not declaration order.
            for(Map.Entry<String, Field> entry : fields.entrySet()) {
                final Field field = entry.getValue();
                try {
                    final Object fieldValue = field.get(object);
                    
                    /* Determine the JsonElement representing this fieldValue */
                    final JsonElement element;
                    // createGson does not serialize nulls, so a JsonNull member would be dropped.
                    // FORCED_NULL_ELEMENT keeps null fields in the output as null.
                    if(fieldValue != null) {
                        // Serialized by runtime type, so nested ExposeOptInOnly values pass
                        // through this serializer again.
                        element = context.serialize(fieldValue);
                    } else {
                        element = FORCED_NULL_ELEMENT;
                    }
                    
                    /* Add it to the JsonObject */
                    jsonObject.add(entry.getKey(), element);
                    
                } catch(IllegalAccessException iae) {
                    /* Should never happen, but check for extra measure ... */
                    throw new IllegalAccessError(field.toGenericString());
                }
            }
            return jsonObject;
        }
        
        /**
         * A helper method for {@link #getOptInFieldsMap(ExposeOptInOnly)}
         *
         * @see #getOptInFieldsMap(ExposeOptInOnly)
         */
        private static void initialize(ExposeOptInOnly src, Map<String, Field> optedInFields) {
            final Class<? extends ExposeOptInOnly> srcClass = src.getClass();
            // Only the runtime class is checked and OptIn is not @Inherited. A subclass without
            // its own @OptIn gets an empty map and serializes as {}.
            final OptIn optInAnnotation = srcClass.getAnnotation(OptIn.class);
            if (optInAnnotation != null) {
                String[] fieldsToSerialize = optInAnnotation.value();
                // A missing or empty list yields an empty map; even "id" is not added.
                if (fieldsToSerialize != null && fieldsToSerialize.length != 0) {
                    /* Sort it for the binary search below */
                    Arrays.sort(fieldsToSerialize);

                    /* Start checking the fields */
                    final Collection<Field> declaredFields = new ArrayList<>();
                    IxdadorGsonFactory.getAllDeclaredFields(srcClass, declaredFields);
                    /* Automatically serialize the id if it is a NetObject even if
                    it is not defined in the OptIn annotation */
                    boolean includeIdField = (src instanceof NetObject);
                    // Fields match by JSON name alone, with no need for @Expose and no skipping of
                    // final fields. Listed names with no field are ignored.
                    for (Field field : declaredFields) {
                        field.setAccessible(true);
                        final String jsonName = IxdadorGsonFactory.getJsonName(field);
                        // An empty JSON name never matches. For NetObjects, "id" is added whether
                        // or not it is listed.
                        if (!TextUtils.isEmpty(jsonName) && ((includeIdField && "id".equals(jsonName))
                                || Arrays.binarySearch(fieldsToSerialize, jsonName) >= 0)) {
                            /* Map the json name to the field for reflective get and set */
                            optedInFields.put(jsonName, field);
                        }
                    }
                }
            }
        }

        @Override
        public JsonElement serialize(ExposeOptInOnly src, Type typeOfSrc, JsonSerializationContext context) {
            // The map is cached per runtime class and built on first use.
            final Map<String, Field> optedInFields = getOptInFieldsMap(src);
            return serializeFields(src, optedInFields, context);
        }
    }
}
