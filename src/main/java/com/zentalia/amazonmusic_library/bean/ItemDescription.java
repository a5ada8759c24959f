/*
 * Gson model of one listed item. Object fields hold whatever Gson makes of the JSON (a map, a
 * string or a Double), so a reader must check the type before casting.
 */
package com.zentalia.amazonmusic_library.bean;

/**
 * One entry of a node response's itemDescriptions (read by Gson). navigationNodeSummary and
 * playable are keys into the response's other sections; artist is kept as the JSON object it is.
 */
public class ItemDescription {
    private String itemLabel;
    private Object subtitle;
    private Object artist;
    private Image image;
    private String navigationNodeSummary;
    private Object playable;

    /**
     * Only the image's uri is read; Gson skips any other keys of that object.
     */
    public static class Image {
        private String uri;

        public String getUri() {
            return uri;
        }
    }

    public String getItemLabel() {
        return itemLabel;
    }

    public Object getSubtitle() {
        return subtitle;
    }

    public Object getArtist() {
        return artist;
    }

    public Image getImage() {
        return image;
    }

    public String getNavigationNodeSummary() {
        return navigationNodeSummary;
    }

    public Object getPlayable() {
        return playable;
    }
}
