/*
 * Keeps the bound watch's address and name, its customer id and its software version in one
 * private SharedPreferences file opened on the application context. init must run first. It builds
 * the single instance that the static put writes through, and until then every setter does
 * nothing. Each init replaces that instance. Getters read this object's prefs and return an empty
 * string for a missing key.
 */
package ce.com.cenewbluesdk.BleContentProvider;

import android.content.Context;
import android.content.SharedPreferences;

/** What the SDK keeps across runs: the bound watch's address and name, its customer id and firmware. */
public class CEBlueSharedPreference {
    private static final String FILE = "ce_blue_sdk";
    private static CEBlueSharedPreference instance;
    private final SharedPreferences prefs;

    private CEBlueSharedPreference(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static synchronized CEBlueSharedPreference init(Context context) {
        instance = new CEBlueSharedPreference(context);
        return instance;
    }

    /**
     * The write is asynchronous (apply). With no instance yet, the value is dropped and no error
     * is raised.
     */
    private static void put(String key, String value) {
        if (instance != null) {
            instance.prefs.edit().putString(key, value).apply();
        }
    }

    public static void setCustomerId(String id) {
        put("customerId", id);
    }

    public static void setSoftwareVersion(String version) {
        put("softwareVersion", version);
    }

    public String getBlueAddress() {
        return prefs.getString("blueAddress", "");
    }

    public void setBlueAddress(String address) {
        put("blueAddress", address);
    }

    public String getDevName() {
        return prefs.getString("devName", "");
    }

    public void setDevName(String name) {
        put("devName", name);
    }
}
