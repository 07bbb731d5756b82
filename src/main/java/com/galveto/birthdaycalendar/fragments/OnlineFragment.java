/*
 * Builds a tabbed, paged list of wishes read from the Firestore "Wishes" collection. Each emission
 * of the view model's tag-wish LiveData is a list of languages. The observer picks the language
 * whose id matches the "lang" preference, or else the first one, and adds one tab per tag of that
 * language. Adding the first tab selects it, so onTabSelected builds paging options for that
 * language and tag, then either creates the shared adapter or swaps its options. When ads are on,
 * the adapter inserts a native ad row after every four wishes, and a load-state listener shows or
 * hides the progress bar.
 */
package com.galveto.birthdaycalendar.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.LoadState;
import androidx.paging.PagingConfig;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdsManager;
import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.galveto.birthdaycalendar.R;
import com.galveto.birthdaycalendar.utils.OnlineWish;
import com.galveto.birthdaycalendar.utils.models.Language;
import com.galveto.birthdaycalendar.utils.models.Tag;
import com.galveto.birthdaycalendar.viewmodel.OnlineViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows approved online wishes from Firestore, one tab per tag of the selected language, with
 * native ads mixed into the list unless ads were removed. The paging adapter is kept in the view
 * model (model.mAdapter) while the view lives; it holds this fragment and its views, so a recreated
 * view builds its own.
 */
public class OnlineFragment extends Fragment {
    /**
     * Every fifth row (row indices 4, 9, 14 and so on) is an ad; the same value is also the ad
     * count requested from NativeAdsManager.
     */
    private static final int AD_DISPLAY_FREQUENCY = 5;
    private Context context;
    private TabLayout tabLayout;
    private LinearProgressIndicator progressIndicator;
    private boolean loadAds;
    private NativeAdsManager adsManager;
    private LinearLayout error;
    private RecyclerView recyclerView;
    /**
     * Ads already shown, indexed by the bound data position divided by AD_DISPLAY_FREQUENCY, so a
     * rebound ad row reuses its ad instead of taking a new one from the manager.
     */
    private List<NativeAd> mAdItems = new ArrayList<>();
    /**
     * Set in onAttach and null after onDetach, so row clicks reach the host only while the
     * fragment is attached.
     */
    private OnlineWishFragmentInteraction onlineWishFragmentInteraction;
    private OnlineViewModel model;

    /**
     * Both fields stay null until the view model first emits a non-empty list; selectLanguage and
     * onReset need selectedLanguage to be set.
     */
    private List<Language> allLanguages;
    private Language selectedLanguage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the view model and its adapter field outlive a recreated
        // view.
        model = new ViewModelProvider(this).get(OnlineViewModel.class);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Any host that does not implement the interaction interface fails here rather than later
        // on a click.
        if (context instanceof OnlineWishFragmentInteraction) {
            onlineWishFragmentInteraction = (OnlineWishFragmentInteraction) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnWishListFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        model.mAdapter = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onlineWishFragmentInteraction = null;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_wish_online, container, false);
        error = v.findViewById(R.id.online_error_view);


        // Set the context
        context = getContext();
        v.findViewById(R.id.button_retry).setOnClickListener(view -> onReset());

        recyclerView = v.findViewById(R.id.wish_list_online);
        progressIndicator = v.findViewById(R.id.onlineWish_progress);

        adsManager = new NativeAdsManager(context, "YOUR_FACEBOOK_PLACEMENT_ID", AD_DISPLAY_FREQUENCY);
        adsManager.loadAds();

        // Ads load unless the "ads_removed" flag in "pref_remove_ads" is true; if reading it
        // throws, for example when getActivity() returns null, ads stay off.
        loadAds = false;

