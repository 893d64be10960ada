/*
 * Draws a dual graph from five flat samples and reads pixels back to check colours, scaling and
 * right alignment.
 */
package ccc71.at.icons;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import ccc71.at.db.at_graph_data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/**
 * NATIVE graphics make Robolectric really draw on the canvas, so getPixel reads what was drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationTest {

    @Test
    public void drawBitmapDrawsTheNewestSamplesScaledAtTheRight() {
        notification.width = 20;
        notification.strokes = 3;
        notification.dual = true;
        notification.use_graph_color = 0xFFFF0000;
        notification.graph_color2 = 0xFF0000FF;
        notification.use_graph_color2 = 0;
        ArrayList<at_graph_data> samples = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            at_graph_data stat = new at_graph_data();
            stat.data1 = 100;
            stat.data2 = 0;
            samples.add(stat);
        }
        // Samples of 100 and 0 give min 0, max 100 and scale 63/100. data1 therefore runs along
        // row 0 in red and data2 along row 63 in the fallback blue, from x 15 to x 19.
        Bitmap bitmap = notification.drawBitmap(samples, true);
        assertEquals(20, bitmap.getWidth());
        int bottom = bitmap.getHeight() - 1;
        assertEquals(0xFFFF0000, bitmap.getPixel(17, 0));
        assertEquals(0xFF0000FF, bitmap.getPixel(17, bottom));
        // Nothing is drawn between the lines or left of x 15, so those pixels stay transparent 0.
        assertEquals(0, bitmap.getPixel(17, bottom / 2));
        assertEquals(0, bitmap.getPixel(5, 0));
        assertEquals(0, bitmap.getPixel(5, bottom));
    }
}
