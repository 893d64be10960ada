/*
 * Builds a colour picker dialog whose four bars hold the alpha, red, green and blue bytes of a
 * packed colour. The swatch is kept in step with the bars as they move, and OK packs the bars back
 * into one colour for the listener. The listener must not be null, since OK and the middle button
 * call it directly. setMiddleButton needs the dialog to be shown already, because AlertDialog
 * creates its buttons only then.
 */
package ccc71.at.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A colour picker: a swatch, and one bar each for alpha, red, green and blue. OK hands the colour
 * to the listener.
 */
public class ccc71_color_dialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener {

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    private final OnColorChangedListener listener;
    private final View swatch;
    private final SeekBar[] bars = new SeekBar[4];

    public ccc71_color_dialog(Context context, OnColorChangedListener listener, int color) {
        super(context);
        this.listener = listener;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        swatch = new View(context);
        swatch.setMinimumHeight((int) (48 * context.getResources().getDisplayMetrics().density));
        swatch.setBackgroundColor(color);
        layout.addView(swatch);
        for (int i = 0; i < bars.length; i++) {
            bars[i] = new SeekBar(context);
            bars[i].setMax(255);
            // Bar i takes byte 3-i: shifts of 24, 16, 8 and 0 give alpha, red, green and blue, so
            // 0xFF33E5B5 sets 255, 51, 229 and 181. The listener is attached after this, so
            // setting the starting values does not repaint the swatch.
            bars[i].setProgress((color >>> (24 - 8 * i)) & 0xFF);
            bars[i].setOnSeekBarChangeListener(this);
            layout.addView(bars[i]);
        }
        setView(layout);
        setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), (dialog, which) -> listener.colorChanged(getColor()));
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (dialog, which) -> { });
    }

    /**
     * Adds, to the dialog on screen, a third button that hands the given colour to the listener.
     */
    public void setMiddleButton(int textRes, int color) {
        Button button = getButton(BUTTON_NEUTRAL);
        button.setText(textRes);
        // The constructor gives no neutral button, so the dialog keeps that button hidden until
        // this call.
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            listener.colorChanged(color);
            dismiss();
        });
    }

    private int getColor() {
        return Color.argb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress(), bars[3].getProgress());
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        swatch.setBackgroundColor(getColor());
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
