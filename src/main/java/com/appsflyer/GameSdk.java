/*
 * Lazily builds one Gson that the socket client and the game callback share. JSON field names come
 * from the Alias annotation.
 */
package com.appsflyer;

import android.text.TextUtils;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;

import annotations.Alias;

public class GameSdk {

    private static Gson gson;

    /**
     * The shared Gson; a field goes by its {@link Alias} name, or by its Java name where the alias is empty.
     */
    public static synchronized Gson getGson() {
        // Synchronized so two first callers cannot build two instances.
        if (gson == null) {
            gson = new GsonBuilder().setFieldNamingStrategy(new FieldNamingStrategy() {
                @Override
                public String translateName(Field field) {
                    Alias alias = field.getAnnotation(Alias.class);
                    // An empty alias falls back to the Java name, so @Alias("") on a field named
                    // sku still maps to "sku". Any other alias replaces the name outright.
                    if (alias != null && !TextUtils.isEmpty(alias.value())) {
                        return alias.value();
                    }
                    return field.getName();
                }
            }).create();
        }
        return gson;
    }
}
