/*
 * Plain mutable holder: the constructor sets both public fields, callers may change them freely,
 * and nothing checks the name.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.model;

/** A row of the speaker rename list: a name and whether it is the picked one. */
public class SpeakerNameItem {

    public String name;
    public boolean selected;

    public SpeakerNameItem(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }
}
