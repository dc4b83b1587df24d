/*
 * Supplies app-wide objects built from the Application passed to the constructor: the application
 * and its context, the location service, a bundled font, a preferences helper and the analytics
 * clients. Every method is singleton-scoped, and several build on others. The Tracker needs
 * GoogleAnalytics and the context, and EventsLoggingHelper combines Firebase, the Facebook logger
 * and that Tracker.
 */
package com.calleto.workers.dagger;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.location.LocationManager;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.calleto.workers.R;
import com.calleto.workers.helpers.EventsLoggingHelper;
import com.calleto.workers.helpers.SharedPrefsHelper;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class AppModule {
  private Application mApplication;

  public AppModule(Application application) {
    mApplication = application;
  }

  @Provides
  @Singleton
  Application provideApplication() {
    return mApplication;
  }

  @Provides
  @Singleton
  Context provideAppContext() {
    return mApplication;
  }

  @Provides
  @Singleton
  LocationManager provideLocationManager(Context context) {
    return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
  }

  @Provides
  @Singleton
  Typeface provideLuminariFont(Context context) {
    return Typeface.createFromAsset(context.getAssets(), "fonts/Luminari.ttf");
  }

  @Provides
  @Singleton
  SharedPrefsHelper provideSharedPrefsHelper(Context context) {
    return new SharedPrefsHelper(context);
  }

  @Provides
  @Singleton
  FirebaseAnalytics provideFirebaseAnalytics(Context context) {
    return FirebaseAnalytics.getInstance(context);
  }

  @Provides
  @Singleton
  AppEventsLogger provideAppEventsLogger(Context context) {
    // The Facebook SDK is initialised before the logger is created, because newLogger relies on
    // that setup.
    FacebookSdk.sdkInitialize(context);
    return AppEventsLogger.newLogger(context);
  }

  @Provides
  @Singleton
  GoogleAnalytics provideGoogleAnalytics(Context context) {
    return GoogleAnalytics.getInstance(context);
  }

  @Provides
  @Singleton
  EventsLoggingHelper provideEventsLoggingHelper(
      FirebaseAnalytics firebaseAnalytics,
      AppEventsLogger appEventsLogger,
      Tracker tracker) {
    return new EventsLoggingHelper(firebaseAnalytics, appEventsLogger, tracker);
  }

  @Provides
  @Singleton
  Tracker providesAnalyticsTracker(
      Context context, GoogleAnalytics googleAnalytics) {
    // The tracking ID comes from a string resource, so switching the analytics property needs only
    // a resource change.
    return googleAnalytics.newTracker(context.getString(R.string.analytics_key));
  }
}
