package com.ixdador.android.net.dataservice.gson;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class POJOUtils {
    private static Gson gson;

    /**
     * Used only when no instance has been set. Unlike createGson, it writes nulls and serializes
     * complex map keys.
     */
    private static final Runnable defaultGsonInstance = new Runnable() {
        @Override
        public void run() {
            /* The default instance also serializes nulls */
            POJOUtils.setGsonInstance((new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
                    .serializeSpecialFloatingPointValues().serializeNulls()
                    .enableComplexMapKeySerialization()
                    .create()));
        }
    };

    public static void setGsonInstance(Gson gsonInstance) {
        gson = gsonInstance;
    }

    /**
     * Calling setGsonInstance(null) restores the default on the next use. A later set replaces the
     * instance for all callers.
     */
    private static Gson getGson() {
        if (gson == null) {
            defaultGsonInstance.run();
        }
        return gson;
    }

    public static <T> String toSerializable(T object) {
        return getGson().toJson(object);
    }

    public static <T> T fromSerializable(String ser, Class<T> klassType) {
        return getGson().fromJson(ser, klassType);
    }

    public static <T> T fromSerializable(String ser, Type klassType) {
        return getGson().fromJson(ser, klassType);
    }

    /**
     * Creates deep copies of the objects fed in,
     * by serializing the object into a string
     *
     * @param object the object to copy
     * @param <T> any POJO
     * @return returns a brand new copy
     */
    public static <T> T copy(T object) {
        // The copy keeps the runtime class. Fields this Gson does not write or read back are lost.
        return object == null ? null : fromSerializable(toSerializable(object), (Class<T>) object.getClass());
    }
}
