/*
 * Gson target for the token reply of AMTokenModel.getAmazonTokenByCode; PrimeModel.saveToken
 * stores its two token strings.
 */
package com.zentalia.amazonmusic_library.bean;

/**
 * The token endpoint's OAuth reply.
 */
public class AMTokenBean {
    private String access_token;
    private String refresh_token;
    /**
     * Seconds, as in OAuth 2.0 token replies; 0 when the reply leaves it out.
     */
    private long expires_in;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public long getExpires_in() {
        return expires_in;
    }
}
