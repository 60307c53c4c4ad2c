/*
 * Stand-in for the Tray preferences (net.grandcentrix.tray), which no registry here serves: the
 * values are kept in the application's SharedPreferences, so every component of the app reads
 * what another wrote. Writing a null String removes the value, so it reads back as the default.
 */
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

public class a {

    private final SharedPreferences preferences;

    public a(Context context) {
        preferences = context.getSharedPreferences("tray", Context.MODE_PRIVATE);
    }

    public String a(String name, String def) {
        return preferences.getString(name, def);
    }

    public boolean a(String name, boolean def) {
        return preferences.getBoolean(name, def);
    }

    public int a(String name, int def) {
        return preferences.getInt(name, def);
    }

    public void b(String name, String value) {
        // apply() updates memory at once, and the disk write follows later.
        preferences.edit().putString(name, value).apply();
    }

    public void b(String name, int value) {
        preferences.edit().putInt(name, value).apply();
    }

    public void b(String name, boolean value) {
        preferences.edit().putBoolean(name, value).apply();
    }
}
