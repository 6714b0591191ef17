/*
 * Holds static test settings and test-only entry points. With TEST_BUILD false, every public
 * method throws an Exception with the same message and never reads or writes the fields. Callers
 * therefore must catch that exception, and the fields keep their initial values unless other SDK
 * code assigns them.
 */
package com.jalrolio.sdk;

import android.database.Cursor;

class JalrolioTest 
{
  protected final static  boolean           TEST_BUILD = false;       // This parameter should always be set to false for builds to be used in production !!!
  protected static        boolean           testAutoTest = false;
  protected static        boolean           testOnline = false; 
  protected static        int               testGameDataset = 0;
  protected static        String            testGameUnifier = null;  
  protected static        String            testVisitorId = null;
  protected static        String            testIpAddress = null;
  /**
   * 999 lies outside any valid latitude (-90 to 90) and longitude (-180 to 180), so these defaults
   * cannot match a real position.
   */
  protected static        double            testLatitude = 999;
  protected static        double            testLongitude = 999;  
  protected static        long              testInitialSessionTimestamp = 0;
  protected static        long              testLastSessionLastTimestamp = 0;
  /**
   * Fields from here with no initializer hold Java defaults: 0 for the numbers and null for the
   * strings.
   */
  protected static        long              testLastRequestTimestamp;
  protected static        int               testDBSessions;
  protected static        int               testDBPackets; 
  protected static        long              testDBFilesize;  
  protected static        String            testDBFilename;
  protected static        String            testMachineState;
  protected static        String            testGateway = "http://gw.analytics.example:81/gw?";
  protected static        boolean           testOnVirtualDevice = false;
  
  /**
   * Throws whatever the arguments are; none of them are stored.
   */
  public static void setAutoTestParameters(int gameDataset, String gameUnifier, String visitorId, String ipAddress, double latitude, double longitude, long initialSessionTs, long lastSessionLastTs) throws Exception
  {
    throw new Exception("Method unavailable for this build configuration");
  }
  
  public static void resetAutoTestParameters() throws Exception
  {
    throw new Exception("Method unavailable for this build configuration");
  }
  
  public static long getLastRequestTimestamp() throws Exception
  {
    throw new Exception("Method unavailable for this build configuration");
  }
  
  public static Cursor getUrlsTableCursor() throws Exception
  {
    throw new Exception("Method unavailable for this build configuration");
  }
  
  public static String getDBFilename() throws Exception
  {
    throw new Exception("Method unavailable for this build configuration");
  }
  
  public static String getDBPackets() throws Exception
  {
    throw new Exception("Method unavailable for this build configuration");
  }  
  
  public static String getDBSessions() throws Exception
  {
    throw new Exception("Method unavailable for this build configuration");
  }
 
  public static String getMachineState() throws Exception
  {
    throw new Exception("Method unavailable for this build configuration");
  }

  /**
   * Like the other entry points, it always throws and changes neither testOnVirtualDevice nor any
   * other field.
   */
  public static void setEmulationMode( boolean virtualDevice ) throws Exception
  {
    throw new Exception("Method unavailable for this build configuration");
  }  
  
  public static void setConnection( boolean online ) throws Exception
  {
    throw new Exception("Method unavailable for this build configuration");
  }  
  
  /**
   * Always throws; testGateway is never replaced here.
   */
  public static void setGateway( boolean devServer ) throws Exception
  {
    throw new Exception("Method unavailable for this build configuration");
  } 
}
