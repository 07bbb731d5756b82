/*
 * Shows a grid of color swatches for a card's text: a full-width header row, one circle per color
 * resource, and a final rainbow circle that opens a color picker dialog. The host activity must
 * implement ColorFragmentInteraction, which onAttach checks, and it receives every chosen color
 * through onColorChange. The adapter reads and writes the fragment's selectedColor. Reset sets it
 * to black each time the view is created, and SelectColor can overwrite it from outside. The
 * grid's column count comes from the screen width and the swatch size with its margins.
 */
package com.galveto.birthdaycalendar.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.galveto.birthdaycalendar.R;
import com.galveto.birthdaycalendar.utils.ui.RecycleViewUtils;
import com.galveto.colorpicker.ColorPickerDialog;

public class CardFragmentColor extends Fragment {

    private Context mContext;
    /**
     * Last color reported to the host; the picker dialog opens with it as its starting color.
     */
    private int selectedColor;
    private ColorFragmentInteraction colorFragmentInteraction;

    public CardFragmentColor(Context context) {
        mContext = context;
    }

    /**
     * The fragment manager re-creates the fragment with this constructor; onAttach sets the context.
     */
    public CardFragmentColor() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host it is attached to now, also after a re-creation.
        mContext = context;
        // Casting the host here rather than in the constructor gives the listener after a
        // re-creation too; a host without the interface fails at attach time with a
        // RuntimeException.
        if (context instanceof ColorFragmentInteraction) {
            colorFragmentInteraction = (ColorFragmentInteraction) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ColorFragmentInteraction");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_recycle_view, container, false);

        // Sets the selection back to black each time the view is built, so a new view doesn't
        // start from a color chosen on an earlier one.
        Reset();

        RecyclerView recyclerView = view.findViewById(R.id.fragment_color_grid);
        recyclerView.setAdapter(new ColorAdapter());

        // Each grid cell takes the swatch size plus the margin on both sides, which matches the
        // margins set on every swatch frame in onCreateViewHolder.
        float itemSize = getResources().getDimension(R.dimen.color_grid_item)
                + getResources().getDimension(R.dimen.color_grid_margin) * 2;
        float padding = getResources().getDimension(R.dimen.padding8);
        int columnCount = RecycleViewUtils.calculateNoOfColumns(mContext, itemSize, padding, padding);

        GridLayoutManager layoutManager = new GridLayoutManager(mContext, columnCount);
        // The header spans the whole row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 is the header, so it takes all columnCount spans; every other cell
                // takes one.
                return position == 0 ? columnCount : 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);

