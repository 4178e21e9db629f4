/*
 * Inflates activity_main and, on first creation only, places one CurrentFragment in its container.
 */
package poultry.compass.com.chargingamperetester11;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * The app's start: shows CurrentFragment.
 */
public class MainActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After recreation the fragment manager restores the fragment, so adding another would
        // stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new CurrentFragment()).commit();
        }
    }
}
