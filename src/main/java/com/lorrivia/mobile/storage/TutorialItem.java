package com.lorrivia.mobile.storage;

/**
 * One row of the tutorial's list. On page 1 the image is a drawable id tinted with the colour; on
 * pages 2 and 3 it is a colour too, and the row shows a swatch of the second colour.
 */
public class TutorialItem {
    private final String title;
    private final String description;
    private final int image;
    private final int color;

    public TutorialItem(String title, String description, int image, int color) {
        this.title = title;
        this.description = description;
        this.image = image;
        this.color = color;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getImage() {
        return image;
    }

    public int getColor() {
        return color;
    }

    /**
     * True when the image is one of the app's drawables (package id 0x7f), not a colour.
     */
    public boolean hasDrawable() {
        return image >>> 24 == 0x7f;
    }
}
