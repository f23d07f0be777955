/*
 * Obtains a single device location on request, optionally with a reverse-geocoded street address,
 * and delivers it through a LocationResult callback. GetLocation starts an AsyncTask that shows a
 * progress dialog, starts a thread with its own Looper, then blocks on a lock until ReturnLocation
 * notifies it or the timeout plus three seconds passes. On that thread a recent fix cached in
 * LocationService is returned at once; otherwise a single GPS or network update is requested and a
 * Timer is armed to report TIMEOUT. Every reported outcome goes through ReturnLocation, which
 * stops the timer, updates and looper, runs the callback and wakes the task.
 */
package gps;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import exceptions.ExceptionManager;

import general.Registry;

import googleMaps.GMapGeocoder;

import java.util.Timer;
import java.util.TimerTask;

import tracking.solutions.framework.R;

import utilities.Utilities;

/**
 * Class that gets the location on demand
 */
public class LocationOnDemand {
    /**
     * The result after getting the location. It can be OK, NOTGPS, or TIMEOUT
     */
    public static enum enumLocationOnDemandResult {
        /**
         * The numeric codes are 1 for OK, 2 for NOTGPS and 9 for TIMEOUT. NOTGPS is also reported
         * when starting the request throws.
         */
        OK(1), NOTGPS(2), TIMEOUT(9);
        public int result = 0;

        enumLocationOnDemandResult(int value) {
            result = value;
        }
    }

    ;

    public static interface LocationResult {
        /**
         * Gets the location and returns beAddress object.
         *
         * @param result   Result of getting the location.
         * @param location Location object.
         * @param address  beAddress object.
         */
        public void GotLocation(enumLocationOnDemandResult result, Location location, beAddress address);
    }

    ;

    public LocationOnDemand() {
    }

    ;

    /**
     * Returns at once, and the outcome arrives later through result, on the looper thread or the
     * Timer thread. Call it on the main thread, as AsyncTask.execute requires, with a context able
     * to show a dialog.
     */
    public void GetLocation(Context context, int timeout, boolean getBeAddress, LocationResult result) {
        try {
            AsyncTask_LocationOnDemand task = new AsyncTask_LocationOnDemand(context, timeout, getBeAddress, result);
            task.execute();
        } catch (Exception e) {
            ExceptionManager.Publish(e, getClass().getSimpleName(), "GetLocation");
        }
    }

    ;

    private class AsyncTask_LocationOnDemand extends AsyncTask<String, String, beAddress> implements LocationListener {
        public LocationManager locationOnDemandManager = null;
        private LocationResult locationResult = null;
        private Timer timer = null;
        private ProgressDialog progressDialog;
        private Context context;
        /**
         * The constructor replaces this default; a value of zero or less means no timeout timer is
         * armed.
         */
        private int timeOut = 15000;
        private int maxWaitingTime;
        private boolean geocodeAddress = false;
        private final Object gotLocationLock = new Object();
        private beAddress address = null;
        private Looper looper;

        public AsyncTask_LocationOnDemand(Context context, int timeOut, boolean getBeAddress, LocationResult result) {
            this.context = context;
            this.timeOut = timeOut;
            this.locationResult = result;
            geocodeAddress = getBeAddress;
            // The extra three seconds lets the timer's TIMEOUT report arrive before the background
            // wait ends: a timeout of 15000 gives an 18000 ms wait. A timeout of -3000 gives
            // wait(0), which waits until notified, and any lower value makes wait throw
            // IllegalArgumentException.
            maxWaitingTime = this.timeOut + 3000;
        }

        ;

        @Override
        protected void onPreExecute() {
            try {
                progressDialog = ProgressDialog.show(this.context, context.getString(R.string.location_ondemand_title), context.getString(R.string.location_ondemand_message), true);
            } catch (Exception e) {
                ExceptionManager.Publish(e, getClass().getSimpleName(), "onPreExecute");
            }
        }

        ;

