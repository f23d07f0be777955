/*
 * Handles two kinds of broadcasts. An intent whose extras hold a "Type" string is treated as an
 * internal timer or command and dispatched to one method on a SyncAgent, LocationService,
 * SerialPortService, ECMService or Registry singleton. Any other intent is handled by its action:
 * network changes update the connection state and pause or restart sync, power changes report
 * charging or ignition, boot actions initialise the app and may launch a start activity,
 * location-provider changes start or stop GPS, and manual time changes trigger a date check.
 * Afterwards the action is rebroadcast as eventsBroacast through Registry. Any exception goes to
 * ExceptionManager together with the action and type.
 */
package general;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import android_serialport_api.SerialPortService;

import ecm.ECMService;

import exceptions.ExceptionManager;

import gps.LocationService;
import gps.enumGPSEvent;

import log.LogPublisher;

import micronet.hardware.MicronetHardware;

import synchronization.SyncAgent;
import synchronization.beSyncInfo;

public class MainReceiver extends BroadcastReceiver
{
    /**
     * Action of the intent sent at the end of onReceive; it carries "Action" and, when
     * connectivity changed, "Connected".
     */
    public static String eventsBroacast = "tso.mainreceiver.generatedevent";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Both start empty so the catch message has values even when a failure comes before they
        // are set.
        String action = "";
        String sType = "";
        try
        {
            Bundle extras = intent.getExtras();
            // The command path needs extras that are non-null, non-empty and contain "Type";
            // anything else falls to the action path.
            if (extras != null && intent.getExtras().isEmpty() == false && intent.getExtras().containsKey("Type"))
            {
                sType = intent.getExtras().getString("Type");
                // Types are matched exactly and case-sensitively, and each singleton is used only
                // if GetInstance returned non-null, except GPS_WAKEUP, which calls Registry
                // directly. An unknown type does nothing, and unlike the action path nothing is
                // rebroadcast. SYNC_STOPSERVICE reads "SleepMode" with getBoolean, which gives
                // false when it is absent. A "Type" present with a null value makes equals throw,
                // which is caught and published.
                if (sType.equals("SYNC_TIMER")) { SyncAgent agent = SyncAgent.GetInstance(); if (agent != null) agent.SyncNowInThread(); }
                else if (sType.equals("SYNCUDP_TIMER")) { SyncAgent agent = SyncAgent.GetInstance(); if (agent != null) agent.SyncUDPInThread(); }
                else if (sType.equals("SYNCBINARIES_TIMER")) { SyncAgent agent = SyncAgent.GetInstance(); if (agent != null) agent.SyncBinariesInThread(); }
                else if (sType.equals("SYNC_STOPSERVICE")) { SyncAgent agent = SyncAgent.GetInstance(); if (agent != null) agent.StopService(0, intent.getExtras().getBoolean("SleepMode")); }
                else if (sType.equals("GPS_WAKEUP")) { Registry.GetInstance().StartGPSService(); }
                else if (sType.equals("IDLING")) { LocationService service = LocationService.GetInstance(); if (service != null) service.CheckIdling(); }
                else if (sType.equals("TRAVELSTOP")) { LocationService service = LocationService.GetInstance(); if (service != null) service.CheckTravelStop(); }
                else if (sType.equals("HEARTBEAT")) { LocationService service = LocationService.GetInstance(); if (service != null) service.CheckPeriodic(); }
                else if (sType.equals("GPS_TIMEOUT")) { LocationService service = LocationService.GetInstance(); if (service != null) service.stopGPS(); }
                else if (sType.equals("POIs_MONITORING")) { LocationService service = LocationService.GetInstance(); if (service != null) service.CheckPOIs(); }
                else if (sType.equals("SERIAL_COMMAND_ACK")) { String sKey = intent.getExtras().getString("SerialKey"); SerialPortService service = SerialPortService.GetInstance(); if (service != null) service.CheckACK(sKey); }
                else if (sType.equals("ECM_LOG_DEBUG")) { ECMService service = ECMService.GetInstance(); if (service != null) service.EndLogDebug(); }
                else if (sType.equals("ECM_COMM_RECONNECT")) { ECMService service = ECMService.GetInstance(); if (service != null) service.ConnectToDevice(); }
                else if (sType.equals("ECM_COMM_RECONNECTTIMEOUT")) { ECMService service = ECMService.GetInstance(); if (service != null) service.onConnectionTimeOut(); }
                else if (sType.equals("ECM_PROTOCOL_WRITECOMMAND")) { ECMService service = ECMService.GetInstance(); if (service != null) service.WriteCommand(); }
                else if (sType.equals("ECM_CHECK_IGNITION")) { ECMService service = ECMService.GetInstance(); if (service != null) service.readerInfo.ECMProcessor.setIgnitionCheck(); }
                else if (sType.equals("MPC")) { LocationService service = LocationService.GetInstance(); if (service != null) service.ProcessManualPassengerCounter(); }
            }
            else
            {
                // A null action makes the first equals below throw; the catch then reports
                // "action: null".
                action = intent.getAction();
                sType = "";
                // Built before the branches so each branch can add to it, and sent once at the
                // end; an exception in any branch skips the send.
                Intent i = new Intent(eventsBroacast);
                i.putExtra("Action", action);
                if (action.equals("android.net.wifi.STATE_CHANGE") || action.equals("android.net.conn.CONNECTIVITY_CHANGE"))
                {
                    if (action.equals("android.net.wifi.STATE_CHANGE"))
                    {
                        final NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                        // The attribute records whether the Wi-Fi network is connected, as
                        // reported by the intent's NetworkInfo.
                        Registry.GetInstance().SetAttribute("WiFiEnabled", networkInfo.isConnected());
                    }
                    SyncAgent agent = SyncAgent.GetInstance();
                    if (agent != null)
                    {
                        // The old flag is captured before Connected() is called, and isConnected
                        // is read again afterwards. The "Connected" extra is added only when the
                        // value changed. On reconnect, the service restarts only if the sync
                        // status is STARTED or PAUSED.
                        boolean bOldConnected = agent.isConnected;
                        if (agent.Connected() != bOldConnected)
                        {
                            if (agent.isConnected)
                            {
                                LogPublisher.Publish("Connection has been detected (MainReceiver)");
                                if ((agent.SYNCSTATUS == beSyncInfo.enumSyncStatus.STARTED) || (agent.SYNCSTATUS == beSyncInfo.enumSyncStatus.PAUSED))
                                    agent.StartService(false);
                                i.putExtra("Connected", true);
                            }
                            else
                            {
                                LogPublisher.Publish("Device has been disconnected (Registry)");
                                i.putExtra("Connected", false);
                                agent.PauseService();
                            }
                        }
                    }
                }
                else if (action.equals(Intent.ACTION_POWER_CONNECTED))
                {
                    LocationService service = LocationService.GetInstance();
                    if (service != null)
                    {
                        // On a device whose manufacturer string is exactly "Micronet", hardware
                        // input 0 reading 1 counts as ignition on; other devices report charging
                        // instead.
                        if (Build.MANUFACTURER.equals("Micronet")) { Boolean bStatus = (MicronetHardware.getInstance().GetInputState(0) == 1); service.onIgnitionChanged(bStatus); }
                        else { LogPublisher.Publish("Device connected to power"); Registry.GetInstance().SetAttribute("IsCharging", true); service.onBatteryChanged(true); }
                    }
                    else LogPublisher.Publish("Device connected to power - NOT Reported - NOT GPS");
                }
                else if (action.equals(Intent.ACTION_POWER_DISCONNECTED))
                {
                    LocationService service = LocationService.GetInstance();
                    if (service != null)
                    {
                        // IsCharging is cleared for every device here, whereas on connect it is
                        // set only in the non-Micronet branch.
                        Registry.GetInstance().SetAttribute("IsCharging", false);
                        if (Build.MANUFACTURER.equals("Micronet")) { Boolean bStatus = (MicronetHardware.getInstance().GetInputState(0) == 1); service.onIgnitionChanged(bStatus); }
                        else { LogPublisher.Publish("Device disconnected from power"); service.onBatteryChanged(false); }
                    }
                    else LogPublisher.Publish("Device disconnected from power - NOT Reported - NOT GPS");
                }
                else if ((action.equals(Intent.ACTION_BOOT_COMPLETED)) || (action.equals("android.intent.action.QUICKBOOT_POWERON")) || (action.equals("com.htc.intent.action.QUICKBOOT_POWERON")))
                {
                    // Three actions count as boot: the standard one and two quick-boot variants.
                    Registry registry = Registry.GetInstance();
                    if (registry != null)
                    {
                        LogPublisher.Publish("Action received: " + action);
                        LocationService.Temp_GpsEvent = enumGPSEvent.BOOT_COMPLETED;
                        registry.InitializeApp(registry.getApplicationContext());
                        if (registry.coreAppInfo != null)
                        {
                            if (registry.coreAppInfo.StartOnBoot())
                            {
                                Intent startIntent = new Intent();
                                startIntent.setClassName(registry.getApplicationContext().getPackageName(), registry.coreAppInfo.GetStartOnBootClass());
                                // Required because the activity is started from a non-activity
                                // context; the class name comes from coreAppInfo and is resolved
                                // inside this app's package.
                                startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                registry.startActivity(startIntent);
                            }
                        }
                    }
                }
                else if (action.equals("android.location.PROVIDERS_CHANGED"))
                {
                    // Nothing happens unless a LocationService exists. With GPS available and
                    // tracking on, the enabled event is generated only if tracking is not yet
                    // running, but the GPS service is started in either case. With GPS
                    // unavailable, cleanup runs only while tracking is running.
                    LocationService service = LocationService.GetInstance();
                    if (service != null)
                    {
                        Registry registry = Registry.GetInstance();
                        if (LocationService.IsGPSAvailabled())
                        {
                            if (LocationService.Settings.TrackingOn)
                            {
                                if (service.TRACKING_RUNNING == false)
                                    service.GenerateEvent(enumGPSEvent.GPS_PROV_ENABLED, service.CurrentPOI);
                                registry.StartGPSService();
                                if ((registry.coreAppInfo != null) && (registry.coreAppInfo != null))
                                {
                                    if ((registry.coreAppInfo.LocationServiceMustBeOn()) && (service != null))
                                        service.ValidateLocationService();
                                }
                            }
                        }
                        else
                        {
                            if (service.TRACKING_RUNNING)
                            {
                                service.GenerateEvent(enumGPSEvent.GPS_PROV_DISABLED, service.CurrentPOI);
                                service.stopGPS();
                                service.stopAccelerometer();
                                if ((registry.coreAppInfo != null) && (registry.coreAppInfo != null))
                                {
                                    if ((registry.coreAppInfo.LocationServiceMustBeOn()) && (service != null))
                                        service.ValidateLocationService();
                                }
                            }
                        }
                    }
                }
                else if (action.equals(Intent.ACTION_TIME_CHANGED) || action.equals(Intent.ACTION_TIMEZONE_CHANGED))
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    {
                        // Only when automatic network time is off is the date checked;
                        // Settings.Global.getInt throws if the setting is missing, which the outer
                        // catch handles.
                        if (android.provider.Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME) == 0)
                        {
                            LocationService service = LocationService.GetInstance();
                            if (service != null)
                                service.CheckDateTime();
                        }
                    }
                }
                // Sent for every action-path intent that gets this far, including actions that
                // matched no branch.
                Registry.GetInstance().sendBroadcast(i);
            }
        }
        catch (Exception e) { ExceptionManager.Publish(e, getClass().getSimpleName(), "onReceive, action: " + action + ", type: " + sType); }
    }
}
