/*
 * Shows online birthday users as horizontal-friendly cards with a name, a picture and a social
 * button for each non-empty handle. The list arrives through swapData, which replaces it and
 * redraws every row; until then the adapter reports no items. Taps are not acted on here but
 * passed to the listener given at construction, and a card tap also carries the position captured
 * when the row was bound.
 */
package com.galveto.birthdaycalendar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.galveto.birthdaycalendar.R;
import com.galveto.birthdaycalendar.utils.models.OnlineBirthdayUser;

import java.util.List;

public class TodayOnlineBirthdayAdapter extends RecyclerView.Adapter<TodayOnlineBirthdayAdapter.TodayOnlineViewHolder> {

    /**
     * Used both to inflate rows and as the Glide request scope.
     */
    private final Context context;
    private final TodayOnlineBirthdayInteractionListener listener;
    /**
     * Null until swapData is first called, which getItemCount treats as an empty list; the
     * caller's list object itself is kept, so later changes to it show after the next notify.
     */
    private List<OnlineBirthdayUser> mToday;

    public TodayOnlineBirthdayAdapter(Context context, TodayOnlineBirthdayInteractionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public TodayOnlineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_person_online, parent, false);
        return new TodayOnlineViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final TodayOnlineViewHolder holder, final int position) {
        // The click lambdas read holder.mItem when tapped, so they follow this holder's latest
        // binding, while the position given to onCardClick is fixed at this bind.
        holder.mItem = mToday.get(position);
        holder.mCard.setOnClickListener(view -> listener.onCardClick(holder.mItem, position));
        holder.mNameView.setText(holder.mItem.getName());
        // getImgUrl and the three social getters must return non-null strings, since isEmpty is
        // called on each.
        final String imgUrl = holder.mItem.getImgUrl();
        if (!imgUrl.isEmpty()) {
            Glide.with(context)
                    .load(imgUrl)
                    .thumbnail(0.5f)
                    .placeholder(R.drawable.profile_pic_blank)
                    .apply(RequestOptions.circleCropTransform())
                    .into(holder.mPic);
        } else {
            // Clearing first cancels a URL load still pending from an earlier binding of this
            // recycled view, so it cannot land on top of the blank picture.
            Glide.with(context).clear(holder.mPic);
            Glide.with(context).load(R.drawable.profile_pic_blank).into(holder.mPic);
        }
        // The GONE branch is needed because a recycled holder may still show a button from the
        // previous user; the old click listener stays but cannot be reached while hidden.
        if (!holder.mItem.getFacebook().isEmpty()) {
            holder.mFacebook.setVisibility(View.VISIBLE);
            holder.mFacebook.setOnClickListener(view -> listener.onFacebookListener(holder.mItem.getFacebook()));
        } else holder.mFacebook.setVisibility(View.GONE);
        if (!holder.mItem.getInstagram().isEmpty()) {
            holder.mInstagram.setVisibility(View.VISIBLE);
            holder.mInstagram.setOnClickListener(view -> listener.onInstagramListener(holder.mItem.getInstagram()));
        } else holder.mInstagram.setVisibility(View.GONE);
        if (!holder.mItem.getTwitter().isEmpty()) {
            holder.mTwitter.setVisibility(View.VISIBLE);
            holder.mTwitter.setOnClickListener(view -> listener.onTwitterListener(holder.mItem.getTwitter()));
        } else holder.mTwitter.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        if (mToday != null) return mToday.size();
        return 0;
    }

    public void swapData(List<OnlineBirthdayUser> onlineBirthdayUsers) {
        this.mToday = onlineBirthdayUsers;
        // Redraws every row with no per-item animation, because no range of changed items is
        // reported.
        notifyDataSetChanged();
    }

    /**
     * Implemented by the hosting screen; each social callback gets the raw handle string stored on
     * the user, not a link.
     */
    public interface TodayOnlineBirthdayInteractionListener {
        void onCardClick(OnlineBirthdayUser onlineBirthdayUser, int position);

        void onFacebookListener(String username);

        void onInstagramListener(String username);

        void onTwitterListener(String username);
    }

    class TodayOnlineViewHolder extends RecyclerView.ViewHolder {
        final TextView mNameView;
        final ImageView mPic;
        final MaterialCardView mCard;
        final MaterialButton mFacebook, mInstagram, mTwitter;
        /**
         * Set on every bind and read by the click lambdas at tap time.
         */
        OnlineBirthdayUser mItem;

        TodayOnlineViewHolder(View view) {
            super(view);
            mCard = view.findViewById(R.id.item_person_online_card);
            mNameView = view.findViewById(R.id.item_person_online_name);
            mPic = view.findViewById(R.id.item_person_online_pic);
            mFacebook = view.findViewById(R.id.item_person_online_facebook);
            mInstagram = view.findViewById(R.id.item_person_online_instagram);
            mTwitter = view.findViewById(R.id.item_person_online_twitter);
        }
    }
}
