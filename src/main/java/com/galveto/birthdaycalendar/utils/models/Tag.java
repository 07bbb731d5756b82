package com.galveto.birthdaycalendar.utils.models;

/**
 * One wish category of a language: the id stored in a wish's "category" field and the title shown
 * on its tab.
 */
public class Tag {
    private String id;
    private String display;

    /**
     * A null id is refused with an IllegalArgumentException, since the id is what wishes are
     * queried by.
     */
    public Tag(String id, String display) {
        if (id == null) {
            throw new IllegalArgumentException("Tag id is null");
        }
        this.id = id;
        this.display = display;
    }

    public String getId() {
        return id;
    }

    public String getDisplay() {
        return display;
    }
}
