/*
 * Shows people's birthdays in a RecyclerView, one row per PersonDetails with name, next birthday
 * text and photo, or a single placeholder row when there is no data. swapData installs the list
 * and forces a full rebind. getItemCount and getItemViewType both test the same null-or-empty
 * condition, so the placeholder row always gets view type 1 and the empty layout. Taps on a
 * birthday row go to the fragment's listener with the person's ID.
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
import com.galveto.birthdaycalendar.R;
import com.galveto.birthdaycalendar.fragments.CalendarFragment;
import com.galveto.birthdaycalendar.room.views.PersonDetails;

import java.util.List;

public class CalendarRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Called on every birthday-row tap, so it has to be set before the list is shown.
     */
    private final CalendarFragment.CalendarFragmentInteractionListener mListener;
    /**
     * Null until swapData is first called; null and empty are treated alike as the empty state.
     */
    private List<PersonDetails> mValues;
    private Context context;

    public CalendarRvAdapter(Context context, CalendarFragment.CalendarFragmentInteractionListener listener) {
        this.context = context;
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 is a birthday row; any other type, in practice 1 from getItemViewType, gets the
        // empty placeholder layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_calendar_birthday, parent, false);
            return new CalendarBirthdayViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_calendar_empty, parent, false);
            return new CalendarBirthdayEmptyViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The placeholder holder needs no binding, so only birthday rows are filled in here.
        if (holder instanceof CalendarBirthdayViewHolder) {
            ((CalendarBirthdayViewHolder) holder).mItem = mValues.get(position);
            ((CalendarBirthdayViewHolder) holder).mNameView.setText(((CalendarBirthdayViewHolder) holder).mItem.Name);
            ((CalendarBirthdayViewHolder) holder).mNext.setText(((CalendarBirthdayViewHolder) holder).mItem.NextBirthday);
            byte[] blob = ((CalendarBirthdayViewHolder) holder).mItem.Image;
            // A stored photo is decoded from bytes and circle-cropped, with a half-size thumbnail
            // shown first while the full image loads.
            if (blob!=null) {
                Glide
                        .with(context)
                        .load(blob)
                        .thumbnail(0.5f)
                        .apply(new RequestOptions().circleCrop())
                        .into(((CalendarBirthdayViewHolder) holder).mPic);
            } else {
                // Clearing first cancels any load still pending for this recycled ImageView, so an
                // earlier person's photo cannot land on top of the blank picture.
                Glide
                        .with(context)
                        .clear(((CalendarBirthdayViewHolder) holder).mPic);
                Glide
                        .with(context)
                        .load(R.drawable.profile_pic_blank)
                        .into(((CalendarBirthdayViewHolder) holder).mPic);
            }
            ((CalendarBirthdayViewHolder) holder).mView.setOnClickListener(view -> mListener.onItemClick(((CalendarBirthdayViewHolder) holder).mItem.ID, view));
        }
    }

    @Override
    public int getItemCount() {
        // With no data the list still shows one row, the placeholder, rather than being blank.
        if (mValues == null || mValues.isEmpty()) {
            return 1;
        } else
            return mValues.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (mValues == null || mValues.isEmpty())
            return 1;
        else
            return 0;
    }

    /**
     * Keeps the given list reference and redraws all rows; passing null or an empty list switches
     * to the placeholder.
     */
    public void swapData(List<PersonDetails> personDetails) {
        mValues = personDetails;
        notifyDataSetChanged();
    }

    public class CalendarBirthdayViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView mNameView;
        final ImageView mPic;
        final TextView mNext;
        PersonDetails mItem;

        CalendarBirthdayViewHolder(View view) {
            super(view);
            mView = view;
            mNameView = view.findViewById(R.id.item_calendar_birthday_name);
            mPic = view.findViewById(R.id.item_calendar_birthday_pic);
            mNext = view.findViewById(R.id.item_calendar_birthday_next);
        }
    }

    public class CalendarBirthdayEmptyViewHolder extends RecyclerView.ViewHolder {
        CalendarBirthdayEmptyViewHolder(View view) {
            super(view);
        }
    }
}
