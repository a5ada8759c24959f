/*
 * Built as new UpEventBean(stream), then given its records through setRecords; Gson turns the
 * result into the request body.
 */
package com.zentalia.statisticslibrary.bean;

import java.util.List;

/**
 * The body of a record batch (Gson bean, field names are the JSON names):
 * {"DeliveryStreamName":"..","Records":[{"Data":"<Base64 of one event line>"}]}.
 */
public class UpEventBean {
    private String DeliveryStreamName;
    /**
     * Stays null until setRecords is called; by default Gson leaves null fields out, so the body
     * would then have no Records member.
     */
    private List<RecordsBean> Records;

    public UpEventBean(String deliveryStreamName) {
        this.DeliveryStreamName = deliveryStreamName;
    }

    public void setRecords(List<RecordsBean> records) {
        this.Records = records;
    }

    public static class RecordsBean {
        private String Data;

        public void setData(String data) {
            this.Data = data;
        }
    }
}
