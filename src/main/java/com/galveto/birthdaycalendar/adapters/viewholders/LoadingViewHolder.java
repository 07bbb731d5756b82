/*
 * Wraps a loading row's view and binds no data, so the inflated layout is all it shows.
 */
package com.galveto.birthdaycalendar.adapters.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * For showing loading...
 */

public class LoadingViewHolder extends RecyclerView.ViewHolder {
    public LoadingViewHolder(View view) {
        super(view);
    }
}
