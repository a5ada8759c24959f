package com.galsaza.utils.http;

/** The callback of an HTTP request: callback.ResultCallback under the name the set-up pages use. */
public class ResultCallback extends com.galsaza.utils.callback.ResultCallback {
}
