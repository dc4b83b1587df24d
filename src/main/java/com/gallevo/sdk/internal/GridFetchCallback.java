/*
 * Completion handler for a grid data request: it fetches GIS data for the grid, stores the outcome
 * in the grid data store, and posts a CallbackResultTask carrying the success flag via the app
 * context. On success the grid is inserted, and its blob is dropped if that insert fails. On
 * failure either a new point with a default blob and a back-dated fetch time is stored, or a grid
 * already in the store has only its fetch time refreshed.
 */
package com.gallevo.sdk.internal;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import kotlinx.coroutines.Job;

import org.cryptonode.jncryptor.CryptorException;
import org.json.JSONException;

public class GridFetchCallback implements EncryptedDataCallback {

  public final BaseGrid grid;
  public final Context context;
  public final String url;
  public final GridDataStore mDataStore;
  public final Context appContext;
  public final BaseGrid.LoadCallback callback;

  public GridFetchCallback(BaseGrid grid, Context context, String url, GridDataStore dataStore, Context appContext,
                           BaseGrid.LoadCallback callback) {
    this.grid = grid;
    this.context = context;
    this.url = url;
    this.mDataStore = dataStore;
    this.appContext = appContext;
    this.callback = callback;
  }

  @Override
  public void accept(Object result) throws CryptorException, JSONException {
    // The result must be a Job, or this cast throws.
    Job job = (Job) result;
    final boolean status = grid.fetchGisData(context, url);
    if (status) {
      SdkLogger.logDebug("BaseGrid", "run", "Data fetched for grid " + grid, new Object[0]);
      if (!mDataStore.insert(grid)) {
        SdkLogger.logDebug("BaseGrid", "run", "Error saving grid data. Ignoring", new Object[0]);
        grid.blob = null;
      }
    } else {
      //If the fetch fails, save the grid with a default blob.
      //If the same grid is already stored, however, only update the fetched timestamp.
      BaseGrid gridFromDb = mDataStore.find(grid);
      if (gridFromDb == null) {
        final int invalidBlobTimeSpan = 59;
        // The default-blob point gets a fetch time 59 days before now: 59 × 86,400,000 =
        // 5,097,600,000 ms back.
        long expiryTime = TimeProvider.getTimestamp() - TimeUnit.DAYS.toMillis(invalidBlobTimeSpan);
        BaseGrid point = mDataStore.createPoint(grid.gridLat, grid.gridLong);
        point.fetchedTimestamp = expiryTime;
        point.blob = grid.defaultBlob();
        if (!mDataStore.insert(point)) {
          SdkLogger.logDebug("BaseGridDataStore", "maybeSaveGridWithDefaultBlob",
                  MessageUtils.newStringBuilder("Error saving dummy blob for grid: ").append(grid.toString()).toString(), new Object[0]);
        }
      } else {
        // The stored row keeps its blob; only the fetch time is refreshed and written back, and
        // the insert result is not checked.
        gridFromDb.fetchedTimestamp = TimeProvider.getTimestamp();
        mDataStore.insert(gridFromDb);
      }
      SdkLogger.logDebug("BaseGrid", "run", "Data fetch unsuccessful for grid " + grid, new Object[0]);
    }
    // Posted on both the success and the failure path, carrying the fetch status.
    ZdHandlers.post(appContext, new CallbackResultTask(this, status));
  }

}