        return view;
    }

    /**
     * Only stores the color; nothing is redrawn and the host is not called.
     */
    public void SelectColor(int color) {
        selectedColor = color;
    }

    public void Reset() {
        selectedColor = Color.BLACK;
    }

    public interface ColorFragmentInteraction {
        void onColorChange(int color);
    }

    /**
     * Positions: 0 is the header, 1 to mColorsIds.length are swatches, and the last one is the
     * picker; with the 12 ids shown that makes 14 items, with the picker at position 13.
     */
    class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        Integer[] mColorsIds = {R.color.colorAccent, R.color.profileGray, R.color.colorPrimary,
                R.color.colorPrimaryDark, R.color.colorWhite, R.color.com_facebook_button_background_color,
                R.color.fui_bgEmail, R.color.fui_bgAnonymous, R.color.fui_bgGitHub, R.color.fui_bgPhone,
                R.color.fui_bgTwitter, R.color.com_smart_login_code};

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // getItemViewType gives 0 to every position except the header, so this branch builds
            // both the swatch and picker cells: a full-width frame with a centered square image of
            // the swatch size.
            if (viewType == 0) {
                FrameLayout frameLayout = new FrameLayout(mContext);
                ImageView imageView = new ImageView(mContext);

                int height = (int) mContext.getResources().getDimension(R.dimen.color_grid_item);
                int margin = (int) mContext.getResources().getDimension(R.dimen.color_grid_margin);

                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(margin, margin, margin, margin);
                frameLayout.setLayoutParams(layoutParams);
                FrameLayout.LayoutParams imageViewLayoutParams = new FrameLayout.LayoutParams(height, height, Gravity.CENTER);
                imageView.setLayoutParams(imageViewLayoutParams);
                frameLayout.addView(imageView);

                return new ColorViewHolder(frameLayout, imageView);
            } else {
                // Header row: the title text with a tinted palette icon at its start; if the
                // drawable can't be loaded, the title shows without it.
                View v = LayoutInflater.from(mContext).inflate(R.layout.item_title, parent, false);
                TextView titleTxt = v.findViewById(R.id.item_title_text);
                titleTxt.setText(R.string.text_color);
                Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_color_lens_black_24dp);
                if (drawable != null) {
                    drawable.setTint(ContextCompat.getColor(mContext, R.color.colorPrimary));
                    titleTxt.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
                }
                return new HeaderViewHolder(titleTxt);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ColorViewHolder) {
                // Shifts past the header, so position p shows mColorsIds[p - 1]; the position
                // after the last id fails this test and gets the rainbow instead.
                if (position - 1 < mColorsIds.length) {
                    Drawable circleStroke = ContextCompat.getDrawable(mContext, R.drawable.circle_stroke);
                    // Mutated, so the tint stays on this swatch and not on the drawable state they share.
                    Drawable circleAccent = ContextCompat.getDrawable(mContext, R.drawable.circle_accent).mutate();
                    circleAccent.setTint(ContextCompat.getColor(mContext, mColorsIds[position - 1]));
                    ((ColorViewHolder) holder).imageView.setBackground(circleAccent);
                    ((ColorViewHolder) holder).imageView.setImageDrawable(circleStroke);
                } else {
                    // Last item opens the custom color picker, shown as a rainbow circle
                    int[] colors = {Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN,
                            Color.GREEN, Color.YELLOW, Color.RED};

                    GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
                    // Glide crops the horizontal gradient into a circle so the picker cell matches
                    // the round swatches.
                    Glide.with(mContext).load(gd).apply(new RequestOptions().circleCrop()).into(((ColorViewHolder) holder).imageView);
                }
                ((ColorViewHolder) holder).imageView.setOnClickListener(v -> {
                    // Passes the same shifted index, so OnClickColor picks mColorsIds[index], or
                    // opens the picker when the index equals the array length.
                    OnClickColor(position - 1);
                });
            }
        }

        @Override
        public int getItemCount() {
            // One header plus one picker cell beyond the color ids.
            return mColorsIds.length + 2;
        }

        private void OnClickColor(int position) {
            if (position < mColorsIds.length) {
                selectedColor = ContextCompat.getColor(mContext, mColorsIds[position]);
                colorFragmentInteraction.onColorChange(selectedColor);
            } else {
                // The dialog starts at the current selectedColor; its callback casts each
                // component to int, builds an ARGB color, stores it and reports it to the host.
                new ColorPickerDialog(selectedColor, (r, g, b, a) -> {
                    selectedColor = Color.argb((int) a, (int) r, (int) g, (int) b);
                    colorFragmentInteraction.onColorChange(selectedColor);
                }).show(requireActivity().getSupportFragmentManager(), "color_picker");
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The header is type 1 and all other cells are type 0, the type that
            // onCreateViewHolder tests first.
            return position == 0 ? 1 : 0;
        }

        class ColorViewHolder extends RecyclerView.ViewHolder {
            /**
             * Kept apart from itemView because the item view is the surrounding frame, not the
             * image.
             */
            final ImageView imageView;

            public ColorViewHolder(View view, ImageView iv) {
                super(view);
                imageView = iv;
            }
        }

        /**
         * Only marks the header type; the title is set once when the holder is created, and
         * nothing is bound later.
         */
        class HeaderViewHolder extends RecyclerView.ViewHolder {
            public HeaderViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }
}
