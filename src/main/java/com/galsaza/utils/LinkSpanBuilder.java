/*
 * Exposes LinkTextBuilder's link and underline settings under the names the far-field Alexa page
 * calls.
 */
package com.galsaza.utils;

/** LinkTextBuilder under the names the far-field Alexa page uses. */
public class LinkSpanBuilder extends LinkTextBuilder {

    public interface LinkClickListener extends LinkTextBuilder.LinkClickListener {
    }

    public void setLinkText(String linkText, int color) {
        // Adds a link; calling again adds another one rather than replacing it.
        addLink(linkText, color);
    }

    public void setUnderlineText(boolean underlined) {
        setUnderlined(underlined);
    }
}
