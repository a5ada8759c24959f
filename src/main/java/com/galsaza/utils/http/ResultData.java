/*
 * A plain holder whose public body field stays null until something sets it.
 */
package com.galsaza.utils.http;

/** What an HTTP request returned: its body text. */
public class ResultData {

    public String body;
}
