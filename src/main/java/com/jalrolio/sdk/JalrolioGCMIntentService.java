/*
 * Lazily fills a set of static notification settings from the host app's resources and launcher
 * activity, retrying on each later message until that succeeds. Incoming messages and
 * server-deleted notices both go through generateNotification. It does nothing while the app's
 * task is on top. Otherwise it posts or replaces the one notification and, when the app's
 * alert_style string is "Alerts", starts the dialog activity with the same texts as extras.
 */
package com.jalrolio.sdk;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.util.List;

/**
 * Receives GCM callbacks for the SDK. It forwards registration changes to JalrolioGCMUtilities and
 * turns incoming messages into a status-bar notification, with an optional dialog.
 */
public class JalrolioGCMIntentService extends GCMBaseIntentService
{
  private static final String      TAG        = "Jalrolio SDK / GCMIntentService";
  private static final String      EXTRA_MESSAGE    = "message";
  public static String             debug;
  /**
   * Static settings shared by every service instance and filled only by
   * initializeNotificationParameters; a non-null notificationIntentClass marks that they were all
   * loaded.
   */
  private static String            appPackageName                     = null;
  private static String            notificationIntentClassString      = null;
  private static Class<?>          notificationIntentClass            = null;
  private static boolean           notificationVibrate;
  /**
   * Every notification uses this one id, so a newer push replaces the previous one.
   * JalrolioPushAlertActivity cancels by the same id.
   */
  protected  static int            notificationId                     = 1;
  private static int               notificationIcon                   = 0;
  private static int               dialogIcon                         = 0;
  private static String            notificationViewButtonText         = null;
  private static String            notificationCloseButtonText        = null;
  private static String            notificationAppName                = null;
  private static boolean           showAlerts                         = false;   
  
  @Override
  protected void onRegistered(Context context, String registrationId)
  {
    JalrolioGCMUtilities.register(context, registrationId);
  }

  @Override
  protected void onUnregistered(Context context, String registrationId)
  {
    // Only asks the utilities to unregister when GCMRegistrar still records this device as
    // registered on the server.
    if (GCMRegistrar.isRegisteredOnServer(context)) {
      JalrolioGCMUtilities.unregister(context, registrationId);
    }
  }

  @Override
  protected void onMessage(Context context, Intent intent)
  {
    // Only the "message" extra is used; a push without it produces no notification or dialog.
    String message = intent.getStringExtra(EXTRA_MESSAGE);
    if (message != null) {
      generateNotification(context, message);
    }
  }

  @Override
  protected void onDeletedMessages(Context context, int total)
  {
    // The count is written into the text, so total 3 gives "From GCM: server deleted 3 pending
    // messages!", shown like any other push.
    String message = "From GCM: server deleted " + total + " pending messages!";
    generateNotification(context, message);
  }

  @Override
  public void onError(Context context, String errorId)
  {
    // Ids are matched ignoring case and only logged; an id outside these six is silently ignored.
    if ( "ACCOUNT_MISSING".equalsIgnoreCase(errorId)) {
      Log.v(TAG, "Error Account Missing");      
    } else if ( "AUTHENTICATION_FAILED".equalsIgnoreCase(errorId)) {
      Log.v(TAG, "Error Authentication Failed");
    } else if ( "INVALID_PARAMETERS".equalsIgnoreCase(errorId)) {
      Log.v(TAG, "Error Invalid Parameters");
    } else if ( "INVALID_SENDER".equalsIgnoreCase(errorId)) {
      Log.v(TAG, "Error Invalid Sender");      
    } else if ( "PHONE_REGISTRATION_ERROR".equalsIgnoreCase(errorId)) {
      Log.v(TAG, "Error Phone Registration Error");      
    } else if ( "SERVICE_NOT_AVAILABLE".equalsIgnoreCase(errorId)) {
      Log.v(TAG, "Error Service Not Available");      
    }
  }

  @Override
  protected boolean onRecoverableError(Context context, String errorId)
  {
    return super.onRecoverableError(context, errorId);
  }
  
  @Override
  protected String[] getSenderIds(Context context) 
  {
    // There is always exactly one sender id, taken from JalrolioGCMUtilities.
    String senderIds[] = new String[1];
    senderIds[0] = JalrolioGCMUtilities.getSenderId(context);
    return senderIds;
  }

