/*
 * Gson target for the answer to a record batch; the fields keep their capitals because Gson
 * matches JSON names exactly by default.
 */
package com.zentalia.statisticslibrary.bean;

import java.util.List;

/**
 * The event stream's answer to a batch of records (Gson bean, field names are the JSON names):
 * how many records failed and one response per record, in the order sent.
 */
public class EventBackData {
    private int FailedPutCount;
    /**
     * Encrypted, ErrorCode and ErrorMessage are filled from the answer, but no getter reads them.
     */
    private boolean Encrypted;
    private List<RequestResponsesBean> RequestResponses;

    public int getFailedPutCount() {
        return FailedPutCount;
    }

    public List<RequestResponsesBean> getRequestResponses() {
        return RequestResponses;
    }

    public static class RequestResponsesBean {
        private String RecordId;
        private String ErrorCode;
        private String ErrorMessage;

        public String getRecordId() {
            return RecordId;
        }
    }
}
