/*
 * Settings screen for a graph notification. It loads stored options into checkboxes, seek bars and
 * color buttons, copies them into static fields of notification, and shows a preview bitmap of the
 * graph. Each listener writes its change to those shared fields and to the default shared
 * preferences, then redraws the preview through replaceDrawing. Static getters open the same
 * preferences lazily, so other code can read these settings without this activity. When a
 * notification subclass can be loaded by reflection and reports a data range, two alarm rows are
 * added; their seek bars and sound buttons carry a tag array of trigger index, label and
 * notification instance.
 */
package ccc71.at.icons;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ccc71.at.db.at_graph_data;
import ccc71.at.dialogs.at_dialog_yes_no;
import ccc71.at.dialogs.ccc71_color_dialog;
import ccc71.utils.ccc71_utils;

import com.samsung.android.sdk.look.Slook;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class preferences extends AppCompatActivity implements OnCheckedChangeListener, OnSeekBarChangeListener, View.OnClickListener {

    /**
     * Preference keys. Each getter below supplies the default used when its key is absent.
     */
    static final String PREFS_PERSISTENT = "prefsPersistent";
    static final String PREFS_COLOR = "prefsColor";
    static final String PREFS_COLOR2 = "prefsColor2";
    static final String PREFS_BACK_COLOR = "prefsBackColor";
    static final String PREFS_ICON_COLOR = "prefsIconColor";
    static final String PREFS_STROKE = "prefsStroke";
    static final String PREFS_ENABLED = "prefsEnabled";
    static final String PREFS_LEGEND = "prefsLegend";
    static final String PREFS_HIDE_ICON = "prefsHideIcon";
    static final String PREFS_ONLY_FEED = "prefsOnlyFeed";
    /**
     * Indexed by trigger number 0 or 1. The same number is the view tag index, the ringtone
     * request code and the alert channel suffix.
     */
    final static String[] PREFS_TRIGGER_LEVEL = {"trigger1Level", "trigger2Level"};
    final static String[] PREFS_TRIGGER_SOUND = {"trigger1Sound", "trigger2Sound"};
    public static final String id_2 = "APP_ID_PLACEHOLDER";

    /**
     * Random samples fill a new list here when the real history is short; otherwise this refers to
     * the real history list.
     */
    static ArrayList<at_graph_data> fake_history = new ArrayList<>();

    /**
     * The preview currently shown, kept so replaceDrawing can recycle it once a new one replaces
     * it.
     */
    private static Bitmap bitmap = null;
    /**
     * Set in onCreate and used to scale the stroke seek bar's maximum.
     */
    private static float density = 1.0f;
    /**
     * Shared by every static getter and setter; whichever runs first opens it.
     */
    public static SharedPreferences sharedPrefs = null;

    /**
     * Taken from the "light" intent extra; false when the extra is missing.
     */
    public static boolean isLight = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.app_name);
        boolean supportSLook = false;

        // Slook is probed only when the edge_screen resource flag is true. Otherwise supportSLook
        // stays false and the feed-only checkbox is hidden.
        if (getResources().getBoolean(R.bool.edge_screen)) {
            supportSLook = isSLookSupported(getApplicationContext());
        }

        Intent intent = getIntent();
        if (intent != null) {
            isLight = intent.getBooleanExtra("light",false);
            if (isLight) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    setTheme(android.R.style.Theme_DeviceDefault_Light);
                else
                    setTheme(android.R.style.Theme_Holo_Light);
            }
        }
        // The light theme must be applied before setContentView inflates the layout, so it cannot
        // move below this point.
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.preferences);

        boolean feedOnly = getOnlyFeed(this);

        boolean isEnabled = getGraphEnabled(this);
        boolean legendEnabled = getLegendEnabled(this);

        int curStroke = getGraphStroke(this);

        CheckBox cb = findViewById(R.id.cb_enable_graphics);
        cb.setChecked(isEnabled);

        cb.setOnCheckedChangeListener(this);

        cb = findViewById(R.id.cb_enable_legend);
        cb.setChecked(legendEnabled);

        if (legendEnabled == false) {
            findViewById(R.id.legend).setVisibility(View.GONE);
        } else {
            findViewById(R.id.legend).setVisibility(View.VISIBLE);
        }

        cb.setOnCheckedChangeListener(this);

        // This only enables controls; when graphics are off, the control keeps whatever state the
        // layout gives it.
        if (isEnabled)
            cb.setEnabled(true);

        cb = findViewById(R.id.cb_make_persistent);
        cb.setChecked(getPersistent(this));
        cb.setOnCheckedChangeListener(this);
        // Feed-only mode greys out the persistent and hide-icon options; onCheckedChanged applies
        // the same rule when the box is toggled.
        if (feedOnly)
            cb.setEnabled(false);
        else
            cb.setEnabled(true);

        cb = findViewById(R.id.cb_hide_icon);
        cb.setChecked(getHideIcon(this));
        cb.setOnCheckedChangeListener(this);
        if (feedOnly)
            cb.setEnabled(false);
        else
            cb.setEnabled(true);

        cb = findViewById(R.id.cb_feed_only);
        if (supportSLook) {
            cb.setChecked(feedOnly);
            cb.setOnCheckedChangeListener(this);
        } else {
            cb.setVisibility(View.GONE);
        }

        SeekBar sb = findViewById(R.id.sb_width);
        density = getResources().getDisplayMetrics().density;
        // Stroke width is progress + 1. At density 2.0 the maximum is 18, so widths run from 1 to
        // 19; the default stroke of 5 gives progress 4.
        sb.setMax((int) (9 * density));
        sb.setProgress(curStroke - 1);
        sb.setOnSeekBarChangeListener(this);
        Button button = findViewById(R.id.button_choose_color);
        button.setOnClickListener(this);
        if (isEnabled)
            button.setEnabled(true);
        button = findViewById(R.id.button_choose_second_color);
        button.setOnClickListener(this);
        if (isEnabled)
            button.setEnabled(true);
        // The second color button is shown only for dual graphs.
        if (notification.dual)
            button.setVisibility(View.VISIBLE);
        button = findViewById(R.id.button_choose_back_color);
        button.setOnClickListener(this);
        if (isEnabled)
            button.setEnabled(true);
        button = findViewById(R.id.button_choose_icon_color);
        button.setOnClickListener(this);

        // The icon color button and its preview frame need both the device and the app target to
        // be API 21 or higher.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.LOLLIPOP) {
            button.setVisibility(View.GONE);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.icon_frame).setVisibility(View.GONE);
        }
        ImageView imageView = findViewById(R.id.icon_background);
        imageView.setColorFilter(getIconColor(this));
        ImageView imageView2 = findViewById(R.id.icon);
        imageView2.setImageResource(getApplicationInfo().icon);

        // Stored colors are copied into notification's static fields, which drawBitmap reads.
        notification.graph_color = getGraphColor(this);
        notification.graph_color2 = getGraphColor2(this);
        notification.back_color = getBackColor(this);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // This is the longer screen side, e.g. 2340 on a 1080x2340 display. It also sets how many
        // random samples the preview gets.
        notification.width = Math.max(metrics.widthPixels, metrics.heightPixels);
        notification.strokes = curStroke;

        // Without enough real history, preview the graph with random data
        if (notification.history.size() < 64) {
            fake_history = new ArrayList<>();
            Random r = new Random(new Date().getTime());
            for (int i = 0; i < notification.width; i++) {
                at_graph_data stat = new at_graph_data();
                // With auto scaling the samples are 0..99; otherwise they are -50..49, centred on
                // zero.
                if (notification.auto_scale) {
                    stat.data1 = r.nextInt(100);
                    stat.data2 = r.nextInt(100);
                } else {
                    stat.data1 = r.nextInt(100) - 50;
                    r.nextInt();
                    stat.data2 = r.nextInt(100) - 50;
                }

                fake_history.add(stat);
            }
        } else
            fake_history = notification.history;

        if (isEnabled) {
            // The flag is true when the preview uses generated data. It compares list references,
            // not contents.
            replaceDrawing(notification.drawBitmap(fake_history, (fake_history != notification.history)));
            sb.setEnabled(true);
            button = findViewById(R.id.button_choose_icon_color);
            button.setEnabled(true);
        }

        Class<?> c = null;

        try {
            // The notification implementation is found by class name under the app package, with a
            // second name tried if the first is absent.
            c = Class.forName(getPackageName() + ".pmw_notification");
        } catch (Exception e) {
            try {
                c = Class.forName(getPackageName() + ".bmw_notification");
            } catch (Exception ex) {
                Log.e("at_icons", "Failed to load notification range", ex);
                // Returning here skips the alarm rows entirely, and the rest of the screen stays
                // as already set up.
                return;
            }
        }

        notification not;
        try {
            not = (notification) c.getConstructor().newInstance();
            Button button2 = findViewById(R.id.button_choose_second_color);
            if (notification.dual) {
                button2.setVisibility(View.VISIBLE);
            }
            // addAlarmSettings and updateSeekBar read range[0] as the lowest trigger level and
            // range[1] as the highest.
            int[] range = not.getDataRange();
            if (range != null) {
                addAlarmPreferences(not, range);
            } else {
                Log.w("at_icons", "Notification has no range");
            }
        } catch (Exception e) {
            Log.e("at_icons", "Failed to load notification range", e);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // If the menu already has more than four items, inflating is skipped, but the menu is
        // still shown.
        if (menu.size() > 4)
            return true;

        getMenuInflater().inflate(R.menu.at_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_help) {
            // Opens the help page through the shared utility instead of handling the intent here.
            ccc71_utils.showUrl(getApplicationContext(), "http://help.example/android/?q=node/2635#main-content-area");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        // Dispatch is by view id, and each branch persists its value with apply() and returns.
        if (buttonView.getId() == R.id.cb_feed_only) {
            if (isChecked) {
                // The warning dialog is only shown; the preference below is saved whatever the
                // user answers.
                new at_dialog_yes_no(this, 1, R.string.warning_edge_only, null);
            }

            CheckBox cb = findViewById(R.id.cb_make_persistent);
            if (isChecked) {
                cb.setEnabled(false);
            } else {
                cb.setEnabled(true);
            }

            cb = findViewById(R.id.cb_hide_icon);
            if (isChecked) {
                cb.setEnabled(false);
            } else {
                cb.setEnabled(true);
            }
            Editor edit = sharedPrefs.edit();
            edit.putBoolean(PREFS_ONLY_FEED, isChecked);
            edit.apply();
            return;
        }
        if (buttonView.getId() == R.id.cb_hide_icon) {
            Editor edit = sharedPrefs.edit();
            // Both the live notification field and the stored value change, so the running
            // notification and the next launch agree.
            notification.hide_icon = isChecked;
            edit.putBoolean(PREFS_HIDE_ICON, isChecked);
            edit.apply();
            return;
        }
        if (buttonView.getId() == R.id.cb_enable_legend) {
            Editor edit = sharedPrefs.edit();
            notification.show_legend = isChecked;
            edit.putBoolean(PREFS_LEGEND, isChecked);
            if (isChecked)
                findViewById(R.id.legend).setVisibility(View.VISIBLE);
            else
                findViewById(R.id.legend).setVisibility(View.GONE);
            edit.apply();
            return;
        }
        if (buttonView.getId() == R.id.cb_enable_graphics) {

            if (isChecked) {

                notification.use_custom_view = true;
                findViewById(R.id.sb_width).setEnabled(true);
                findViewById(R.id.cb_enable_legend).setEnabled(true);
                findViewById(R.id.button_choose_color).setEnabled(true);
                findViewById(R.id.button_choose_second_color).setEnabled(true);
                findViewById(R.id.button_choose_back_color).setEnabled(true);
                // Turning graphics on redraws the preview at once; turning them off passes null,
                // so replaceDrawing clears the image and recycles the old bitmap.
                replaceDrawing(notification.drawBitmap(fake_history, (fake_history != notification.history)));
            } else {
                notification.use_custom_view = false;
                findViewById(R.id.sb_width).setEnabled(false);
                findViewById(R.id.cb_enable_legend).setEnabled(false);
                findViewById(R.id.button_choose_color).setEnabled(false);
                findViewById(R.id.button_choose_second_color).setEnabled(false);
                findViewById(R.id.button_choose_back_color).setEnabled(false);
                replaceDrawing(null);
            }
            Editor edit = sharedPrefs.edit();
            edit.putBoolean(PREFS_ENABLED, isChecked);
            edit.apply();
            return;
        }
        if (buttonView.getId() == R.id.cb_make_persistent) {
            Editor edit = sharedPrefs.edit();
            notification.make_persistent = isChecked;
            edit.putBoolean(PREFS_PERSISTENT, isChecked);
            edit.apply();
        }
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Trigger bars save their level on every step through updateSeekBar. The stroke bar only
        // redraws here and is saved when tracking stops.
        if (seekBar.getId() == R.id.sb_trigger) {
            updateSeekBar(seekBar, progress);
            return;
        }
        // Progress 0 maps to stroke 1, so the width is never zero.
        notification.strokes = seekBar.getProgress() + 1;
        replaceDrawing(notification.drawBitmap(fake_history, (fake_history != notification.history)));
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.sb_trigger) {
            updateSeekBar(seekBar, seekBar.getProgress());
            return;
        }
        notification.strokes = seekBar.getProgress() + 1;
        replaceDrawing(notification.drawBitmap(fake_history, (fake_history != notification.history)));
        Editor edit = sharedPrefs.edit();
        edit.putInt(PREFS_STROKE, notification.strokes);
        edit.apply();
    }

    public void onClick(View v) {
        // Sound buttons get their trigger index from the tag set in addAlarmSettings.
        if (v.getId() == R.id.button_sound) {
            // From API 26 the alert sound belongs to a notification channel. Both channels are
            // created, which is harmless if they already exist, then the system settings page for
            // this trigger's channel is opened.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    NotificationChannel channel = new NotificationChannel("3C-Alert-0",
                            "3C Alert Level 1",
                            NotificationManager.IMPORTANCE_HIGH);
                    channel.setDescription("3C Alert Level 1");
                    // Start at once, vibrate 200 ms, pause 200 ms. The second level's pattern
                    // vibrates twice.
                    long[] pattern = {0, 200, 200};
                    channel.setVibrationPattern(pattern);
                    notificationManager.createNotificationChannel(channel);

                    channel = new NotificationChannel("3C-Alert-1",
                            "3C Alert Level 2",
                            NotificationManager.IMPORTANCE_HIGH);
                    channel.setDescription("3C Alert Level 2");
                    pattern = new long[]{0, 200, 200, 200, 200};
                    channel.setVibrationPattern(pattern);
                    notificationManager.createNotificationChannel(channel);

                }
                Intent intent = new Intent(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);

                intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getPackageName());
                // The channel id suffix is the trigger index, matching the ids created above.
                intent.putExtra(android.provider.Settings.EXTRA_CHANNEL_ID, "3C-Alert-" + getId(v));

                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Not available !?", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            // Below API 26 a ringtone picker is used. The request code is the trigger index, which
            // onActivityResult uses to pick the preference key.
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Pick a sound to play when alarm triggers");

            String sound = getTriggerSound(this, getId(v));
            if (sound != null) {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(sound));
            } else {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
            }
            startActivityForResult(intent, getId(v));
            return;
        }

        ccc71_color_dialog dlg;
        ccc71_color_dialog.OnColorChangedListener lst = null;
        int col = 0;
        // def is the reset color for the dialog's middle button; 0 means no reset button is added.
        int def = 0;
        if (v.getId() == R.id.button_choose_color) {
            lst = widget_graph_color_changed;
            // A non-zero use_graph_color, set once the user picks a color, takes precedence over
            // graph_color.
            col = (notification.use_graph_color != 0) ? notification.use_graph_color : notification.graph_color;
            def = 0xFF33E5B5;
        } else if (v.getId() == R.id.button_choose_second_color) {
            lst = widget_second_color_changed;
            col = (notification.use_graph_color2 != 0) ? notification.use_graph_color2 : notification.graph_color2;
            def = 0xFFE5E533;
        } else if (v.getId() == R.id.button_choose_icon_color) {
            lst = widget_icon_color_changed;
            col = (notification.icon_color != 0) ? notification.icon_color : ((notification.use_graph_color != 0) ? notification.use_graph_color : notification.graph_color);
            // With no user graph color, def is Color.TRANSPARENT, which is 0, so the icon dialog
            // then has no reset button.
            def = (notification.use_graph_color != 0) ? notification.use_graph_color : Color.TRANSPARENT;
        } else if (v.getId() == R.id.button_choose_back_color) {
            lst = widget_back_color_changed;
            col = notification.back_color;
            def = Color.WHITE;
        }
        if (lst != null) {
            dlg = new ccc71_color_dialog(this, lst, col);
            dlg.show();
            if (def != 0)
                dlg.setMiddleButton(R.string.text_reset, def);
        }
    }

    /**
     * The icon tint is refreshed as well, because getIconColor falls back to the graph color when
     * no icon color is stored.
     */
    final ccc71_color_dialog.OnColorChangedListener widget_graph_color_changed = color -> {
        Log.w("at_icons", "New color= " + color);
        notification.graph_color = color;
        notification.use_graph_color = color;
        replaceDrawing(notification.drawBitmap(fake_history, (fake_history != notification.history)));
        Editor edit = sharedPrefs.edit();
        edit.putInt(PREFS_COLOR, color);
        edit.apply();
        ImageView imageView = findViewById(R.id.icon_background);
        imageView.setColorFilter(getIconColor(preferences.this));
        notification.icon_color = getIconColor(preferences.this);
    };

    final ccc71_color_dialog.OnColorChangedListener widget_second_color_changed = color -> {
        Log.w("at_icons", "New color= " + color);
        notification.graph_color2 = color;
        notification.use_graph_color2 = color;
        replaceDrawing(notification.drawBitmap(fake_history, (fake_history != notification.history)));
        Editor edit = sharedPrefs.edit();
        edit.putInt(PREFS_COLOR2, color);
        edit.apply();
    };

    final ccc71_color_dialog.OnColorChangedListener widget_back_color_changed = color -> {
        Log.w("at_icons", "New back color= " + color);
        notification.back_color = color;
        replaceDrawing(notification.drawBitmap(fake_history, (fake_history != notification.history)));
        Editor edit = sharedPrefs.edit();
        edit.putInt(PREFS_BACK_COLOR, color);
        edit.apply();
    };

    /**
     * Only the icon tint and its preference change; the graph preview is not redrawn.
     */
    final ccc71_color_dialog.OnColorChangedListener widget_icon_color_changed = color -> {
        Log.w("at_icons", "New icon color= " + color);
        ImageView imageView = findViewById(R.id.icon_background);
        imageView.setColorFilter(color);
        Editor edit = sharedPrefs.edit();
        // Matching the graph color means "follow the graph color"
        if (color == notification.use_graph_color) {
            edit.remove(PREFS_ICON_COLOR);
        } else {
            edit.putInt(PREFS_ICON_COLOR, color);
        }
        edit.apply();
        // Recomputed so the field holds either the stored color or the graph-color fallback.
        notification.icon_color = getIconColor(preferences.this);
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // The request code is the trigger index passed to startActivityForResult. Any other result
        // goes to the superclass.
        if (resultCode == RESULT_OK) {
            Uri ringtone = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (ringtone != null) {
                setTriggerSound(requestCode, ringtone.toString());
            } else {
                // Choosing silent returns no URI. Storing null removes the key, so getTriggerSound
                // gives null and the row shows vibrate.
                setTriggerSound(requestCode, null);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * True when the package manager knows the package name; a NameNotFoundException gives false.
     */
    public static boolean isInstalled(Context context, String name) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info;
        try {
            info = pm.getApplicationInfo(name, 0);
            if (info != null) {
                return true;
            } else {
                return false;
            }
        } catch (NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The ImageView is pointed at the new bitmap before the old one is recycled, so the view never
     * holds a recycled bitmap. The background is set on every call so that back color changes
     * show.
     */
    private void replaceDrawing(Bitmap viewBitmap) {
        Bitmap oldBitmap = bitmap;
        bitmap = viewBitmap;
        ImageView image = findViewById(R.id.image_graphic);
        image.setImageBitmap(bitmap);
        image.setBackgroundColor(notification.back_color);
        if (oldBitmap != null)
            oldBitmap.recycle();
    }

    private void addAlarmPreferences(notification not, int[] range) {
        ViewGroup layout = findViewById(R.id.layoutExtra);
        // Clearing first keeps a second call from duplicating rows. Row 0 must be added before row
        // 1, because addView places each row at its trigger index.
        layout.removeAllViews();
        addAlarmSettings(layout, 0, not, range);
        addAlarmSettings(layout, 1, not, range);
    }

    private void addAlarmSettings(ViewGroup layout, int id, notification not, int[] range) {
        LayoutInflater layoutInflater = getLayoutInflater();
        ViewGroup viewGroup = (ViewGroup) layoutInflater.inflate(R.layout.custom_preferences, layout, false);

        Button button;

        int level = getTriggerLevel(this, id);
        SeekBar sb = viewGroup.findViewById(R.id.sb_trigger);
        // One extra step past the range means disabled. For range {0,100} the maximum is 101:
        // progress 0..100 maps to levels 0..100, and 101 gives level 101, shown as disabled. The
        // Integer.MAX_VALUE default is clamped to the top step, so an unset trigger starts
        // disabled.
        sb.setMax(range[1] - range[0] + 1);
        sb.setProgress(level - range[0]);
        sb.setOnSeekBarChangeListener(this);
        TextView tv = viewGroup.findViewById(R.id.text_trigger);
        if (level > range[1]) {
            tv.setText(R.string.text_disabled);
        } else {
            tv.setText(not.formatData(this, level));
        }
        // Tag layout: {trigger index, label, notification}
        sb.setTag(new Object[]{id, tv, not});

        button = viewGroup.findViewById(R.id.button_sound);
        button.setTag(new Object[]{id, tv, not});
        button.setOnClickListener(this);

        // Below API 26 the label tells whether a sound was chosen; from API 26 the sound lives in
        // the channel, so the label is left as inflated.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            TextView tv2 = viewGroup.findViewById(R.id.text_sound);
            String sound = getTriggerSound(this, id);

            if (sound == null)
                tv2.setText(R.string.text_vibrate);
            else
                tv2.setText(R.string.text_play_sound);
        }

        layout.addView(viewGroup, id);
    }

    /**
     * Turns progress back into a level by adding the range minimum and saves it at once. Example:
     * range {10,90} and progress 5 give level 15.
     */
    private void updateSeekBar(SeekBar sb, int progress) {

        int id = getId(sb);
        notification not = getNotification(sb);
        TextView tv = getTV(sb);
        int level = progress + not.getDataRange()[0];
        setTriggerLevel(id, level);

        if (level > not.getDataRange()[1]) {
            tv.setText(R.string.text_disabled);
        } else {
            tv.setText(not.formatData(this, level));
        }

    }

    private notification getNotification(View sb) {
        // The tag is the Object[] set in addAlarmSettings. Views without that tag must not be
        // passed to these three accessors.
        return (notification) ((Object[]) sb.getTag())[2];
    }

    private int getId(View sb) {
        return (Integer) ((Object[]) sb.getTag())[0];
    }

    private TextView getTV(View sb) {
        return (TextView) ((Object[]) sb.getTag())[1];
    }

    /**
     * Each static getter opens the default preferences if nothing has yet, so it works before
     * onCreate runs.
     */
    static boolean getGraphEnabled(Context context) {
        if (sharedPrefs == null)
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPrefs.getBoolean(PREFS_ENABLED, false);
    }

    static boolean getLegendEnabled(Context context) {
        if (sharedPrefs == null)
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPrefs.getBoolean(PREFS_LEGEND, false);
    }

    static boolean getHideIcon(Context context) {
        if (sharedPrefs == null)
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPrefs.getBoolean(PREFS_HIDE_ICON, false);
    }

    static boolean getOnlyFeed(Context context) {
        if (sharedPrefs == null)
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPrefs.getBoolean(PREFS_ONLY_FEED, false);
    }

    /**
     * Reports whether the key was ever written, whatever its value.
     */
    static boolean isOnlyFeedSet(Context context) {
        if (sharedPrefs == null)
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPrefs.contains(PREFS_ONLY_FEED);
    }

    /**
     * Always stores true; unchecking the box in onCheckedChanged is what writes false.
     */
    static void setOnlyFeed(Context context) {
        if (sharedPrefs == null)
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor edit = sharedPrefs.edit();
        edit.putBoolean(PREFS_ONLY_FEED, true);
        edit.apply();
    }

    static boolean getPersistent(Context context) {
        if (sharedPrefs == null)
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPrefs.getBoolean(PREFS_PERSISTENT, false);
    }

    static int getGraphStroke(Context context) {
        if (sharedPrefs == null)
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPrefs.getInt(PREFS_STROKE, 5);
    }

    static int getBackColor(Context context) {
        if (sharedPrefs == null)
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPrefs.getInt(PREFS_BACK_COLOR, Color.TRANSPARENT);
    }

    static int getIconColor(Context context) {
        if (sharedPrefs == null)
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The fallback chain is icon color, then stored graph color, then
        // notification.graph_color. The icon color listener removes the key to rejoin that chain.
        return sharedPrefs.getInt(PREFS_ICON_COLOR, getGraphColor(context));
    }

    static int getGraphColor(Context context) {
        if (sharedPrefs == null)
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The default is the current static field. When the key is absent, onCreate assigns the
        // field its own value, leaving it unchanged.
        return sharedPrefs.getInt(PREFS_COLOR, notification.graph_color);
    }

    static int getGraphColor2(Context context) {
        if (sharedPrefs == null)
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPrefs.getInt(PREFS_COLOR2, notification.graph_color2);
    }

    public static int getTriggerLevel(Context context, int n) {
        if (sharedPrefs == null) {
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // Integer.MAX_VALUE means no level was stored. It exceeds any range maximum, so that
        // trigger shows as disabled.
        return sharedPrefs.getInt(PREFS_TRIGGER_LEVEL[n], Integer.MAX_VALUE);
    }

    public static String getTriggerSound(Context context, int n) {
        if (sharedPrefs == null) {
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // Null means no sound was chosen, which the alarm row shows as vibrate.
        return sharedPrefs.getString(PREFS_TRIGGER_SOUND[n], null);
    }

    /**
     * n must be 0 or 1 to index the key arrays.
     */
    protected void setTriggerLevel(int n, int value) {
        if (sharedPrefs == null) {
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        }
        Editor edit = sharedPrefs.edit();
        edit.putInt(PREFS_TRIGGER_LEVEL[n], value);
        edit.apply();
    }

    protected void setTriggerSound(int n, String value) {
        if (sharedPrefs == null) {
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        }
        Editor edit = sharedPrefs.edit();
        edit.putString(PREFS_TRIGGER_SOUND[n], value);
        edit.apply();
    }

    /**
     * Returns true only if Slook initializes and reports the feature. Any Throwable, errors as
     * well as exceptions, is logged and gives false.
     */
    public static boolean isSLookSupported(Context context) {
        Slook slook = new Slook();
        try {
            Log.v("at_icons","Checking SLook support");
            slook.initialize(context);
            if (slook.isFeatureEnabled(7)) {
                return true;
            }
        } catch (Throwable ex) {
            Log.v("at_icons","SLook not supported");
        }
        return false;
    }
}
