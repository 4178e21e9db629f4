/*
 * On each broadcast this receiver gets, it reads the int "your_int_key" from the private
 * preferences file of that name, defaulting to 5, and opens MainActivity unless the value is 1.
 */
package poultry.compass.com.chargingamperetester11;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BroadCastReceiver extends BroadcastReceiver {
    SharedPreferences sharedPreferences;
    int myintValue;
    SharedPreferences.Editor editor;
    @Override
    public void onReceive(Context context, Intent intent) {
        sharedPreferences=context.getSharedPreferences("your_int_key", Context.MODE_PRIVATE);
        myintValue=sharedPreferences.getInt("your_int_key",5);
        if(myintValue!=1){
            Intent intent1=new Intent(context,MainActivity.class);
            // NEW_TASK is needed because a receiver's context is not an Activity, and Android
            // refuses to start an activity from such a context without it.
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent1);
        }
    }
}
