/*
 * Drives the settings activity through Robolectric, opened with the launch intent. Each control is
 * checked against what it saves to the default shared preferences, the static fields of
 * notification it sets, and the preview and icon it redraws. Helpers open the screen with the
 * graph on or off, read the preview bitmap, and run a colour dialog to completion. The static
 * helpers that preferences offers other components are checked without opening the screen.
 */
package ccc71.at.icons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import ccc71.at.dialogs.ccc71_color_dialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings screen, started as the launcher starts it, one test for each thing it sets.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The screen's state is static and outlives each test's application.
        preferences.sharedPrefs = null;
        // The chosen colours are statics too, and zero sends drawing back to graph_color and
        // graph_color2.
        notification.use_graph_color = 0;
        notification.use_graph_color2 = 0;
    }

    private Intent launch() {
        // Uses the manifest's launcher intent, so the activity receives what a tap on its icon
        // would give; tests add extras such as light to it.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    private preferences open(boolean graphEnabled) {
        // commit writes synchronously, so the enabled flag is saved before setup() runs onCreate.
        // setup() then takes the activity through create, start and resume to visible.
        prefs.edit().putBoolean(preferences.PREFS_ENABLED, graphEnabled).commit();
        return Robolectric.buildActivity(preferences.class, launch()).setup().get();
    }

    private boolean isLightTheme(Activity activity) {
        TypedValue value = new TypedValue();
        // resolveAttribute gives false when the theme lacks the attribute; otherwise a nonzero
        // data value means the theme is light.
        return activity.getTheme().resolveAttribute(android.R.attr.isLightTheme, value, true) && value.data != 0;
    }

    private Bitmap preview(Activity activity) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.image_graphic)).getDrawable();
        // A missing drawable reads as null, which the tests take to mean that no preview is shown.
        return drawable == null ? null : drawable.getBitmap();
    }

    /** Opens the colour dialog of a button and presses one of its buttons. */
    private void chooseColor(Activity activity, int buttonId, int dialogButton) {
        activity.findViewById(buttonId).performClick();
        ccc71_color_dialog dialog = (ccc71_color_dialog) ShadowDialog.getLatestDialog();
        dialog.getButton(dialogButton).performClick();
        // OK and Cancel reach their listener through a message the dialog posts to the main
        // looper, so idling runs it before the test asserts. The middle button calls its listener
        // at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensWithSavedSettingsPlainAndLight() {
        // A saved stroke of 3 should show as progress 2 on the width bar, since the bar holds
        // strokes minus one; progress 7 gives strokes 8 further down.
        prefs.edit().putBoolean(preferences.PREFS_LEGEND, true).putInt(preferences.PREFS_STROKE, 3)
                .putInt(preferences.PREFS_COLOR2, 0xFF0000FF).commit();
        preferences activity = open(true);
        assertEquals(0xFF0000FF, notification.graph_color2);
        assertTrue(((CheckBox) activity.findViewById(R.id.cb_enable_graphics)).isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.legend).getVisibility());
        assertEquals(2, ((SeekBar) activity.findViewById(R.id.sb_width)).getProgress());
        assertTrue(activity.findViewById(R.id.button_choose_color).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_choose_second_color).getVisibility());
        assertNotNull(preview(activity));
        // layoutExtra holds two children, and the alarm tests use the one at index 1.
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.layoutExtra)).getChildCount());
        // The plain launch intent gives the dark theme, and the static isLight agrees with it.
        assertFalse(preferences.isLight);
        assertFalse(isLightTheme(activity));

        // A second activity is built with the light extra. The row count staying at 2 shows that
        // reopening does not add the rows again.
        activity = Robolectric.buildActivity(preferences.class, launch().putExtra("light", true)).setup().get();
        assertTrue(preferences.isLight);
        assertTrue(isLightTheme(activity));
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.layoutExtra)).getChildCount());
        // Opened again, the random preview still holds one sample per pixel.
        assertEquals(notification.width, preferences.fake_history.size());
    }

    @Test
    public void enableGraphSavesAndTogglesTheGraphControls() {
        // Opened disabled there is no preview, and each click on the checkbox saves the new state
        // at once and flips the graph controls with it.
        preferences activity = open(false);
        assertNull(preview(activity));
        activity.findViewById(R.id.cb_enable_graphics).performClick();
        assertTrue(prefs.getBoolean(preferences.PREFS_ENABLED, false));
        assertTrue(activity.findViewById(R.id.sb_width).isEnabled());
        assertTrue(activity.findViewById(R.id.button_choose_back_color).isEnabled());
        assertNotNull(preview(activity));
        activity.findViewById(R.id.cb_enable_graphics).performClick();
        assertFalse(prefs.getBoolean(preferences.PREFS_ENABLED, true));
        assertFalse(activity.findViewById(R.id.sb_width).isEnabled());
        assertFalse(activity.findViewById(R.id.cb_enable_legend).isEnabled());
        assertNull(preview(activity));
    }

    @Test
    public void legendSavesAndShows() {
        // The legend starts hidden when PREFS_LEGEND was never saved, and each click saves it and
        // flips it.
        preferences activity = open(true);
        assertEquals(View.GONE, activity.findViewById(R.id.legend).getVisibility());
        activity.findViewById(R.id.cb_enable_legend).performClick();
        assertTrue(prefs.getBoolean(preferences.PREFS_LEGEND, false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.legend).getVisibility());
        activity.findViewById(R.id.cb_enable_legend).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.legend).getVisibility());
    }

    @Test
    public void persistentAndHideIconSaveAndSetTheNotification() {
        // Each click writes both its preference and the matching static flag on notification.
        preferences activity = open(false);
        activity.findViewById(R.id.cb_make_persistent).performClick();
        assertTrue(prefs.getBoolean(preferences.PREFS_PERSISTENT, false));
        assertTrue(notification.make_persistent);
        activity.findViewById(R.id.cb_hide_icon).performClick();
        assertTrue(prefs.getBoolean(preferences.PREFS_HIDE_ICON, false));
        assertTrue(notification.hide_icon);
    }

    @Test
    public void feedOnlyShowsOnSamsungWarnsAndDisablesPersistentAndHideIcon() {
        // With Robolectric's default manufacturer the feed-only box is hidden.
        assertEquals(View.GONE, open(false).findViewById(R.id.cb_feed_only).getVisibility());

        ShadowBuild.setManufacturer("samsung");
        preferences activity = open(false);
        CheckBox feedOnly = activity.findViewById(R.id.cb_feed_only);
        assertEquals(View.VISIBLE, feedOnly.getVisibility());
        // Ticking the box shows a warning with the edge-only message, disables persistent and hide
        // icon, and saves the flag. The reopened screen below restores both the tick and the
        // disabled hide-icon box.
        feedOnly.performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(warning.isShowing());
        assertEquals(context.getString(R.string.warning_edge_only), shadowOf(warning).getMessage().toString());
        assertFalse(activity.findViewById(R.id.cb_make_persistent).isEnabled());
        assertFalse(activity.findViewById(R.id.cb_hide_icon).isEnabled());
        assertTrue(prefs.getBoolean(preferences.PREFS_ONLY_FEED, false));

        activity = open(false);
        assertTrue(((CheckBox) activity.findViewById(R.id.cb_feed_only)).isChecked());
        assertFalse(activity.findViewById(R.id.cb_hide_icon).isEnabled());
    }

    @Test
    public void strokeWidthRedrawsWhileMovingAndSavesOnRelease() {
        preferences activity = open(true);
        SeekBar width = activity.findViewById(R.id.sb_width);
        Bitmap before = preview(activity);
        // setProgress fires onProgressChanged as a drag would: strokes becomes progress plus one
        // and the preview is replaced by a new bitmap, but nothing is saved yet.
        width.setProgress(7);
        assertEquals(8, notification.strokes);
        assertNotSame(before, preview(activity));
        assertFalse(prefs.contains(preferences.PREFS_STROKE));
        // setProgress starts no touch, so the test calls the release callback itself, and only
        // then is the stroke saved.
        activity.onStopTrackingTouch(width);
        assertEquals(8, prefs.getInt(preferences.PREFS_STROKE, 0));
    }

    @Test
    public void graphColorIsSavedRedrawnAndRetintsTheIconAndResets() {
        prefs.edit().putInt(preferences.PREFS_COLOR, 0xFFFF0000).commit();
        preferences activity = open(true);
        Bitmap before = preview(activity);
        // Red is saved first so that the middle button's result differs. That button gives
        // 0xFF33E5B5, which is notification's default graph_color, so it resets the colour.
        chooseColor(activity, R.id.button_choose_color, AlertDialog.BUTTON_NEUTRAL);
        assertEquals(0xFF33E5B5, prefs.getInt(preferences.PREFS_COLOR, 0));
        assertEquals(0xFF33E5B5, notification.use_graph_color);
        assertNotSame(before, preview(activity));
        ImageView icon = activity.findViewById(R.id.icon_background);
        // The icon background is tinted with the new colour in SRC_ATOP mode, compared by colour
        // and mode.
        assertEquals(new PorterDuffColorFilter(0xFF33E5B5, PorterDuff.Mode.SRC_ATOP), icon.getColorFilter());
    }

    @Test
    public void secondColorIsSavedAndRedrawn() {
        preferences activity = open(true);
        Bitmap before = preview(activity);
        // No bar is moved, so OK returns the colour the dialog opened with, here the default
        // second colour.
        chooseColor(activity, R.id.button_choose_second_color, AlertDialog.BUTTON_POSITIVE);
        assertEquals(0xFFE5E533, prefs.getInt(preferences.PREFS_COLOR2, 0));
        assertEquals(0xFFE5E533, notification.use_graph_color2);
        assertNotSame(before, preview(activity));
    }

    @Test
    public void backgroundColorIsSavedAndSetBehindThePreview() {
        preferences activity = open(true);
        // The middle button of the background dialog gives white, 0xFFFFFFFF, which is saved and
        // set behind the preview.
        chooseColor(activity, R.id.button_choose_back_color, AlertDialog.BUTTON_NEUTRAL);
        assertEquals(0xFFFFFFFF, prefs.getInt(preferences.PREFS_BACK_COLOR, 0));
        assertEquals(0xFFFFFFFF, ((ColorDrawable) activity.findViewById(R.id.image_graphic).getBackground()).getColor());
    }

    @Test
    public void colorDialogTakesItsBarsOnOkAndNothingOnCancel() {
        preferences activity = open(true);
        // Cancel saves nothing. The picker opened next starts with red and blue at 0.
        chooseColor(activity, R.id.button_choose_back_color, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(prefs.contains(preferences.PREFS_BACK_COLOR));
        activity.findViewById(R.id.button_choose_back_color).performClick();
        ccc71_color_dialog dialog = (ccc71_color_dialog) ShadowDialog.getLatestDialog();
        // The dialog's view sits inside android.R.id.custom. Its child 0 is the swatch, and
        // children 1 to 4 are the alpha, red, green and blue bars.
        ViewGroup picker = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        ((SeekBar) picker.getChildAt(1)).setProgress(0xFF);
        ((SeekBar) picker.getChildAt(3)).setProgress(0x80);
        // Alpha 0xFF and green 0x80, with red and blue left at 0, pack to 0xFF008000, and the
        // swatch shows this before OK.
        assertEquals(0xFF008000, ((ColorDrawable) picker.getChildAt(0).getBackground()).getColor());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xFF008000, prefs.getInt(preferences.PREFS_BACK_COLOR, 0));
    }

    @Test
    public void iconColorIsSavedOrRemovedWhenItIsTheGraphColor() {
        prefs.edit().putInt(preferences.PREFS_ICON_COLOR, 0xFF0000FF).commit();
        preferences activity = open(true);
        // The listeners are called directly, skipping the dialogs: the graph colour becomes green,
        // then the icon gets a colour of its own.
        activity.widget_graph_color_changed.colorChanged(0xFF00FF00);
        activity.widget_icon_color_changed.colorChanged(0xFF123456);
        assertEquals(0xFF123456, prefs.getInt(preferences.PREFS_ICON_COLOR, 0));
        ImageView icon = activity.findViewById(R.id.icon_background);
        assertEquals(new PorterDuffColorFilter(0xFF123456, PorterDuff.Mode.SRC_ATOP), icon.getColorFilter());
        // The dialog's Reset gives the graph colour, which means: follow the graph colour.
        chooseColor(activity, R.id.button_choose_icon_color, AlertDialog.BUTTON_NEUTRAL);
        // The reset makes the icon colour equal to the graph colour, so the key is removed rather
        // than saved, and icon_color follows green.
        assertFalse(prefs.contains(preferences.PREFS_ICON_COLOR));
        assertEquals(0xFF00FF00, notification.icon_color);
    }

    @Test
    public void alarmLevelsAreSavedAndShownOrDisabled() {
        preferences activity = open(false);
        ViewGroup rows = activity.findViewById(R.id.layoutExtra);
        // Row 1 of layoutExtra holds an alarm's level bar and its label, which reads as disabled
        // while no level is set.
        SeekBar trigger = rows.getChildAt(1).findViewById(R.id.sb_trigger);
        TextView label = rows.getChildAt(1).findViewById(R.id.text_trigger);
        assertEquals(context.getString(R.string.text_disabled), label.getText().toString());
        trigger.setProgress(42);
        assertEquals(42, preferences.getTriggerLevel(context, 1));
        assertEquals("42%", label.getText().toString());
        // A level over 100 is saved as it is but shows as disabled, while 42 showed as 42%.
        trigger.setProgress(101);
        assertEquals(101, preferences.getTriggerLevel(context, 1));
        assertEquals(context.getString(R.string.text_disabled), label.getText().toString());
    }

    @Test
    public void alarmSoundOpensTheChannelSettingsAndSavesAPickedSound() {
        preferences activity = open(false);
        ViewGroup rows = activity.findViewById(R.id.layoutExtra);
        // Pressing the row's sound button creates the alert channels and opens the system settings
        // of that row's channel.
        rows.getChildAt(1).findViewById(R.id.button_sound).performClick();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // The two channels carry vibration patterns of different lengths, 3 and 5 entries.
        assertEquals(3, manager.getNotificationChannel("3C-Alert-0").getVibrationPattern().length);
        assertEquals(5, manager.getNotificationChannel("3C-Alert-1").getVibrationPattern().length);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, settings.getAction());
        // The channel id ends in the row index, 1 here.
        assertEquals("3C-Alert-1", settings.getStringExtra("android.provider.extra.CHANNEL_ID"));

        Intent picked = new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("content://media/1"));
        // Request code 1 stands for row 1. A picked ringtone URI is saved as that row's sound, and
        // a result without one clears it to null.
        activity.onActivityResult(1, Activity.RESULT_OK, picked);
        assertEquals("content://media/1", preferences.getTriggerSound(context, 1));
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent());
        assertNull(preferences.getTriggerSound(context, 1));
    }

    @Test
    public void helpOpensTheHelpPageInTheBrowser() {
        preferences activity = open(false);
        shadowOf(activity).clickMenuItem(R.id.menu_help);
        // The help item opens its page with ACTION_VIEW and FLAG_ACTIVITY_NEW_TASK, as showUrl
        // builds the intent.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://help.example/android/?q=node/2635#main-content-area", browser.getDataString());
        assertTrue((browser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void staticSettingsForOtherComponents() {
        // On fresh preferences an unset level is above 100 and so disabled, and an unset sound is
        // null.
        assertTrue(preferences.getTriggerLevel(context, 0) > 100);
        assertNull(preferences.getTriggerSound(context, 0));
        assertFalse(preferences.isOnlyFeedSet(context));
        prefs.edit().putBoolean(preferences.PREFS_ONLY_FEED, false).commit();
        // isOnlyFeedSet tells whether the key exists, so a saved false still counts as set;
        // setOnlyFeed then stores true.
        assertTrue(preferences.isOnlyFeedSet(context));
        preferences.setOnlyFeed(context);
        assertTrue(preferences.getOnlyFeed(context));
        assertEquals(0xFFE5E533, preferences.getGraphColor2(context));
        prefs.edit().putInt(preferences.PREFS_COLOR, 0xFF00FF00).commit();
        // Without a key of its own the icon colour falls back to the saved graph colour, and once
        // an icon colour is saved it takes precedence.
        assertEquals(0xFF00FF00, preferences.getIconColor(context));
        prefs.edit().putInt(preferences.PREFS_ICON_COLOR, 0xFF0000FF).commit();
        assertEquals(0xFF0000FF, preferences.getIconColor(context));
        // The test's own package counts as installed and an unknown name does not.
        assertTrue(preferences.isInstalled(context, context.getPackageName()));
        assertFalse(preferences.isInstalled(context, "ccc71.at.none"));
    }
}
