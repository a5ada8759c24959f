/*
 * Gson model of a profile reply that keeps only the user_id string.
 */
package com.zentalia.amazonmusic_library.bean;

public class UserProFileBean {
    private String user_id;

    public String getUser_id() {
        return user_id;
    }
}
