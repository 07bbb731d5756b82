/*
 * Shows today's birthday people as cards with a photo, name and contact buttons, and forwards each
 * button tap to a TodayBirthdayInteractionListener. swapData installs the list and redraws.
 * onBindViewHolder loads the photo through Glide and decides for each person which buttons appear,
 * based on whether Phone and Email hold text. A person with neither gets only the button that
 * calls onEditListener with their ID, and tapping the photo reports the ID and the image view.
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
import com.galveto.birthdaycalendar.R;
import com.galveto.birthdaycalendar.room.views.PersonDetails;

import java.util.List;

public class TodayBirthdayAdapter extends RecyclerView.Adapter<TodayBirthdayAdapter.TodayViewHolder> {

    /**
     * Null until swapData, which getItemCount treats as no rows.
     */
    private List<PersonDetails> mToday;
    private TodayBirthdayAdapter.TodayBirthdayInteractionListener listener;
    private Context context;

    public TodayBirthdayAdapter(Context context, TodayBirthdayInteractionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public TodayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_person_today, parent, false);
        return new TodayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TodayViewHolder holder, int position) {
        holder.mItem = mToday.get(position);
        holder.mNameView.setText(holder.mItem.Name);

        byte[] blob = holder.mItem.Image;
        // Stored photo bytes are circle-cropped with a half-size thumbnail shown first; without a
        // photo the blank picture is shown.
        if (blob != null) {
            Glide
                    .with(context)
                    .load(blob)
                    .thumbnail(0.5f)
                    .apply(new RequestOptions().circleCrop())
                    .into(holder.mPic);
        } else {
            // Clearing cancels any pending load left on this recycled ImageView, so the earlier
            // person's photo cannot replace the blank picture.
            Glide
                    .with(context)
                    .clear(holder.mPic);
            Glide
                    .with(context)
                    .load(R.drawable.profile_pic_blank)
                    .into(holder.mPic);
        }
        // Phone drives both the call and message buttons; null and empty strings both hide them.
        // The lambdas read mItem at tap time, so a recycled card uses its current person.
        if (holder.mItem.Phone != null && !holder.mItem.Phone.isEmpty()) {
            holder.mCall.setVisibility(View.VISIBLE);
            holder.mCall.setOnClickListener(view -> {
                listener.onCallListener(holder.mItem.Phone);
            });

            holder.mMessage.setVisibility(View.VISIBLE);
            holder.mMessage.setOnClickListener(view -> {
                listener.onMessageListener(holder.mItem.Phone);
            });
        } else {
            holder.mCall.setVisibility(View.GONE);
            holder.mMessage.setVisibility(View.GONE);
        }
        // Email gets its own button under the same null-or-empty rule.
        if (holder.mItem.Email != null && !holder.mItem.Email.isEmpty()) {
            holder.mEmail.setVisibility(View.VISIBLE);
            holder.mEmail.setOnClickListener(view -> {
                listener.onEmailListener(holder.mItem.Email);
            });
        } else {
            holder.mEmail.setVisibility(View.GONE);
        }

        // The edit shortcut appears only when neither phone nor email is set; for example, a
        // person with only an email shows the email button and no edit button.
        if ((holder.mItem.Email == null || holder.mItem.Email.isEmpty()) && (holder.mItem.Phone == null || holder.mItem.Phone.isEmpty())) {
            holder.mMore.setVisibility(View.VISIBLE);
            holder.mMore.setOnClickListener(view -> {
                listener.onEditListener(holder.mItem.ID);
            });
        } else {
            holder.mMore.setVisibility(View.GONE);
        }

        // Set on every bind, passing the person's ID and the tapped image view.
        holder.mPic.setOnClickListener(view -> {
            listener.onClickListener(holder.mItem.ID, view);
        });

    }

    @Override
    public int getItemCount() {
        if (mToday != null)
            return mToday.size();
        else
            return 0;
    }

    public void swapData(List<PersonDetails> personDetails) {
        mToday = personDetails;
        notifyDataSetChanged();
    }

    /**
     * Callbacks for the card's buttons: phone numbers and email addresses are passed as stored,
     * and the ID-based calls carry PersonDetails.ID.
     */
    public interface TodayBirthdayInteractionListener {
        void onCallListener(String phone);

        void onMessageListener(String phone);

        void onEditListener(int id);

        void onEmailListener(String email);

        void onClickListener(int id, View imageView);

    }

    class TodayViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView mNameView;
        final ImageView mPic;
        PersonDetails mItem;
        final MaterialButton mCall;
        final MaterialButton mMessage;
        final MaterialButton mEmail;
        final MaterialButton mMore;

        TodayViewHolder(View view) {
            super(view);
            mView = view;
            mNameView = view.findViewById(R.id.item_person_today_name);
            mMore = view.findViewById(R.id.item_person_today_more);
            mPic = view.findViewById(R.id.item_person_today_pic);
            mCall = view.findViewById(R.id.item_person_today_call);
            mMessage = view.findViewById(R.id.item_person_today_message);
            mEmail = view.findViewById(R.id.item_person_today_email);
        }
    }
}
