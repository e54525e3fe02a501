/*
 * Mutable holder for a session id and a token, each set and read through plain accessors; both
 * stay null until set.
 */
package com.eltenor.appiron.android;

public class AppIronResult {

    private String sessionId;
    private String token;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
