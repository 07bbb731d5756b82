/*
 * Shows saved wishes as cards with a title, a message and five buttons. Copy, send, delete and
 * upload are passed to the fragment's listener, while edit is handled here by opening
 * WishAddActivity with the wish ID. The list comes in through swapData, which replaces it and
 * redraws every row.
 */
package com.galveto.birthdaycalendar.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.galveto.birthdaycalendar.R;
import com.galveto.birthdaycalendar.WishAddActivity;
import com.galveto.birthdaycalendar.fragments.WishListFragment;
import com.galveto.birthdaycalendar.room.entities.Wish;

import java.util.List;

public class WishesListAdapter extends RecyclerView.Adapter<WishesListAdapter.WishViewHolder> {

    private Context context;
    /**
     * Null until swapData is called; getItemCount then reports zero rows.
     */
    private List<Wish> mValues;
    private final WishListFragment.OnWishListFragmentInteractionListner mListener;

    public WishesListAdapter(Context context, WishListFragment.OnWishListFragmentInteractionListner listener) {
        this.context = context;
        this.mListener = listener;
    }


    @NonNull
    @Override
    public WishViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wish, parent, false);
        return new WishViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WishViewHolder holder, final int position) {
        // Each lambda below looks up mValues when tapped, using the position captured here, so it
        // reads from whichever list the latest swapData set.
        holder.mTitle.setText(mValues.get(position).Title);
        holder.mMessage.setText(mValues.get(position).Message);
        holder.mCopy.setOnClickListener(view -> mListener.onCopyWish(mValues.get(position).Message));
        // A tap anywhere on the card does the same as the copy button.
        holder.itemView.setOnClickListener(view -> mListener.onCopyWish(mValues.get(position).Message));
        holder.mSend.setOnClickListener(view -> mListener.onClickWish(mValues.get(position).Message));
        holder.mEdit.setOnClickListener(view -> onEdit(mValues.get(position).ID));
        holder.mDelete.setOnClickListener(view -> mListener.OnWishListFragmentInteractionDelete(mValues.get(position)));
        holder.mUpload.setOnClickListener(view -> mListener.uploadWish(mValues.get(position)));
    }

    @Override
    public int getItemCount() {
        if (mValues != null) return mValues.size();
        return 0;
    }

    public void swapData(List<Wish> wishes) {
        this.mValues = wishes;
        notifyDataSetChanged();
    }

    /**
     * Opens the edit screen for one wish, which receives the ID under the "id" key; the context
     * passed to the constructor must be able to start an activity.
     */
    private void onEdit(int id) {
        final Intent intent = new Intent(context, WishAddActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    class WishViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTitle;
        private final TextView mMessage;
        private final MaterialButton mCopy, mSend, mDelete, mEdit, mUpload;

        WishViewHolder(View view) {
            super(view);
            mTitle = view.findViewById(R.id.item_wish_title);
            mMessage = view.findViewById(R.id.item_wish_message);
            mCopy = view.findViewById(R.id.item_wish_btn_copy);
            mSend = view.findViewById(R.id.item_wish_btn_send);
            mDelete = view.findViewById(R.id.item_wish_btn_delete);
            mEdit = view.findViewById(R.id.item_wish_btn_edit);
            mUpload = view.findViewById(R.id.item_wish_btn_upload);
        }
    }
}
