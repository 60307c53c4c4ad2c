package float_.bar.abaamran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import float_.bar.abaamran.data.AppSettings;
import float_.bar.abaamran.service.FloatingBarService;

/**
 * Restarts the floating bar service after boot, only when the app enable flag is stored as true.
 */
public final class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context mContext, Intent intent) {
        // Starts the floating bar again when the app is enabled in the settings
        if(AppSettings.instance.getBoolean(mContext, AppSettings.instance.getAppEnableKey(), false)) {
            Intent intentService = new Intent(mContext, FloatingBarService.class);
            mContext.startService(intentService);
        }
    }
}
