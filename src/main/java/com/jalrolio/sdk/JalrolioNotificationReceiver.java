package com.jalrolio.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Trampoline activity for the notification. It launches the app and reports the push only when the
 * launchFromNotification extra is true, then finishes either way.
 */
public class JalrolioNotificationReceiver extends Activity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    // This key must match the one built from appPackageName in JalrolioGCMIntentService.
    boolean launchFromNotification = intent.getBooleanExtra(getPackageName() + ".launchFromNotification", false);
    if ( launchFromNotification == true ) {
      String appPackage = getApplicationContext().getPackageName();
      PackageManager pkgMgr = getApplicationContext().getPackageManager();
      Intent launchIntent = pkgMgr.getLaunchIntentForPackage(appPackage);
      startActivity(launchIntent);
      Jalrolio.gotPushNotification();
    }
    finish();
  }
}
