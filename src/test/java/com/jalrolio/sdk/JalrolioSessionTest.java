/*
 * Robolectric tests of the whole request path against a stub server that acts as gateway and
 * exchange rate server. They cover what the first requests of a session carry, how event values
 * map to dimensions and metrics, cost conversion and its cache, and the return codes of the
 * tables. They also cover session numbering across restarts and inits, the offline queue, and
 * location fixes. setUp clears the static session and location state so each test starts as before
 * init. The helpers wait for a gateway request by page or first dimension, or list the request
 * counts sent.
 */
package com.jalrolio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.quanenia.champman.Host;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;
import stubserver.StubServer.Request;

@RunWith(RobolectricTestRunner.class)
public class JalrolioSessionTest
{
  private Application app;
  private StubServer server;

  @Before
  public void setUp() throws Exception
  {
    // Without this reset, a session left by an earlier test would make calls before init send.
    ReflectionHelpers.setStaticField(Jalrolio.class, "session", null);
    ReflectionHelpers.setStaticField(JalrolioLocationService.class, "singleton", null);
    ReflectionHelpers.setStaticField(JalrolioLocationService.class, "registeredForUpdates", false);
    app = RuntimeEnvironment.getApplication();
    server = Host.server(new File("target"));
  }

  @After
  public void tearDown()
  {
    server.stop();
  }

  private Request awaitPage(String page) throws InterruptedException
  {
    return server.await(request -> request.isGateway() && page.equals(request.params.get("p.t")));
  }

  private Request awaitDimension(String value) throws InterruptedException
  {
    return server.await(request -> request.isGateway() && value.equals(request.params.get("pv.cu.d_1")));
  }

  private List<String> gatewayCounts()
  {
    // Request counts (s.sc) of gateway requests in arrival order; since the queue sends oldest
    // first, the list also shows the send order.
    return server.requests().stream().filter(Request::isGateway).map(request -> request.params.get("s.sc")).collect(Collectors.toList());
  }

  @Test
  public void initSendsTheStartSessionAndRegistersForPush() throws Exception
  {
    // Giving the device an Android id lets dv.maid be checked as a 32-digit hex MD5.
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
    Jalrolio.init(app, 7, "42", "unifier", "sender-1");

    Request start = awaitPage("Start Session");
    assertEquals("7", start.params.get("g.d"));
    assertEquals("unifier", start.params.get("g.u"));
    assertEquals(JalrolioUUID.getId(app), start.params.get("v.i"));
    assertEquals("1.2.5-android", start.params.get("g.i"));
    // The first request of the first session has count 1, a first-session time equal to this
    // session's start, no previous session time (0), and the unavailable location value since no
    // permission is granted.
    assertEquals("1", start.params.get("s.sc"));
    assertEquals(start.params.get("s.s"), start.params.get("v.fs"));
    assertEquals("0", start.params.get("v.ll"));
    assertEquals("999.0", start.params.get("dv.la"));
    assertEquals("42", start.params.get("dv.gv"));
    assertTrue(start.params.get("dv.maid").matches("[0-9a-f]{32}"));

    // init's sender id starts the push registration and is stored for later retries.
    Intent register = shadowOf(app).getNextStartedService();
    assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
    assertEquals("sender-1", register.getStringExtra("sender"));
    assertEquals("sender-1", JalrolioGCMUtilities.getSenderId(app));
  }

  @Test
  public void eventsSendTheirTableAndValuesWithTheCostConverted() throws Exception
  {
    // Before init, send returns false and nothing is stored, which the counts 1 and 2 below
    // confirm.
    Jalrolio.logEvent(Jalrolio.USERS, new String[] { "before init" });
    Jalrolio.init(app, 7, "42", "unifier", null);
    Jalrolio.logEvent(Jalrolio.APPS, new String[] { "purchase", "gold", "10.00", "USD", "EUR" });

    // Values by position: purchase is d_1, gold d_2, 10.00 metric 3, USD d_4 and EUR d_5; metric 3
    // is then replaced by the cost in EUR.
    Request event = awaitDimension("purchase");
    assertEquals("1", event.params.get("pv.cu.t"));
    assertEquals("gold", event.params.get("pv.cu.d_2"));
    assertEquals("9.26", event.params.get("pv.cu.m_3"));
    assertEquals("USD", event.params.get("pv.cu.d_4"));
    assertNotNull(server.await(request -> request.path.equals("/rates.php") && "EUR".equals(request.params.get("to"))));
    assertEquals(List.of("1", "2"), gatewayCounts());
  }

