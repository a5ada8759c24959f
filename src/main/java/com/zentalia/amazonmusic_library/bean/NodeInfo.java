/*
 * A mutable row model: PrimeNodePresenter fills it through setters, and the host and
 * NodeItemAdapter read it through getters. The flags decide what a row does: havChild rows point
 * at description, and playNode rows point at playableself. toString summarises the type, the title
 * and these targets.
 */
package com.zentalia.amazonmusic_library.bean;

import com.zentalia.amazonmusic_library.utils.NodeType;

/**
 * One row of a node page, as PrimeNodePresenter builds it for the host's list and play calls.
 */
public class NodeInfo {
    private String title;
    private String subtitle;
    private String artist;
    private String imgUrl;
    private NodeType nodeType;
    /**
     * Set when the row opens another node; toString then shows description as the target.
     */
    private boolean havChild;
    /**
     * Set when the row plays; toString then shows playableself.
     */
    private boolean playNode;
    /**
     * Marks a row whose content is carried in localData.
     */
    private boolean localNode;
    private String localData;
    private String description;
    private String currentUrl;
    private String playableself;
    private boolean isExplicit;
    private String explanation;
    private String totlePage;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public NodeType getNodeType() {
        return nodeType;
    }

    public void setNodeType(NodeType nodeType) {
        this.nodeType = nodeType;
    }

    public boolean isHavChild() {
        return havChild;
    }

    public void setHavChild(boolean havChild) {
        this.havChild = havChild;
    }

    public boolean isPlayNode() {
        return playNode;
    }

    public void setPlayNode(boolean playNode) {
        this.playNode = playNode;
    }

    public boolean isLocalNode() {
        return localNode;
    }

    public void setLocalNode(boolean localNode) {
        this.localNode = localNode;
    }

    public String getLocalData() {
        return localData;
    }

    public void setLocalData(String localData) {
        this.localData = localData;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }

    public String getPlayableself() {
        return playableself;
    }

    public void setPlayableself(String playableself) {
        this.playableself = playableself;
    }

    public void setIsExplicit(boolean isExplicit) {
        this.isExplicit = isExplicit;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getTotlePage() {
        return totlePage;
    }

    public void setTotlePage(String totlePage) {
        this.totlePage = totlePage;
    }

    /**
     * A SongList row titled Hits, with havChild set and description /x, prints SongList "Hits" ->
     * /x followed by a space. A null nodeType or title prints as null.
     */
    @Override
    public String toString() {
        return nodeType + " \"" + title + "\" " + (havChild ? "-> " + description + " " : "")
                + (playNode ? "plays " + playableself : "");
    }
}
