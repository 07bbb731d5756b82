package com.galveto.birthdaycalendar.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galveto.birthdaycalendar.R;
import com.galveto.birthdaycalendar.adapters.OfflineCardAdapter;
import com.galveto.birthdaycalendar.utils.ui.RecycleViewUtils;

/**
 * Shows offline cards in a grid sized to the screen width. Taps go to the listener given in the
 * constructor, or to the host when the fragment manager re-created the fragment.
 */
public class OfflineCardFragment extends Fragment {
    private OfflineCardFragmentInteractionListener offlineCardFragmentInteractionListener;
    private Context mContext;

    /**
     * The listener comes from the constructor rather than from onAttach, so the host does not have
     * to implement the interface.
     */
    public OfflineCardFragment(Context context, OfflineCardFragmentInteractionListener listener) {
        mContext = context;
        offlineCardFragmentInteractionListener = listener;
    }

    /**
     * The fragment manager re-creates the fragment with this constructor; onAttach then takes the
     * context, and the listener if the host implements it.
     */
    public OfflineCardFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        if (offlineCardFragmentInteractionListener == null && context instanceof OfflineCardFragmentInteractionListener) {
            offlineCardFragmentInteractionListener = (OfflineCardFragmentInteractionListener) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_offline_card, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.fragment_offline_card_rv);
        recyclerView.setAdapter(new OfflineCardAdapter(offlineCardFragmentInteractionListener));

        // Unlike the color grid, no margin is added to the item size.
        float itemSize = getResources().getDimension(R.dimen.offline_card_item);
        float padding = getResources().getDimension(R.dimen.padding8);
        // The column count is computed from the item width and the padding on both sides.
        int columnCount = RecycleViewUtils.calculateNoOfColumns(mContext, itemSize, padding, padding);

        GridLayoutManager layoutManager = new GridLayoutManager(mContext, columnCount);

        recyclerView.setLayoutManager(layoutManager);

        return view;
    }

    public interface OfflineCardFragmentInteractionListener {
        /**
         * @param cardId   Drawable id of the card
         * @param iv       ImageView of card
         */
        void onCardClick(int cardId, View iv);
    }
}
