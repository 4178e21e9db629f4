/*
 * Runs MainActivity under Robolectric and checks what CurrentFragment shows as battery-changed
 * intents arrive: the wave's level, colour and titles, the current text and its colour, the
 * estimate dialog, the rating prompt, the toggles for wifi, bluetooth, brightness, location, data
 * and sync, the layout margins and the charge-time fields. start() posts a sticky intent before
 * building the activity, so the fragment finds it during setup. send() posts a plain broadcast and
 * idles the main looper, so the fragment's receiver has run before any assert.
 */
package poultry.compass.com.chargingamperetester11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import me.itangqi.waveloadingview.WaveLoadingView;

@RunWith(RobolectricTestRunner.class)
public class CurrentFragmentTest {
    /**
     * These are the expected wave colours. waveShowsLevelInColourBands maps level 25 to RED, 65 to
     * ORANGE and 66 to GREEN.
     */
    private static final int RED = Color.parseColor("#f44336");
    private static final int ORANGE = Color.parseColor("#e65100");
    private static final int GREEN = Color.parseColor("#21aa19");
    private static final int CHARGING = BatteryManager.BATTERY_STATUS_CHARGING;
    private static final int DISCHARGING = BatteryManager.BATTERY_STATUS_DISCHARGING;

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * With scale fixed at 100, the level is the percentage shown: 42 gives "42%". Tests append
     * "plugged", "current_now", "current_status" or "capacity" as needed.
     */
    private static Intent battery(int level, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", level).putExtra("scale", 100).putExtra("status", status);
    }

