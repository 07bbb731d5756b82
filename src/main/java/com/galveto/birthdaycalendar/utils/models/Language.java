package com.galveto.birthdaycalendar.utils.models;

import java.util.List;

/**
 * One language of the online wishes: the id stored in a wish's "lang" field, its title and its
 * categories.
 */
public class Language {
    private String id;
    private String display;
    private List<Tag> tags;

    public Language(String id, String display, List<Tag> tags) {
        this.id = id;
        this.display = display;
        this.tags = tags;
    }

    public String getId() {
        return id;
    }

    public String getDisplay() {
        return display;
    }

    public List<Tag> getTags() {
        return tags;
    }
}
