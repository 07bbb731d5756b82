/*
 * Lists the locally stored wishes from WishViewModel's getAllWishes LiveData in a
 * WishesListAdapter, and shows an empty-state text when there are none. onAttach stores the host
 * listener and onCreate gets the view model, both before onCreateView. onCreateView then passes
 * the listener to the adapter and observes the view model, so the host must implement
 * OnWishListFragmentInteractionListner.
 */
package com.galveto.birthdaycalendar.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galveto.birthdaycalendar.R;
import com.galveto.birthdaycalendar.adapters.WishesListAdapter;
import com.galveto.birthdaycalendar.room.entities.Wish;
import com.galveto.birthdaycalendar.viewmodel.WishViewModel;

public class WishListFragment extends Fragment {
    private OnWishListFragmentInteractionListner mListener;
    private WishViewModel model;

    @SuppressWarnings("unused")
    public static WishListFragment newInstance() {
        return new WishListFragment();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wish, container, false);
        Context context = view.getContext();
        TextView empty = view.findViewById(R.id.wish_empty);
        // Set the recycler view here
        RecyclerView recyclerView = view.findViewById(R.id.list_wish);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Receives the mListener that onAttach set, since onAttach runs before onCreateView.
        final WishesListAdapter wishesListAdapter = new WishesListAdapter(context, mListener);
        recyclerView.setAdapter(wishesListAdapter);
        // A null or empty list only hides the list; the adapter keeps its earlier data until a
        // non-empty list arrives.
        model.getAllWishes().observe(getViewLifecycleOwner(), wishes -> {
            if (wishes == null || wishes.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                empty.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                empty.setVisibility(View.GONE);
                wishesListAdapter.swapData(wishes);
            }
        });
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment and set before onCreateView observes it.
        model = new ViewModelProvider(this).get(WishViewModel.class);
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnWishListFragmentInteractionListner) {
            mListener = (OnWishListFragmentInteractionListner) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnWishListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment no longer refers to the host once detached.
        mListener = null;
    }

    /**
     * Callbacks the host activity provides for the list's actions; this fragment only passes the
     * listener on to WishesListAdapter.
     */
    public interface OnWishListFragmentInteractionListner {
        void onClickWish(String message);

        void uploadWish(Wish wish);

        void onCopyWish(String message);

        void OnWishListFragmentInteractionDelete(Wish wish);
    }
}
