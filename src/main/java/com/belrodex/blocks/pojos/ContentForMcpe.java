/*
 * Holds one item's fields behind getters only; Gson fills them, and any field absent from the JSON
 * keeps its default.
 */
package com.belrodex.blocks.pojos;

/**
 * One catalogue item, read with Gson from the catalogue or from the JSON_TEXTURE extra.
 */
public class ContentForMcpe {

    public enum ContentType {
        MCPACK, MCWORLD, ZIP, SKIN, SERVER
    }

    private String name;
    // An empty item still needs a type, since the detail screen switches on it.
    private ContentType type = ContentType.MCPACK;
    private String url;
    private String imageUrl;
    /**
     * False when the JSON has no premiumOnly, so an item is open to everyone unless it is marked.
     */
    private boolean premiumOnly;

    public String getName() {
        return name;
    }

    public ContentType getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isPremiumOnly() {
        return premiumOnly;
    }
}