  private long rateRequests()
  {
    return server.requests().stream().filter(request -> request.path.equals("/rates.php")).count();
  }

  @Test
  public void costsAreConvertedBetweenTwoKnownCurrenciesWithRatesKeptFourHours()
  {
    // Cases without a usable currency pair give null, and the same currency on both sides gives
    // the cost back; only one of these four calls reaches the rate server.
    assertNull(JalrolioCurrency.getConvertedCost(app, "pv.cu.m_3=10&pv.cu.d_4=0&pv.cu.d_5=EUR"));
    assertNull(JalrolioCurrency.getConvertedCost(app, "pv.cu.m_3=10&pv.cu.d_4=USD"));
    assertEquals("10", JalrolioCurrency.getConvertedCost(app, "pv.cu.m_3=10&pv.cu.d_4=EUR&pv.cu.d_5=EUR"));
    assertNull(JalrolioCurrency.getConvertedCost(app, "pv.cu.m_3=10&pv.cu.d_4=USD&pv.cu.d_5=XXX"));
    assertEquals(1, rateRequests());

    assertEquals("12.70", JalrolioCurrency.getConvertedCost(app, "pv.cu.m_3=10&pv.cu.d_4=GBP&pv.cu.d_5=USD"));
    // The repeat is answered from the kept rates, so the count stays at 2.
    assertEquals("12.70", JalrolioCurrency.getConvertedCost(app, "pv.cu.m_3=10&pv.cu.d_4=GBP&pv.cu.d_5=USD"));
    assertEquals(2, rateRequests());
    // Moving the rates' date five hours back makes them older than four hours, so the next call
    // fetches again.
    app.getSharedPreferences("PREF_EXCHANGE_RATES", 0).edit().putLong("date", System.currentTimeMillis() - 5 * 3600 * 1000).commit();
    assertEquals("12.70", JalrolioCurrency.getConvertedCost(app, "pv.cu.m_3=10&pv.cu.d_4=GBP&pv.cu.d_5=USD"));
    assertEquals(3, rateRequests());

    Locale locale = Locale.getDefault();
    // Under a locale with a decimal comma the cost must still be written with a point.
    Locale.setDefault(Locale.GERMANY);
    try
    {
      assertEquals("a point whatever the locale", "12.70", JalrolioCurrency.getConvertedCost(app, "pv.cu.m_3=10&pv.cu.d_4=GBP&pv.cu.d_5=USD"));
    }
    finally
    {
      Locale.setDefault(locale);
    }
  }

  @Test
  public void theTablesAnswerTheReturnCodesTheQueueRestsOn()
  {
    JalrolioDBInterface db = new JalrolioDBInterface(app, "codes.db");
    // 0 means a row was found or changed and 1 that none was; the empty tables answer 1, which
    // ends sendStored's loop and sends openSession to its first-session branch.
    assertEquals(0, db.open());
    assertEquals(1, db.selectUrl());
    assertEquals(1, db.selectNextSessionData());
    assertEquals(1, db.updateSessions(5, 1));
    assertEquals(0, db.insertOrReplaceSessions(1, 10, 10));
    // Once the row exists the update succeeds, and the next session data shows the new last time,
    // 20.
    assertEquals(0, db.updateSessions(20, 1));
    assertEquals(0, db.selectNextSessionData());
    assertEquals(20, db.getLastSessionLastTS());

    assertEquals(0, db.insertUrls("first", 1));
    assertEquals(0, db.insertUrls("second", 1));
    // A null URL is refused, so only two rows are queued.
    assertEquals(1, db.insertUrls(null, 1));
    assertEquals(0, db.selectUrl());
    assertEquals("first", db.getUrl());
    int id = db.getID();
    assertEquals(0, db.deleteFromUrls(id));
    // Deleting the same id again finds no row; the next select moves on to the second URL, oldest
    // first.
    assertEquals(1, db.deleteFromUrls(id));
    assertEquals(0, db.selectUrl());
    assertEquals("second", db.getUrl());

    assertEquals(0, db.insertOrReplaceTimers("match", 1000));
    assertEquals(0, db.insertOrReplaceTimers("match", 5000));
    // Inserting again replaces the start time, so at 6000 the duration is 6000 - 5000 = 1000.
    assertEquals("a restarted timer keeps one row", 0, db.selectDurationFromTimers("match", 6000));
    assertEquals(1000, db.getEventDuration());
    db.close();
  }

