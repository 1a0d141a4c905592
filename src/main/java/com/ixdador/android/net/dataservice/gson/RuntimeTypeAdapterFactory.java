package com.ixdador.android.net.dataservice.gson;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads and writes a polymorphic base type: the label in each JSON object's type field picks the
 * registered class. An object with an unknown or missing label reads as the null object (see
 * setNullObject), or as null when none is set. Subclasses register their subtypes in their
 * constructor, so they can be named in @JsonAdapter.
 */
public class RuntimeTypeAdapterFactory<T> implements TypeAdapterFactory {
    private final Class<?> baseType;
    private final String typeFieldName;
    private final Map<String, Class<?>> labelToSubtype = new HashMap<>();
    private final Map<Class<?>, String> subtypeToLabel = new HashMap<>();
    private T nullObject;

    protected RuntimeTypeAdapterFactory(Class<?> baseType, String typeFieldName) {
        this.baseType = baseType;
        this.typeFieldName = typeFieldName;
    }

    /** The class is not checked against T, so a label may name any class. */
    public RuntimeTypeAdapterFactory<T> registerSubtype(Class<? extends T> type, String label) {
        labelToSubtype.put(label, type);
        subtypeToLabel.put(type, label);
        return this;
    }

    /** Returned for objects whose label is unknown. */
    public void setNullObject(T nullObject) {
        this.nullObject = nullObject;
    }

    @Override
    public <R> TypeAdapter<R> create(final Gson gson, TypeToken<R> type) {
        if (type.getRawType() != baseType)
            return null;

        return new TypeAdapter<R>() {
            @Override
            public R read(JsonReader in) throws IOException {
                JsonElement element = JsonParser.parseReader(in);
                if (element.isJsonNull())
                    return null;
                JsonElement label = element.isJsonObject() ? element.getAsJsonObject().get(typeFieldName) : null;
                Class<?> subtype = (label != null && label.isJsonPrimitive())
                        ? labelToSubtype.get(label.getAsString()) : null;
                if (subtype == null)
                    return (R) nullObject;
                return (R) gson.getAdapter(subtype).fromJsonTree(element);
            }

            @Override
            public void write(JsonWriter out, R value) throws IOException {
                if (value == null) {
                    out.nullValue();
                    return;
                }
                Class<Object> subtype = (Class<Object>) value.getClass();
                JsonElement element = gson.getAdapter(subtype).toJsonTree(value);
                String label = subtypeToLabel.get(subtype);
                if (label != null && element.isJsonObject()) {
                    JsonObject labelled = new JsonObject();
                    labelled.addProperty(typeFieldName, label);
                    for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                        if (!typeFieldName.equals(entry.getKey()))
                            labelled.add(entry.getKey(), entry.getValue());
                    }
                    element = labelled;
                }
                gson.getAdapter(JsonElement.class).write(out, element);
            }
        };
    }
}