  /**
   * Returns false at the first missing required item: package name, the ic_stat_gcm drawable, the
   * app_name string, or a loadable launcher class. Fields set before that point keep their new
   * values. getIdentifier yields 0 when a resource is absent.
   */
  private static boolean initializeNotificationParameters(Context context)
  {
    appPackageName = context.getPackageName();
    if ( appPackageName == null) {
      return false;
    }
    notificationIcon = context.getResources().getIdentifier("ic_stat_gcm", "drawable", appPackageName);
    if (notificationIcon == 0) {
      return false;
    }    
    int foundNotificationAppNameId = context.getResources().getIdentifier("app_name", "string", appPackageName);
    if (foundNotificationAppNameId == 0) {
      return false;
    }
    notificationAppName = context.getString(foundNotificationAppNameId);
    String permission = "android.permission.VIBRATE";
    // Vibration is only requested when the app holds the VIBRATE permission, checked once here.
    int res = context.checkCallingOrSelfPermission(permission);
    if ( res == PackageManager.PERMISSION_GRANTED ) {
      notificationVibrate = true;
    } else {
      notificationVibrate = false;
    }
    // May stay 0; JalrolioPushAlertActivity then draws a text-only custom title instead of an
    // icon.
    dialogIcon = context.getResources().getIdentifier("ic_dialog_gcm", "drawable", appPackageName);
    int val = 0;
    val = context.getResources().getIdentifier("push_alert_view", "string", appPackageName);
    if ( val != 0 ) {
      notificationViewButtonText = context.getString(val);
    } else {
      notificationViewButtonText = "View";
    }
    val = context.getResources().getIdentifier("push_alert_close", "string", appPackageName);
    if ( val != 0 ) {
      notificationCloseButtonText = context.getString(val);
    } else {
      notificationCloseButtonText = "Close";
    }
    String alertType = "Default";
    // Only an alert_style string equal to "Alerts", in any case, turns on the dialog; a missing
    // resource or any other value leaves it off.
    val = context.getResources().getIdentifier("alert_style", "string", appPackageName);
    if ( val == 0 ) {
      showAlerts = false;
    } else {    
      alertType = context.getString(val);
      if ( alertType.equalsIgnoreCase("Alerts") ) {
        showAlerts = true;
      } else {
        showAlerts = false;
      } 
    }

    PackageManager pkgMgr=context.getPackageManager();
    Intent launchIntent=pkgMgr.getLaunchIntentForPackage(appPackageName);
    try {
      // A package with no launch intent makes launchIntent null, and the resulting
      // NullPointerException is caught, leaving the class null so this returns false.
      notificationIntentClassString = launchIntent.getComponent().getClassName();
      notificationIntentClass = Class.forName(notificationIntentClassString);
    } catch (Exception e) {
    }

    if ( notificationIntentClass == null ) {
      return false;
    } else {
      return true;
    }    
  }

  private static void generateNotification(Context context, String message)
  {
    // Short-circuits once initialized; until then every message retries the full resource lookup,
    // and a failure drops the message without a notification.
    if (notificationIntentClass != null || initializeNotificationParameters(context) == true ) {
      // Show the notification only if the app is not in foreground
      if ( isAppInForeground(context, appPackageName) == false ) {      
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        int icon = notificationIcon;
        long when = System.currentTimeMillis();
        Notification notif = new Notification(icon, message, when);
        String title = notificationAppName;

        // A tap opens JalrolioNotificationReceiver, not the app. That receiver launches the app
        // only if it finds this package-name-prefixed extra set to true.
        Intent notificationIntent = new Intent(context, JalrolioNotificationReceiver.class);
        notificationIntent.putExtra(appPackageName + ".launchFromNotification", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        notif.setLatestEventInfo(context, title, message, pendingIntent);
        if (notificationVibrate) {
          // Sound is always added and vibration only with permission; auto-cancel removes the
          // notification once it is tapped.
          notif.defaults |= Notification.DEFAULT_VIBRATE;
        }
        notif.defaults |= Notification.DEFAULT_SOUND;
        notif.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notificationId, notif);
        

        // These extra keys must match the ones JalrolioPushAlertActivity reads.
        if ( showAlerts == true ) {
          Intent alertIntent = new Intent(context.getApplicationContext(), JalrolioPushAlertActivity.class);
          alertIntent.putExtra("com.jalrolio.sdk.ALERT_MESSAGE_TEXT", message);
          alertIntent.putExtra("com.jalrolio.sdk.ALERT_TITLE_TEXT", notificationAppName);
          alertIntent.putExtra("com.jalrolio.sdk.ALERT_VIEWBUTTON_TEXT", notificationViewButtonText);
          alertIntent.putExtra("com.jalrolio.sdk.ALERT_CLOSE_BUTTON_TEXT", notificationCloseButtonText);
          alertIntent.putExtra("com.jalrolio.sdk.ALERT_LAUNCH_PKG_NAME", appPackageName);
          alertIntent.putExtra("com.jalrolio.sdk.ALERT_DIALOG_ICON", dialogIcon);

          // NEW_TASK is needed to start an activity from the application context, CLEAR_TASK
          // replaces any existing task for it, and NO_HISTORY keeps the dialog off the back stack.
          alertIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);          
          context.getApplicationContext().startActivity(alertIntent);
        }
      }
    }
  }
  
  private static boolean isAppInForeground(Context context, String pkgName) {
    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    // Only entry 0, the most recently active task, is checked. Its top activity's package must
    // match pkgName, ignoring case; with no task at all the app is not in foreground.
    List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(Integer.MAX_VALUE);
    if (!taskInfo.isEmpty() && taskInfo.get(0).topActivity.getPackageName().equalsIgnoreCase(pkgName)) {
      return true;
    }
    return false;
  }
}
