/*
 * Represents a one-degree map cell, keyed by the floored latitude and longitude of a GPS fix,
 * whose payload is a downloaded byte blob. loadOrFetch first asks GridDataStore for a cached copy.
 * A copy younger than GridDataStore.MAX_AGE_MILLIS is reused and the callback fires with
 * offlineLoad true; otherwise a GridFetchCallback is handed to CoroutineConfig to fetch
 * asynchronously. fetchGisData is the worker-thread download, and subclasses supply the URL, blob
 * name, headers and fallback blob it uses.
 */
package com.gallevo.sdk.internal;

import android.content.ContentValues;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.gallevo.sdk.data.GPS;

import java.net.HttpURLConnection;

import okhttp3.Headers;

import org.cryptonode.jncryptor.CryptorException;
import org.json.JSONException;

public abstract class BaseGrid {
  public final long gridLat;
  public final long gridLong;
  public long fetchedTimestamp;
  public long lastVisitTimestamp;
  public byte[] blob;

  public BaseGrid(GPS gps) {
    // Flooring rather than truncating keeps negative coordinates in the right cell: latitude -33.7
    // maps to -34 and 51.2 maps to 51. This constructor leaves the timestamps at 0 and blob null
    // until a load fills them.
    gridLat = (long) Math.floor(gps.latitude);
    gridLong = (long) Math.floor(gps.longitude);
  }

  public BaseGrid(long gridLat, long gridLong, long fetchedTimestamp, byte[] blob) {
    this.gridLat = gridLat;
    this.gridLong = gridLong;
    this.fetchedTimestamp = fetchedTimestamp;
    // A rebuilt cell counts as visited now, while fetchedTimestamp keeps the stored value so
    // staleness still follows the original download.
    this.lastVisitTimestamp = TimeProvider.getTimestamp();
    this.blob = blob;
  }

  public void loadOrFetch(@NonNull Context context,
                          @NonNull GridDataStore gridDataStore,
                          @NonNull CoroutineConfig coroutineConfig,
                          @NonNull String sessionToken,
                          @NonNull final LoadCallback callback) {
    BaseGrid gridInCache = gridDataStore.find(this);

    // A cached copy whose fetch time is older than now minus MAX_AGE_MILLIS is discarded, so the
    // fetch branch below runs instead.
    if (gridInCache != null
        && gridInCache.fetchedTimestamp
        < TimeProvider.getTimestamp() - GridDataStore.MAX_AGE_MILLIS) {
      // the cached grid is too old to be used
      gridInCache = null;
    } else if (gridInCache != null) {
      // Writes the cached copy's lastVisitTimestamp back to the row whose gridLat and gridLong
      // match this cell.
      ContentValues fields = new ContentValues();
      fields.put("lastVisitTimestamp", gridInCache.lastVisitTimestamp);
      String[] keyArgs = GridDataStore.getKeyArgs(this);
      gridDataStore.database.update(gridDataStore.getTableName(),
                                    fields,
                                    "gridLat = ? AND gridLong = ?",
                                    keyArgs);
    }

    if (gridInCache != null) {
      // A cache hit copies only the blob into this instance; the cached timestamps are not copied.
      blob = gridInCache.blob;
      callback.onLoaded(true /* offlineLoad */);
    } else {
      // Only the fetch path enforces this thread check; cache hits run on whatever thread called.
      SdkUtils.checkHandlerThread();
      Context appContext = context.getApplicationContext();
      coroutineConfig.execute(
          new GridFetchCallback(
              this,
              context,
              sessionToken,
              gridDataStore,
              appContext,
              callback));
    }
  }

  @WorkerThread
  public final boolean fetchGisData(Context context, String authToken)
      throws CryptorException, JSONException {
    // Returns false without any network request when the upload-disabled flag is set.
    if (MetaDataFlags.isUploadDisabled(context)) {
      return false;
    }
    SdkLogger.logDebug(
        "BaseGrid", "fetchGisData",
        "Downloading GisGrid for (%d,%d)",
        gridLat, gridLong);
    HttpResponse response = ((SdkHttpFunctions.DefaultHttpFunctionProvider) SdkHttpFunctions.provider).httpGet(getServerUrl(), context,
        getBlobName(), authToken, getRequestHeaders());

    // On HTTP 200 the body becomes the blob and both timestamps are set to the same instant.
    if (response.statusCode == HttpURLConnection.HTTP_OK) {
      blob = response.body;
      fetchedTimestamp = TimeProvider.getTimestamp();
      lastVisitTimestamp = fetchedTimestamp;
      return true;
    }

    // HTTP 400 still counts as success and uses the subclass's defaultBlob. Any other status
    // returns false and leaves all fields unchanged.
    if (response.statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
      SdkLogger.logDebug(
          "BaseGrid", "fetchGisData",
          "Blob download failed, using default blob");
      blob = defaultBlob();
      fetchedTimestamp = TimeProvider.getTimestamp();
      lastVisitTimestamp = fetchedTimestamp;
      return true;
    }
    return false;
  }

  public abstract String getBlobName();
  public abstract String getServerUrl();
  public abstract Headers getRequestHeaders();
  public abstract byte[] defaultBlob() throws CryptorException, JSONException;

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing classes means two subclasses covering the same coordinates are never equal.
    if (o == null || getClass() != o.getClass()) return false;

    BaseGrid baseGrid = (BaseGrid) o;

    if (gridLat != baseGrid.gridLat) return false;
    return gridLong == baseGrid.gridLong;

  }

  @Override
  public int hashCode() {
    // Folds each 64-bit coordinate into 32 bits the same way Long.hashCode does, then combines the
    // two with the usual 31 multiplier.
    int result = (int) (gridLat ^ (gridLat >>> 32));
    result = 31 * result + (int) (gridLong ^ (gridLong >>> 32));
    return result;
  }

  public interface LoadCallback {
    void onLoaded(boolean offlineLoad);
  }
}