        @Override
        protected beAddress doInBackground(String... params) {
            try {
                // The lock is held while the thread starts and is released only by wait, so
                // ReturnLocation cannot notify before this thread is waiting and the notification
                // is not lost.
                synchronized (gotLocationLock) {
                    Thread asyncThread = new Thread() {
                        public void run() {
                            // The thread gets its own Looper so that requestSingleUpdate, given
                            // Looper.myLooper(), delivers onLocationChanged here. Looper.loop then
                            // blocks until ReturnLocation calls looper.quit.
                            Utilities.LooperPrepare();
                            looper = Looper.myLooper();
                            try {
                                if (!GetLocation()) {
                                    ReturnLocation(enumLocationOnDemandResult.NOTGPS, null);
                                }
                            } catch (Exception e) {
                                ReturnLocation(enumLocationOnDemandResult.NOTGPS, null);
                            }
                            Looper.loop();
                        }

                        ;
                    };
                    asyncThread.start();
                    gotLocationLock.wait(maxWaitingTime);
                }
            } catch (NullPointerException e) {
                ExceptionManager.Publish(e, getClass().getSimpleName(), "doInBackground_1");
            } catch (IllegalArgumentException e) {
                ExceptionManager.Publish(e, getClass().getSimpleName(), "doInBackground_2");
            } catch (Exception e) {
                ExceptionManager.Publish(e, getClass().getSimpleName(), "doInBackground_3");
            }
            // This is null when no fix was reported, including on timeout or when the wait expired
            // first. onPostExecute only dismisses the dialog, because results go through the
            // callback.
            return address;
        }

        ;

