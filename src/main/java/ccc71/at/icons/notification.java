/*
 * Holds the graph notification's settings and sample history in static fields that every screen
 * reads and writes, and draws the newest samples into a bitmap of fixed height. drawBitmap picks
 * the samples that fit the width and finds one min and max over every series it will draw. It
 * hands both to graphPath, so the two lines share one scale. width must be set above 0 first,
 * since Bitmap.createBitmap rejects zero.
 */
package ccc71.at.icons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import ccc71.at.db.at_graph_data;

import java.util.ArrayList;

/**
 * The graph notification's state, shared statically with the settings screen, and the drawing
 * of its graph. A subclass tells the range of its data and how a value reads.
 */
public abstract class notification {

    public static int graph_color = 0xFF33E5B5;
    public static int graph_color2 = 0xFFE5E533;
    /** The colours in force once chosen; 0 means graph_color and graph_color2 apply. */
    public static int use_graph_color = 0;
    public static int use_graph_color2 = 0;
    public static int back_color = Color.TRANSPARENT;
    public static int icon_color = 0;
    /** The graph's width in pixels, one sample a pixel. */
    public static int width;
    public static int strokes = 5;
    public static boolean dual = false;
    public static boolean auto_scale = false;
    public static boolean hide_icon = false;
    public static boolean show_legend = false;
    public static boolean use_custom_view = false;
    public static boolean make_persistent = false;
    /** The recorded samples, oldest first. */
    public static ArrayList<at_graph_data> history = new ArrayList<>();

    static final int height = 64;

    /** {min, max} of the data. */
    public abstract int[] getDataRange();

    public abstract String formatData(Context context, int value);

    /**
     * Draws the newest samples, one a pixel with the newest at the right, scaled to their range:
     * data1 in the graph colour, and data2 in the second colour when dual. fake tells that the
     * samples are generated for a preview; they are drawn the same way.
     */
    public static Bitmap drawBitmap(ArrayList<at_graph_data> data, boolean fake) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Only the last width samples fit: with width 20 and 25 samples drawing starts at index 5,
        // and with 5 samples it starts at 0.
        int first = Math.max(0, data.size() - width);
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int i = first; i < data.size(); i++) {
            at_graph_data stat = data.get(i);
            min = Math.min(min, dual ? Math.min(stat.data1, stat.data2) : stat.data1);
            max = Math.max(max, dual ? Math.max(stat.data1, stat.data2) : stat.data1);
        }
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokes);
        // A chosen colour of 0 cannot be told from no choice, so it falls back to the default.
        paint.setColor(use_graph_color != 0 ? use_graph_color : graph_color);
        canvas.drawPath(graphPath(data, first, min, max, false), paint);
        if (dual) {
            paint.setColor(use_graph_color2 != 0 ? use_graph_color2 : graph_color2);
            canvas.drawPath(graphPath(data, first, min, max, true), paint);
        }
        return bitmap;
    }

    private static Path graphPath(ArrayList<at_graph_data> data, int first, int min, int max, boolean second) {
        Path path = new Path();
        // max - min is held at 1 or more, so equal samples do not divide by zero; they all land on
        // the bottom row. With min 0 and max 100 the scale is 63/100.
        float scale = (float) (height - 1) / Math.max(1, max - min);
        // Right-aligns the line: 5 samples in a width of 20 run from x 15 to x 19.
        int x = width - (data.size() - first);
        for (int i = first; i < data.size(); i++, x++) {
            int value = second ? data.get(i).data2 : data.get(i).data1;
            // Canvas y grows downward, so the minimum maps to row 63 and the maximum to row 0.
            // With no samples the path stays empty and the bitmap stays transparent.
            float y = height - 1 - (value - min) * scale;
            if (i == first)
                path.moveTo(x, y);
            else
                path.lineTo(x, y);
        }
        return path;
    }
}
