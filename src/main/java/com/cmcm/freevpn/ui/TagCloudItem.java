package com.cmcm.freevpn.ui;

/**
 * One tag of a TagCloudView: its text and how it is drawn. Colours are ARGB ints; 0 is
 * transparent. textSize is in sp.
 */
public class TagCloudItem {
    public final String text;
    public int backgroundColor = 0;
    public int pressedBackgroundColor = 0;
    public int borderColor = 0;
    public int textColor = 0xFF666666;
    public float textSize = 14f;

    public TagCloudItem(String text) {
        this.text = text;
    }
}
