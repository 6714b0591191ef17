/*
 * Robolectric tests of the push path. Each test hands an intent to the app's push receiver as the
 * push service would, runs the intent service it starts, and checks what follows: the registration
 * id reaching the stub server, notifications, the alert activity and the notification receiver.
 * setUp initialises the SDK with a sender id so that registrations and retries have one, and the
 * stub server records the gateway requests that the asserts wait for.
 */
package com.jalrolio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.quanenia.champman.DemoActivity;
import com.quanenia.champman.Host;

import java.io.File;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

/** Pushes as the device's push service sends them: an intent to the app's GCM receiver. */
@RunWith(RobolectricTestRunner.class)
public class JalrolioPushTest
{
  private static final String LAUNCH_FROM_NOTIFICATION = "com.quanenia.champman.launchFromNotification";

  private Application app;
  private NotificationManager notifications;
  private StubServer server;

  @Before
  public void setUp() throws Exception
  {
    app = RuntimeEnvironment.getApplication();
    notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    server = Host.server(new File("target"));
    Jalrolio.init(app, 7, "42", "unifier", "sender-1");
    // init asked for a push registration by starting a service; clearing it keeps push() from
    // taking that service as the one its broadcast started.
    shadowOf(app).clearStartedServices();
    // With another package on top the app counts as in the background, which the notification
    // tests need; one test puts the app itself on top.
    inForeground("com.android.launcher");
  }

  @After
  public void tearDown()
  {
    server.stop();
  }

  private void inForeground(String packageName)
  {
    // The activity manager is given one running task whose top activity belongs to the given
    // package.
    ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
    task.topActivity = new ComponentName(packageName, "Top");
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
  }

  /** Broadcasts the push to the receiver, then runs the intent service it starts, as Android does. */
  private void push(Intent intent)
  {
    // Push broadcasts carry the receiving app's package as their category, so the test adds it.
    app.sendBroadcast(intent.addCategory(app.getPackageName()));
    Host.idle();
    Intent started = shadowOf(app).getNextStartedService();
    // The receiver is expected to hand each push to JalrolioGCMIntentService.
    assertEquals(JalrolioGCMIntentService.class.getName(), started.getComponent().getClassName());
    // Robolectric records started services without running them, so the service is built and given
    // the intent here.
    Robolectric.buildIntentService(JalrolioGCMIntentService.class, started).create().handleIntent();
  }

  private static Intent message(String text)
  {
    return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", text);
  }

  @Test
  public void aRegistrationIsSentToTheServerAndAnUnregistrationForgotten() throws Exception
  {
    push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-42"));
    // The registration id reaches the gateway as regId, and because send queued it after init, the
    // device is marked as registered on the server.
    assertNotNull(server.await(request -> "reg-42".equals(request.params.get("regId"))));
    assertTrue(GCMRegistrar.isRegisteredOnServer(app));

    // An unregistered extra leads to unregister, which clears the flag.
    push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", app.getPackageName()));
    assertFalse(GCMRegistrar.isRegisteredOnServer(app));
  }

  @Test
  public void aMessageInTheBackgroundPostsANotificationAndAnAlert()
  {
    push(message("Your match starts"));
    // In the background a message posts exactly one notification, with id 1, and also starts the
    // alert activity.
    assertEquals(1, notifications.getActiveNotifications().length);

    Notification notification = shadowOf(notifications).getNotification(1);
    assertEquals("Your match starts", notification.tickerText.toString());
    Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
    assertEquals(JalrolioNotificationReceiver.class.getName(), tap.getComponent().getClassName());
    // The flag lets the receiver tell a tap on the notification apart from any other start.
    assertTrue(tap.getBooleanExtra(LAUNCH_FROM_NOTIFICATION, false));

    Intent alert = shadowOf(app).getNextStartedActivity();
    assertEquals(JalrolioPushAlertActivity.class.getName(), alert.getComponent().getClassName());
    assertEquals("Your match starts", alert.getStringExtra(JalrolioConstants.EXTRA_ALERT_MESSAGE_TEXT));
    assertEquals("View", alert.getStringExtra(JalrolioConstants.EXTRA_ALERT_VIEW_BUTTON_TEXT));
  }

