package com.jalrolio.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * HTTP GET requests to the gateway and the exchange rate server.
 */
class JalrolioServerUtilities
{
  private static final int TIMEOUT = 15000;

  /**
   * Returns the status the server answered; a network failure throws.
   */
  protected static int get(String url) throws IOException
  {
    HttpURLConnection connection = open(url);
    try {
      return connection.getResponseCode();
    } finally {
      connection.disconnect();
    }
  }

  /**
   * Returns how many of the second currency one of the first buys, as the server's text, or null
   * on any failure.
   */
  protected static String getExchangeRate(String from, String to)
  {
    HttpURLConnection connection = null;
    try {
      connection = open(JalrolioConstants.EXCHANGE_RATE_URL + "from=" + URLEncoder.encode(from, "UTF-8") + "&to=" + URLEncoder.encode(to, "UTF-8"));
      if ( connection.getResponseCode() != HttpURLConnection.HTTP_OK ) {
        return null;
      }
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      InputStream in = connection.getInputStream();
      byte[] buffer = new byte[256];
      for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
        body.write(buffer, 0, n);
      }
      in.close();
      String rate = body.toString("UTF-8").trim();
      return rate.length() == 0 ? null : rate;
    } catch (IOException e) {
      return null;
    } finally {
      if ( connection != null ) {
        connection.disconnect();
      }
    }
  }

  private static HttpURLConnection open(String url) throws IOException
  {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    connection.setConnectTimeout(TIMEOUT);
    connection.setReadTimeout(TIMEOUT);
    connection.setUseCaches(false);
    return connection;
  }
}
