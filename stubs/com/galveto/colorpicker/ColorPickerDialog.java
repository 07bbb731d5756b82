// Stands in for com.galveto.colorpicker.ColorPickerDialog, a colour picker library that is not
// fetched here. A small dialog built in code (no resources): a preview swatch and four SeekBars
// (red, green, blue, alpha, 0 to 255); OK hands the four components to the listener, Cancel
// closes without a choice.
package com.galveto.colorpicker;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Lets the user pick a colour, starting from the given one.
 */
public class ColorPickerDialog extends DialogFragment {

    /**
     * Gets the picked colour's components, each from 0 to 255.
     */
    public interface OnColorPickedListener {
        void onColorPicked(float r, float g, float b, float a);
    }

    private static final String[] LABELS = {"R", "G", "B", "A"};

    private final int initialColor;
    private final OnColorPickedListener listener;
    private final SeekBar[] seekBars = new SeekBar[4];
    private View swatch;

    public ColorPickerDialog(int initialColor, OnColorPickedListener listener) {
        this.initialColor = initialColor;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(16);
        layout.setPadding(padding, padding, padding, 0);

        swatch = new View(requireContext());
        layout.addView(swatch, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(48)));

        int[] components = {Color.red(initialColor), Color.green(initialColor),
                Color.blue(initialColor), Color.alpha(initialColor)};
        for (int i = 0; i < seekBars.length; i++) {
            LinearLayout row = new LinearLayout(requireContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            TextView label = new TextView(requireContext());
            label.setText(LABELS[i]);
            row.addView(label);

            seekBars[i] = new SeekBar(requireContext());
            seekBars[i].setMax(255);
            seekBars[i].setProgress(components[i]);
            seekBars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    updateSwatch();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            row.addView(seekBars[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            layout.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(48)));
        }
        updateSwatch();

        return new AlertDialog.Builder(requireContext())
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onColorPicked(
                        seekBars[0].getProgress(), seekBars[1].getProgress(),
                        seekBars[2].getProgress(), seekBars[3].getProgress()))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void updateSwatch() {
        swatch.setBackgroundColor(Color.argb(seekBars[3].getProgress(), seekBars[0].getProgress(),
                seekBars[1].getProgress(), seekBars[2].getProgress()));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
