/*
 * Holds a row that shows an image and a message for an empty list; updateView fills both from
 * resource IDs, so one layout can serve several empty states.
 */
package com.galveto.birthdaycalendar.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galveto.birthdaycalendar.R;

/**
 * For showing Empty
 */

public class EmptyViewHolder extends RecyclerView.ViewHolder {

    final TextView mText;
    final ImageView mImage;

    public EmptyViewHolder(View itemView) {
        super(itemView);
        mImage = itemView.findViewById(R.id.empty_image);
        mText = itemView.findViewById(R.id.empty_text);
    }

    /**
     * Both arguments are resource IDs, not text: setText(int) looks the number up as a string
     * resource.
     */
    public void updateView(int textId, int imageId) {
        mImage.setImageResource(imageId);
        mText.setText(textId);
    }
}
