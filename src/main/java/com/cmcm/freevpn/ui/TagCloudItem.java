package com.cmcm.freevpn.ui;

/**
 * One tag of a tag cloud (ui.view.TagCloudView): its text and how it is drawn. Colours are ARGB,
 * 0 being fully transparent; textSize is in sp.
 */
public final class TagCloudItem {
    public final String text;
    public int backgroundColor;
    public int pressedBackgroundColor;
    public int borderColor;
    public int textColor;
    public float textSize;

    public TagCloudItem(String text) {
        this.text = text;
    }
}
