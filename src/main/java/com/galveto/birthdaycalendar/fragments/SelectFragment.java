/*
 * Shows online wishes from SelectOnlineViewModel in a SelectAdapter and passes the chosen message
 * to the host's onWishSelect. The adapter starts with no data. On each LiveData emission the
 * fragment checks connectivity again, switches between the list and a no-internet message, and
 * then swaps in the new wishes.
 */
package com.galveto.birthdaycalendar.fragments;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galveto.birthdaycalendar.R;
import com.galveto.birthdaycalendar.adapters.SelectAdapter;
import com.galveto.birthdaycalendar.viewmodel.SelectOnlineViewModel;

public class SelectFragment extends Fragment {
    /**
     * Set in onAttach; the host must implement SelectWishFragmentInteraction, otherwise attaching
     * throws.
     */
    private SelectWishFragmentInteraction selectWishFragmentInteraction;
    private RecyclerView recyclerView;
    private LinearLayout error;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof SelectWishFragmentInteraction) {
            selectWishFragmentInteraction = (SelectWishFragmentInteraction) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement SelectWishFragmentInteraction");
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_online, container, false);
        recyclerView = view.findViewById(R.id.liseView_choose_wish_online);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Ads load unless "ads_removed" is true; if reading the preference throws, ads are turned
        // on.
        boolean loadAds = false;
        try {
            loadAds = !getActivity().getSharedPreferences("pref_remove_ads", Context.MODE_PRIVATE).getBoolean("ads_removed", false);
        } catch (Exception e) {
            loadAds = true;
        }
        SelectAdapter adapter = new SelectAdapter(getContext(), s -> selectWishFragmentInteraction.onWishSelect(s), loadAds);
        recyclerView.setAdapter(adapter);
        error = view.findViewById(R.id.error_choose_wish_online);

        // Checked once before any data arrive, so an offline start shows the message at once.
        if (!IsInternetConnected()) {
            ((TextView) error.getChildAt(0)).setText(R.string.no_internet);
            recyclerView.setVisibility(View.GONE);
            error.setVisibility(View.VISIBLE);
        }
        // Starts the adapter empty until the view model emits.
        adapter.swapData(null);

        // The view model is scoped to this fragment and observed for the view's lifetime; the
        // wishes are swapped in whether the device is online or not.
        new ViewModelProvider(this).get(SelectOnlineViewModel.class).getBirthdayWishes().observe(getViewLifecycleOwner(), wishes -> {
            if (!IsInternetConnected()) {
                ((TextView) error.getChildAt(0)).setText(R.string.no_internet);
                recyclerView.setVisibility(View.GONE);
                error.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                error.setVisibility(View.GONE);
            }

            adapter.swapData(wishes);
        });

        return view;
    }

    /**
     * Returns false when there is no context, no connectivity service, or an exception, so an
     * unknown state counts as offline.
     */
    private boolean IsInternetConnected() {
        Context context = getContext();
        if (context == null) {
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        try {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            return ni != null && ni.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    public interface SelectWishFragmentInteraction {
        void onWishSelect(String message);
    }
}
