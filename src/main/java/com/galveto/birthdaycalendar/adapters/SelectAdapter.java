/*
 * Lists wish messages for the user to choose, optionally interleaving native ads from the
 * com.facebook.ads library, with a single loading row until a non-empty list arrives.
 * getItemViewType, getItemCount and onBindViewHolder share one layout rule. With ads on, every
 * position p where p + 1 is divisible by AD_DISPLAY_FREQUENCY is an ad, and any other row maps
 * back to a wish index by subtracting the ads before it. Ads come from a NativeAdsManager started
 * in the constructor and are cached in mAdItems, so a rebound ad slot can reuse its ad until
 * swapData clears the cache. Choosing a non-blank wish calls SelectWishInteraction with its text.
 */
package com.galveto.birthdaycalendar.adapters;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdsManager;
import com.google.android.material.button.MaterialButton;
import com.galveto.birthdaycalendar.R;
import com.galveto.birthdaycalendar.adapters.viewholders.LoadingViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SelectAdapter extends RecyclerView.Adapter {

    private Context context;
    private SelectWishInteraction selectWishInteraction;
    /**
     * Null until swapData; null or empty means the loading state.
     */
    private List<String> WishList;

    private NativeAdsManager mNativeAdsManager;
    /**
     * Fixed at construction; when false, no ads manager is created and every row is a wish.
     */
    private boolean loadAds;
    /**
     * Ads already handed to ad rows, in the order they were first bound; an ad row at slot i
     * reuses entry i when it exists.
     */
    private List<NativeAd> mAdItems;
    /**
     * With ads, every tenth position is an ad slot. Positions 9, 19, 29 and so on hold ad rows.
     */
    private static final int AD_DISPLAY_FREQUENCY = 10;

    public SelectAdapter(Context context, SelectWishInteraction selectWishInteraction, boolean loadAds) {
        this.context = context;
        this.selectWishInteraction = selectWishInteraction;

        mAdItems = new ArrayList<>();

        this.loadAds = loadAds;
        // Loading starts here, so ads may be ready by the time the first ad row is bound; without
        // ads the manager stays null.
        if (loadAds) {
            mNativeAdsManager = new NativeAdsManager(context, context.getString(R.string.ads_id_choose), 5);
            mNativeAdsManager.loadAds();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types: 2 is the loading row, 1 a wish, and anything else, which is 3 from
        // getItemViewType, an ad row.
        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.loading, parent, false);
            return new LoadingViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_choose_wish, parent, false);
            return new ChooseViewHolder(view);
        } else {
            View adLayout = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.native_ad_layout_choose, parent, false);
            return new NativeAdViewHolder(adLayout);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ChooseViewHolder) {
            // Subtracts the number of ad rows before this position; for example, position 12 with
            // ads skips the ad at 9 and shows wish 11.
            int i = loadAds ? position / AD_DISPLAY_FREQUENCY : 0;
            ((ChooseViewHolder) holder).item = WishList.get(position - i);
            setData((ChooseViewHolder) holder);
        } else if (holder instanceof NativeAdViewHolder) {
            NativeAd currentNativeAd;

            // Ad slot number: position 9 is slot 0, 19 is slot 1.
            int i = position / AD_DISPLAY_FREQUENCY;

            if (mAdItems.size() > i) {
                currentNativeAd = mAdItems.get(i);
            } else {
                // No ads manager exists when ads were not requested
                currentNativeAd = mNativeAdsManager != null ? mNativeAdsManager.nextNativeAd() : null;
                // Only ads that are still valid are cached for reuse.
                if (currentNativeAd != null && !currentNativeAd.isAdInvalidated()) {
                    mAdItems.add(currentNativeAd);
                }
            }
            final NativeAdViewHolder viewHolder = (NativeAdViewHolder) holder;
            // Cleared on every bind so a recycled ad row does not keep an options view from an
            // earlier ad.
            viewHolder.adChoicesContainer.removeAllViews();

            if (currentNativeAd != null) {
                viewHolder.tvAdTitle.setText(currentNativeAd.getAdvertiserName());
                viewHolder.tvAdBody.setText(currentNativeAd.getAdBodyText());
                viewHolder.tvAdSocialContext.setText(currentNativeAd.getAdSocialContext());
                viewHolder.tvAdSponsoredLabel.setText(R.string.sponsored);
                viewHolder.btnAdCallToAction.setText(currentNativeAd.getAdCallToAction());
                viewHolder.btnAdCallToAction.setVisibility(
                        currentNativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

                AdOptionsView adOptionsView = new AdOptionsView(context, currentNativeAd, viewHolder.nativeAdLayout);
                viewHolder.adChoicesContainer.addView(adOptionsView, 0);

                // Only the icon, media and call-to-action button respond to taps for this ad.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(viewHolder.ivAdIcon);
                clickableViews.add(viewHolder.mvAdMedia);
                clickableViews.add(viewHolder.btnAdCallToAction);

                currentNativeAd.registerViewForInteraction(
                        viewHolder.nativeAdLayout, viewHolder.mvAdMedia, viewHolder.ivAdIcon, clickableViews);
            }
        }
    }

    public void swapData(List<String> wishes) {
        WishList = wishes;
        // Cached ads are dropped so ad slots in the new list take fresh ads from the manager.
        mAdItems.clear();
        notifyDataSetChanged();
    }

    private void setData(final ChooseViewHolder holder) {
        // From API 24 the compact HTML mode is used; older releases only have the single-argument
        // fromHtml.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.msg.setText(Html.fromHtml(holder.item, Html.FROM_HTML_MODE_COMPACT));
        } else {
            holder.msg.setText(Html.fromHtml(holder.item));
        }
        // Hides the progress bar and enables the select button that the holder disables at
        // creation, so a wish becomes selectable once its text is bound.
        holder.progressBar.setVisibility(View.GONE);
        holder.msg.setVisibility(View.VISIBLE);
        holder.select.setClickable(true);
        holder.select.setOnClickListener(view -> {
            // Blank or whitespace-only wishes are not passed on; the listener receives the
            // untrimmed text.
            if (!holder.item.trim().isEmpty())
                selectWishInteraction.onSelectWish(holder.item);
        });
    }

    @Override
    public int getItemCount() {
        if (WishList == null || WishList.size() == 0) {
            return 1;        // loading
        } else {
            // Counts wishes plus, with ads, one ad slot per nine wishes. For example, 25 wishes
            // give 27 rows.
            return WishList.size() + (loadAds ? WishList.size() / (AD_DISPLAY_FREQUENCY - 1) : 0);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (WishList == null || WishList.size() == 0) {         // Loading
            return 2;
        } else if ((position + 1) % AD_DISPLAY_FREQUENCY == 0 && loadAds) {    // Ad
            return 3;
        } else {
            return 1;
        }
    }

    public interface SelectWishInteraction {
        void onSelectWish(String wish);
    }

    class NativeAdViewHolder extends RecyclerView.ViewHolder {
        TextView tvAdTitle;
        TextView tvAdBody;
        TextView tvAdSocialContext;
        TextView tvAdSponsoredLabel;
        MediaView ivAdIcon;
        MediaView mvAdMedia;
        Button btnAdCallToAction;
        LinearLayout adChoicesContainer;
        NativeAdLayout nativeAdLayout;

        NativeAdViewHolder(View adLayout) {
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

    class ChooseViewHolder extends RecyclerView.ViewHolder {

        TextView msg;
        MaterialButton select;
        String item;
        ProgressBar progressBar;

        ChooseViewHolder(View view) {
            super(view);
            msg = view.findViewById(R.id.item_choose_wish_message);
            select = view.findViewById(R.id.item_choose_wish_select);
            progressBar = view.findViewById(R.id.item_choose_wish_progressbar);
            select.setClickable(false);
        }
    }
}
