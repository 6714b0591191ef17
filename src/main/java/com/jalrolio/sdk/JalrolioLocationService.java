/*
 * Keeps the most recent GPS fix in one shared instance returned by getInstance. Construction
 * starts a background thread that prepares a Looper, registers this object for GPS updates and
 * then loops. onLocationChanged and the provider callbacks therefore run on that thread and
 * overwrite location and isGPSEnabled. Callers check locationAvailable before reading latitude or
 * longitude, and stopUsingGPS removes the listener.
 */
package com.jalrolio.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

class JalrolioLocationService extends Service implements LocationListener
{
  private static final String    TAG                                  = "Jalrolio SDK / Location Service";
  private static final long      MIN_DISTANCE_CHANGE_FOR_UPDATES      = 10;                                // 10 meters  
  private static final long      MIN_TIME_BW_UPDATES                  = 1000 * 60;                         // 1 minute
  /**
   * This flag is static, so after any registration, later threads skip the provider check and
   * isGPSEnabled is then kept by the provider callbacks.
   */
  private static boolean         registeredForUpdates                 = false;     
  /**
   * Created by the first getInstance call and reused after; the Context passed to later calls is
   * ignored.
   */
  private static JalrolioLocationService singleton                     = null;

  private boolean                isGPSEnabled                         = false;
  private LocationManager        locationManager;
  private Location               location;
  
  private JalrolioLocationService(Context context)
  {
    // Only the LocationManager is kept from the context; no Context reference is stored.
    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    Thread locationServiceThread = initLocationService();
    locationServiceThread.start();
  }
    
  protected static JalrolioLocationService getInstance( Context context )
  {
    if ( singleton == null ) {
      singleton = new JalrolioLocationService(context);
    }
    return singleton;
  }
  
  protected static boolean checkAccessFineLocationPermission(Context context) 
  {
    String permission = "android.permission.ACCESS_FINE_LOCATION";
    // True only when the fine-location permission is granted to this process or its caller.
    int res = context.checkCallingOrSelfPermission(permission);
    return (res == PackageManager.PERMISSION_GRANTED);  
  }
  
  private Thread initLocationService() 
  {   
    Thread thread = new Thread(new Runnable() { 
      public void run() { 
        // requestLocationUpdates without a Looper delivers callbacks on the calling thread's
        // looper, so prepare must run first and loop keeps this thread alive to dispatch them.
        Looper.prepare();
        try {

          if ( registeredForUpdates == false ) {
            isGPSEnabled = isProviderEnabled();
          }
          // Registers only while no fix is held, even with GPS off, so fixes arrive once it is
          // turned on. The last known GPS fix seeds location, so callers may get a value before
          // the first update.
          if ( location == null ) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, JalrolioLocationService.this);
            registeredForUpdates = true;
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER); 
          }
        } catch ( Exception e ) {
        }
        Looper.loop();
      }
    });
    return thread;
  }
  
  public void stopUsingGPS()
  {
    if(locationManager != null) {
      // The looper thread keeps running afterwards and location keeps its last fix.
      locationManager.removeUpdates(this);
    }
  }

  public boolean locationAvailable()
  {
    if ( location == null ) {
      return false;
    }
    return true;
  } 
  
  public double getLatitude()
  {
    // Precondition: locationAvailable() is true; with no fix location is null and this throws
    // NullPointerException.
    return location.getLatitude();
  }

  public double getLongitude()
  {
    return location.getLongitude();
  }

  private boolean isProviderEnabled()
  {
    boolean ret = false;
    try {
      // Returns false if the check throws SecurityException, after logging it.
      ret = locationManager.isProviderEnabled("gps");
    } catch(SecurityException e) {
      Log.e(TAG, "Security exception while checking GPS enabled");
    }
    return ret;
  }
  
  public void onLocationChanged(Location location)
  {
    // Each update replaces the held fix, read later by the getters on other threads.
    this.location = location;
  }

  public void onProviderDisabled(String provider)
  {
    if ( LocationManager.GPS_PROVIDER.equals(provider) ) {
      isGPSEnabled = false;
    }
  }

  public void onProviderEnabled(String provider)
  {
    if ( LocationManager.GPS_PROVIDER.equals(provider) ) {
      isGPSEnabled = true;
    }
  }

  public void onStatusChanged(String provider, int status, Bundle extras)
  {
  }

  @Override
  public IBinder onBind(Intent arg0)
  {
    // Returning null means no client can bind to this service.
    return null;
  }
}
