/*
 * Stand-in for SK planet's guide helper (outside code that is not served): a plug-in response
 * read from its JSON content.
 */
package com.skplanet.dev.guide.pdu;

import com.google.gson.Gson;

public class Response {

    public String identifier;
    public String method;
    public Result result;

    public static class Result {
        public String code;
        public String message;
        public String txid;
        public String receipt;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
