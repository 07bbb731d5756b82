/*
 * Shows contacts offered for import, each with name and formatted birth date, and tracks which
 * ones the user has picked. Selection is kept in a SparseBooleanArray keyed by list position.
 * toggleSelection, selectAll and removeSelection change it and redraw, and getSelectedIds turns
 * the selected positions into the contacts' LinkedId values. Contacts whose LinkedId is already
 * saved in the repository are never added to the selection and show a plain check mark instead of
 * a checkbox.
 */
package com.galveto.birthdaycalendar.adapters;

import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galveto.birthdaycalendar.R;
import com.galveto.birthdaycalendar.imports.FromContactsActivity;
import com.galveto.birthdaycalendar.imports.ImportItems;
import com.galveto.birthdaycalendar.room.PersonDataRepository;
import com.galveto.birthdaycalendar.utils.PersonUtils;

import java.util.ArrayList;

public class ImportAdapter extends RecyclerView.Adapter<ImportAdapter.ImportViewHolder> {

    private final PersonDataRepository personDataRepository;
    private ArrayList<ImportItems> itemsArrayList = null;
    private FromContactsActivity.OnItemClickListener mListener;
    /**
     * Holds only selected positions, each mapped to true; unselected positions are deleted rather
     * than stored as false, so size() is the selected count.
     */
    private final SparseBooleanArray mSelectedItemsIds = new SparseBooleanArray();

    public ImportAdapter(PersonDataRepository personDataRepository, FromContactsActivity.OnItemClickListener listener) {
        this.personDataRepository = personDataRepository;
        mListener = listener;
    }

    @NonNull
    @Override
    public ImportViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_import_contact, parent, false);
        return new ImportViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImportViewHolder holder, final int position) {
        holder.name.setText(itemsArrayList.get(position).Name);
        holder.dob.setText(PersonUtils.GetBirthdayFormat(itemsArrayList.get(position).DOB));
        // The position is captured at bind time and passed to the activity's listener.
        holder.itemView.setOnClickListener(view -> mListener.onItemClick(position));
        // Already-imported contacts take priority over selection state, so they never look
        // selected.
        if (personDataRepository.IsLinkedIdSaved(itemsArrayList.get(position).LinkedId)) {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            holder.checkbox.setImageResource(R.drawable.ic_check_24dp);
        } else if (mSelectedItemsIds.get(position, false)) {
            holder.itemView.setBackgroundResource(R.color.selectItem);
            holder.checkbox.setImageResource(R.drawable.ic_check_box_24dp);
        } else {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            holder.checkbox.setImageResource(R.drawable.ic_check_box_outline_blank_24dp);
        }
    }

    @Override
    public int getItemCount() {
        if (itemsArrayList == null) {
            return 0;
        }
        return itemsArrayList.size();
    }

    /**
     * Replaces the list only; selection keys are positions and are left as they are.
     */
    public void swapData(ArrayList<ImportItems> importItems) {
        itemsArrayList = importItems;
    }

    public void toggleSelection(int position) {
        // A position never selected reads as false, so the first toggle selects it.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void selectAll() {
        // Every row goes through selectView, which skips already-saved contacts, so afterwards
        // every importable row is selected.
        for (int i = 0; i < getItemCount(); i++) {
            selectView(i, true);
        }
        notifyDataSetChanged();
    }

    public void removeSelection() {
        mSelectedItemsIds.clear();
        notifyDataSetChanged();
    }

    private void selectView(int position, boolean value) {
        // Selecting succeeds only for contacts not yet saved; a deselect, or a select of a saved
        // contact, removes the key so it is neither counted nor returned by getSelectedIds.
        if (value && !personDataRepository.IsLinkedIdSaved(itemsArrayList.get(position).LinkedId))
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    /**
     * keyAt walks keys in ascending order, so the IDs come out in list order; for example,
     * selecting positions 4 then 1 gives the LinkedIds of items 1 then 4.
     */
    public String[] getSelectedIds() {
        String[] ids = new String[mSelectedItemsIds.size()];
        for (int i = 0; i < mSelectedItemsIds.size(); i++) {
            ids[i] = itemsArrayList.get(mSelectedItemsIds.keyAt(i)).LinkedId;
        }
        return ids;
    }

    class ImportViewHolder extends RecyclerView.ViewHolder {
        private final TextView name;
        private final TextView dob;
        private final ImageView checkbox;

        ImportViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.item_import_name);
            dob = view.findViewById(R.id.item_import_dob);
            checkbox = view.findViewById(R.id.item_import_checkbox);
        }
    }
}
