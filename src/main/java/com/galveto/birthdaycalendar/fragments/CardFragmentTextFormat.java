/*
 * Builds the text formatting panel for a card: a message line with an edit button, a size slider,
 * an alignment toggle group and a bold/italic toggle group. Every control reports to the host
 * through CardFragmentTextFormatIntersection, which onAttach requires the host to implement. The
 * views are found in onCreateView and kept in fields, so Reset and updateMessage work only after
 * the view exists. Reset returns the controls to their defaults, and their listeners then pass
 * those defaults on to the host.
 */
package com.galveto.birthdaycalendar.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.slider.Slider;
import com.galveto.birthdaycalendar.R;

import java.util.List;

public class CardFragmentTextFormat extends Fragment {

    private Context mContext;
    private String message;
    private TextView messageTxt;
    private MaterialButtonToggleGroup bold_italic, alignment;
    private Slider textSizeSlider;
    private CardFragmentTextFormatIntersection cardFragmentTextFormatIntersection;

    public CardFragmentTextFormat(Context context, String msg) {
        mContext = context;
        message = msg;
    }

    /**
     * The fragment manager re-creates the fragment with this constructor; onAttach sets the
     * context, and the message is empty until updateMessage.
     */
    public CardFragmentTextFormat() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host it is attached to now, also after a re-creation.
        mContext = context;
        if (context instanceof CardFragmentTextFormatIntersection) {
            cardFragmentTextFormatIntersection = (CardFragmentTextFormatIntersection) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement TextFragmentIntersection");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tab_text, container, false);

        TextView titleTxt = view.findViewById(R.id.fragment_text_title);
        Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_color_lens_black_24dp);
        if (drawable != null) {
            drawable.setTint(ContextCompat.getColor(mContext, R.color.colorPrimary));
            titleTxt.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
        }

        // The button only tells the host; the new text comes back through updateMessage.
        view.findViewById(R.id.fragment_text_msg_btn).setOnClickListener(v ->
                cardFragmentTextFormatIntersection.onMessageClick());

        messageTxt = view.findViewById(R.id.fragment_text_msg);

        alignment = view.findViewById(R.id.toggle_button_group_alignment);
        bold_italic = view.findViewById(R.id.toggle_button_group_bold_italic);
        textSizeSlider = view.findViewById(R.id.fragment_text_size_slider);

        TextView textSizeTxtView = view.findViewById(R.id.fragment_text_size_txt);

        // The slider value is cast to int before it reaches the host and the size label, so 16.0
        // shows as 16.
        textSizeSlider.addOnChangeListener((slider, value, fromUser) -> {
            cardFragmentTextFormatIntersection.onTextSizeChange((int) value);
            textSizeTxtView.setText(String.valueOf((int) value));
        });

        textSizeSlider.setLabelFormatter(value -> String.valueOf((int) value));


        // Checked before the listener is added, so the default center alignment is not reported
        // while the view is built.
        alignment.check(R.id.btn_align_center);
        alignment.addOnButtonCheckedListener((group, checkedId, isChecked) -> {

            // Uncheck callbacks are ignored, so each change reports only the button that is now
            // checked.
            if (isChecked) {
                switch (checkedId) {
                    case R.id.btn_align_left:
                        cardFragmentTextFormatIntersection.onAlignmentChange(Gravity.START);
                        break;
                    case R.id.btn_align_center:
                        cardFragmentTextFormatIntersection.onAlignmentChange(Gravity.CENTER_HORIZONTAL);
                        break;
                    case R.id.btn_align_right:
                        cardFragmentTextFormatIntersection.onAlignmentChange(Gravity.END);
                        break;
                }
            }

        });

        // Derive the combined typeface style from the toggled buttons
        bold_italic.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
            // Both checked gives BOLD_ITALIC and none gives NORMAL; with one left, the button just
            // turned on or the other one just turned off decides it. Example: with bold and italic
            // both on, turning bold off leaves one id and matches the italic branch, so ITALIC is
            // sent.
            List<Integer> listChecked = group.getCheckedButtonIds();

            if (listChecked.size() == 0) {
                cardFragmentTextFormatIntersection.onBoldItalic(Typeface.NORMAL);
            } else if (listChecked.size() == 2) {
                cardFragmentTextFormatIntersection.onBoldItalic(Typeface.BOLD_ITALIC);
            } else if ((isChecked && checkedId == R.id.btn_style_bold) || (!isChecked && checkedId == R.id.btn_style_italic)) {
                cardFragmentTextFormatIntersection.onBoldItalic(Typeface.BOLD);
            } else if ((isChecked && checkedId == R.id.btn_style_italic) || (!isChecked && checkedId == R.id.btn_style_bold)) {
                cardFragmentTextFormatIntersection.onBoldItalic(Typeface.ITALIC);
            }
        });

        messageTxt.setText(this.message);
        return view;
    }

    /**
     * Needs onCreateView to have run first. Setting the slider to 16 and checking center go
     * through the listeners, so the host hears any changed size or alignment; clearing the style
     * buttons makes the listener report NORMAL once none is left checked.
     */
    public void Reset() {
        alignment.check(R.id.btn_align_center);
        textSizeSlider.setValue(16);
        bold_italic.clearChecked();
        messageTxt.setText(this.message);
    }

    /**
     * Stores the text for later Reset calls as well as showing it; messageTxt must already exist.
     */
    public void updateMessage(String msg) {
        message = msg;
        messageTxt.setText(msg);
    }

    public interface CardFragmentTextFormatIntersection {
        /**
         * Receives the slider's value after it has been cast to int.
         */
        void onTextSizeChange(float size);

        void onBoldItalic(int style);

        void onAlignmentChange(int align);

        void onMessageClick();

        void onDimensionChanging(boolean changing);
    }
}
