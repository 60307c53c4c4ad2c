/*
 * Holds the app's preference keys, fixed numeric codes, the database name and version, icon ids,
 * and a few helpers. Callers reach it through the static instance. The static block creates that
 * instance once when the class loads, and the constructor stores it in instance. Values are read
 * and written through a net.grandcentrix.tray.a object, and a new one is built on every get or set
 * call, so nothing is cached here. Bitmaps are turned into PNG bytes and back for storage in
 * Contact.
 */
package float_.bar.abaamran.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public final class AppSettings {

    private static String showAppKey;

    /**
     * The static initialiser below runs after this line, so the constructor's array replaces this
     * null. Moving the static block above this declaration would reset appIcons to null after
     * construction.
     */
    private static int [] appIcons = null;

    public static AppSettings  instance;

    private static String    applicationPrefix  = "application_";

    private static String    settingsPrefix     = "settings_";

    private static String     isLeftKey          = "isLeft";

    private static String     appEnableKey       = "app_enable";

    private static final int loadLimit          = 5;

    /**
     * Modes are numbered 0 to 2, with appMode, settingMode and contactMode, which matches
     * modeCount of 3.
     */
    private static final int modeCount          = 3;

    /**
     * Setting positions run from 0 to 6, covering settingCount of 7. Position 5 is reserved as
     * unavailableSettingPosition between homeSetting at 4 and torchSetting at 6.
     */
    private static final int settingCount       = 7;

    private static final int invalidId          = -1;

    private static final int appMode            = 0;

    private static final int settingMode        = 1;

    private static final int contactMode        = 2;

    private static final int autoRotateSetting  = 0;

    private static final int ringerSetting      = 1;

    private static final int wifiSetting        = 2;

    private static final int bluetoothSetting   = 3;

    private static final int homeSetting        = 4;

    private static final int unavailableSettingPosition = 5;

    private static final int torchSetting       = 6;

    private static final String databaseName     = "quick_contact.db";

    private static final int databaseVersion    = 1;

    private static final String actionUpdateData = "action_update_data";

    private static final String extraUpdateData = "extra_update_data";

    private static final String quickContactName = "quick_contact";


    private static final String showSettingKey = "show_setting";

    private static final String showContactKey = "show_contact";

    // The constructor stores the single instance in {@code instance}
    static {
        new AppSettings();
    }

   /**
    * Reassigns the prefixes and keys to the values their declarations already give. showAppKey is
    * set only here, so getShowAppKey returns null until this constructor has run. The appIcons
    * array below has seven entries, the same number as settingCount.
    */
   private AppSettings(){
       instance = this;
       applicationPrefix  = "application_";
       settingsPrefix     = "settings_";
       isLeftKey          = "isLeft";
       appEnableKey       = "app_enable";
       showAppKey         = "show_app";
       // drawable resource ids
       appIcons = new int[]{
                    2130837647,
                    2130837653,
                    2130837648,
                    2130837636,
                    2130837637,
                    2130837640,
                    2130837639
            };
    }

    /**
     * Returns the shared array itself, so a caller that writes into it changes the icons for every
     * later caller.
     */
    public int[] getAppIcons(){
        return appIcons;
    }

    /**
     * decodeByteArray returns null when the bytes are not a decodable image. A null array throws
     * on length before decoding starts.
     */
    public Bitmap decodeBitmap(byte[] imageByteArray){
        return BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
    }

    public Contact createContact(int id,String name,String number,byte[] photo){
        Contact contact = new Contact();
        contact.setId(id);
        contact.setName(name);
        contact.setNumber(number);
        contact.setPhoto(photo);
        return contact;
    }

    public String getApplicationPrefix(){
        return applicationPrefix;
    }

    /**
     * Each of these accessors builds a new net.grandcentrix.tray.a from the given context for that
     * single read or write.
     */
    public String getString(Context context, String name, String def) {
       return new net.grandcentrix.tray.a(context).a(name, def);
    }

    public void setInt(Context context, String name, int value) {
        new net.grandcentrix.tray.a(context).b(name, value);
    }

    public boolean getBoolean(Context context, String name, boolean def) {
        return new net.grandcentrix.tray.a(context).a(name, def);
    }

    /**
     * PNG is lossless, so the quality value of 100 has no effect. The bytes round-trip through
     * decodeBitmap.
     */
    public byte [] encodeBitmap(Bitmap imageBitmap){
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    public int getInt(Context context, String name, int def) {
        return new net.grandcentrix.tray.a(context).a(name, def);
    }

    public String getSettingsPrefix(){
        return settingsPrefix;
    }

    public void setString(Context context, String name, String value) {
        new net.grandcentrix.tray.a(context).b(name, value);
    }

    public void setBoolean(Context context, String name, boolean value) {
        new net.grandcentrix.tray.a(context).b(name, value);
    }

    public String getIsLeftKey(){
        return isLeftKey;
    }

    public String getAppEnableKey(){
        return appEnableKey;
    }

    public int getLoadLimit(){
        return loadLimit;
    }

    public int getModeCount(){
        return modeCount;
    }

    public int getSettingCount(){
        return settingCount;
    }

    public int getInvalidId(){
        return invalidId;
    }

    public int getAppMode(){
        return appMode;
    }

    public int getSettingMode(){
        return settingMode;
    }

    public int getContactMode(){
        return contactMode;
    }

    public int getAutoRotateSetting(){
        return autoRotateSetting;
    }

    public int getRingerSetting(){
        return ringerSetting;
    }

    public int getWifiSetting(){
        return wifiSetting;
    }

    public int getBluetoothSetting(){
        return bluetoothSetting;
    }

    public int getHomeSetting(){
        return homeSetting;
    }

    public int getUnavailableSettingPosition(){
        return unavailableSettingPosition;
    }

    public int getTorchSetting(){
        return torchSetting;
    }

    public String getDatabaseName(){
        return databaseName;
    }

    public int getDatabaseVersion(){
        return databaseVersion;
    }

    public String getActionUpdateData(){
        return actionUpdateData;
    }

    public String getExtraUpdateData(){
        return extraUpdateData;
    }

    public String getQuickContactName(){
        return quickContactName;
    }

    public String getShowSettingKey(){
        return showSettingKey;
    }

    public String getShowContactKey(){
        return showContactKey;
    }

    public String getShowAppKey(){
        return showAppKey;
    }

}
