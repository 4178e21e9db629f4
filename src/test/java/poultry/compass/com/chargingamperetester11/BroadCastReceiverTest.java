/*
 * Checks that a power-connected broadcast starts MainActivity as a new task, and that a stored 1
 * under "your_int_key" stops any activity from starting.
 */
package poultry.compass.com.chargingamperetester11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BroadCastReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Idling the main looper lets the receiver handle the broadcast first, so the returned intent,
     * or null, reflects its reaction.
     */
    private Intent powerConnected() {
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void chargerConnectedOpensMainActivity() {
        Intent started = powerConnected();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void storedOneKeepsTheAppClosed() {
        // The preference file and the key share one name; commit writes it before the broadcast is
        // sent.
        app.getSharedPreferences("your_int_key", Context.MODE_PRIVATE).edit().putInt("your_int_key", 1).commit();
        assertNull(powerConnected());
    }
}
