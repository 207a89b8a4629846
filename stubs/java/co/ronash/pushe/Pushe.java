// Stand-in for the Pushe push service SDK (co.ronash.pushe), not the library itself. Written from
// this app's calls in MainActivity.initPushe: the device id is a random UUID made on the device
// and kept in SharedPreferences; no push server is contacted.
package co.ronash.pushe;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Pushe {

    private static final String PREFS = "pushe";
    private static final String KEY_ID = "pushe_id";
    private static final String KEY_NOTIFICATION = "notification_on";

    /**
     * Registers this device: makes its id if it has none yet. showDialog asks the real service for
     * a dialog when Google Play services are missing; this stand-in needs none.
     */
    public static void initialize(Context context, boolean showDialog) {
        getPusheId(context);
    }

    public static void setNotificationOn(Context context) {
        prefs(context).edit().putBoolean(KEY_NOTIFICATION, true).apply();
    }

    public static String getPusheId(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ID, id).apply();
        }
        return id;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
