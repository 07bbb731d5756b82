/*
 * Shows a fixed gallery of card images taken from CardResources, one row per drawable resource ID
 * in that array. Tapping a card hands the fragment's listener that resource ID together with the
 * tapped view. The data never changes after construction, so there is no swap method or change
 * notification.
 */
package com.galveto.birthdaycalendar.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.galveto.birthdaycalendar.R;
import com.galveto.birthdaycalendar.fragments.OfflineCardFragment;
import com.galveto.birthdaycalendar.staticData.CardResources;

public class OfflineCardAdapter extends RecyclerView.Adapter<OfflineCardAdapter.OfflineCardViewHolder> {

    private final OfflineCardFragment.OfflineCardFragmentInteractionListener offlineCardFragmentInteractionListener;
    private final int[] mCards;

    public OfflineCardAdapter(OfflineCardFragment.OfflineCardFragmentInteractionListener offlineCardFragmentInteractionListener) {
        // The array reference is kept as is, so its order sets the order of the cards on screen.
        mCards = CardResources.CardResources;
        this.offlineCardFragmentInteractionListener = offlineCardFragmentInteractionListener;
    }

    @NonNull
    @Override
    public OfflineCardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_offline_card, parent, false);
        return new OfflineCardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OfflineCardViewHolder holder, int position) {
        holder.mCardImg.setImageResource(mCards[position]);
        holder.mCard.setOnClickListener(view -> {
            // The click passes the drawable ID for this position rather than the position itself.
            offlineCardFragmentInteractionListener.onCardClick(mCards[position], view);
        });

    }

    @Override
    public int getItemCount() {
        // A null array gives an empty list instead of a crash.
        if (mCards == null)
            return 0;
        else
            return mCards.length;
    }

    class OfflineCardViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final MaterialCardView mCard;
        final ImageView mCardImg;

        OfflineCardViewHolder(View view) {
            super(view);
            mView = view;
            mCard = view.findViewById(R.id.item_offline_card_card);
            mCardImg = view.findViewById(R.id.item_offline_card_img);
        }
    }
}
