/*
 * Reads the message, title, button texts, package name and icon id from the starting intent and
 * shows them in an AlertDialog over an empty view. If the message extra is missing, no dialog is
 * shown. Either button cancels the shared notification id and finishes the activity. View also
 * brings the app's launcher activity forward, flagged as opened from a notification, and reports
 * the push to Jalrolio.
 */
package com.jalrolio.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Blank activity hosting a non-cancelable dialog with View and Close buttons for one push message.
 * All texts come from intent extras set by JalrolioGCMIntentService.
 */
public class JalrolioPushAlertActivity extends Activity
{
  private static final String TAG                 = "Jalrolio SDK / PushAlertActivity";
  private  String             message             = null;
  private  String             titleText           = null;
  private  String             closeButtonText     = null;
  private  String             viewButtonText      = null;
  private  String             launchPkgName       = null;
  private  int                dialogIcon          = 0;
  
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // An empty view is set as content so only the dialog is visible on screen.
    View v = new View(this);
    setContentView(v);
    
    Intent intent = getIntent();
    message = intent.getStringExtra("com.jalrolio.sdk.ALERT_MESSAGE_TEXT");
    titleText = intent.getStringExtra("com.jalrolio.sdk.ALERT_TITLE_TEXT");
    closeButtonText = intent.getStringExtra("com.jalrolio.sdk.ALERT_CLOSE_BUTTON_TEXT");
    viewButtonText = intent.getStringExtra("com.jalrolio.sdk.ALERT_VIEWBUTTON_TEXT");  
    launchPkgName = intent.getStringExtra("com.jalrolio.sdk.ALERT_LAUNCH_PKG_NAME"); 
    // 0 when the extra is absent, the same value sent when the ic_dialog_gcm resource was not
    // found.
    dialogIcon = intent.getIntExtra("com.jalrolio.sdk.ALERT_DIALOG_ICON", 0); 
   
    try {
      if ( message != null ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A non-zero icon uses the standard title and icon; otherwise a centered
        // white-on-dark-gray text view stands in as the title.
        if ( dialogIcon != 0 ) {  
          builder.setTitle(titleText);
          builder.setIcon(dialogIcon);
        } else {
          TextView titleTextView = new TextView(this);
          titleTextView.setText(titleText);
          titleTextView.setBackgroundColor(Color.DKGRAY);             
          titleTextView.setPadding(10, 10, 10, 10);
          titleTextView.setGravity(Gravity.CENTER);
          titleTextView.setTextColor(Color.WHITE);
          titleTextView.setTextSize(20);
          builder.setCustomTitle(titleTextView);
        }
        TextView messageTextView = new TextView(this);
        messageTextView.setText(message);
        messageTextView.setBackgroundColor(Color.DKGRAY);
        messageTextView.setPadding(10, 10, 10, 10);
        messageTextView.setGravity(Gravity.CENTER);
        messageTextView.setTextColor(Color.WHITE);
        messageTextView.setTextSize(20);        
        builder.setView(messageTextView);
        
        AlertDialog alertDialog = builder.create();
        // Not cancelable, so the back key or an outside touch cannot dismiss it; only the two
        // buttons close it.
        alertDialog.setCancelable(false);
        showPushNotificationAlert(alertDialog);
      }
    } catch ( Exception e ) {
    }
  }

  private void showPushNotificationAlert(final AlertDialog dialog) 
  {
    // The View button sits in the negative slot and Close in the positive slot.
    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, viewButtonText, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) 
      {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); 
        // Removes the status-bar notification for this same push, using the shared id from
        // JalrolioGCMIntentService.
        mNotificationManager.cancel(JalrolioGCMIntentService.notificationId);  
        
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(launchPkgName);
        // Same extra key as the notification path, so the app sees both routes as opened from a
        // notification.
        launchIntent.putExtra(launchPkgName + ".launchFromNotification", true);
        // CLEAR_TOP with SINGLE_TOP reuses a running launcher instance rather than stacking a new
        // one, and REORDER_TO_FRONT brings an existing instance forward.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(launchIntent);     
        Jalrolio.gotPushNotification();      
        JalrolioPushAlertActivity.this.finish();
        dialog.cancel();
      }
    });
    dialog.setButton(DialogInterface.BUTTON_POSITIVE, closeButtonText, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) 
      {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); 
        mNotificationManager.cancel(JalrolioGCMIntentService.notificationId); 
        JalrolioPushAlertActivity.this.finish();
        dialog.cancel();
      }
    });

    dialog.show();
  }
}