        try {
            loadAds = !getActivity().
                    getSharedPreferences("pref_remove_ads", Context.MODE_PRIVATE).getBoolean("ads_removed", false);
        } catch (Exception e) {
            loadAds = false;
        }
        if (loadAds) {
            // When ads are on, this manager with the placement id from resources replaces the one
            // created above.
            adsManager = new NativeAdsManager(context, context.getString(R.string.ads_id_online), AD_DISPLAY_FREQUENCY);
            adsManager.loadAds();
        }
        // Set up the recycler view
        error.setVisibility(View.GONE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // With no item animator, swapping options and calling notifyDataSetChanged redraw the list
        // without change animations.
        recyclerView.setItemAnimator(null);

        // Offline: show the no-internet message.
        if (isOffline()) {
            ((TextView) error.getChildAt(0)).setText(R.string.no_internet);
            recyclerView.setVisibility(View.VISIBLE);
            error.setVisibility(View.VISIBLE);
        }

        tabLayout = v.findViewById(R.id.tags_tablayout);
        model.getTagWishes().observe(getViewLifecycleOwner(), languages -> {
            allLanguages = languages;
            // Tabs are rebuilt on every emission; removing them clears the selection, so the first
            // tab added is selected again and fires onTabSelected.
            tabLayout.removeAllTabs();
            if (languages != null && languages.size() > 0) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                for (Language language : languages) {
                    // Compares with the "lang" preference, default "eng". With no match, a
                    // language chosen on an earlier emission is kept, and only the first emission
                    // falls back to the first language.
                    if (language.getId().equals(sharedPreferences.getString("lang", "eng"))) {
                        selectedLanguage = language;
                    }
                }
                if (selectedLanguage == null) {
                    selectedLanguage = languages.get(0);
                }
                // Tabs are added in tag order, so a tab's position is the index of its tag in
                // getTags().
                for (Tag tag : selectedLanguage.getTags()) {
                    TabLayout.Tab newTab = tabLayout.newTab();
                    newTab.setText(tag.getDisplay());
                    tabLayout.addTab(newTab);
                }
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Connectivity is checked on each selection, so switching tabs while offline shows
                // the no-internet message instead of running a query.
                if (isOffline()) {
                    ((TextView) error.getChildAt(0)).setText(R.string.no_internet);
                    recyclerView.setVisibility(View.GONE);
                    error.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);

                    if (progressIndicator != null) {
                        progressIndicator.setVisibility(View.VISIBLE);
                    }
                    // The tab position indexes the selected language's tags, which holds because
                    // the tabs were added in that order.
                    FirestorePagingOptions<OnlineWish> options = getPagingOptions(selectedLanguage.getId(), selectedLanguage.getTags().get(tab.getPosition()).getId());
                    // With no adapter (the first selection, or a new view after onDestroyView
                    // nulled it), one is built and attached. Otherwise the existing one gets the
                    // new query, and clearing the recycled view pool drops holders bound to the
                    // previous tag.
                    if (model.mAdapter == null) {
                        model.mAdapter = getPagingAdapter(options);
                        recyclerView.setAdapter(model.mAdapter);
                    } else {
                        model.mAdapter.updateOptions(options);
                        recyclerView.getRecycledViewPool().clear();
                        model.mAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        return v;
    }

    /**
     * Null until the view model first emits.
     */
    public List<Language> getAllLanguages() {
        return allLanguages;
    }

    /**
     * Needs selectedLanguage set, so it must run after the languages arrive; choosing the current
     * language again does nothing. Rebuilding the tabs selects the first tag, which reloads the
     * list through onTabSelected.
     */
    public void selectLanguage(Language language) {
        if (selectedLanguage.getId().equals(language.getId())) {
            return;
        }
        selectedLanguage = language;
        tabLayout.removeAllTabs();
        for (Tag tag : selectedLanguage.getTags()) {
            TabLayout.Tab newTab = tabLayout.newTab();
            newTab.setText(tag.getDisplay());
            tabLayout.addTab(newTab);
        }
    }

    /**
     * Handler for the retry button; while offline it leaves the error view shown. With an adapter
     * it refreshes the current query; without one it builds an adapter for the first tag of the
     * selected language, which must already be set.
     */
    private void onReset() {
        if (isOffline()) {
            return;
        }

        ((TextView) error.getChildAt(0)).setText(R.string.something_went_wrong);
        error.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        if (model.mAdapter != null) {
            model.mAdapter.refresh();
        } else {
            if (progressIndicator != null) {
                progressIndicator.setVisibility(View.VISIBLE);
            }
            FirestorePagingOptions<OnlineWish> options = getPagingOptions(selectedLanguage.getId(), selectedLanguage.getTags().get(0).getId());
            model.mAdapter = getPagingAdapter(options);
            recyclerView.setAdapter(model.mAdapter);
        }
    }

    // Returns true when there is no active network connection
    private boolean isOffline() {
        // A missing connectivity service, or any exception while reading it, counts as offline.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return true;
        }
        try {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            return !(ni != null && ni.isConnected());
        } catch (Exception e) {
            return true;
        }
    }

    private FirestorePagingOptions<OnlineWish> getPagingOptions(String language, String tag) {
        // Matches only approved wishes for the given language and tag, ordered newest first by
        // "created".
        Query baseQuery = FirebaseFirestore.getInstance()
                .collection("Wishes")
                .whereEqualTo("lang", language)
                .whereEqualTo("category", tag)
                .whereEqualTo("status", "approved")
                .orderBy("created", Query.Direction.DESCENDING);
        // Loads pages of 10 wishes and asks for the next page when 5 items remain, with no
        // placeholders.
        PagingConfig config = new PagingConfig(10, 5, false);
        // The adapter starts and stops with this fragment's lifecycle; each document maps to an
        // OnlineWish built from its id and "text" field.
        return new FirestorePagingOptions.Builder<OnlineWish>()
                .setLifecycleOwner(this)
                .setQuery(baseQuery, config, snapshot -> new OnlineWish(snapshot.getId(), snapshot.getString("text"), "", 0L))
                .build();
    }


    private FirestorePagingAdapter<OnlineWish, RecyclerView.ViewHolder> getPagingAdapter(FirestorePagingOptions<OnlineWish> options) {
        FirestorePagingAdapter<OnlineWish, RecyclerView.ViewHolder> adapter =
                new FirestorePagingAdapter<OnlineWish, RecyclerView.ViewHolder>(options) {

                    @Override
                    public int getItemCount() {
                        int superItemCount = super.getItemCount();
                        return loadAds ? superItemCount + (superItemCount / (AD_DISPLAY_FREQUENCY - 1)) : superItemCount;

                    }

                    @Override
                    public int getItemViewType(int position) {

                        if (this.getItemCount() == 0) {
                            return 1;
                        } else if ((position + 1) % AD_DISPLAY_FREQUENCY == 0 && loadAds) {
                            return 2;
                        } else {
                            return 1;
                        }
                    }

                    @Override
                    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                        // Converts a row position to a data position by subtracting the ad rows
                        // up to it. For example, row 7 minus 8 / 5 = 1 ad gives data item 6; an ad
                        // row (row 4) binds the wish before it (item 3).
                        super.onBindViewHolder(holder, loadAds ? (position - (position + 1) / AD_DISPLAY_FREQUENCY) : position);
                    }

                    @Override
                    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull OnlineWish wish) {

                        if (holder instanceof MyViewHolder) {
                            MyViewHolder wishHolder = (MyViewHolder) holder;
                            wishHolder.onlineWish = wish;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                wishHolder.msg.setText(Html.fromHtml(wish.getMessage(), Html.FROM_HTML_MODE_COMPACT));
                            } else {
                                wishHolder.msg.setText(Html.fromHtml(wish.getMessage()));
                            }
                            wishHolder.likeCount.setText("");
                        } else if (holder instanceof NativeViewHolder) {
                            // For an ad row the position is the data position of the wish before
                            // it, so row 9 arrives as 7 and uses cached ad 7 / 5 = 1. When nothing
                            // is cached at that index, the manager's next ad is shown, and it is
                            // cached only if it is valid.
                            NativeAd currentAd;
                            if (mAdItems.size() > position / AD_DISPLAY_FREQUENCY) {
                                currentAd = mAdItems.get(position / AD_DISPLAY_FREQUENCY);
                            } else {
                                currentAd = adsManager.nextNativeAd();
                                if (currentAd != null && !currentAd.isAdInvalidated()) {
                                    mAdItems.add(currentAd);
                                }
                            }
                            NativeViewHolder adHolder = (NativeViewHolder) holder;

                            // Cleared on every bind so a recycled holder does not gather extra
                            // AdOptionsViews; when no ad is available, the rest of the holder is
                            // left as it was.
                            adHolder.adChoicesContainer.removeAllViews();
                            if (currentAd != null) {
                                adHolder.tvAdTitle.setText(currentAd.getAdvertiserName());
                                adHolder.tvAdBody.setText(currentAd.getAdBodyText());
                                adHolder.tvAdSocialContext.setText(currentAd.getAdSocialContext());
                                adHolder.tvAdSponsoredLabel.setText(R.string.sponsored);
                                adHolder.btnAdCallToAction.setText(currentAd.getAdCallToAction());
                                adHolder.btnAdCallToAction.setVisibility(
                                        currentAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

                                AdOptionsView adOptionsView = new AdOptionsView(context, currentAd, adHolder.nativeAdLayout);
                                adOptionsView.setIconColor(ContextCompat.getColor(context, R.color.colorOnSecondary));
                                adHolder.adChoicesContainer.addView(adOptionsView, 0);

                                // The icon, media and call-to-action button are the views
                                // registered with the ad as clickable.
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(adHolder.ivAdIcon);
                                clickableViews.add(adHolder.mvAdMedia);
                                clickableViews.add(adHolder.btnAdCallToAction);

                                currentAd.registerViewForInteraction(adHolder.nativeAdLayout, adHolder.mvAdMedia, adHolder.ivAdIcon, clickableViews);
                            }
                        }
                    }

                    @NonNull
                    @Override
                    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                        View view;
                        // Type 1 inflates the wish item; any other type, that is 2, inflates the
                        // native ad layout.
                        if (viewType == 1) {
                            view = LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.item_wish_online, parent, false);

                            return new MyViewHolder(view);
                        } else {
                            view = LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.native_ad_layout, parent, false);

                            return new NativeViewHolder(view);
                        }
                    }
                };
        // Shows the progress bar while a refresh or an appended page is loading, and hides it
        // otherwise.
        adapter.addLoadStateListener(loadStates -> {
            if (loadStates.getRefresh() instanceof LoadState.Loading || loadStates.getAppend() instanceof LoadState.Loading) {
                if (progressIndicator != null) {
                    progressIndicator.setVisibility(View.VISIBLE);
                }
            } else {
                if (progressIndicator != null) {
                    progressIndicator.setVisibility(View.GONE);
                }
            }
            // The listener is a Kotlin function returning Unit, so the Java lambda returns null.
            return null;
        });
        return adapter;
    }

    /**
     * Callbacks the host activity must provide; in this file only onWishClick and onWishCopy are
     * called.
     */
    public interface OnlineWishFragmentInteraction {
        boolean onWishLike(String key, boolean like);

        void onWishReport(String key);

        void onWishShare(String message);

        void onWishClick(String message);

        void onWishCopy(String message);
    }

    /**
     * Holds one wish row; onlineWish is set on bind, and clicks that come before it is set are
     * ignored.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView msg;
        private MaterialButton send;
        private MaterialCheckBox like;
        private MaterialButton menu;
        private TextView likeCount;
        private TextView author;
        private MaterialButton copy;
        private OnlineWish onlineWish;

        MyViewHolder(View view) {
            super(view);
            msg = view.findViewById(R.id.item_wish_online_message);
            send = view.findViewById(R.id.item_wish_online_btn_send);
            like = view.findViewById(R.id.item_wish_online_btn_like);
            menu = view.findViewById(R.id.item_wish_online_btn_menu);
            likeCount = view.findViewById(R.id.item_wish_online_like_count);
            author = view.findViewById(R.id.item_wish_online_author);
            copy = view.findViewById(R.id.item_wish_online_btn_copy);

            // The send button passes the message to onWishClick, and a tap elsewhere on the row
            // passes it to onWishCopy.
            send.setOnClickListener(view1 -> {
                if (onlineWish != null) {
                    onlineWishFragmentInteraction.onWishClick(onlineWish.getMessage());
                }
            });

            view.setOnClickListener(view1 -> {
                if (onlineWish != null) {
                    onlineWishFragmentInteraction.onWishCopy(onlineWish.getMessage());
                }
            });
        }
    }

    /**
     * Views of native_ad_layout that the ad binding fills and registers for interaction.
     */
    class NativeViewHolder extends RecyclerView.ViewHolder {
        NativeAdLayout nativeAdLayout;
        MediaView mvAdMedia;
        TextView tvAdTitle;
        TextView tvAdBody;
        TextView tvAdSocialContext;
        TextView tvAdSponsoredLabel;
        Button btnAdCallToAction;
        MediaView ivAdIcon;
        LinearLayout adChoicesContainer;

        NativeViewHolder(View adLayout) {
            super(adLayout);
            nativeAdLayout = adLayout.findViewById(R.id.native_ad_layout);
            mvAdMedia = adLayout.findViewById(R.id.native_ad_media);
            tvAdTitle = adLayout.findViewById(R.id.native_ad_title);
            tvAdBody = adLayout.findViewById(R.id.native_ad_body);
            tvAdSocialContext = adLayout.findViewById(R.id.native_ad_social_context);
            tvAdSponsoredLabel = adLayout.findViewById(R.id.native_ad_sponsored_label);
            btnAdCallToAction = adLayout.findViewById(R.id.native_ad_call_to_action);
            ivAdIcon = adLayout.findViewById(R.id.native_ad_icon);
            adChoicesContainer = adLayout.findViewById(R.id.ad_choices_container);
        }
    }
}
