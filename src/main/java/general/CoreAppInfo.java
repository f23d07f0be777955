/*
 * Holds the app's configuration as public, non-final fields with built-in defaults, and exposes
 * them through the ICoreAppInfo getters. ApplySettings publishes the values to shared runtime
 * state. It writes class names and IDs into the Registry singleton. For each user-editable
 * preference, it uses the stored value from the default SharedPreferences if there is one, or
 * otherwise seeds the preference with the field default. The chosen values are assigned to static
 * fields on LocationService.Settings, LogPublisher and SyncAgent. ApplySettings reads the fields
 * when it runs, so any override of a field must happen before that call.
 */
package general;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import gps.LocationService;

import log.LogPublisher;

import settings.beSetting;
import settings.daSettings;

import synchronization.SyncAgent;

public class CoreAppInfo implements ICoreAppInfo {
    public String NAMESPACE = "MOBILESYNC";

    public String WSURL = "http://www.syncapi.example/";

    public String RESTURL = "https://api.syncmobile.example/mobilesync/";

    public int APPLICATIONID = 45;
    public String DATABASE_CLASS = "dataaccess.DataBaseHelper";
    public String APPLICATION_COMMAND_CLASS = "";
    public boolean DEFAULT_TRACKING_STARTED = true;
    public boolean DEFAULT_TRACKING_ONLOGOUT = true;
    public boolean DEFAULT_TRACKING_SAVE = true;
    public boolean DEFAULT_SYNC_STARTED = true;
    public int DEFAULT_SYNC_FREQUENCY = 180000;
    public String DEFAULT_SERVERIP="203.0.113.11";
    public int DEFAULT_SERVERPORT=10525;
    //Push Notifications
    public boolean ENABLED_PUSH_NOTIFICATIONS = true;
    public String NFC_DOMAIN = "tracking.solutions.framework";
    public boolean USE_IOIO = false;
    public boolean ENABLED_SERIAL_PORT = false;
    public String SERIALPORT_CLASS = "";
    public boolean ENABLED_ECM_READER = false;
    public boolean ENABLED_ECM_READER_LOG = false;
    public boolean ENABLED_VIDEO = false;
    public boolean ENABLED_LINKTOUNIT_LIST = false;
    public boolean ENABLED_SPEAKER = false;
    public boolean LOCATION_SERVICE_MUSTBE_ON = false;
    public boolean LOCATION_BACKGROUND_ON = false;
    /**
     * Stays null until ApplySettings resolves a module for APPLICATION_COMMAND_CLASS. It remains
     * null when that class name is empty, when the Registry returns no module, or when anything in
     * ApplySettings throws first.
     */
    public CoreCommandProcessor CommandProcessor = null;
    public boolean ENABLED_ALWAYS_SCREEN_ON=false;
    public boolean START_ON_BOOT=false;
    public String STARTAR_ON_BOOT_CLASS="";

    @Override
    public String GetNamespace() {
        return NAMESPACE;
    }
    @Override
    public String GetWSUrl() {
        return WSURL;
    }

    @Override
    public String GetDataBaseClass() { return DATABASE_CLASS; }

    @Override
    public String GetApplicationCommandClass() { return APPLICATION_COMMAND_CLASS; }

    @Override
    public String GetRestUrl()
    {
        return RESTURL;
    }

    @Override
    public void SetRestUrl(String restUrl)
    {
        // An empty string is ignored, so the current URL is kept. A null argument throws
        // NullPointerException from equals.
        if (!restUrl.equals("")) {
            RESTURL = restUrl;
        }
    }

    @Override
    public int GetApplicationID()
    {
        return APPLICATIONID;
    }

