package com.itboye.pondteam.volley;

import android.text.Html;
import android.text.Spanned;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Gson adapter that reads a JSON string (which may hold HTML) into a Spanned.
 */
public class String2Spanned implements JsonDeserializer<Spanned> {

    @Override
    public Spanned deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        return Html.fromHtml(json.getAsString());
    }
}
