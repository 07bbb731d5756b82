package com.galveto.birthdaycalendar.adapters.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galveto.birthdaycalendar.R;

/**
 * Builds the shared view holders of the lists.
 */
public class ViewHolderHelper {

    /**
     * Inflated with the parent's layout params but not attached, so the adapter can set its height.
     */
    public static EmptyViewHolder getEmptyViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_empty, parent, false);
        return new EmptyViewHolder(view);
    }
}