    /**
     * The whole body is in one try block. Any exception, such as NumberFormatException from a
     * non-numeric stored port, is printed and skips the remaining steps. That includes
     * editor.apply(), so defaults seeded before the failure are not persisted.
     */
    public void ApplySettings()
    {
        try
        {
            Registry app = Registry.GetInstance();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
            SharedPreferences.Editor editor = prefs.edit();

            // DBConstructor and AppCommandClass go to both the Registry and the preferences.
            // SerialPort_Class goes only to the preferences, while ApplicationID and NFCDomain go
            // only to the Registry.
            app.SetAttribute("DBConstructor", DATABASE_CLASS);
            editor.putString("DBConstructor", DATABASE_CLASS);

            app.SetAttribute("AppCommandClass",APPLICATION_COMMAND_CLASS);
            editor.putString("AppCommandClass", APPLICATION_COMMAND_CLASS);

            editor.putString("SerialPort_Class", SERIALPORT_CLASS);
            app.SetAttribute("ApplicationID", APPLICATIONID);
            app.SetAttribute("NFCDomain",NFC_DOMAIN);

            LocationService.Settings.Default_Sync_Started = DEFAULT_SYNC_STARTED;
            // The contains check separates a stored value from a missing one. When the key is
            // missing, the default is written back so the next call finds it stored.
            if (prefs.contains("pref_serverIP")){
                LocationService.Settings.ServerIP = prefs.getString("pref_serverIP", DEFAULT_SERVERIP);
            }
            else{
                editor.putString("pref_serverIP", DEFAULT_SERVERIP);
                LocationService.Settings.ServerIP = DEFAULT_SERVERIP;
            }

            if (prefs.contains("pref_serverPort")){
                // The port is stored as a String and parsed, for example "10525" gives 10525. A
                // non-numeric stored value throws and ends ApplySettings in the catch block.
                LocationService.Settings.ServerPort = Integer.parseInt(prefs.getString("pref_serverPort", String.valueOf(DEFAULT_SERVERPORT)));
            }
            else {
                editor.putString("pref_serverPort", String.valueOf(DEFAULT_SERVERPORT));
                LocationService.Settings.ServerPort = DEFAULT_SERVERPORT;
            }

            if (prefs.contains("pref_tracking_logout")) {
                LocationService.Settings.TrackingOnLogout = prefs.getBoolean("pref_tracking_logout", DEFAULT_TRACKING_ONLOGOUT);
            }
            else{
                editor.putBoolean("pref_tracking_logout", DEFAULT_TRACKING_ONLOGOUT);
                LocationService.Settings.TrackingOnLogout = DEFAULT_TRACKING_ONLOGOUT;
            }

            if (prefs.contains("pref_trackingSave")){
                LocationService.Settings.TrackingSave = prefs.getBoolean("pref_trackingSave", DEFAULT_TRACKING_SAVE);
            }
            else {
                editor.putBoolean("pref_trackingSave", DEFAULT_TRACKING_SAVE);
                LocationService.Settings.TrackingSave = DEFAULT_TRACKING_SAVE;
            }

            // No stored value is read here. If the "LoggedIn" key exists, whatever its value,
            // DEFAULT_TRACKING_STARTED is used. Otherwise the TrackingOnLogout resolved just above
            // is used, so this block must stay after the pref_tracking_logout block.
            if (prefs.contains("LoggedIn")) {
                LocationService.Settings.TrackingOn = DEFAULT_TRACKING_STARTED;
            }
            else {
                LocationService.Settings.TrackingOn = LocationService.Settings.TrackingOnLogout;
            }

            if (prefs.contains("pref_showToast")){
                LogPublisher.showToast = prefs.getBoolean("pref_showToast", LogPublisher.showToast);
            }
            else{
                // There is no default field for this setting, so the current
                // LogPublisher.showToast value is what gets seeded.
                editor.putBoolean("pref_showToast", LogPublisher.showToast);
            }

            if (prefs.contains("pref_freqSync")){
                // Parsed from a String in the same way as the port; a non-numeric stored value
                // throws.
                SyncAgent.Frequency_Sync = Integer.parseInt(prefs.getString("pref_freqSync", String.valueOf(DEFAULT_SYNC_FREQUENCY)));
            }
            else {
                editor.putString("pref_freqSync", String.valueOf(DEFAULT_SYNC_FREQUENCY));
                SyncAgent.Frequency_Sync = DEFAULT_SYNC_FREQUENCY;
            }

            if (prefs.contains("pref_IgnitionFromBatteryConnection")) {
                LocationService.Settings.IgnitionFromBatteryConnection = prefs.getBoolean("pref_IgnitionFromBatteryConnection", LocationService.Settings.IgnitionFromBatteryConnection);
            } else {
                // The fallback reads the device setting from the database: "1" gives true and any
                // other value gives false. A null setting or null Value keeps the current flag. In
                // all cases the result is saved, so the database is consulted only while the
                // preference is absent.
                daSettings dbSettings = new daSettings();
                beSetting setting = dbSettings.GetDeviceSetting("IGNITION_FROM_BATERY_CONNECTION");
                if(setting != null && setting.Value != null) {
                    LocationService.Settings.IgnitionFromBatteryConnection = setting.Value.equals("1");
                }
                editor.putBoolean("pref_IgnitionFromBatteryConnection", LocationService.Settings.IgnitionFromBatteryConnection);
            }

            // All seeded defaults are committed here in one asynchronous batch; the static fields
            // were already updated above.
            editor.apply();

            if (!APPLICATION_COMMAND_CLASS.equals("")){
                // The module is looked up by class name. If it is not a CoreCommandProcessor, the
                // cast throws ClassCastException, which is caught below and leaves
                // CommandProcessor null.
                ICoreModule module = (ICoreModule)app.GetModule(APPLICATION_COMMAND_CLASS);
                if (module != null)
                    CommandProcessor = (CoreCommandProcessor)module;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * This and the next getters return the built-in defaults, not the stored preferences applied
     * in ApplySettings.
     */
    @Override
    public boolean TrackingStarted() { return DEFAULT_TRACKING_STARTED; }
    @Override
    public boolean TrackingOnLogout() { return this.DEFAULT_TRACKING_ONLOGOUT; }
    @Override
    public boolean TrackingSave() { return this.DEFAULT_TRACKING_SAVE; }
    @Override
    public boolean SyncStarted() { return DEFAULT_SYNC_STARTED; }

    @Override
    public String ServerIP() {
        // Returns the default field even when ApplySettings took a different stored IP from the
        // preferences.
        return DEFAULT_SERVERIP;
    }

    @Override
    public int ServerPort() {
        return DEFAULT_SERVERPORT;
    }

    @Override
    public boolean EnabledPushNotifications() { return this.ENABLED_PUSH_NOTIFICATIONS; }
    @Override
    public String GetNFCDomain(){ return this.NFC_DOMAIN;}
    @Override
    public boolean UseIOIO(){return this.USE_IOIO;}
    @Override
    public boolean EnabledSerialPort() { return this.ENABLED_SERIAL_PORT; }
    @Override
    public String SerialPort_Class() { return this.SERIALPORT_CLASS; }
    @Override
    public boolean EnabledECMReader() { return this.ENABLED_ECM_READER; }
    @Override
    public boolean EnabledECMReaderLog() { return this.ENABLED_ECM_READER_LOG; }
    @Override
    public boolean EnabledVideo() { return this.ENABLED_VIDEO; }
    @Override
    public boolean EnabledLinkToUnitList() { return this.ENABLED_LINKTOUNIT_LIST; }
    @Override
    public boolean EnabledSpeaker() { return this.ENABLED_SPEAKER; }
    @Override
    public boolean LocationServiceMustBeOn() { return this.LOCATION_SERVICE_MUSTBE_ON; }

    @Override
    public boolean ScreenON() { return this.ENABLED_ALWAYS_SCREEN_ON; }
    @Override
    public boolean StartOnBoot(){ return this.START_ON_BOOT;}
    @Override
    public String GetStartOnBootClass(){return STARTAR_ON_BOOT_CLASS;}
}
