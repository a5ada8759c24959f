/*
 * Gson fills the private fields of this registration answer by reflection, and the getters only
 * read them; nothing here checks code or whether a member is present. Callers walk
 * getApi().getData(), and either step is null when the answer leaves it out, as StatisticConfigure
 * checks. ToolUtils also writes DataBean to SharedPreferences as JSON and reads it back, so its
 * field names are the stored format too: renaming one loses that value from settings already
 * saved.
 */
package com.zentalia.statisticslibrary.bean;

/**
 * The statistics service's answer to a device registration (Gson bean, field names are the JSON
 * names): {"code":0,"msg":"..","api":{"data":{...}}}, where data tells where and how events are
 * sent (the event stream's address, its AWS credentials and signing scope).
 */
public class DeviceBackData {
    /**
     * Gson leaves it at 0 when the JSON has no code, and nothing in this class reads 0 as success
     * or failure.
     */
    private int code;
    private ApiBean api;

    public int getCode() {
        return code;
    }

    public ApiBean getApi() {
        return api;
    }

    public static class ApiBean {
        private DataBean data;

        public DataBean getData() {
            return data;
        }

        /** Members missing from the answer read as "". */
        public static class DataBean {
            /**
             * These defaults hold because Gson builds DataBean through its implicit no-argument
             * constructor; a member the answer sends overwrites its default.
             */
            private String endpoint = "";
            private String content_type = "";
            private String id = "";
            private String cert = "";
            private String streamname = "";
            private String service = "";
            private String region = "";
            private String amz_target = "";
            private String token = "";

            /** The address events are posted to. */
            public String getEndpoint() {
                return endpoint;
            }

            public String getContent_type() {
                return content_type;
            }

            /** AWS access key id. */
            public String getId() {
                return id;
            }

            /** AWS secret key. */
            public String getCert() {
                return cert;
            }

            /** Delivery stream the records go to. */
            public String getStreamname() {
                return streamname;
            }

            /** Signing service name. */
            public String getService() {
                return service;
            }

            /** Signing region. */
            public String getRegion() {
                return region;
            }

            /** Value of the X-Amz-Target header. */
            public String getAmz_target() {
                return amz_target;
            }

            /** Session token sent as X-Amz-Security-Token. */
            public String getToken() {
                return token;
            }
        }
    }
}
