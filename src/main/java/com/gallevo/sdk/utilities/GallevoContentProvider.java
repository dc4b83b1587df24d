/*
 * Keeps the Context handed to this content provider in a static field, filled in when the system
 * creates the provider. Every query and mutation does nothing and returns null or zero, so the
 * provider only acts as that hook.
 */
package com.gallevo.sdk.utilities;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;

/**
 * Captures the application context when the provider is created.
 */

public class GallevoContentProvider extends ContentProvider {

  @SuppressLint("StaticFieldLeak")
  public static Context context;

  @Override
  public boolean onCreate() {
    // Returning true marks the provider as loaded; the static field stays null until this runs.
    context = getContext();
    return true;
  }

  @Nullable
  @Override
  public Cursor query(@Nullable Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    return null;
  }

  @Nullable
  @Override
  public String getType(@Nullable Uri uri) {
    return null;
  }

  @Nullable
  @Override
  public Uri insert(@Nullable Uri uri, ContentValues values) {
    return null;
  }

  @Override
  public int delete(@Nullable Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }

  @Override
  public int update(@Nullable Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return 0;
  }
}