        @Override
        protected void onPostExecute(beAddress result) {
            try {
                super.onPostExecute(result);
            } catch (Exception e) {
                ExceptionManager.Publish(e, getClass().getSimpleName(), "onPostExecute");
            } finally {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }

        ;

        public synchronized boolean GetLocation() throws Exception {
            try {
                /* Current location */
                if (LocationService.currentBestLocation != null) {
                    // A shared best fix younger than three minutes (180000 ms) is reported as OK
                    // without querying any provider.
                    if (System.currentTimeMillis() - LocationService.currentBestLocationTime < (1000 * 60 * 3)) {
                        ReturnLocation(enumLocationOnDemandResult.OK, LocationService.currentBestLocation);
                        return true;
                    }
                }

                if (locationOnDemandManager == null) {
                    Context context = Registry.GetInstance().getApplicationContext();
                    locationOnDemandManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                }
                boolean gps_enabled = false;
                boolean network_enabled = false;
                // A provider check that throws is treated as disabled; with neither provider
                // enabled, the caller reports NOTGPS.
                try {
                    gps_enabled = locationOnDemandManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                } catch (Exception e) {
                }
                try {
                    network_enabled = locationOnDemandManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                } catch (Exception e) {
                }
                if (!gps_enabled && !network_enabled) {
                    return false;
                } else {
                    // GPS is preferred, and network is used only when GPS is off.
                    if (gps_enabled) {
                        locationOnDemandManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, Looper.myLooper());
                    } else {
                        locationOnDemandManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this, Looper.myLooper());
                    }
                    // TIMEOUT is reported after timeOut ms on the Timer's own thread unless
                    // ReturnLocation cancels the timer first.
                    if (timeOut > 0) {
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                try {
                                    ReturnLocation(enumLocationOnDemandResult.TIMEOUT, null);
                                } catch (Exception e) {
                                }
                            }
                        }, timeOut);
                    }
                    return true;
                }
            } catch (Exception ex) {
                ExceptionManager.PublishThrow(ex, getClass().getSimpleName(), "GetLocation");
            }
            return false;
        }

        ;

        public void ReturnLocation(enumLocationOnDemandResult returnCode, Location location) {
            try {
                synchronized (gotLocationLock) {
                    // Altitude and accuracy fall back to 0 when the fix lacks them. With a null
                    // location, as for TIMEOUT or NOTGPS, no new address is built.
                    if (location != null) {
                        address = new beAddress();
                        address.Latitude = location.getLatitude();
                        address.Longitude = location.getLongitude();
                        address.Altitude = location.hasAltitude() ? location.getAltitude() : 0;
                        address.Provider = location.getProvider();
                        address.Accuracy = location.hasAccuracy() ? location.getAccuracy() : 0;
                        address.GpsTime = location.getTime();
                        if (geocodeAddress) {
                            Context context = Registry.GetInstance();
                            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                            // Geocoding runs only when it was requested and a network is connected
                            // or connecting; otherwise only the coordinates are reported.
                            if(networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                                Object reverseGeocodeLocker = new Object();
                                synchronized (reverseGeocodeLocker) {
                                    address.ReverseGeocoding = false;
                                    // ReverseGeocoding becomes true only after every field is
                                    // copied. If the geocoder returns null, reading its fields
                                    // throws, the error is published and the flag stays false.
                                    Thread reverseGeocode = new Thread() {
                                        public void run() {
                                            Utilities.LooperPrepare();
                                            try {
                                                GMapGeocoder gmapGeocoder = new GMapGeocoder();
                                                beAddress googleAddress = gmapGeocoder.ReverseGeocoding(address.Latitude, address.Longitude);
                                                address.Address1 = googleAddress.Address1;
                                                address.City = googleAddress.City;
                                                address.State = googleAddress.State;
                                                address.PostalCode = googleAddress.PostalCode;
                                                address.CountryCode = googleAddress.CountryCode;
                                                address.ReverseGeocoding = true;
                                            } catch (Exception ex) {
                                                ExceptionManager.Publish(ex, getClass().getSimpleName(), "ReverseGeocoding1");
                                            }
                                            Utilities.LooperClose();
                                        }
                                    };
                                    reverseGeocode.start();
                                    // Nothing notifies the local lock, so wait(500) acts as a
                                    // half-second pause and the loop polls until the geocoding
                                    // thread ends or 10 s pass. A slower thread keeps running and
                                    // may fill in fields after the callback.
                                    long finishTime = System.currentTimeMillis() + 10000; // Wait up to 10 seconds for the reverse geocoding
                                    while (System.currentTimeMillis() < finishTime && reverseGeocode.isAlive()) {
                                        reverseGeocodeLocker.wait(500);
                                    }
                                }
                            }
                        }
                    }
                    // Cancelling and nulling the timer prevents a TIMEOUT after an OK, and
                    // removing updates stops further fixes. When timeOut is positive, the null
                    // timer also makes onLocationChanged ignore late fixes.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    if (locationOnDemandManager != null) {
                        locationOnDemandManager.removeUpdates(this);
                    }
                    // Ends Looper.loop on the request thread so that thread can finish.
                    looper.quit();
                    if (locationResult != null) {
                        // The callback runs while gotLocationLock is still held, before the
                        // waiting task is woken.
                        locationResult.GotLocation(returnCode, location, address);
                    }
                    gotLocationLock.notifyAll();
                }
            } catch (Exception ex) {
                ExceptionManager.Publish(ex, getClass().getSimpleName(), "ReturnLocation");
            }
        }

        ;

        @Override
        public void onLocationChanged(Location location) {
            try {
                // Every incoming fix can update the shared best location, even one that arrives
                // after a result was reported.
                if (LocationService.GetInstance().isBetterLocation(location, LocationService.currentBestLocation)) {
                    LocationService.SetCurrentBestLocation(location);
                }
                // A live timer means nothing has been reported yet. With timeOut of zero or less
                // there is no timer, so every fix is reported.
                if (timer != null || timeOut <= 0) {
                    LocationService service = LocationService.GetInstance();
                    if (service != null) {
                        if (service.isBetterLocation(location, LocationService.currentBestLocation)) {
                            LocationService.SetCurrentBestLocation(location);
                        } else {
                            // When the stored best location is judged better than this fix, the
                            // stored one is reported instead.
                            location = LocationService.currentBestLocation;
                        }
                    }
                    ReturnLocation(enumLocationOnDemandResult.OK, location);
                }
            } catch (Exception ex) {
                ExceptionManager.Publish(ex, getClass().getSimpleName(), "onLocationChanged");
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    ;
}
