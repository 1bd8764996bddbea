/*
 * Stand-in for a response of SK planet's billing plug-in (a billing service, not rebuilt here):
 * the JSON content of the answer to one request.
 */
package com.skplanet.dodo;

public class IapResponse {

    private final String content;

    IapResponse(String content) {
        this.content = content;
    }

    public int getContentLength() {
        return content.length();
    }

    public String getContentToString() {
        return content;
    }
}
