/*
 * Lists font family names from the family_names string array, one per row with dividers, and hands
 * the tapped name to the host through FontInteraction.onFontSelect. The host activity must
 * implement FontInteraction, which onAttach checks. onCreateView builds the list and fills
 * mFamilyNames, which the adapter reads for both its row count and each row's text.
 */
package com.galveto.birthdaycalendar.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galveto.birthdaycalendar.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CardFragmentFont extends Fragment {

    private Context mContext;
    /**
     * Rebuilt from the resource array on every onCreateView; the adapter holds no copy of its own.
     */
    private List<String> mFamilyNames;
    private FontInteraction fontInteractionListner;

    public CardFragmentFont(Context context) {
        mContext = context;
    }

    /**
     * The fragment manager re-creates the fragment with this constructor; onAttach sets the context.
     */
    public CardFragmentFont() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host it is attached to now, also after a re-creation.
        mContext = context;
        // A host without the interface fails at attach time, since every row's click needs this
        // listener.
        if (context instanceof FontInteraction) {
            fontInteractionListner = (FontInteraction) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement FontInteraction");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tab_font, container, false);
        // Set the adapter
        RecyclerView recyclerView = view.findViewById(R.id.fragment_font_recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(new FontAdapter());
        recyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        mFamilyNames = new ArrayList<>();
        mFamilyNames.addAll(Arrays.asList(getResources().getStringArray(R.array.family_names)));
        return view;
    }

    public interface FontInteraction {
        void onFontSelect(String fontName);
    }

    class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {

        @NonNull
        @Override
        public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_font, parent, false);
            return new FontViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull FontViewHolder holder, int position) {
            holder.mNameView.setText(mFamilyNames.get(position));
            // Each row sends the name at its bound position, and the whole row view takes the
            // click, not only the text.
            holder.mView.setOnClickListener(view -> fontInteractionListner.onFontSelect(mFamilyNames.get(position)));
        }

        @Override
        public int getItemCount() {
            return mFamilyNames.size();
        }

        class FontViewHolder extends RecyclerView.ViewHolder {
            final View mView;
            final TextView mNameView;

            /**
             * Looks up the name view once per holder, so binding only sets the text and a
             * listener.
             */
            FontViewHolder(View view) {
                super(view);
                mView = view;
                mNameView = view.findViewById(R.id.item_font_name);
            }
        }
    }
}
