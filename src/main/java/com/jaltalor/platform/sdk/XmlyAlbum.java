/*
 * Gson fills the fields from the albums/{id} answer, renaming where the JSON names differ, and the
 * getters expose them. The price data arrives as flat fields, which getPayInfo folds into PayInfo
 * and PriceType objects on demand. Every type here is Serializable, so an album, with whatever
 * PayInfo it has built, can travel in an intent extra, as the confirm-pay screen needs.
 */
package com.jaltalor.platform.sdk;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** An album of the content service, as its albums/{id} answer describes it. */
public class XmlyAlbum implements Serializable {

    private long id;
    @SerializedName("albumTitle")
    private String albumName;
    private Announcer announcer;
    @SerializedName("coverUrlLarge")
    private String albumImgUrl;
    private String albumIntro;
    private String albumRichIntro;
    private long playCount;
    @SerializedName("trackCount")
    private int totalTracks;
    @SerializedName("subscribable")
    private boolean shouldSubscribe;
    @SerializedName("paid")
    private boolean shouldPaid;
    private String freeTrackIds;
    private double price;
    private double discountedPrice;
    private PayInfo payInfo;

    public XmlyAlbum() {
    }

    /**
     * The numeric id as text, ready for URL path segments; an answer without an id gives "0".
     */
    public String getId() {
        return String.valueOf(id);
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getAlbumImgUrl() {
        return albumImgUrl;
    }

    public String getAnnouncerName() {
        return announcer == null ? null : announcer.nickname;
    }

    public String getAlbumIntro() {
        return albumIntro;
    }

    public long getPlayCount() {
        return playCount;
    }

    public int getTotalTracks() {
        return totalTracks;
    }

    public boolean isShouldSubscribe() {
        return shouldSubscribe;
    }

    /**
     * Only changes this object, so the caller can keep the flag in step after changing a
     * subscription.
     */
    public void setShouldSubscribe(boolean shouldSubscribe) {
        this.shouldSubscribe = shouldSubscribe;
    }

    public boolean isShouldPaid() {
        return shouldPaid;
    }

    /** What a paid album is sold for; null for a free album. */
    public PayInfo getPayInfo() {
        // Built the first time a paid album is asked, then kept, so later calls return the same
        // object. Missing price fields become 0; a free album gets null unless pay info is already
        // set.
        if (payInfo == null && shouldPaid) {
            payInfo = new PayInfo(albumRichIntro, freeTrackIds, new PriceType(price, discountedPrice));
        }
        return payInfo;
    }

    /** Who reads an album or a track. */
    public static class Announcer implements Serializable {
        /**
         * Package-private so that XmlyTrack, in the same package, can read it too; Gson fills it
         * from the announcer object.
         */
        String nickname;
    }

    public static class PayInfo implements Serializable {
        private final String albumRichIntro;
        private final String freeTrackIds;
        private final PriceType priceType;

        /**
         * Package-private: pay info is built only by XmlyAlbum.getPayInfo.
         */
        PayInfo(String albumRichIntro, String freeTrackIds, PriceType priceType) {
            this.albumRichIntro = albumRichIntro;
            this.freeTrackIds = freeTrackIds;
            this.priceType = priceType;
        }

        /** The album's intro as HTML. */
        public String getAlbumRichIntro() {
            return albumRichIntro;
        }

        /** The ids of the tracks anyone may play, comma separated. */
        public String getFreeTrackIds() {
            return freeTrackIds;
        }

        public PriceType getPriceType() {
            return priceType;
        }
    }

    /** The price in the service's points. */
    public static class PriceType implements Serializable {
        private final double price;
        private final double discountedPrice;

        PriceType(double price, double discountedPrice) {
            this.price = price;
            this.discountedPrice = discountedPrice;
        }

        public double getPrice() {
            return price;
        }

        public double getDiscountedPrice() {
            return discountedPrice;
        }
    }
}
