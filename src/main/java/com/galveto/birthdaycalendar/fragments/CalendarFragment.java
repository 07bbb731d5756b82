package com.galveto.birthdaycalendar.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galveto.birthdaycalendar.R;
import com.galveto.birthdaycalendar.adapters.CalendarRvAdapter;
import com.galveto.birthdaycalendar.room.PersonDataRepository;
import com.galveto.birthdaycalendar.room.views.PersonDetails;

import java.util.Calendar;
import java.util.List;

/**
 * A calendar to pick a day and, below it, the persons born on that month and day. Starts on
 * today. Taps go to the listener given in the constructor, or to the host when the fragment
 * manager re-created the fragment.
 */
public class CalendarFragment extends Fragment {
    private CalendarFragmentInteractionListener mListener;
    private CalendarRvAdapter adapter;
    private PersonDataRepository repository;
    /**
     * The query of the picked day. It is replaced on every pick, so only one day is observed.
     */
    private LiveData<List<PersonDetails>> dayBirthdays;

    /**
     * The listener comes from the constructor rather than from onAttach, like OfflineCardFragment.
     */
    public CalendarFragment(CalendarFragmentInteractionListener listener) {
        mListener = listener;
    }

    /**
     * The fragment manager re-creates the fragment with this constructor; onAttach then takes the
     * host as the listener.
     */
    public CalendarFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (mListener == null) {
            mListener = (CalendarFragmentInteractionListener) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar, container, false);
        repository = new PersonDataRepository(view.getContext());
        RecyclerView recyclerView = view.findViewById(R.id.fragment_calendar_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        adapter = new CalendarRvAdapter(view.getContext(), mListener);
        recyclerView.setAdapter(adapter);

        CalendarView calendarView = view.findViewById(R.id.fragment_calendar_view);
        // month is zero-based here, as searchPersonByDate expects.
        calendarView.setOnDateChangeListener((calView, year, month, dayOfMonth) -> showDay(year, month, dayOfMonth));
        Calendar today = Calendar.getInstance();
        showDay(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        return view;
    }

    private void showDay(int year, int month, int dayOfMonth) {
        if (dayBirthdays != null) {
            dayBirthdays.removeObservers(getViewLifecycleOwner());
        }
        dayBirthdays = repository.searchPersonByDate(year, month, dayOfMonth);
        dayBirthdays.observe(getViewLifecycleOwner(), adapter::swapData);
    }

    public interface CalendarFragmentInteractionListener {
        void onItemClick(int id, View view);
    }
}
