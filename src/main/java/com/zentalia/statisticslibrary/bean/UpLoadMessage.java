/*
 * Gson target read through getCode and getId; msg is filled from the answer but no getter reads
 * it.
 */
package com.zentalia.statisticslibrary.bean;

/**
 * The statistics service's answer to an upload-settings request (Gson bean, field names are the
 * JSON names): {"code":0,"msg":"..","id":".."}, id naming the upload the service has set up.
 */
public class UpLoadMessage {
    private int code;
    private String msg;
    private String id;

    public int getCode() {
        return code;
    }

    public String getId() {
        return id;
    }
}
