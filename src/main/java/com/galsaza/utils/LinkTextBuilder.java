/*
 * Collects a text, link substrings with their colours, an underline flag and a listener, and
 * builds them into a SpannableString in build. Each link marks only the first place its substring
 * appears. The spans read the builder's underline flag and listener when they draw or are tapped,
 * so changes made after build still apply to text already built.
 */
package com.galsaza.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a text in which given parts are links: coloured, optionally underlined, and calling
 * the listener when tapped (the view needs LinkMovementMethod).
 */
public class LinkTextBuilder {

    public interface LinkClickListener {
        void onLinkClick();
    }

    /**
     * Never null: setText turns null into "".
     */
    private String text = "";
    /**
     * Same index as colors: the colour of links.get(i) is colors.get(i).
     */
    private final List<String> links = new ArrayList<>();
    private final List<Integer> colors = new ArrayList<>();
    private boolean underlined = true;
    private LinkClickListener listener;

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    /** Makes the first occurrence of linkText in the text a link in color. */
    public void addLink(String linkText, int color) {
        // Not looked up until build, so links may be added before setText.
        links.add(linkText);
        colors.add(color);
    }

    public void setUnderlined(boolean underlined) {
        this.underlined = underlined;
    }

    public void setOnLinkClickListener(LinkClickListener listener) {
        this.listener = listener;
    }

    public CharSequence build() {
        // Text and links are read only now; later changes do not alter this result's spans.
        SpannableString result = new SpannableString(text);
        for (int i = 0; i < links.size(); i++) {
            String link = links.get(i);
            // Null, empty or missing links are skipped; in "Read the terms", link "terms" spans 9
            // to 14.
            int start = link == null || link.isEmpty() ? -1 : text.indexOf(link);
            if (start < 0) continue;
            final int color = colors.get(i);
            result.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Reads the listener at tap time; with none set, a tap does nothing.
                    if (listener != null) listener.onLinkClick();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(color);
                    // Reads the builder's current flag each time the span is drawn.
                    ds.setUnderlineText(underlined);
                }
            }, start, start + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }
}
