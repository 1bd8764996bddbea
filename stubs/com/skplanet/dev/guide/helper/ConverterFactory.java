/*
 * Stand-in for SK planet's guide helper (outside code that is not served): reads a plug-in
 * response's JSON content with Gson.
 */
package com.skplanet.dev.guide.helper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.skplanet.dev.guide.pdu.Response;

public class ConverterFactory {

    private static final Converter converter = new Converter();

    public static Converter getConverter() {
        return converter;
    }

    public static class Converter {

        /** The response, or null for unreadable content. */
        public Response fromJson(String json) {
            try {
                return new Gson().fromJson(json, Response.class);
            } catch (JsonParseException e) {
                return null;
            }
        }
    }
}
