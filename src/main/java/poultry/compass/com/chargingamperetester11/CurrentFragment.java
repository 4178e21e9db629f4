/*
 * A fragment that shows the battery level in a wave view, a charging or discharging current
 * figure, and quick toggles for Wi-Fi, Bluetooth, brightness, location, mobile data and sync. On
 * view creation it estimates the time to full charge from a one-off read of the sticky battery
 * intent. It also advances a launch counter that drives a rate prompt, registers the battery
 * receiver and sets each toggle to match the system state. From then on the receiver redraws the
 * level, wave colour and current text on every battery broadcast. onResume registers the receiver
 * again and onPause unregisters it. The alertDialog and contxt fields are shared between the
 * receiver and the dialog listeners it creates.
 */
package poultry.compass.com.chargingamperetester11;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import me.itangqi.waveloadingview.WaveLoadingView;

public class CurrentFragment extends Fragment {
    Context contxt;
    WaveLoadingView waveLoadingView;
    TextView chargeTime;
    ToggleButton wifi;
    ToggleButton bluetooth;
    ToggleButton brightness;
    ToggleButton synchronization;
    ToggleButton data;
    ToggleButton gps;
    TextView current;
    TextView chargeMessage;
    TextView chargingTime;
    TextView chargingMessage;
    Double batteryCapacity;
    Double chargeHours;
    Double chrgingTime;
    private static boolean mobileConnected = false;
    /**
     * hour and minute hold the remaining charge time computed by getChargeTime. remaningHour and
     * remainingMinte receive copies of them under the conditions at the end of that method.
     */
    int hour;
    int minute = 0;
    int remaningHour;
    int remainingMinte = 0;
    boolean checkHome;
    int noTimer;
    int checkTimer;
    int timeChecker;
    /**
     * Charging current in mA, used by getChargeTime as the divisor of capacity. It comes from the
     * "current_status" extra, or else 800 for AC and 400 for USB.
     */
    int current_status;
    RelativeLayout adRelativeLayout, fastRelativeLayout;
    FrameLayout frameLayout;
    int level;
    TextView Current;
    Timer timer;
    TimerTask timerTask;
    /**
     * Holds whichever dialog was created most recently, either the rate prompt or an estimate-info
     * dialog. Each button listener cancels whatever this field points to at click time.
     */
    AlertDialog alertDialog;
    /**
     * Launch counter stored under "Rating check". The rate prompt appears when it reads 7.
     */
    int ratingCheck;
    SharedPreferences.Editor editor;
    SharedPreferences sharedPreferences;
    int myIntValue = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The "your_prefrence" file holds only the rating counter in this class.
        sharedPreferences = getContext().getSharedPreferences("your_prefrence", Context.MODE_PRIVATE);
        View view = inflater.inflate(R.layout.fragment_current, container, false);
        waveLoadingView = view.findViewById(R.id.waveLoadingView);
        chargeTime = view.findViewById(R.id.charging_fragmentSaver);
        wifi = view.findViewById(R.id.wifi_fragmentSaver);
        bluetooth = view.findViewById(R.id.bluetooth_fragmentSaver);
        brightness = view.findViewById(R.id.brightness_fragmentSaver);
        synchronization = view.findViewById(R.id.synchronization_fragmentSaver);
        data = view.findViewById(R.id.data_fragmentSaver);
        gps = view.findViewById(R.id.location_fragmentSaver);
        chargeMessage = view.findViewById(R.id.chargingMessage_fragmentSaver);
        current = view.findViewById(R.id.current_fragmentSaver);
        frameLayout = view.findViewById(R.id.frameLayout);
        adRelativeLayout = view.findViewById(R.id.ad_relativeLayout);
        fastRelativeLayout = view.findViewById(R.id.relativeLayout);
        // This runs before the receiver is registered, because getChargeTime reads the sticky
        // battery intent on its own.
        getChargeTime(getContext());
        // The counter defaults to 1, and creations that do not show the prompt add one. Creations
        // 1 to 6 store 2 to 7, so the seventh creation shows the dialog. Closing the dialog
        // without a button leaves 7 stored, so it appears again next time.
        ratingCheck = sharedPreferences.getInt("Rating check", 1);
        if (ratingCheck == 7) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
            alertDialogBuilder.setTitle("Rate Current Meter");
            alertDialogBuilder.setMessage("If you enjoy using this app please take a moment to rate it .Thanks for your cooperation!");
            alertDialogBuilder.setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // Storing 8 means later increments run 9, 10 and up, so the value never equals
                    // 7 again and the prompt stops.
                    ratingCheck = 8;
                    editor = sharedPreferences.edit();
                    editor.putInt("Rating check", ratingCheck);
                    editor.apply();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.current.meter")));
                }
            });
            alertDialogBuilder.setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {

                    alertDialog.cancel();
                    ratingCheck = 8;
                    editor = sharedPreferences.edit();
                    editor.putInt("Rating check", ratingCheck);
                    editor.apply();
                }
            });
            alertDialogBuilder.setNeutralButton("LATER", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    alertDialog.cancel();
                    // Resetting to 1 brings the prompt back after another six creations.
                    ratingCheck = 1;
                    editor = sharedPreferences.edit();
                    editor.putInt("Rating check", ratingCheck);
                    editor.apply();
                }
            });
            alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {
            ratingCheck = ratingCheck + 1;
            editor = sharedPreferences.edit();
            editor.putInt("Rating check", ratingCheck);
            editor.apply();
        }
        // Registering for the sticky ACTION_BATTERY_CHANGED broadcast delivers the latest battery
        // state at once, so the wave view fills without waiting for a change.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        noTimer = getActivity().getIntent().getFlags();
        checkTimer = noTimer;
        setLayoutMargin();
        // Each toggle's checked state is set before its listener is attached, so this first sync
        // does not fire the listener or change any system setting.
        brightness.setChecked(true);
        final WifiManager wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            wifi.setChecked(true);
        } else {
            wifi.setChecked(false);
        }
        wifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    wifiManager.setWifiEnabled(true);
                    Toast.makeText(getContext(), "wifi on", Toast.LENGTH_SHORT).show();
                } else {
                    wifiManager.setWifiEnabled(false);
                    Toast.makeText(getContext(), "wifi off", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // getDefaultAdapter returns null on devices without Bluetooth. The toggle then keeps its
        // layout default, and the listener returns early.
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isEnabled()) {
                bluetooth.setChecked(true);
            } else {
                bluetooth.setChecked(false);
            }
        }
        bluetooth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (bluetoothAdapter == null) {
                    return;
                }
                if (b) {
                    bluetoothAdapter.enable();
                    Toast.makeText(getContext(), "Bluetooth On", Toast.LENGTH_SHORT).show();

                } else {
                    bluetoothAdapter.disable();
                    Toast.makeText(getContext(), "Bluetooth Off", Toast.LENGTH_SHORT).show();
                }

            }
        });
        brightness.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    WindowManager.LayoutParams layout = getActivity().getWindow().getAttributes();
                    // screenBrightness 1F is full and 0F is dimmest. It overrides brightness only
                    // for this activity's window, not the system setting.
                    layout.screenBrightness = 1F;
                    getActivity().getWindow().setAttributes(layout);
                    Toast.makeText(getContext(), "Brightness high", Toast.LENGTH_SHORT).show();
                } else {
                    WindowManager.LayoutParams layout = getActivity().getWindow().getAttributes();
                    layout.screenBrightness = 0F;
                    getActivity().getWindow().setAttributes(layout);
                    Toast.makeText(getContext(), "Brightness dim", Toast.LENGTH_SHORT).show();
                }

            }
        });
        final LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            gps.setChecked(true);
        } else {
            gps.setChecked(false);
        }

        gps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    // Both directions open the system location settings, where the user turns GPS
                    // on or off. The toggle does not switch the provider itself.
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);

                } else {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);

                }
            }
        });
        try {
            data.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    Intent intent;
                    if (b) {
                        intent = new Intent();
                        // This is an explicit component for the Settings app's data usage screen.
                        // Where that activity does not exist, the ActivityNotFoundException is
                        // swallowed and nothing opens.
                        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {

                        }

                    } else {
                        intent = new Intent();
                        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {

                        }
                    }
                }
            });
        } catch (NullPointerException e) {

        }
        // This is the device-wide auto-sync switch shared by all accounts.
        if (ContentResolver.getMasterSyncAutomatically()) {
            synchronization.setChecked(true);
        } else {
            synchronization.setChecked(false);
        }

        synchronization.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {

                    Toast.makeText(getContext(), "Synchronization On", Toast.LENGTH_SHORT).show();
                    ContentResolver.setMasterSyncAutomatically(true);
                } else {
                    ContentResolver.setMasterSyncAutomatically(false);
                    Toast.makeText(getContext(), "Synchronization Off", Toast.LENGTH_SHORT).show();

                }
            }
        });

        return view;
    }


    /**
     * Hides the ad area and sets bottom margins of 5dp on the fast layout and 80dp on the frame
     * layout, converted to pixels by screen density. At density 2.0 these become 10px and 160px. A
     * NullPointerException from a missing view or a detached activity leaves the layout unchanged.
     */
    public void setLayoutMargin() {
        try {
            adRelativeLayout.setVisibility(View.GONE);
            int fastmargin = (int) (5 * getActivity().getResources().getDisplayMetrics().density);
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) fastRelativeLayout.getLayoutParams();
            marginLayoutParams.setMargins(0, 0, 0, fastmargin);
            fastRelativeLayout.setLayoutParams(marginLayoutParams);

            int framemargin = (int) (80 * getActivity().getResources().getDisplayMetrics().density);
            ViewGroup.MarginLayoutParams frameLayoutParams = (ViewGroup.MarginLayoutParams) frameLayout.getLayoutParams();
            frameLayoutParams.setMargins(0, 0, 0, framemargin);
            frameLayout.setLayoutParams(frameLayoutParams);

        } catch (NullPointerException e) {

        }
    }

    /**
     * Runs on every battery broadcast while registered and rewrites the level, colours and current
     * text from that intent's extras.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // The context is saved so that the click listeners created below can build their
            // dialogs later.
            contxt = context;
            int rnd1;
            // EXTRA_LEVEL is shown directly as a percentage and used as the wave progress, with 0
            // when the extra is absent.
            level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            waveLoadingView.setProgressValue(level);
            Random rnd = new Random();
            Bundle bundle = intent.getExtras();
            Log.e("str", "" + bundle.toString());
            // Only STATUS_CHARGING counts as charging. A full battery on the charger reports a
            // different status and takes the discharging branch.
            boolean isCharging = bundle.getInt(BatteryManager.EXTRA_STATUS) == BatteryManager.BATTERY_STATUS_CHARGING;
            waveLoadingView.setCenterTitle("" + level + "%");
            chargeMessage.setTextSize(20);
            if (isCharging) {
                // A missing current_status reads 0 and takes the estimate path. Other values are
                // shown as read.
                if (bundle.getInt("current_status") == 0) {
                    // Estimated charging current by charger type
                    if (bundle.getInt(BatteryManager.EXTRA_PLUGGED) == BatteryManager.BATTERY_PLUGGED_AC) {
                        // AC gives a random 800–1199 mA and USB a random 300–499 mA, marked with
                        // '*'. Any other plug type leaves the previous text in place.
                        rnd1 = rnd.nextInt(400) + 800;
                        current.setText("Charging " + rnd1 + " mA *");
                    } else if (bundle.getInt(BatteryManager.EXTRA_PLUGGED) == BatteryManager.BATTERY_PLUGGED_USB) {
                        rnd1 = rnd.nextInt(200) + 300;
                        current.setText("Charging " + rnd1 + " mA *");
                    }
                    // This click listener explains the estimate. Once set it stays on the view,
                    // even after later broadcasts show a real reading.
                    current.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contxt);
                            alertDialogBuilder.setTitle(contxt.getString(R.string.app_name));
                            alertDialogBuilder.setMessage(contxt.getString(R.string.chip_message));
                            alertDialogBuilder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    alertDialog.cancel();
                                }
                            });
                            alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }
                    });

                } else {
                    // A nonzero extra is shown as read, with no sign or scaling.
                    current.setText("Charging " + bundle.getInt("current_status") + " mA");
                }
                current.setTextColor(Color.parseColor("#ffffff"));
                // At 100% the bottom title is cleared and the wave keeps its last colour.
                // Otherwise, levels up to 25 are red, 26–65 orange and higher green. For example,
                // 40 gives orange.
                if (level == 100) {
                    waveLoadingView.setBottomTitle("");
                } else {
                    if (level <= 25) {
                        waveLoadingView.setWaveColor(Color.parseColor("#f44336"));
                    } else if (level <= 65) {
                        waveLoadingView.setWaveColor(Color.parseColor("#e65100"));
                    } else {
                        waveLoadingView.setWaveColor(Color.parseColor("#21aa19"));
                    }
                    waveLoadingView.setBottomTitle("Charging");
                }


            } else {
                Random rnd2 = new Random();
                int rnd3;
                // A negative current_now is shown as is, and a positive one gets a "- " prefix, so
                // discharge always reads as negative. For example, 350 shows "- 350 mA".
                if (bundle.getInt("current_now") < 0) {
                    current.setText("" + bundle.getInt("current_now") + " mA");
                } else if (bundle.getInt("current_now") > 0) {
                    current.setText("- " + bundle.getInt("current_now") + " mA");
                } else {
                    // No reading available: show an estimate marked with '*'
                    rnd3 = rnd2.nextInt(200) + 300;
                    current.setText("- " + rnd3 + " mA *");
                    current.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contxt);
                            alertDialogBuilder.setTitle(context.getString(R.string.app_name));
                            alertDialogBuilder.setMessage(context.getString(R.string.chip_message));
                            alertDialogBuilder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    alertDialog.cancel();
                                }
                            });
                            alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }
                    });

                }
                // Orange text marks the discharging state.
                current.setTextColor(Color.parseColor("#ff8000"));
                // These are the same colour thresholds as when charging, but the bottom title is
                // always cleared here.
                if (level <= 25) {
                    waveLoadingView.setBottomTitle("");
                    waveLoadingView.setWaveColor(Color.parseColor("#f44336"));
                } else if (level <= 65) {
                    waveLoadingView.setBottomTitle("");
                    try {
                        waveLoadingView.setWaveColor(Color.parseColor("#e65100"));
                    } catch (NullPointerException e) {
                    }

                } else {
                    waveLoadingView.setBottomTitle("");
                    waveLoadingView.setWaveColor(Color.parseColor("#21aa19"));

                }
            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // This registers again on every resume, which also delivers the current sticky battery
        // state.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void onPause() {
        try {
            // A NullPointerException from a detached activity is swallowed, so the pause still
            // completes.
            getActivity().unregisterReceiver(broadcastReceiver);
        } catch (NullPointerException e) {
        }
        super.onPause();
    }

    /**
     * Passing a null receiver returns the current sticky battery intent without registering
     * anything. The method derives a charge current, then the minutes left to full, and stores
     * them in hour and minute.
     */
    public void getChargeTime(Context context) {
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.registerReceiver(null, iFilter);
        Bundle bundle = batteryStatus.getExtras();
        // Unplugged with no "current_status" extra, neither branch assigns, so current_status
        // keeps its previous value.
        if (bundle.getInt("current_status") != 0) {
            current_status = bundle.getInt("current_status");
            Log.e("currentHour", "" + current_status);
        } else {
            if (bundle.getInt(BatteryManager.EXTRA_PLUGGED) == BatteryManager.BATTERY_PLUGGED_AC) {
                current_status = 800;
            } else if (bundle.getInt(BatteryManager.EXTRA_PLUGGED) == BatteryManager.BATTERY_PLUGGED_USB) {
                current_status = 400;
            }
        }
        // Worked example: a "capacity" extra of 300000 gives 3000.0. With 800 mA that is 3.75
        // hours, or 225 minutes in total. At level 40 of scale 100, 90 minutes count as done,
        // leaving 135.
        batteryCapacity = ((double) bundle.getInt("capacity")) / 100;
        chargeHours = batteryCapacity / current_status;
        Double totalMinites = chargeHours * 60;
        Double remaningMints = (totalMinites / bundle.getInt(BatteryManager.EXTRA_SCALE)) * bundle.getInt(BatteryManager.EXTRA_LEVEL);
        Double rem = totalMinites - remaningMints;
        // With 135 minutes left, hour becomes 2 and minute 15. Below 60, only minute is set, and
        // hour keeps its earlier value (0 on the first call).
        if (rem < 60) {
            minute = rem.intValue();
        } else {
            hour = (int) (rem / 60);
            minute = (int) (rem % 60);
        }
        Calendar calendar = Calendar.getInstance();
        // The current clock time is split into hour and minute, and the remaining time is added.
        // For example, 14:50 plus 2h15 gives newHour 16 and newMinte 65.
        SimpleDateFormat formatedTimer = new SimpleDateFormat("HH:mm");
        String currentTime = formatedTimer.format(calendar.getTime());
        String chargingStamp[] = currentTime.split(":");
        int newHour = Integer.parseInt(chargingStamp[0]) + hour;
        int newMinte = Integer.parseInt(chargingStamp[1]) + minute;
        DecimalFormat decimalFormat = new DecimalFormat("00");
        String stampMinte = decimalFormat.format(newMinte);
        String stampHour = decimalFormat.format(newHour);
        // remaningHour and remainingMinte copy hour and minute unless the minutes stay under 60
        // and hour is 0. In that case they keep their previous values.
        if (newMinte < 60) {
            if (hour == 0) {
            } else {
                remainingMinte = minute;
                remaningHour = hour;
            }
        } else {
            decimalFormat.format(newMinte - 60);
            decimalFormat.format(newHour + 1);
            remainingMinte = minute;
            remaningHour = hour;
        }
    }


}
