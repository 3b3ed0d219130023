// Stand-in for the Caladbolg colour picker, which no registry serves: a small dialog with a preview swatch and
// red, green, blue and alpha sliders. OK passes the colour and the caller's position to the target fragment.
package com.caladbolg;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class Caladbolg extends DialogFragment {

    /** Implemented by the target fragment given to newInstance. */
    public interface ColorPickerCallback {

        void onPickColor(int rgb, int alpha, int position);

        void onCancel();
    }

    private static final String ARG_COLOR = "caladbolg_color";
    private static final String ARG_POSITION = "caladbolg_position";
    private static final String STATE_COLOR = "caladbolg_current_color";

    private int color;
    private View swatch;

    /** A picker starting at color (ARGB) that reports to target, passing position back unchanged. */
    public static Caladbolg newInstance(Fragment target, int color, int position) {
        Caladbolg picker = new Caladbolg();
        Bundle args = new Bundle();
        args.putInt(ARG_COLOR, color);
        args.putInt(ARG_POSITION, position);
        picker.setArguments(args);
        picker.setTargetFragment(target, 0);
        return picker;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        color = savedInstanceState != null
                ? savedInstanceState.getInt(STATE_COLOR)
                : getArguments().getInt(ARG_COLOR);

        Context context = getActivity();
        int pad = dp(16);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);

        swatch = new View(context);
        swatch.setBackgroundColor(color);
        layout.addView(swatch, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

        addChannel(layout, "R", 16);
        addChannel(layout, "G", 8);
        addChannel(layout, "B", 0);
        addChannel(layout, "A", 24);

        return new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ColorPickerCallback callback = callback();
                        if (callback != null) {
                            callback.onPickColor(Color.rgb(Color.red(color), Color.green(color), Color.blue(color)),
                                    Color.alpha(color), getArguments().getInt(ARG_POSITION));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ColorPickerCallback callback = callback();
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                })
                .create();
    }

    /** Back or a touch outside the dialog cancels too. */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        ColorPickerCallback callback = callback();
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_COLOR, color);
    }

    /** A labelled 0-255 slider for the colour byte at the given bit shift. */
    private void addChannel(LinearLayout layout, String label, final int shift) {
        Context context = layout.getContext();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);

        TextView name = new TextView(context);
        name.setText(label);
        row.addView(name, new LinearLayout.LayoutParams(dp(24), ViewGroup.LayoutParams.WRAP_CONTENT));

        SeekBar bar = new SeekBar(context);
        bar.setMax(255);
        bar.setProgress((color >>> shift) & 0xFF);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                color = (color & ~(0xFF << shift)) | ((progress & 0xFF) << shift);
                swatch.setBackgroundColor(color);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        row.addView(bar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        layout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private ColorPickerCallback callback() {
        Fragment target = getTargetFragment();
        return target instanceof ColorPickerCallback ? (ColorPickerCallback) target : null;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
