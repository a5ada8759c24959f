/*
 * Holds constant endpoint URLs and path fragments for OAuth sign-in, the token and profile
 * services, and the music API.
 */
package com.zentalia.amazonmusic_library.utils;

public class ApiConfig {

    public static final String AMAZON_OA_URL = "https://www.amazon.com/ap/oa";
    public static final String REDIRECT_URL = "https://a000.vendor.example/alexa.php";
    public static final String GETTOKEN_URL = "https://api.amazon.com/auth/o2/token/";
    public static final String PROFILE_URL = "https://api.amazon.com/user/";
    /**
     * PROFILE_URL followed by this path equals GET_LOGIN_USER_INFO without its trailing question
     * mark.
     */
    public static final String GET_PROFILE_URL = "profile";

    public static final String SEARCH_PATH_URL = "search/";
    public static final String BASE_URL ="https://music-api.amazon.com/";
    public static final String COMMAND_URL="/httpapi.asp?command=";
    public static final String GET_LOGIN_USER_INFO = "https://api.amazon.com/user/profile?";
}
