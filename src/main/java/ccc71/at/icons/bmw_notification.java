/*
 * Gives the battery graph a 0 to 100 range and prints 42 as 42%. Building one turns the shared
 * static dual flag on for all drawing.
 */
package ccc71.at.icons;

import android.content.Context;

/**
 * The battery graph notification: data1 is the battery level in percent, and a second series
 * is drawn beside it.
 */
public class bmw_notification extends notification {

    public bmw_notification() {
        dual = true;
    }

    @Override
    public int[] getDataRange() {
        return new int[]{0, 100};
    }

    @Override
    public String formatData(Context context, int value) {
        return value + "%";
    }
}