  @Test
  public void aMessageWithNoRunningTaskPostsANotification()
  {
    // An empty task list is treated as background as well.
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
    push(message("Your match starts"));
    assertEquals(1, notifications.getActiveNotifications().length);
  }

  @Test
  public void deletedMessagesAreTold()
  {
    push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message_type", "deleted_messages").putExtra("total_deleted", "3"));
    // The count from total_deleted appears in the ticker text.
    assertEquals("From GCM: server deleted 3 pending messages!", shadowOf(notifications).getNotification(1).tickerText.toString());
  }

  @Test
  public void aMessageWhileTheAppIsInFrontPostsNothing()
  {
    // With the app's own package on top, nothing is posted.
    inForeground(app.getPackageName());
    push(message("Hidden"));
    assertEquals(0, notifications.getActiveNotifications().length);
  }

  @Test
  public void errorsAreLoggedAndAnUnavailableServiceIsAskedAgain()
  {
    push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "ACCOUNT_MISSING"));
    // An error other than SERVICE_NOT_AVAILABLE is only logged under the service's tag, with its
    // code turned into words.
    assertEquals("Error Account Missing", ShadowLog.getLogsForTag("Jalrolio SDK / GCMIntentService").get(0).msg);

    push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
    // SERVICE_NOT_AVAILABLE asks for a new registration with the sender id that init stored in
    // preferences.
    Intent register = shadowOf(app).getNextStartedService();
    assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
    assertEquals("sender-1", register.getStringExtra("sender"));
  }

  @Test
  public void tappingTheNotificationStartsTheAppAndReportsThePush() throws Exception
  {
    JalrolioNotificationReceiver receiver = Robolectric.buildActivity(JalrolioNotificationReceiver.class,
        new Intent().putExtra(LAUNCH_FROM_NOTIFICATION, true)).create().get();

    // With the flag set, the receiver starts the app's activity, reports the push as dv.pn=1 and
    // finishes; without the flag it only finishes.
    assertEquals(DemoActivity.class.getName(), shadowOf(receiver).getNextStartedActivity().getComponent().getClassName());
    assertNotNull(server.await(request -> "1".equals(request.params.get("dv.pn"))));
    assertTrue(receiver.isFinishing());
    assertTrue(Robolectric.buildActivity(JalrolioNotificationReceiver.class, new Intent()).create().get().isFinishing());
  }

  /**
   * Kept so a test can read what the activity started after a button click.
   */
  private JalrolioPushAlertActivity alertActivity;

  private AlertDialog alert(String message)
  {
    Intent intent = new Intent().putExtra(JalrolioConstants.EXTRA_ALERT_MESSAGE_TEXT, message)
        .putExtra(JalrolioConstants.EXTRA_ALERT_TITLE_TEXT, "ChampMan")
        .putExtra(JalrolioConstants.EXTRA_ALERT_VIEW_BUTTON_TEXT, "View")
        .putExtra(JalrolioConstants.EXTRA_ALERT_CLOSE_BUTTON_TEXT, "Close")
        .putExtra(JalrolioConstants.EXTRA_ALERT_LAUNCH_PKG_NAME, app.getPackageName());
    alertActivity = Robolectric.buildActivity(JalrolioPushAlertActivity.class, intent).create().get();
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  @Test
  public void theAlertsViewOpensTheAppAndItsCloseDoesNot() throws Exception
  {
    AlertDialog dialog = alert("Your match starts");
    // The View action is the negative button and Close is the positive one.
    assertEquals("View", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    Host.idle();
    Intent launch = shadowOf(alertActivity).getNextStartedActivity();
    assertEquals(DemoActivity.class.getName(), launch.getComponent().getClassName());
    assertTrue(launch.getBooleanExtra(LAUNCH_FROM_NOTIFICATION, false));
    // View reports the push to the gateway just as a tap on the notification does.
    assertNotNull(server.await(request -> "1".equals(request.params.get("dv.pn"))));

    assertTrue(alertActivity.isFinishing());

    // A second activity replaces the field, so the checks below cover only the Close path.
    alert("Later").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Host.idle();
    assertNull(shadowOf(alertActivity).getNextStartedActivity());
    assertTrue(alertActivity.isFinishing());
    assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
  }
}
