/*
 * Lists a person's detail entries as cards, each with a description text and an icon, and makes a
 * card start an intent when one can be built for it. SwapData sets the Details list, and
 * onBindViewHolder fills each card and asks LinksUtils for an intent from the description and
 * type. On a tap, the card starts that intent through the stored context.
 */
package com.galveto.birthdaycalendar.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galveto.birthdaycalendar.R;
import com.galveto.birthdaycalendar.utils.LinksUtils;
import com.galveto.birthdaycalendar.utils.models.Details;

import java.util.List;

public class DetailsAdapter extends RecyclerView.Adapter<DetailsAdapter.DetailsViewHolder> {

    /**
     * Used both to build each card's intent and to start it on tap.
     */
    private Context mContext;
    private List<Details> mDetails;

    public DetailsAdapter(Context mContext) {

        this.mContext = mContext;
    }

    @NonNull
    @Override
    public DetailsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_person_detail_card, parent, false);
        return new DetailsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DetailsViewHolder holder, int position) {
        holder.details = mDetails.get(position);
        holder.mDetail.setText(holder.details.getDescription());
        holder.mIcon.setImageResource(holder.details.getIcon());
        // The intent is built from the description and its type. When it is null, the listener
        // a recycled row kept from an earlier bind is removed.
        final Intent intent = LinksUtils.getIntentFromType(mContext, holder.details.getDescription(), holder.details.getType());
        if (intent != null)
            holder.mView.setOnClickListener(view -> {
                // The intent captured here is the one built for this bind, so a recycled card
                // opens its current entry.
                mContext.startActivity(intent);
            });
        else
            holder.mView.setOnClickListener(null);
    }

    @Override
    public int getItemCount() {
        // Before SwapData is called the list counts as empty instead of failing on null.
        if (mDetails == null)
            return 0;
        return mDetails.size();
    }

    /**
     * Only replaces the list reference; no change notification is sent here, so rows already shown
     * keep their old content until the adapter is refreshed.
     */
    public void SwapData(List<Details> details) {
        mDetails = details;
    }

    class DetailsViewHolder extends RecyclerView.ViewHolder {

        final View mView;
        final TextView mDetail;
        final ImageView mIcon;
        Details details;

        DetailsViewHolder(View view) {
            super(view);
            mView = view;
            mDetail = mView.findViewById(R.id.item_person_detail_card_description);
            mIcon = mView.findViewById(R.id.item_person_detail_card_icon);
        }
    }
}
