/*
 * Gson model holding the one field of a summary that tells where an item leads.
 */
package com.zentalia.amazonmusic_library.bean;

/**
 * description is a path under BASE_URL, or "#label" of a node in the same response.
 */
public class NavigationNodeSummary {
    private String description;

    public String getDescription() {
        return description;
    }
}
