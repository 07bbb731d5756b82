/*
 * Feeds the birthday list, which can hold four kinds of rows: view type 0 is a person, 1 a
 * horizontal strip of today's birthdays, 2 a horizontal strip of online birthday suggestions, and
 * 3 an empty-state view. When not searching, the today strip comes first and the suggestion strip
 * after it, and person rows are shifted down by getExtraViewCount; while searching only person
 * rows (or the empty view) appear. swapData and swapOnlineData replace the data and feed the two
 * child adapters, which are created lazily and reused. Multi-select keeps selected adapter
 * positions, and getSelectedIds maps them back to person IDs by subtracting the strip offset.
 */
package com.galveto.birthdaycalendar.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.galveto.birthdaycalendar.R;
import com.galveto.birthdaycalendar.adapters.viewholders.EmptyViewHolder;
import com.galveto.birthdaycalendar.adapters.viewholders.ViewHolderHelper;
import com.galveto.birthdaycalendar.fragments.BirthdayListFragment;
import com.galveto.birthdaycalendar.room.views.PersonDetails;
import com.galveto.birthdaycalendar.utils.PersonUtils;
import com.galveto.birthdaycalendar.utils.models.OnlineBirthdayUser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class BirthdayListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Keys are adapter positions, not person IDs, so they stay valid only while the strip rows
     * above do not change.
     */
    private final SparseBooleanArray mSelectedItemsIds = new SparseBooleanArray();
    private final Context context;
    private final BirthdayListFragment.OnBirthdayListFragmentInteractionListener mListener;
    private final ActionModeTitleInteraction actionModeTitleInteraction;
    private List<OnlineBirthdayUser> mOnlineBirthdays;
    /**
     * While searching is true both strips are hidden and the strip offset is zero.
     */
    private boolean multiSelect = false, searching;
    private List<PersonDetails> mValues;
    /**
     * People whose next birthday is today, rebuilt by swapData only when not searching.
     */
    private List<PersonDetails> mToday;
    private TodayBirthdayAdapter todayBirthdayAdapter;
    private TodayOnlineBirthdayAdapter todayOnlineBirthdayAdapter;

    /**
     * Inner height of the RecyclerView, set once layout gives a positive value; until then it is
     * 0.
     */
    int recyclerViewHeight = 0;
    /**
     * Height of a strip row in pixels, subtracted from recyclerViewHeight to size the empty view
     * shown below the suggestion strip.
     */
    float todayOnlineBirthdayHeight = 0;

    public BirthdayListAdapter(Context context, BirthdayListFragment.OnBirthdayListFragmentInteractionListener listener, ActionModeTitleInteraction actionModeTitleInteraction) {
        this.actionModeTitleInteraction = actionModeTitleInteraction;
        this.context = context;
        mListener = listener;
        todayOnlineBirthdayHeight = context.getResources().getDimensionPixelSize(R.dimen.todayListHeight);
    }

    public void setSearching(boolean value) {
        searching = value;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // With no people, position 0 is the suggestion strip if there are suggestions and no
        // search, and every other position is the empty view.
        if (mValues == null || mValues.size() == 0) {
            if (position == 0 && mOnlineBirthdays != null && mOnlineBirthdays.size() != 0 && !searching) {
                return 2;
            }
            return 3;
        }

        if (searching) { // 0
            return 0;
        } else if (position > 1) { // 0
            return 0;
        } else if (position == 0) {
            if (mToday != null && mToday.size() > 0) { // 1
                return 1;
            } else if (mOnlineBirthdays != null && mOnlineBirthdays.size() > 0) { // 2
                return 2;
            } else {
                return 0;
            }
        } else if (position == 1) {
            if (mToday != null && mToday.size() > 0) { // 1
                if (mOnlineBirthdays != null && mOnlineBirthdays.size() > 0) // 2
                    return 2;
            }
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        // With no people one slot is kept for the empty view; e.g. 5 people, 2 birthdays today and
        // some suggestions gives 5 + 1 + 1 = 7 rows.
        int count = 1;
        if (mValues != null && mValues.size() > 0) {
            count = mValues.size();
            if (!searching) {
                if (mToday != null && mToday.size() > 0) {
                    count = count + 1;
                }
            }
        }
        if (mOnlineBirthdays != null && mOnlineBirthdays.size() > 0 && !searching) {
            count = count + 1;
        }
        return count;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_person, parent, false);
            return new BirthdayViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_today, parent, false);
            return new TodayBirthdayViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_today, parent, false);
            return new TodayOnlineBirthdayViewHolder(view);
        } else {
            return ViewHolderHelper.getEmptyViewHolder(parent);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof BirthdayViewHolder) {
            BirthdayViewHolder viewHolder = (BirthdayViewHolder) holder;
            // Subtracting the strip rows turns the adapter position into a list index; e.g. with
            // both strips shown, position 2 is mValues.get(0).
            viewHolder.mItem = mValues.get(position - getExtraViewCount());

            viewHolder.mNameView.setText(viewHolder.mItem.Name);
            viewHolder.mNextBirthday.setText(PersonUtils.GetNextBirthdayFormat(viewHolder.mItem.NextBirthday));

            // A remainder of 0 shows "today", 1 shows "tomorrow", and any other count goes into
            // the days string.
            int rem = PersonUtils.getRemain(viewHolder.mItem.NextBirthday);
            String remain;
            if (rem == 0) {
                remain = context.getString(R.string.today);
            } else if (rem == 1) {
                remain = context.getString(R.string.tomorrow);
            } else {
                remain = context.getString(R.string.days, rem);
            }
            viewHolder.mRemaining.setText(remain);

            // In multi-select a tap toggles this row and refreshes the action mode title;
            // otherwise the click and the picture view go to the listener.
            holder.itemView.setOnClickListener(v -> {
                if (null != mListener) {
                    if (multiSelect) {
                        toggleSelection(position);
                        actionModeTitleInteraction.SetActionModeTitle(context.getString(R.string.selected, getSelectedCount()));
                    } else {
                        // Notify the active callbacks interface (the activity, if the
                        // fragment is attached to one) that an item has been selected.
                        mListener.onBirthdayListItemClick(viewHolder.mItem.ID, holder.itemView.findViewById(R.id.item_person_pic));
                    }
                }
            });

            // Drawn from the selection map each time, so a recycled holder does not keep another
            // row's highlight.
            if (multiSelect && mSelectedItemsIds.get(position, false)) {
                holder.itemView.setBackgroundResource(R.color.selectItem);
                viewHolder.mCheck.setVisibility(View.VISIBLE);
            } else {
                viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
                viewHolder.mCheck.setVisibility(View.GONE);
            }

            holder.itemView.setOnLongClickListener(view -> {
                // The listener is told first, then this row is selected and the title shows a
                // count of one.
                mListener.onBirthdayListItemLongClick(viewHolder.mItem);
                selectView(position, true);
                actionModeTitleInteraction.SetActionModeTitle(context.getString(R.string.selected, 1));
                return true;
            });

            if (viewHolder.mItem.Image != null) {
                Glide.with(context).load(viewHolder.mItem.Image).thumbnail(0.5f).apply(new RequestOptions().circleCrop()).into(viewHolder.mPic);
            } else {
                // Clearing first stops an image still loading for a recycled holder from landing
                // on this row.
                Glide.with(context).clear(viewHolder.mPic);
                Glide.with(context).load(R.drawable.profile_pic_blank).into(viewHolder.mPic);
            }
        } else if (holder instanceof TodayBirthdayViewHolder) {
            TodayBirthdayViewHolder todayViewHolder = (TodayBirthdayViewHolder) holder;
            todayViewHolder.mTitle.setText(R.string.today);
            // The today adapter is kept on the outer adapter, so rebinding the strip reattaches
            // the same data.
            todayViewHolder.mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            if (todayBirthdayAdapter == null) {
                todayBirthdayAdapter = getTodayBirthdayAdapter();
            }
            todayViewHolder.mRecyclerView.setAdapter(todayBirthdayAdapter);
        } else if (holder instanceof TodayOnlineBirthdayViewHolder) {
            TodayOnlineBirthdayViewHolder todayOnlineViewHolder = (TodayOnlineBirthdayViewHolder) holder;
            todayOnlineViewHolder.mTitle.setText(R.string.pref_birthday_suggestions_title);
            todayOnlineViewHolder.mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            if (todayOnlineBirthdayAdapter == null) {
                todayOnlineBirthdayAdapter = getTodayOnlineBirthdayAdapter();
            }
            todayOnlineViewHolder.mRecyclerView.setAdapter(todayOnlineBirthdayAdapter);
        } else if (holder instanceof EmptyViewHolder) {
            // At position 0 nothing sits above the empty view, so it takes the full height.
            if (position == 0) {
                final ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                holder.itemView.setLayoutParams(layoutParams);
            } else {
                // Below the suggestion strip the empty view fills the space left; e.g. 1200 px
                // minus a 300 px strip gives 900 px, and a non-positive result falls back to
                // WRAP_CONTENT.
                int height = (int) (recyclerViewHeight - todayOnlineBirthdayHeight);

                final ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                if (height > 0) {
                    layoutParams.height = height;
                } else {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                holder.itemView.setLayoutParams(layoutParams);
            }
            // Search mode shows a "no result" message instead of the plain empty-list text.
            if (searching) {
                ((EmptyViewHolder) holder).updateView(R.string.no_result, R.drawable.empty_person);
            } else {
                ((EmptyViewHolder) holder).updateView(R.string.text_emptyView_birthday, R.drawable.empty_person);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        final ViewTreeObserver observer = recyclerView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Keeps listening on every layout pass until the measured inner height is
                // positive, then removes itself so later layouts cost nothing.
                recyclerViewHeight = recyclerView.getMeasuredHeight() - recyclerView.getPaddingBottom() - recyclerView.getPaddingTop();
                if (recyclerViewHeight > 0) {
                    recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    public void swapData(List<PersonDetails> basicDetails) {
        mValues = basicDetails;
        if (mToday == null) {
            mToday = new ArrayList<>();
        }
        // During a search the today list is left as it was, so the strip still reflects the full
        // list when the search ends.
        if (!searching) {
            mToday.clear();
            if (mValues != null) {
                // NextBirthday is compared as text with today's date in yyyy-MM-dd; the English
                // locale keeps the digits in ASCII so the strings match.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                String dateText = dateFormat.format(Calendar.getInstance().getTime());
                for (PersonDetails personDetails : mValues)
                    if (personDetails.NextBirthday.equals(dateText))
                        mToday.add(personDetails);
            }
            if (todayBirthdayAdapter == null)
                todayBirthdayAdapter = getTodayBirthdayAdapter();
            // The child adapter receives the same mToday list object each time, since it is
            // cleared and refilled in place.
            todayBirthdayAdapter.swapData(mToday);
        }
        notifyDataSetChanged();
    }

    private TodayBirthdayAdapter getTodayBirthdayAdapter() {
        // Each callback from the today strip is passed straight on to the fragment listener.
        return new TodayBirthdayAdapter(context, new TodayBirthdayAdapter.TodayBirthdayInteractionListener() {
            @Override
            public void onCallListener(String Phone) {
                mListener.onBirthdayCallListener(Phone);
            }

            @Override
            public void onMessageListener(String Phone) {
                mListener.onBirthdayMessageListener(Phone);
            }

            @Override
            public void onEmailListener(String Email) {
                mListener.onBirthdayEmailListener(Email);
            }

            @Override
            public void onEditListener(int ID) {
                mListener.onBirthdayEditListener(ID);
            }

            @Override
            public void onClickListener(int ID, View image) {
                mListener.onBirthdayListItemClick(ID, image);
            }
        });
    }

    private TodayOnlineBirthdayAdapter getTodayOnlineBirthdayAdapter() {
        // Each callback from the suggestion strip is passed straight on to the fragment listener.
        return new TodayOnlineBirthdayAdapter(context, new TodayOnlineBirthdayAdapter.TodayOnlineBirthdayInteractionListener() {
            @Override
            public void onInstagramListener(String instagramUsername) {
                mListener.onInstagramListener(instagramUsername);
            }

            @Override
            public void onFacebookListener(String fbUsername) {
                mListener.onFacebookListener(fbUsername);
            }

            @Override
            public void onTwitterListener(String twitterUsername) {
                mListener.onTwitterListener(twitterUsername);
            }

            @Override
            public void onCardClick(OnlineBirthdayUser onlineBirthdayUser, int position) {
                mListener.onOnlineBirthdayClick(onlineBirthdayUser, position);
            }
        });
    }

    public void swapOnlineData(List<OnlineBirthdayUser> onlineBirthdayUsers) {
        mOnlineBirthdays = onlineBirthdayUsers;
        if (todayOnlineBirthdayAdapter == null)
            todayOnlineBirthdayAdapter = getTodayOnlineBirthdayAdapter();
        // Passes the list to the child adapter before the full refresh, so the strip rebinds with
        // the new suggestions.
        todayOnlineBirthdayAdapter.swapData(mOnlineBirthdays);
        notifyDataSetChanged();
    }

    private void toggleSelection(int position) {
        //update value
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void selectAll() {
        // Strip positions are skipped by selectView's offset check, so only person rows end up
        // selected.
        for (int i = 0; i < getItemCount(); i++) {
            selectView(i, true);
        }
        notifyDataSetChanged();
    }

    public void removeSelection() {
        mSelectedItemsIds.clear();
        notifyDataSetChanged();
    }

    private int getExtraViewCount() {
        int count = 0;
        if (!searching) {
            if (mToday != null && mToday.size() > 0)
                count++;
            if (mOnlineBirthdays != null && mOnlineBirthdays.size() > 0)
                count++;
        }
        return count;
    }

    private void selectView(int position, boolean value) {
        // Positions held by the strips are ignored, so they can never be selected.
        if (position >= getExtraViewCount()) {
            if (value)
                mSelectedItemsIds.put(position, true);
            else
                mSelectedItemsIds.delete(position);
            notifyItemChanged(position);
        }
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    @Override
    public long getItemId(int position) {
        if (position < getExtraViewCount()) {
            // Strip rows get 0 or a negative value derived from their position; person rows use
            // the person ID.
            return position * -1;
        }
        return mValues.get(position - getExtraViewCount()).ID;
    }

    public int[] getSelectedIds() {
        int[] IDs = new int[mSelectedItemsIds.size()];
        for (int i = 0; i < mSelectedItemsIds.size(); i++) {
            int key = mSelectedItemsIds.keyAt(i);
            // Each stored position is turned back into a list index using the current strip
            // offset.
            IDs[i] = mValues.get(key - getExtraViewCount()).ID;
        }
        return IDs;
    }

    public void setMultiSelect(boolean value) {
        multiSelect = value;
    }

    public interface ActionModeTitleInteraction {
        void SetActionModeTitle(String title);
    }

    public class TodayBirthdayViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final RecyclerView mRecyclerView;
        final TextView mTitle;

        TodayBirthdayViewHolder(View view) {
            super(view);
            mView = view;
            mTitle = view.findViewById(R.id.item_list_today_title);
            mRecyclerView = view.findViewById(R.id.item_list_today_rv);
        }
    }

    public class TodayOnlineBirthdayViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView mTitle;
        final RecyclerView mRecyclerView;

        TodayOnlineBirthdayViewHolder(View view) {
            super(view);
            mView = view;
            mTitle = view.findViewById(R.id.item_list_today_title);
            mRecyclerView = view.findViewById(R.id.item_list_today_rv);
        }
    }

    public class BirthdayViewHolder extends RecyclerView.ViewHolder {
        final ImageView mPic, mCheck;
        final TextView mNameView, mNextBirthday, mRemaining;
        final View mView;
        PersonDetails mItem;

        BirthdayViewHolder(View view) {
            super(view);
            mView = view;
            mNameView = view.findViewById(R.id.item_person_name);
            mNextBirthday = view.findViewById(R.id.item_person_next_birthday);
            mRemaining = view.findViewById(R.id.item_person_remaining);
            mPic = view.findViewById(R.id.item_person_pic);
            mCheck = view.findViewById(R.id.item_person_check);
        }

        @NonNull
        @Override
        public String toString() {
            return super.toString() + " '" + mNameView.getText() + "'";
        }
    }

}
