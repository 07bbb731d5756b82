/*
 * Feeds one list adapter from three view model streams: all persons, the name search result and
 * online birthdays. The searching flag decides which of the first two reaches the adapter, while
 * online birthdays reach it in either mode. The host activity is taken as listener in onAttach,
 * which runs before onCreateView hands it to the adapter. The selection action mode switches the
 * adapter into multi-select and, after a confirm dialog, deletes the selected persons through the
 * repository.
 */
package com.galveto.birthdaycalendar.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.galveto.birthdaycalendar.R;
import com.galveto.birthdaycalendar.adapters.BirthdayListAdapter;
import com.galveto.birthdaycalendar.room.PersonDataRepository;
import com.galveto.birthdaycalendar.room.entities.LinkedId;
import com.galveto.birthdaycalendar.room.entities.Person;
import com.galveto.birthdaycalendar.room.views.PersonDetails;
import com.galveto.birthdaycalendar.utils.models.OnlineBirthdayUser;
import com.galveto.birthdaycalendar.viewmodel.PersonViewModel;

import java.util.List;

/**
 * The birthday list. Shows every person ordered by next birthday, or the search result while the
 * toolbar search is open. A long press starts the selection action mode, whose callback the host
 * gets from getCallback().
 */
public class BirthdayListFragment extends Fragment implements BirthdayListAdapter.ActionModeTitleInteraction {
    /**
     * Set in onAttach and cleared in onDetach; onCreateView passes whatever it holds at that
     * moment to the adapter.
     */
    private OnBirthdayListFragmentInteractionListener mListener;
    private PersonViewModel model;
    private BirthdayListAdapter adapter;
    /**
     * Non-null only from onCreateActionMode to onDestroyActionMode, so FinishActionMode and
     * SetActionModeTitle do nothing while no selection mode is open.
     */
    private ActionMode actionMode;
    /**
     * While true, only the search result reaches the adapter; the full list is shown again when
     * the search ends.
     */
    private boolean searching = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, which runs before onCreateView observes it.
        model = new ViewModelProvider(this).get(PersonViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_birthday_list, container, false);
        Context context = view.getContext();
        RecyclerView recyclerView = view.findViewById(R.id.birthday_list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new BirthdayListAdapter(context, mListener, this);
        recyclerView.setAdapter(adapter);

        // Both streams stay observed with the view's lifecycle, so a re-created view gets fresh
        // observers; each callback drops data that does not match the current mode.
        model.getAllPerson().observe(getViewLifecycleOwner(), persons -> {
            if (!searching) {
                adapter.swapData(persons);
            }
        });
        model.getSearchBy().observe(getViewLifecycleOwner(), persons -> {
            if (searching) {
                adapter.swapData(persons);
            }
        });
        model.getOnlineBirthdays().observe(getViewLifecycleOwner(), adapter::swapOnlineData);
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, or attaching throws.
        if (context instanceof OnBirthdayListFragmentInteractionListener) {
            mListener = (OnBirthdayListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnBirthdayListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Filters the list by name. Any part of the name matches.
     */
    public void searchPerson(String query) {
        // The result comes back through the getSearchBy observer and is shown only while searching
        // is true; a query set while it is false changes nothing on screen.
        model.setFilter(query);
    }

    /**
     * Ending the search puts the full list back, which also recomputes today's header row.
     */
    public void setSearching(boolean value) {
        // The flag is set before the swap, so a search result arriving after the search has ended
        // is ignored. getValue gives the last full list the view model holds.
        searching = value;
        adapter.setSearching(value);
        if (!value) {
            adapter.swapData(model.getAllPerson().getValue());
        }
    }

    /**
     * Finishing runs onDestroyActionMode, which turns multi-select off and clears the selection.
     */
    public void FinishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * The host starts the action mode with this callback; the fragment never starts it itself.
     */
    public ActionMode.Callback getCallback() {
        return actionModeCallback;
    }

    @Override
    public void SetActionModeTitle(String title) {
        if (actionMode != null) {
            actionMode.setTitle(title);
        }
    }

    /**
     * Deletes the persons and their contact links. Both run on the repository's background tasks,
     * links first; the list updates itself when the table changes.
     */
    private void deletePersons(int[] IDs) {
        PersonDataRepository repository = new PersonDataRepository(requireContext());
        for (int ID : IDs) {
            List<LinkedId> linkedIds = repository.getLinkedIdList(ID);
            // A null link list or a missing person is skipped, so an id whose rows are already
            // gone deletes nothing and does not throw.
            if (linkedIds != null) {
                for (LinkedId linkedId : linkedIds) {
                    // Links are deleted by person id and type, one call for each linked type.
                    repository.deleteLinkedId(ID, linkedId.type);
                }
            }
            Person person = repository.getPerson(ID);
            if (person != null) {
                repository.deletePerson(person);
            }
        }
    }

    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Kept so SetActionModeTitle and FinishActionMode can reach the open mode.
            actionMode = mode;
            mode.getMenuInflater().inflate(R.menu.menu_birthday_select, menu);
            adapter.setMultiSelect(true);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int id = item.getItemId();
            if (id == R.id.menu_birthday_select_all) {
                adapter.selectAll();
                // The title shows the new count, read back from the adapter after selectAll.
                mode.setTitle(getString(R.string.selected, adapter.getSelectedCount()));
                return true;
            } else if (id == R.id.menu_birthday_select_delete) {
                final int[] IDs = adapter.getSelectedIds();
                // With nothing selected there is nothing to confirm; returning true still marks
                // the click as handled, and the mode stays open.
                if (IDs.length == 0) {
                    return true;
                }
                // Nothing is deleted until the positive button. The ids are taken when the dialog
                // opens, and only confirming ends the mode, so Cancel keeps the selection.
                new MaterialAlertDialogBuilder(requireContext())
                        .setTitle(R.string.are_you_sure)
                        .setMessage(getString(R.string.delete_selected_persons, IDs.length))
                        .setPositiveButton(R.string.delete, (dialog, which) -> {
                            deletePersons(IDs);
                            mode.finish();
                        })
                        .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                        .show();
                return true;
            }
            // Other items are reported as not handled.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends, by finish or by the back button. The adapter leaves
            // multi-select with no selection, and the field is cleared.
            adapter.setMultiSelect(false);
            adapter.removeSelection();
            actionMode = null;
        }
    };

    /**
     * The host activity implements this, as onAttach requires; the adapter receives it in its
     * constructor.
     */
    public interface OnBirthdayListFragmentInteractionListener {
        void onBirthdayListItemClick(int ID, View view);

        void onBirthdayListItemLongClick(PersonDetails selectedPerson);

        void onBirthdayCallListener(String phone);

        void onBirthdayMessageListener(String phone);

        void onBirthdayEmailListener(String email);

        void onBirthdayEditListener(int ID);

        void onInstagramListener(String url);

        void onFacebookListener(String url);

        void onTwitterListener(String url);

        void onOnlineBirthdayClick(OnlineBirthdayUser onlineBirthdayUser, int Position);
    }
}
