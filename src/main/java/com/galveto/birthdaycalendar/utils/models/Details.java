/*
 * A display item that pairs description text with a DetailsType and a drawable resource id, all
 * fixed at construction.
 */
package com.galveto.birthdaycalendar.utils.models;

import com.galveto.birthdaycalendar.R;

public class Details {

    private DetailsType Type;
    private String Description;
    /**
     * The two-argument constructor keeps this default; the three-argument constructor replaces it.
     */
    private int icon = R.drawable.ic_person_blank_24dp;

    public Details(String Description, DetailsType Type){
        this.Type = Type;
        this.Description = Description;
    }
    public Details(String Description, DetailsType Type, int icon){
        this.Type = Type;
        this.Description = Description;
        this.icon = icon;
    }

    public DetailsType getType() {
        return Type;
    }
    public String getDescription() {
        return Description;
    }
    public int getIcon() {
        return icon;
    }
}
