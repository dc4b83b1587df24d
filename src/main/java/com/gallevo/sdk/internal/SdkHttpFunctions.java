/*
 * Sends the SDK's HTTPS GET and JSON POST requests through HttpsURLConnection, and its file
 * uploads and gzip-compressed log posts through OkHttp. The static httpGet and uploadFile wrappers
 * forward to the shared provider instance. httpGet, httpPost and postLog time each request and
 * pass the status and stream to parseResponse. parseResponse reads the body only on HTTP 200 and
 * broadcasts a local network_event with byte counts and duration. I/O failures in those three come
 * back as a 404 response with no body instead of being thrown, except an interrupted POST, which
 * is rethrown as LightweightException.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SdkHttpFunctions {
  /**
   * Both static wrappers cast this field to DefaultHttpFunctionProvider, so anything assigned here
   * must be that class or a subclass, or those calls throw ClassCastException.
   */
  public static TripEventListener provider = new DefaultHttpFunctionProvider();

  /**
   * Make an HTTP GET request to the specified URL.
   */
  public static HttpResponse httpGet(final String tag, final Context context,
                                     final String url, final String sdkKey) {
    // Passes null extra headers, so only the shared SDK headers are applied.
    return ((DefaultHttpFunctionProvider) provider).httpGet(tag, context, url, sdkKey, null);
  }

  /**
   * Returns true only when the upload gets a 2xx response; a failed status or any exception gives
   * false.
   */
  public static boolean uploadFile(
          Context context, File file,
          String url, String sdkKey) {
    return ((DefaultHttpFunctionProvider) provider).uploadFile(context, file, url, sdkKey);
  }

  /**
   * Keeps no fields, so each call builds its own connection or OkHttp client and calls share no
   * state.
   */
  public static class DefaultHttpFunctionProvider implements TripEventListener {

    /**
     * http get
     * @param tag the tag used for logging get response
     * @param context the android context
     * @param urlString the url string to make request to
     * @param sdkKey the sdkKey for the developer
     * @return the HTTP response object
     */
    public HttpResponse httpGet(
        final String tag, final Context context, final String urlString,
        final String sdkKey, final Headers headers) {

      // The URL must use https because the connection is cast to HttpsURLConnection; the finally
      // block disconnects it on every path.
      HttpsURLConnection connection = null;
      try {
        // Elapsed time runs from before the connection opens until the status code arrives, so it
        // covers connecting and receiving headers but not reading the body.
        long elapsedTimeStamp = TimeProvider.getTimestamp();
        connection = (HttpsURLConnection) new URL(urlString).openConnection();
        // Headers and timeouts must be set before getResponseCode, which sends the request.
        SdkUtils.addHTTPHeadersShared(context, connection, sdkKey, headers);
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(20000);
        int statusCode = connection.getResponseCode();
        elapsedTimeStamp = TimeProvider.getTimestamp() - elapsedTimeStamp;
        InputStream responseStream = null;
        // The stream is opened only for 200, the one code for which parseResponse reads a stream;
        // for any other status it stays null.
        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
          responseStream = connection.getInputStream();
        }
        // bytesSent is 0 because a GET carries no body; an IOException while parseResponse reads
        // the body is also caught below and becomes a 404.
        return parseResponse(context, responseStream, statusCode, elapsedTimeStamp, 0, tag, "GET");
      } catch (IOException e) {
        SdkLogger.logDebug("SdkHttpFunctionProvider", "get",
            "HTTP GET Error=" + e.toString());
        return new HttpResponse(HttpURLConnection.HTTP_NOT_FOUND, null);
      }
      finally {
        if (connection != null) {
          connection.disconnect();
        }
      }
    }

    /**
     * http post
     * @param dataType the dataType for logging
     * @param context the android context
     * @param urlString the url string to make request to
     * @param payload the post data
     * @param sdkKey the sdkKey for the developer
     * @return the HTTP response object
     */
    public HttpResponse httpPost(
        final String dataType, final Context context, final String urlString,
        final Object payload, final String sdkKey) {
      // Timing starts before the connection is opened, so timeToComplete includes connecting,
      // writing the payload and waiting for the status.
      long postStartTime = TimeProvider.getTimestamp();
      HttpsURLConnection connection = null;
      try {
        connection = (HttpsURLConnection) (new URL(urlString)).openConnection();
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(20000);
        // Set up the request properties before reading from or writing to
        // the connection.
        connection.setRequestMethod("POST");
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);

        SdkUtils.addHTTPHeadersShared(context, connection, sdkKey, null);
        // Set after the shared headers, so this Content-Type replaces any value they set.
        connection.setRequestProperty ( "Content-Type", "application/json" );
        DataOutputStream output = new DataOutputStream(connection.getOutputStream());
        // Any object is accepted; its toString() text is what gets sent, so a JSONObject goes out
        // as its JSON text.
        String payloadString = payload.toString();
        SdkLogger.logVerbose("SdkHttpFunctionProvider", "doPost", "Payload = %s", payloadString);
        // The payload is written as UTF-8, so bytesSent is its encoded length in bytes.
        output.write(payloadString.getBytes(StandardCharsets.UTF_8));
        int bytesSent = output.size();

        output.flush();
        output.close();

        // If the calling thread was interrupted while writing, the request is abandoned with
        // LightweightException before waiting for a response.
        if (Thread.currentThread().isInterrupted()) {
          throw new LightweightException();
        }

        int responseCode = connection.getResponseCode();
        long postEndTime = TimeProvider.getTimestamp();
        long timeToComplete = postEndTime - postStartTime;
        InputStream responseStream = null;

        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
          responseStream = connection.getInputStream();
        }

        return parseResponse(context, responseStream, responseCode,
                             timeToComplete, bytesSent, dataType, "POST");

      }
      catch (SocketTimeoutException timeoutException) {
        // SocketTimeoutException extends InterruptedIOException, so this handler must come before
        // the next one; placed after it, timeouts would be rethrown as LightweightException
        // instead of returning 404.
        SdkLogger.logDebug("SdkHttpFunctionProvider", "doPost",
            "HTTP POST Error=" + timeoutException.toString() + " dataType= " + dataType);
        return new HttpResponse(HttpURLConnection.HTTP_NOT_FOUND, null);
      }
      catch (InterruptedIOException interruptedIoException) {
        throw new LightweightException();
      }
      catch (IOException ioException) {
        SdkLogger.logDebug("SdkHttpFunctionProvider", "doPost",
            "HTTP POST Error=" + ioException.toString() + " dataType= " + dataType);
        return new HttpResponse(HttpURLConnection.HTTP_NOT_FOUND, null);
      }
      finally {
        if (connection != null) {
          connection.disconnect();
        }
      }
    }

    public boolean uploadFile(
            Context context, File file,
            String urlString, String sdkKey) {
      // The file is sent raw as application/octet-stream, and OkHttp streams its contents when the
      // call executes.
      final MediaType MEDIA_TYPE_OCT_STREAM
              = MediaType.parse("application/octet-stream");

      try {
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_OCT_STREAM, file);

        Request.Builder builder = new Request.Builder().url(urlString).post(requestBody);
        SdkUtils.addHTTPHeaders(context, builder, sdkKey);
        Request request  = builder.build();

        // A new client with OkHttp's default timeouts is built for each upload; execute() blocks
        // the calling thread until the response arrives.
        OkHttpClient client = new OkHttpClient();
        Response response = client.newCall(request).execute();
        boolean successful = response.isSuccessful();
        // Closed right after the status is read, since the body is not used and an open response
        // holds its connection.
        response.close();
        if (successful) {
          SdkLogger.logDebug("SdkHttpFunctionProvider", "uploadFile", "File uploaded");
          return true;
        }
        else {
          SdkLogger.logDebug("SdkHttpFunctionProvider", "uploadFile", "Failed to upload file");
          return false;
        }
      } catch (UnknownHostException | UnsupportedEncodingException e) {
        // Both handlers return false; the split only changes the log text, so any other exception,
        // runtime ones included, is logged as Other Error.
        SdkLogger.logError("SdkHttpFunctionProvider", "uploadFile",
            "Error: " + e.getLocalizedMessage());
        return false;
      } catch (Exception e) {
        SdkLogger.logError("SdkHttpFunctionProvider", "uploadFile",
            "Other Error: " + e.getLocalizedMessage());
        return false;
      }
    }

    public HttpResponse postLog(final String dataType, final Context context, final String urlString,
                                String payload, final String sdkKey) {
      // Sent as JSON with Content-Encoding gzip, so the receiver must decompress the body before
      // parsing it.
      final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
      final OkHttpClient logClient = new OkHttpClient
              .Builder()
          .connectTimeout(20000L, TimeUnit.MILLISECONDS)
          .readTimeout(20000L, TimeUnit.MILLISECONDS)
          .build();
      long postStartTime = TimeProvider.getTimestamp();
      Response response =  null;
      try {
        byte[] bytePayload = payload.getBytes();
        ByteArrayOutputStream baos = null;
        byte gzippedPayload[] = null;
        try {
          baos = new ByteArrayOutputStream();
          GZIPOutputStream gzipos = new GZIPOutputStream(baos);
          gzipos.write(bytePayload);
          // The gzip stream must be closed before toByteArray so the gzip trailer is written into
          // the buffer.
          gzipos.close();
          baos.close();
          gzippedPayload = baos.toByteArray();
        }
        catch (IOException e) {
        }
        RequestBody requestBody = RequestBody.create(JSON, gzippedPayload);

        Request.Builder builder = new Request.Builder()
                .url(urlString).addHeader("Content-Encoding","gzip").post(requestBody);
        SdkUtils.addHTTPHeaders(context, builder, sdkKey);
        Request request  = builder.build();

        // timeToComplete is measured up to the point execute() returns with the headers, and does
        // not include reading the body in parseResponse.
        response = logClient.newCall(request).execute();
        long postEndTime = TimeProvider.getTimestamp();
        long timeToComplete = postEndTime - postStartTime;
        SdkLogger.logVerbose("SdkHttpFunctionProvider", "postLog", "Payload = %s", payload);
        // Counts the uncompressed UTF-8 payload, not the gzipped bytes; a 2,000-byte payload that
        // compresses to 400 bytes is reported as 2,000.
        int bytesSent = payload.getBytes(StandardCharsets.UTF_8).length;
        int responseCode = response.code();

        InputStream responseStream = null;
        // parseResponse still reads the body only for status 200; with no body the status is
        // returned without any network_event broadcast.
        if (response.body() != null) {
          responseStream = response.body().byteStream();
          return parseResponse(
              context, responseStream, responseCode, timeToComplete, bytesSent, dataType, "POST");
        } else {
          SdkLogger.logDebug("SdkHttpFunctionProvider", "postLog",
              "HTTP POST Error= " + " response body is null "
                  + " dataType= " + dataType);
          return new HttpResponse(responseCode, null);
        }
      } catch (IOException e) {
        SdkLogger.logDebug("SdkHttpFunctionProvider", "postLog",
            "HTTP POST Error=" + e.toString() + " dataType= " + dataType);
        return new HttpResponse(HttpURLConnection.HTTP_NOT_FOUND, null);
      } finally {
        // Closing in finally releases the response even when parseResponse throws and the catch
        // returns 404.
        if (response != null) {
          response.close();
        }
      }
    }

    /**
     * Packs the outcome and the current unmetered-network flag into a DetectorState and broadcasts
     * it through SdkLocalBroadcastManager under action network_event, with an extra of the same
     * name. The DetectorState constructor takes bytes before time, the reverse of this method's
     * parameters.
     */
    public static void broadcastNetworkEvent(Context context, String dataType,
        boolean result, long timeToComplete, long bytesTransferred) {
      DetectorState networkEvent = new DetectorState(dataType, result, SdkUtils.isNetworkUnmetered(context),
        bytesTransferred, timeToComplete);
      Intent networkEventIntent = new Intent();
      networkEventIntent.setAction("network_event");
      networkEventIntent.putExtra("network_event", networkEvent);
      SdkLocalBroadcastManager.getInstance(context).sendBroadcast(networkEventIntent);
    }

    /**
     * On 200 the stream must be non-null; it is buffered and read fully, and the reply is added to
     * the sent bytes, so 120 bytes sent plus a 30-byte reply reports 150 with result true. Any
     * other code reports only bytesSent with result false and returns null data.
     */
    public static HttpResponse parseResponse(final Context context,
                                             InputStream inputStream,
                                             int responseCode,
                                             long timeToComplete,
                                             int bytesSent,
                                             String dataType,
                                             String requestType) throws IOException  {
      byte[] data = null;
      if (HttpURLConnection.HTTP_OK == responseCode) {
        inputStream = new BufferedInputStream(inputStream);
        data = SdkUtils.readAllBytes(inputStream);
        SdkLogger.logDebug("SdkHttpFunctionProvider", "getResponse",
                  "From HTTP " + requestType + " connection: " + "code="
                  + responseCode + " length=" + data.length + " dataType= " + dataType);
        int bytesTransferred = bytesSent + data.length;

        broadcastNetworkEvent(context, dataType, true, timeToComplete, bytesTransferred);

      } else {
        broadcastNetworkEvent(context, dataType, false, timeToComplete, bytesSent);
        SdkLogger.logDebug("SdkHttpFunctionProvider", "getResponse",
              "From HTTP " + requestType + " connection: code=" + responseCode
                  + " dataType= " + dataType);
      }

      return new HttpResponse(responseCode, data);
    }
  }
}