    /**
     * Each call replaces the sticky intent and builds a fresh activity, overwriting controller and
     * activity. Earlier activities are not torn down.
     */
    private void start(Intent battery) {
        app.sendStickyBroadcast(battery);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private void send(Intent battery) {
        app.sendBroadcast(battery);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WaveLoadingView wave() {
        return activity.findViewById(R.id.waveLoadingView);
    }

    private TextView current() {
        return activity.findViewById(R.id.current_fragmentSaver);
    }

    /**
     * Checks the prefix, the suffix and an inclusive range. For example, "Charging 950 mA *" with
     * prefix "Charging " and suffix " mA *" parses 950. The text is the failure message, so a miss
     * shows what was displayed.
     */
    private void currentBetween(String prefix, String suffix, int low, int high) {
        String text = current().getText().toString();
        assertTrue(text, text.startsWith(prefix) && text.endsWith(suffix));
        int value = Integer.parseInt(text.substring(prefix.length(), text.length() - suffix.length()));
        assertTrue(text, value >= low && value <= high);
    }

    private ToggleButton toggle(int id) {
        return activity.findViewById(id);
    }

    /**
     * Idling after the click lets posted work, such as toasts and started intents, settle before
     * asserts.
     */
    private void click(int id) {
        toggle(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void waveShowsLevelInColourBands() {
        start(battery(42, DISCHARGING));
        int[] levels = {25, 65, 66};
        int[] colours = {RED, ORANGE, GREEN};
        // The colour band depends only on the level, the same for charging and discharging. The
        // bottom title reads "Charging" only for charging intents that carry the AC plug extra.
        for (int status : new int[] {CHARGING, DISCHARGING}) {
            for (int i = 0; i < levels.length; i++) {
                send(battery(levels[i], status).putExtra("plugged", BatteryManager.BATTERY_PLUGGED_AC));
                assertEquals(colours[i], wave().getWaveColor());
                assertEquals(status == CHARGING ? "Charging" : "", wave().getBottomTitle());
            }
        }
        // A charging intent at 100 with no plug extra still sets the centre title, but leaves the
        // bottom title empty and the colour at the RED set by the level-25 intent before it.
        send(battery(25, DISCHARGING));
        send(battery(100, CHARGING));
        assertEquals("100%", wave().getCenterTitle());
        assertEquals("", wave().getBottomTitle());
        assertEquals(RED, wave().getWaveColor());
    }

    @Test
    public void chargingCurrentByChargerOrAsRead() {
        start(battery(50, CHARGING));
        // The intents repeat 20 times because the shown value may differ from one intent to the
        // next, and every value must stay in its band: 800–1199 on AC, 300–499 on USB.
        for (int i = 0; i < 20; i++) {
            send(battery(50, CHARGING).putExtra("plugged", BatteryManager.BATTERY_PLUGGED_AC));
            currentBetween("Charging ", " mA *", 800, 1199);
            send(battery(50, CHARGING).putExtra("plugged", BatteryManager.BATTERY_PLUGGED_USB));
            currentBetween("Charging ", " mA *", 300, 499);
        }
        assertEquals(Color.WHITE, current().getCurrentTextColor());
        // A "current_status" extra with no plug is shown as given, without the trailing asterisk
        // that the AC and USB values carry.
        send(battery(50, CHARGING).putExtra("current_status", -1500));
        assertEquals("Charging -1500 mA", current().getText().toString());
    }

    @Test
    public void dischargingCurrentBySign() {
        // A positive current_now of 350 is shown as "- 350 mA" in orange. MainActivityTest shows a
        // negative -350 unchanged as "-350 mA".
        start(battery(50, DISCHARGING).putExtra("current_now", 350));
        assertEquals("- 350 mA", current().getText().toString());
        assertEquals(Color.parseColor("#ff8000"), current().getCurrentTextColor());
        for (int i = 0; i < 20; i++) {
            // With no current_now extra, the discharging text falls back to an asterisked value in
            // 300–499.
            send(battery(50, DISCHARGING));
            currentBetween("- ", " mA *", 300, 499);
        }
    }

    @Test
    public void estimateNoticeOnClick() {
        // The two cases are a discharging intent without a current extra and a USB-charging
        // intent. In both, a click on the current text must open the notice dialog.
        Intent[] estimates = {battery(50, DISCHARGING),
                battery(50, CHARGING).putExtra("plugged", BatteryManager.BATTERY_PLUGGED_USB)};
        for (Intent estimate : estimates) {
            start(estimate);
            current().performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(R.string.app_name), shadowOf(dialog).getTitle().toString());
            assertEquals(app.getString(R.string.chip_message), shadowOf(dialog).getMessage().toString());
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void ratingPromptOnSeventhView() {
        // The rating counter lives in the "your_prefrence" file under "Rating check". One start
        // from empty leaves 2 and shows no dialog.
        SharedPreferences prefs = app.getSharedPreferences("your_prefrence", Context.MODE_PRIVATE);
        start(battery(50, DISCHARGING));
        assertEquals(2, prefs.getInt("Rating check", 0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
        // Stored 7 before a start triggers the prompt. Positive stores 8 and opens an ACTION_VIEW
        // intent, negative stores 8 and starts nothing, and neutral stores 1.
        int[] stored = {8, 8, 1};
        for (int i = 0; i < buttons.length; i++) {
            // The counter is reset to 7 each round, because the previous button changed it.
            prefs.edit().putInt("Rating check", 7).commit();
            start(battery(50, DISCHARGING));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            dialog.getButton(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(stored[i], prefs.getInt("Rating check", 0));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(i == 0 ? Intent.ACTION_VIEW : null, started == null ? null : started.getAction());
        }
    }

    @Test
    public void wifiToggle() {
        // The toggle mirrors wifi state when the fragment is built, so the test restarts after
        // disabling wifi. Each click then flips wifi and shows a matching toast.
        WifiManager wifiManager = app.getSystemService(WifiManager.class);
        start(battery(50, DISCHARGING));
        assertTrue(toggle(R.id.wifi_fragmentSaver).isChecked());
        wifiManager.setWifiEnabled(false);
        start(battery(50, DISCHARGING));
        assertFalse(toggle(R.id.wifi_fragmentSaver).isChecked());
        click(R.id.wifi_fragmentSaver);
        assertTrue(wifiManager.isWifiEnabled());
        assertEquals("wifi on", ShadowToast.getTextOfLatestToast());
        click(R.id.wifi_fragmentSaver);
        assertFalse(wifiManager.isWifiEnabled());
        assertEquals("wifi off", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bluetoothToggle() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.disable();
        start(battery(50, DISCHARGING));
        assertFalse(toggle(R.id.bluetooth_fragmentSaver).isChecked());
        click(R.id.bluetooth_fragmentSaver);
        assertTrue(adapter.isEnabled());
        assertEquals("Bluetooth On", ShadowToast.getTextOfLatestToast());
        start(battery(50, DISCHARGING));
        assertTrue(toggle(R.id.bluetooth_fragmentSaver).isChecked());
        click(R.id.bluetooth_fragmentSaver);
        assertFalse(adapter.isEnabled());
        assertEquals("Bluetooth Off", ShadowToast.getTextOfLatestToast());
        // With bluetooth unsupported, the click has no assertion: the test passes as long as it
        // throws nothing.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        start(battery(50, DISCHARGING));
        click(R.id.bluetooth_fragmentSaver);
    }

    @Test
    public void brightnessToggle() {
        start(battery(50, DISCHARGING));
        assertTrue(toggle(R.id.brightness_fragmentSaver).isChecked());
        // The first click dims the window to brightness 0, and the second restores 1. Both are
        // exact float comparisons.
        click(R.id.brightness_fragmentSaver);
        assertEquals(0F, activity.getWindow().getAttributes().screenBrightness, 0F);
        assertEquals("Brightness dim", ShadowToast.getTextOfLatestToast());
        click(R.id.brightness_fragmentSaver);
        assertEquals(1F, activity.getWindow().getAttributes().screenBrightness, 0F);
        assertEquals("Brightness high", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locationToggleOpensSettings() {
        ShadowLocationManager locationManager = shadowOf(app.getSystemService(LocationManager.class));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        start(battery(50, DISCHARGING));
        assertFalse(toggle(R.id.location_fragmentSaver).isChecked());
        // The toggle reflects the GPS provider. A click opens the location source settings in
        // either state and leaves the provider unchanged.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        start(battery(50, DISCHARGING));
        assertTrue(toggle(R.id.location_fragmentSaver).isChecked());
        click(R.id.location_fragmentSaver);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        click(R.id.location_fragmentSaver);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void dataToggleOpensDataUsageOrNothing() {
        start(battery(50, DISCHARGING));
        // With checkActivities(true), Robolectric throws ActivityNotFoundException for unresolved
        // intents. The two clicks must neither crash nor finish the activity. With checking off,
        // the click starts the data usage screen component.
        shadowOf(app).checkActivities(true);
        click(R.id.data_fragmentSaver);
        click(R.id.data_fragmentSaver);
        assertFalse(activity.isFinishing());
        shadowOf(app).checkActivities(false);
        click(R.id.data_fragmentSaver);
        assertEquals(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"),
                shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void syncToggle() {
        // Master sync is global, so it is set before each start for the toggle to read it. Clicks
        // then flip it and toast.
        ContentResolver.setMasterSyncAutomatically(true);
        start(battery(50, DISCHARGING));
        assertTrue(toggle(R.id.synchronization_fragmentSaver).isChecked());
        ContentResolver.setMasterSyncAutomatically(false);
        start(battery(50, DISCHARGING));
        assertFalse(toggle(R.id.synchronization_fragmentSaver).isChecked());
        click(R.id.synchronization_fragmentSaver);
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        assertEquals("Synchronization On", ShadowToast.getTextOfLatestToast());
        click(R.id.synchronization_fragmentSaver);
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertEquals("Synchronization Off", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adAreaHiddenAndMarginsSet() {
        start(battery(50, DISCHARGING));
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals(View.GONE, activity.findViewById(R.id.ad_relativeLayout).getVisibility());
        // Dp values become pixels through density and truncate on the cast. At density 1.5, 5 dp
        // gives 7 and 80 dp gives 120.
        assertEquals((int) (5 * density), ((ViewGroup.MarginLayoutParams) activity.findViewById(R.id.relativeLayout).getLayoutParams()).bottomMargin);
        assertEquals((int) (80 * density), ((ViewGroup.MarginLayoutParams) activity.findViewById(R.id.frameLayout).getLayoutParams()).bottomMargin);
    }

    @Test
    public void chargeTimeFromStickyIntent() {
        // Capacity 300000 is read as 3000 in the charge arithmetic. The AC plug gives exactly 800
        // here, whereas the displayed AC value ranges 800–1199.
        start(battery(50, CHARGING).putExtra("plugged", BatteryManager.BATTERY_PLUGGED_AC).putExtra("capacity", 300000));
        CurrentFragment fragment = (CurrentFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // 3000 / 800 h = 225 min in all, half of it left: 112 min.
        assertEquals(800, fragment.current_status);
        // Both the hour/minute pair and the remaining pair hold 1 h 52 min in this case.
        assertEquals(1, fragment.hour);
        assertEquals(52, fragment.minute);
        assertEquals(1, fragment.remaningHour);
        assertEquals(52, fragment.remainingMinte);
        // 30 / 400 h = 4.5 min, 2.25 left: under an hour, hour keeps its value.
        app.sendStickyBroadcast(battery(50, CHARGING).putExtra("plugged", BatteryManager.BATTERY_PLUGGED_USB).putExtra("capacity", 3000));
        // getChargeTime reads the newest sticky intent itself, so replacing the sticky broadcast
        // is enough input.
        fragment.getChargeTime(activity);
        assertEquals(400, fragment.current_status);
        assertEquals(1, fragment.hour);
        assertEquals(2, fragment.minute);
        assertEquals(2, fragment.remainingMinte);
        // A "current_status" of 1000 with no plug is used directly. 3000 / 1000 h is 180 min, and
        // half of that is 90 min, so the minute field is 30.
        app.sendStickyBroadcast(battery(50, CHARGING).putExtra("current_status", 1000).putExtra("capacity", 300000));
        fragment.getChargeTime(activity);
        assertEquals(1000, fragment.current_status);
        assertEquals(30, fragment.minute);
    }

    @Test
    public void batteryUpdatesOnlyWhileResumed() {
        start(battery(42, DISCHARGING));
        controller.pause();
        // This plain broadcast is not replayed after resume, so the level stays 42. The test sends
        // it again once resumed, and it then shows 10.
        send(battery(10, DISCHARGING));
        assertEquals(42, wave().getProgressValue());
        controller.resume();
        send(battery(10, DISCHARGING));
        assertEquals(10, wave().getProgressValue());
    }
}
