/*
 * Holds one fixed ad text, which showAd puts into the ad slot as a TextView.
 */
package com.belrodex.blocks.pojos;

/**
 * An ad as the ad network delivers it: the text to show in the ad slot.
 */
public class Publicidad {

    private final String text;

    public Publicidad(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