  @Test
  public void sessionsEndRestartAndCountOnAcrossInits() throws Exception
  {
    Jalrolio.init(app, 7, "42", "unifier", null);
    Request first = awaitPage("Start Session");
    Jalrolio.endSession();
    Request end = awaitPage("End Session");
    assertEquals("1", end.params.get("dv.es"));
    // The end event is the session's second request, and its last request time is the start
    // event's game time.
    assertEquals("2", end.params.get("s.sc"));
    assertEquals(first.params.get("g.t"), end.params.get("v.cl"));

    Jalrolio.restartSession();
    Request restart = server.await(request -> "Start Session".equals(request.params.get("p.t")) && request != first);
    assertEquals("1", restart.params.get("s.sc"));
    // restartSession counts from 1 again; its previous session time is the end event's time stored
    // by updateSessions, and the first-session time stays that of session 1.
    assertEquals(end.params.get("g.t"), restart.params.get("v.ll"));
    assertEquals(first.params.get("s.s"), restart.params.get("v.fs"));

    Jalrolio.init(app, 7, "42", "unifier", null);
    assertNotNull(server.await(request -> "Start Session".equals(request.params.get("p.t")) && request != first && request != restart));
    JalrolioDBInterface db = new JalrolioDBInterface(app, "jalrolio.db");
    assertEquals(0, db.open());
    // Three session starts leave id 3 as the last session in the table.
    assertEquals(0, db.selectNextSessionData());
    assertEquals(3, db.getLastSessionID());
    db.close();
  }

  @Test
  public void requestsMadeOfflineAreKeptAndSentInOrderAndATeapotIsDropped() throws Exception
  {
    // Routing HTTP through a closed port makes every send fail, so the start event and the event
    // stay in the urls table.
    System.setProperty("http.proxyPort", Integer.toString(Host.closedPort()));
    Jalrolio.init(app, 7, "42", "unifier", null);
    Jalrolio.logEvent(Jalrolio.USERS, new String[] { "offline" });
    JalrolioDBInterface db = new JalrolioDBInterface(app, "jalrolio.db");
    assertTrue(Host.waitFor(() -> db.open() == 0 && db.selectCountFromUrls() == 2));

    // Once the server acts as the proxy, the next event sends all three rows in order, with the
    // counts they got when stored.
    server.useAsProxy();
    Jalrolio.logEvent(Jalrolio.USERS, new String[] { "online" });
    assertNotNull(awaitDimension("online"));
    assertEquals(List.of("1", "2", "3"), gatewayCounts());

    // A 418 answer also deletes the row, so the refused request is not resent and the next one
    // goes out after it.
    server.setGatewayStatus(418);
    Jalrolio.logEvent(Jalrolio.USERS, new String[] { "refused" });
    assertNotNull(awaitDimension("refused"));
    server.setGatewayStatus(200);
    Jalrolio.logEvent(Jalrolio.USERS, new String[] { "after" });
    assertNotNull(awaitDimension("after"));
    assertEquals(List.of("1", "2", "3", "4", "5"), gatewayCounts());
    // Every row is deleted once the last request has been answered.
    assertTrue(Host.waitFor(() -> db.selectCountFromUrls() == 0));
    db.close();
  }

  @Test
  public void theLocationIsSentWhenTheAppMayUseIt() throws Exception
  {
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(51.5);
    fix.setLongitude(-0.25);
    shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

    // Waits for the service to see the last known fix before init, so the start event carries it.
    assertTrue(Host.waitFor(() -> JalrolioLocationService.getInstance(app).locationAvailable()));
    Jalrolio.init(app, 7, "42", "unifier", null);
    Request start = awaitPage("Start Session");
    assertEquals("51.5", start.params.get("dv.la"));
    assertEquals("-0.25", start.params.get("dv.ln"));
  }

  @Test
  public void aFixArrivesWhenGpsIsTurnedOnAfterTheServiceStarts() throws Exception
  {
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    // With GPS off when the service starts, it must still ask for GPS updates.
    shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    JalrolioLocationService service = JalrolioLocationService.getInstance(app);
    assertTrue(Host.waitFor(() -> !shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty()));

    shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(40.4);
    // A fix delivered after GPS is turned on reaches the service.
    shadowOf(locations).simulateLocation(fix);
    assertTrue(Host.waitFor(service::locationAvailable));
    assertEquals(40.4, service.getLatitude(), 0);
  }
}
