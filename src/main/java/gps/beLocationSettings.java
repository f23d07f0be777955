package gps;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import exceptions.ExceptionManager;

import general.Registry;

public class beLocationSettings {
    public boolean TrackingOn = false;
    public boolean TrackingSave = true;
    public boolean TrackingOnLogout = false;
    public int TrackingChannel = 0;
    public int MaxCircularBuffer = 5000;
    public String ServerIP = "";
    public int ServerPort = 0;
    public int FrecuencyMoving = 90000;
    public int FrecuencyStop = 60 * 60000;
    public int GpsSignalLostTimeOut = 45000;
    public int GpsSignalFoundTimeOut = 25000;
    public int StoppedAfterLostSignalTime = 120000;
    public int IdleLimit = 300000;                                  //IdleLimit - Idle time in milliseconds until power saver mode is turned on.
    public float MoveMinSpeed = 3.57632f;
    public int MoveMinTime = 12000;
    public int StopMinTime = 10000;
    public float SpeedLimit = 29.0576f;                             //SpeedLimit - Speed limit. Reports when the equipment exceeds the limit speed.
    public boolean HasIgnition = false;
    public boolean IgnitionStatusOn = true;
    public long IgnitionTransitionAt = -1;                      //IgnitionTransitionAt - The GPS time when the ignition status last changed.
    public long IgnitionTransitionSystemTime = -1;              //IgnitionTransitionSystemTime - The system time when the ignition status last changed.
    public int TurnByTurnDegrees = 25;
    public int FrecuencyTurnByTurn = 3000;
    public int TravelStopMinTime = 40000;
    public boolean PowerSavingMode = false;
    public boolean IgnitionFromBatteryConnection = false;       //IgnitionFromBatteryConnection - True if on Android, the ignition is assumed to come from device being plugged to battery charger.
    public float AccThresholdMin = 0.05f;                       //AccThresholdMin - On ignition off, used to determine movement, and on ignition on, used to determine when stopped
    public float AccThresholdMax = 9.85f;                       //AccThresholdMax - On ignition off, used to determine movement, and on ignition on, used to determine when hard breaking
    public int FrecuencyPowerSaving = 30000;
    public int GPSTimeout = 120000;                             //GPSTimeout - Milliseconds of waiting time to restart a GPS device.
    public boolean MapsEnabled = false;
    public boolean MessagingEnabled = false;
    public boolean UseAccelerometerWhenAvailable = true;        //UseAccelerometerWhenAvailable - Use accelerometer (if available) to determine movement and stopped.
    public boolean Default_Sync_Started = false;

    public beLocationSettings() {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Registry.GetInstance());
            if (preferences.contains("pref_serverIP")) {
                ServerIP = preferences.getString("pref_serverIP", "");
            }
            if (preferences.contains("pref_serverPort")) {
                ServerPort = Integer.valueOf(preferences.getString("pref_serverPort", "0"));
            }
        } catch (Exception e) {
            ExceptionManager.Publish(e, getClass().getSimpleName(), "beLocationSettings");
        }
    }
}
