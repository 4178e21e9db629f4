/*
 * Posts a sticky discharging intent, builds MainActivity, and checks the first frame. The wave
 * shows level 42 as "42%", and a negative current_now of -350 appears unchanged as "-350 mA", with
 * no "- " prefix and no asterisk.
 */
package poultry.compass.com.chargingamperetester11;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.BatteryManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.itangqi.waveloadingview.WaveLoadingView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsBatteryLevelAndCurrent() {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 42).putExtra("scale", 100)
                .putExtra("status", BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra("current_now", -350);
        // The intent must be sticky and posted before setup, because the fragment reads it while
        // starting rather than waiting for a later broadcast.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        WaveLoadingView wave = activity.findViewById(R.id.waveLoadingView);
        assertEquals(42, wave.getProgressValue());
        assertEquals("42%", wave.getCenterTitle());
        TextView current = activity.findViewById(R.id.current_fragmentSaver);
        assertEquals("-350 mA", current.getText().toString());
    }
}
