/*
 * Reads and writes each day's list of online birthdays as a Firestore document in the Birthdays
 * collection, keyed by a date string, with the users stored as maps under the birthdays field.
 * parseBirthdays turns a fetched snapshot back into users. A static list caches today's birthdays
 * for any caller that uses the shared instance.
 */
package com.galveto.birthdaycalendar.room;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.galveto.birthdaycalendar.utils.models.OnlineBirthdayUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnlineBirthdaysDataRepository {
    private static OnlineBirthdaysDataRepository onlineBirthdaysDataRepository;
    /**
     * Static, so the cache is shared across the process; it is null until updateTodayBirthday is
     * first called.
     */
    private static List<OnlineBirthdayUser> mTodayBirthday;

    /**
     * Lazily creates the shared instance on the first call.
     */
    public static OnlineBirthdaysDataRepository getInstance() {
        if (onlineBirthdaysDataRepository == null) {
            onlineBirthdaysDataRepository = new OnlineBirthdaysDataRepository();
        }
        return onlineBirthdaysDataRepository;
    }

    /**
     * Returns an empty list when the field is missing or is not a list. An entry whose
     * OnlineBirthdayUser construction throws is skipped, so the result can be shorter than the
     * stored list.
     */
    public List<OnlineBirthdayUser> parseBirthdays(DocumentSnapshot snapshot) {
        List<OnlineBirthdayUser> result = new ArrayList<>();
        Object birthdays = snapshot.get("birthdays");
        if (birthdays instanceof ArrayList) {
            for (HashMap map : (ArrayList<HashMap>) birthdays) {
                try {
                    result.add(new OnlineBirthdayUser(map));
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    public List<OnlineBirthdayUser> getTodayBirthday() {
        return mTodayBirthday;
    }

    public void updateTodayBirthday(List<OnlineBirthdayUser> todayBirthday) {
        OnlineBirthdaysDataRepository.mTodayBirthday = todayBirthday;
    }

    public Task<DocumentSnapshot> getBirthdays(String date) {
        return FirebaseFirestore.getInstance().collection("Birthdays").document(date).get();
    }

    public Task<Void> updateBirthdays(String date, List<OnlineBirthdayUser> birthdayUsers) {
        DocumentReference birthdaysRef = FirebaseFirestore.getInstance().collection("Birthdays").document(date);
        List<HashMap> hashMaps = new ArrayList<>();
        for (OnlineBirthdayUser birthdayUser : birthdayUsers) {
            hashMaps.add(birthdayUser.toMap());
        }
        Map<String, List<HashMap>> data = new HashMap<>();
        data.put("birthdays", hashMaps);
        // set replaces the whole document, so the stored list becomes exactly birthdayUsers, under
        // the same field name that parseBirthdays reads.
        return birthdaysRef.set(data);
    }
}
