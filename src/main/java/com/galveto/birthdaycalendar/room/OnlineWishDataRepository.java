/*
 * Loads wish category data from Cloud Firestore into a process-wide LiveData and builds Realtime
 * Database references for likes. loadCategories starts an asynchronous fetch of one document.
 * parseLanguages turns that document's top-level fields into Language objects with Tag lists, and
 * the result goes into the static mLanguages that getTagWishesData hands to observers. Every
 * caller shares that list, and loadCategories does nothing once a non-empty list is held.
 */
package com.galveto.birthdaycalendar.room;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.galveto.birthdaycalendar.utils.models.Language;
import com.galveto.birthdaycalendar.utils.models.Tag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OnlineWishDataRepository
{
    /**
     * Stays null until the first successful fetch; setValue is used, so the listener must run on
     * the main thread, which is the Firestore default.
     */
    private static MutableLiveData<List<Language>> mLanguages = new MutableLiveData<>();

    public static LiveData<List<Language>> getTagWishesData()
    {
        return mLanguages;
    }


    public static void loadCategories()
    {
        // A null or empty result from an earlier fetch does not block this check, so the next call
        // fetches again.
        if(mLanguages.getValue() != null && mLanguages.getValue().size()>0)
            return;

        FirebaseFirestore.getInstance().collection("CategoriesData").document("data").get().addOnCompleteListener(
                task ->
                {
                    // A failed fetch leaves the current value as it was, so observers get no
                    // update.
                    if (task.isSuccessful())
                    {
                        mLanguages.setValue(parseLanguages(task.getResult()));
                    }
                }
        );

        FirebaseFirestore.getInstance().collection("Wishes")
                .whereEqualTo("lang", "eng")
                .whereEqualTo("category", "birthday")
                .whereEqualTo("status", "approved")
                .orderBy("created", Query.Direction.DESCENDING)
                .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>()
        {
            @Override
            public void onComplete(Task<QuerySnapshot> task)
            {
                if (task.isSuccessful() && task.getResult() != null)
                {
                    int k = 0;
                    for (DocumentSnapshot value : task.getResult().getDocuments())
                        Log.e("WishData " + k++, value.getString("text"));
                }
            }
        });
    }

    /**
     * Each top-level field is one language: its name becomes the code, its nested "display" the
     * title ("" when absent), and each "categories" entry a Tag built from "id" and "display". For
     * example, eng holding display English and one category {id b, display Birthday} gives
     * Language("eng", "English", [Tag("b", "Birthday")]). Returns null for a null snapshot and an
     * empty list for a document without data.
     */
    private static List<Language> parseLanguages(DocumentSnapshot documentSnapshot)
    {
        if (documentSnapshot == null)
            return null;

        List<Language> languages = new ArrayList<>();
        if(documentSnapshot.getData() == null)
            return languages;

        for (String language : documentSnapshot.getData().keySet())
        {
            HashMap<String, Object> map = (HashMap<String, Object>) documentSnapshot.get(language);

            List<Tag> tags = new ArrayList<>();
            // A field whose value is null adds no language.
            if (map != null)
            {
                Object categories = map.get("categories");
                if (categories != null)
                {
                    for (HashMap<String, String> item : (ArrayList<HashMap<String, String>>) categories)
                    {
                        // An entry whose Tag construction throws is dropped, and the rest of the
                        // list is kept.
                        try
                        {
                            Tag tag = new Tag(item.get("id"), item.get("display"));
                            tags.add(tag);
                        }
                        catch (Exception ignored)
                        {
                        }
                    }
                }

                String title = (String) map.get("display");
                if(title == null)
                    title = "";

                languages.add(new Language(language, title, tags));
            }
        }
        return languages;
    }

    public static DatabaseReference getLikesRef(String wishID)
    {
        return FirebaseDatabase.getInstance().getReference("Likes_Count" + "/" + wishID);
    }

    /**
     * Keyed by wish first and user second, so user_likes/<wishID> holds one child per userID.
     */
    public static DatabaseReference getMyLikeRef(String userID, String wishID)
    {
        return FirebaseDatabase.getInstance().getReference("user_likes" + "/" + wishID + "/" + userID);
    }
}
