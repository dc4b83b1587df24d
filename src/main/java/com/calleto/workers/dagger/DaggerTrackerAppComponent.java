/*
 * Builds one dependency graph for the app and uses it to fill the injectable members of its
 * activities, fragments and a location listener. A Builder collects three modules, requires
 * AppModule and creates NetModule and UberModule when they are absent; the constructor then wires
 * every provider and members injector once. Each provider is wrapped so that its module method
 * runs at most once per component, on first use, and later requests get that same instance. The
 * app context is the root of the graph, and one Gson and one OkHttpClient are shared by a base
 * Retrofit and a heatmap Retrofit. Each inject overload hands its target to the injector stored
 * for that type.
 */
package com.calleto.workers.dagger;

import android.content.Context;
import android.graphics.Typeface;
import android.location.LocationManager;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.calleto.workers.EarnFragment;
import com.calleto.workers.EarnFragment_MembersInjector;
import com.calleto.workers.EarningDetailFragment;
import com.calleto.workers.EarningDetailFragment_MembersInjector;
import com.calleto.workers.EarningSettingActivity;
import com.calleto.workers.EarningSettingActivity_MembersInjector;
import com.calleto.workers.InAppPremiumActivity;
import com.calleto.workers.InAppPremiumActivity_MembersInjector;
import com.calleto.workers.MainActivity;
import com.calleto.workers.MainActivity_MembersInjector;
import com.calleto.workers.MileageFragment;
import com.calleto.workers.MileageFragment_MembersInjector;
import com.calleto.workers.MileageTrackingSettingActivity;
import com.calleto.workers.MileageTrackingSettingActivity_MembersInjector;
import com.calleto.workers.SettingsFragment;
import com.calleto.workers.SettingsFragment_MembersInjector;
import com.calleto.workers.SherpaApplication;
import com.calleto.workers.SpecialFragment;
import com.calleto.workers.SpecialFragment_MembersInjector;
import com.calleto.workers.SplashActivity;
import com.calleto.workers.SplashActivity_MembersInjector;
import com.calleto.workers.activity.FetchActivity;
import com.calleto.workers.activity.FetchActivity_MembersInjector;
import com.calleto.workers.activity.HeatMapsActivity;
import com.calleto.workers.activity.HeatMapsActivity_MembersInjector;
import com.calleto.workers.activity.HotAreaActivity;
import com.calleto.workers.activity.HotAreaActivity_MembersInjector;
import com.calleto.workers.activity.SharePoiActivity;
import com.calleto.workers.activity.SharePoiActivity_MembersInjector;
import com.calleto.workers.compass.AccessCodeActivity;
import com.calleto.workers.compass.AccessCodeActivity_MembersInjector;
import com.calleto.workers.compass.CompassFragment;
import com.calleto.workers.compass.CompassFragment_MembersInjector;
import com.calleto.workers.compass.InvitationCodeActivity;
import com.calleto.workers.compass.InvitationCodeActivity_MembersInjector;
import com.calleto.workers.compass.MyLocationListener;
import com.calleto.workers.compass.MyLocationListener_MembersInjector;
import com.calleto.workers.compass.settings.AboutCalletoActivity;
import com.calleto.workers.compass.settings.AboutCalletoActivity_MembersInjector;
import com.calleto.workers.earn.AdsDetailActivity;
import com.calleto.workers.earn.AdsDetailActivity_MembersInjector;
import com.calleto.workers.earn.ReferralHistoryActivity;
import com.calleto.workers.earn.ReferralHistoryActivity_MembersInjector;
import com.calleto.workers.earn.SurveyHistoryActivity;
import com.calleto.workers.earn.SurveyHistoryActivity_MembersInjector;
import com.calleto.workers.earn.TrialProgramActivity;
import com.calleto.workers.earn.TrialProgramActivity_MembersInjector;
import com.calleto.workers.helpers.EventsLoggingHelper;
import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.network.Endpoints;
import com.calleto.workers.setting.BankConnectActivity;
import com.calleto.workers.setting.BankConnectActivity_MembersInjector;
import com.calleto.workers.setting.ConfigurationActivity;
import com.calleto.workers.setting.ConfigurationActivity_MembersInjector;
import com.calleto.workers.setting.EarnUberConnectActivity;
import com.calleto.workers.setting.EarnUberConnectActivity_MembersInjector;
import com.calleto.workers.setting.EarnUberDisconnectActivity;
import com.calleto.workers.setting.EarnUberDisconnectActivity_MembersInjector;
import com.calleto.workers.setting.EarnUberLoginActivity;
import com.calleto.workers.setting.EarnUberLoginActivity_MembersInjector;
import com.calleto.workers.setting.EarningBanksActivity;
import com.calleto.workers.setting.EarningBanksActivity_MembersInjector;
import com.calleto.workers.setting.FuelExpenseActivity;
import com.calleto.workers.setting.FuelExpenseActivity_MembersInjector;
import com.calleto.workers.setting.PaymentConfigurationActivity;
import com.calleto.workers.setting.PaymentConfigurationActivity_MembersInjector;
import com.calleto.workers.setting.PaymentConnectActivity;
import com.calleto.workers.setting.PaymentConnectActivity_MembersInjector;
import com.calleto.workers.setting.ReportActivity;
import com.calleto.workers.setting.ReportActivity_MembersInjector;
import com.calleto.workers.travis.GetStartedFragment;
import com.calleto.workers.travis.GetStartedFragment_MembersInjector;
import com.calleto.workers.travis.OverviewFragment;
import com.calleto.workers.travis.OverviewFragment_MembersInjector;
import com.calleto.workers.travis.TravisActivity;
import com.calleto.workers.travis.TravisActivity_MembersInjector;
import com.calleto.workers.travis.UberLoginFragment;
import com.calleto.workers.travis.UberLoginFragment_MembersInjector;
import com.calleto.workers.travis.WaitingListFragment;
import com.calleto.workers.travis.WaitingListFragment_MembersInjector;
import com.uber.sdk.rides.client.SessionConfiguration;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class DaggerTrackerAppComponent implements TrackerAppComponent {
  private MembersInjector<EarningSettingActivity> earningSettingActivityMembersInjector;

  private MembersInjector<BankConnectActivity> bankConnectActivityMembersInjector;

  private MembersInjector<FuelExpenseActivity> fuelExpenseActivityMembersInjector;

  private MembersInjector<EarningBanksActivity> earningBanksActivityMembersInjector;

  private MembersInjector<ConfigurationActivity> configurationActivityMembersInjector;

  private MembersInjector<ReportActivity> reportActivityMembersInjector;

  private MembersInjector<SharePoiActivity> sharePoiActivityMembersInjector;

  private MembersInjector<AboutCalletoActivity> aboutCalletoActivityMembersInjector;

  private MembersInjector<SplashActivity> splashActivityMembersInjector;

  private MembersInjector<MainActivity> mainActivityMembersInjector;

  private MembersInjector<TravisActivity> travisActivityMembersInjector;

  private MembersInjector<InAppPremiumActivity> inAppPremiumActivityMembersInjector;

  private MembersInjector<MileageTrackingSettingActivity> mileageTrackingSettingActivityMembersInjector;

  private MembersInjector<ReferralHistoryActivity> referralHistoryActivityMembersInjector;

  private MembersInjector<PaymentConfigurationActivity> paymentConfigurationActivityMembersInjector;

  private MembersInjector<SurveyHistoryActivity> surveyHistoryActivityMembersInjector;

  private MembersInjector<EarnUberLoginActivity> earnUberLoginActivityMembersInjector;

  /**
   * OkHttpClient shared by both Retrofit providers: the same wrapped provider is passed to each,
   * so base and heatmap calls reuse one client instance.
   */
  private Provider<OkHttpClient> provideOkHttpClientProvider;

  private MembersInjector<AccessCodeActivity> accessCodeActivityMembersInjector;

  /**
   * Endpoints built from the base Retrofit. It has the same type as
   * provideHeatmapEndpointProvider, so swapping the two in an injector's argument list would still
   * compile; only the position decides which endpoint set a class receives.
   */
  private Provider<Endpoints> provideBaseEndpointProvider;

  /**
   * SessionConfiguration from UberModule. Only the two UberLoginFragment injectors and
   * EarnUberLoginActivity's injector take it.
   */
  private Provider<SessionConfiguration> provideSessionConfigurationProvider;

  /**
   * Application context from AppModule. The shared-prefs, Firebase, AppEventsLogger,
   * GoogleAnalytics, tracker, font and LocationManager providers each take it, so it must be
   * assigned before any of them.
   */
  private Provider<Context> provideAppContextProvider;

  private MembersInjector<SpecialFragment> specialFragmentMembersInjector;

  /**
   * Injector for the UberLoginFragment in the travis package, which is the imported class. The
   * compass package's class with the same simple name uses uberLoginFragmentMembersInjector2.
   */
  private MembersInjector<UberLoginFragment> uberLoginFragmentMembersInjector;

  /**
   * Built from the Firebase, AppEventsLogger and Tracker providers only. Its first get therefore
   * also creates those three objects and, through the tracker, GoogleAnalytics, if nothing has
   * created them yet.
   */
  private Provider<EventsLoggingHelper> provideEventsLoggingHelperProvider;

  /**
   * LocationManager from the app context. Only CompassFragment's injector takes it, so it is
   * created on the first CompassFragment injection.
   */
  private Provider<LocationManager> provideLocationManagerProvider;

  private MembersInjector<TrialProgramActivity> trialProgramActivityMembersInjector;

  private MembersInjector<EarnFragment> earnFragmentMembersInjector;

  /**
   * Tracker built from both the app context and GoogleAnalytics, so both providers must be
   * assigned before this one in initialize.
   */
  private Provider<Tracker> providesAnalyticsTrackerProvider;

  /**
   * Injector for compass.UberLoginFragment. It receives the same five providers as the travis
   * variant, so both fragments get the same singleton instances.
   */
  private MembersInjector<com.calleto.workers.compass.UberLoginFragment> uberLoginFragmentMembersInjector2;

  /**
   * Typeface supplied by AppModule from the app context. Only the two GetStartedFragment injectors
   * use it, and whichever runs first triggers the single load.
   */
  private Provider<Typeface> provideLuminariFontProvider;

  private MembersInjector<HeatMapsActivity> heatMapsActivityMembersInjector;

  private Provider<FirebaseAnalytics> provideFirebaseAnalyticsProvider;

  /**
   * Injector for compass.GetStartedFragment. The numbering is the reverse of UberLoginFragment's:
   * here the unsuffixed field belongs to compass and the travis class uses
   * getStartedFragmentMembersInjector2.
   */
  private MembersInjector<com.calleto.workers.compass.GetStartedFragment> getStartedFragmentMembersInjector;

  private Provider<AppEventsLogger> provideAppEventsLoggerProvider;

  /**
   * Retrofit for the base endpoints. It has the same type as provideRetrofitHeatmapProvider, so
   * each Endpoints factory is tied to its own Retrofit only by which field is passed to it.
   */
  private Provider<Retrofit> provideRetrofitBaseProvider;

  private MembersInjector<EarnUberDisconnectActivity> earnUberDisconnectActivityMembersInjector;

  private MembersInjector<FetchActivity> fetchActivityMembersInjector;

  private MembersInjector<InvitationCodeActivity> invitationCodeActivityMembersInjector;

  /**
   * Injector for the travis OverviewFragment; the compass class of the same name uses
   * overviewFragmentMembersInjector2.
   */
  private MembersInjector<OverviewFragment> overviewFragmentMembersInjector;

  /**
   * Injector for compass.WaitingListFragment; the travis class of the same name uses
   * waitingListFragmentMembersInjector2.
   */
  private MembersInjector<com.calleto.workers.compass.WaitingListFragment> waitingListFragmentMembersInjector;

  private MembersInjector<EarnUberConnectActivity> earnUberConnectActivityMembersInjector;

  private MembersInjector<GetStartedFragment> getStartedFragmentMembersInjector2;

  private MembersInjector<com.calleto.workers.compass.OverviewFragment> overviewFragmentMembersInjector2;

  /**
   * Shared-preferences helper built from the app context. Every injector in initialize except
   * AboutCalletoActivity's takes it, so all those classes share one instance.
   */
  private Provider<SharedPrefsHelper> provideSharedPrefsHelperProvider;

  private MembersInjector<WaitingListFragment> waitingListFragmentMembersInjector2;

  private MembersInjector<CompassFragment> compassFragmentMembersInjector;

  private MembersInjector<EarningDetailFragment> earningDetailFragmentMembersInjector;

  private MembersInjector<SettingsFragment> settingsFragmentMembersInjector;

  /**
   * Retrofit for the heatmap endpoints, built from the same Gson and OkHttpClient providers as the
   * base Retrofit.
   */
  private Provider<Retrofit> provideRetrofitHeatmapProvider;

  private Provider<GoogleAnalytics> provideGoogleAnalyticsProvider;

  private MembersInjector<PaymentConnectActivity> paymentConnectActivityMembersInjector;

  private Provider<Gson> provideGsonProvider;

  private MembersInjector<MileageFragment> mileageFragmentMembersInjector;

  private MembersInjector<MyLocationListener> myLocationListenerMembersInjector;

  /**
   * Endpoints from the heatmap Retrofit. Only CompassFragment's injector and the two
   * UberLoginFragment injectors take it.
   */
  private Provider<Endpoints> provideHeatmapEndpointProvider;

  private MembersInjector<AdsDetailActivity> adsDetailActivityMembersInjector;

  private MembersInjector<HotAreaActivity> hotAreaActivityMembersInjector;

  /**
   * Private, so a component can only come from Builder.build, which has already filled in the
   * default modules. All wiring finishes here, before any inject call can reach a field.
   */
  private DaggerTrackerAppComponent(Builder builder) {
    initialize(builder);
  }

  /**
   * Creates an empty Builder. appModule must be set on it before build, or build throws.
   */
  public static Builder builder() {
    return new Builder();
  }

  // Providers are captured when an injector is created, so each one is set up before its users.
  private void initialize(final Builder builder) {
    // If this assignment moved below the SharedPrefsHelper one, that factory would be handed the
    // field's default null instead of the context provider. DoubleCheck lets the module method run
    // only on the first get and returns the cached result after that, using locking so concurrent
    // first calls still produce a single instance.
    this.provideAppContextProvider =
        DoubleCheck.provider(AppModule_ProvideAppContextFactory.create(builder.appModule));
    this.provideSharedPrefsHelperProvider =
        DoubleCheck.provider(
            AppModule_ProvideSharedPrefsHelperFactory.create(
                builder.appModule, DaggerTrackerAppComponent.this.provideAppContextProvider));
    this.provideFirebaseAnalyticsProvider =
        DoubleCheck.provider(
            AppModule_ProvideFirebaseAnalyticsFactory.create(
                builder.appModule, DaggerTrackerAppComponent.this.provideAppContextProvider));
    this.provideAppEventsLoggerProvider =
        DoubleCheck.provider(
            AppModule_ProvideAppEventsLoggerFactory.create(
                builder.appModule, DaggerTrackerAppComponent.this.provideAppContextProvider));
    // Assigned before the tracker provider, which takes it as an input.
    this.provideGoogleAnalyticsProvider =
        DoubleCheck.provider(
            AppModule_ProvideGoogleAnalyticsFactory.create(
                builder.appModule, DaggerTrackerAppComponent.this.provideAppContextProvider));
    // The first get on the tracker calls get on the context and GoogleAnalytics providers. Because
    // of DoubleCheck, a GoogleAnalytics instance made earlier for another purpose is reused rather
    // than rebuilt.
    this.providesAnalyticsTrackerProvider =
        DoubleCheck.provider(
            AppModule_ProvidesAnalyticsTrackerFactory.create(
                builder.appModule,
                DaggerTrackerAppComponent.this.provideAppContextProvider,
                DaggerTrackerAppComponent.this.provideGoogleAnalyticsProvider));
    // This provider takes no context directly. It is set before OverviewFragment's injector, the
    // first injector below that needs it.
    this.provideEventsLoggingHelperProvider =
        DoubleCheck.provider(
            AppModule_ProvideEventsLoggingHelperFactory.create(
                builder.appModule,
                DaggerTrackerAppComponent.this.provideFirebaseAnalyticsProvider,
                DaggerTrackerAppComponent.this.provideAppEventsLoggerProvider,
                DaggerTrackerAppComponent.this.providesAnalyticsTrackerProvider));
    // Dagger's injectMembers calls get on each provider at every injection. Because the providers
    // are wrapped, the second and later OverviewFragment instances receive the same
    // SharedPrefsHelper and EventsLoggingHelper objects as the first.
    this.overviewFragmentMembersInjector =
        OverviewFragment_MembersInjector.create(
            DaggerTrackerAppComponent.this.provideSharedPrefsHelperProvider,
            DaggerTrackerAppComponent.this.provideEventsLoggingHelperProvider);
    // The font provider is assigned only here, just before its first user, the travis
    // GetStartedFragment injector.
    this.provideLuminariFontProvider =
        DoubleCheck.provider(
            AppModule_ProvideLuminariFontFactory.create(
                builder.appModule, DaggerTrackerAppComponent.this.provideAppContextProvider));
    this.getStartedFragmentMembersInjector2 =
        GetStartedFragment_MembersInjector.create(
            DaggerTrackerAppComponent.this.provideLuminariFontProvider,
            DaggerTrackerAppComponent.this.provideEventsLoggingHelperProvider,
            DaggerTrackerAppComponent.this.provideSharedPrefsHelperProvider);
    // Gson and OkHttpClient depend on NetModule alone. Both feed the two Retrofit providers below,
    // so they must be assigned before them.
    this.provideGsonProvider =
        DoubleCheck.provider(NetModule_ProvideGsonFactory.create(builder.netModule));
    this.provideOkHttpClientProvider =
        DoubleCheck.provider(
            NetModule_ProvideOkHttpClientFactory.create(builder.netModule));
    // Base Retrofit built from the shared Gson and OkHttpClient.
    this.provideRetrofitBaseProvider =
        DoubleCheck.provider(
            NetModule_ProvideRetrofitBaseFactory.create(
                builder.netModule,
                DaggerTrackerAppComponent.this.provideGsonProvider,
                DaggerTrackerAppComponent.this.provideOkHttpClientProvider));
    // The first request for base Endpoints pulls a chain. For example, the first MainActivity
    // injection creates Endpoints, then the base Retrofit, then Gson and OkHttpClient (four
    // objects), and every later injection reuses them.
    this.provideBaseEndpointProvider =
        DoubleCheck.provider(
            NetModule_ProvideBaseEndpointFactory.create(
                builder.netModule, DaggerTrackerAppComponent.this.provideRetrofitBaseProvider));
    // If the base chain has already run, the first heatmap request creates only this Retrofit and
    // its Endpoints, because Gson and OkHttpClient are already cached.
    this.provideRetrofitHeatmapProvider =
        DoubleCheck.provider(
            NetModule_ProvideRetrofitHeatmapFactory.create(
                builder.netModule,
                DaggerTrackerAppComponent.this.provideGsonProvider,
                DaggerTrackerAppComponent.this.provideOkHttpClientProvider));
    // Takes the heatmap Retrofit, not the base one. Passing provideRetrofitBaseProvider here would
    // compile and silently point heatmap calls at the base Retrofit.
    this.provideHeatmapEndpointProvider =
        DoubleCheck.provider(
            NetModule_ProvideHeatmapEndpointFactory.create(
                builder.netModule,
                DaggerTrackerAppComponent.this.provideRetrofitHeatmapProvider));
    // Built from UberModule alone. When the caller sets no UberModule, Builder.build supplies a
    // default one.
    this.provideSessionConfigurationProvider =
        DoubleCheck.provider(
            UberModule_ProvideSessionConfigurationFactory.create(builder.uberModule));
    // Two arguments have type Provider<Endpoints>: base comes first and heatmap second. Their
    // order decides which endpoint set each injected field gets, and swapping them would not be
    // caught at compile time.
    this.uberLoginFragmentMembersInjector =
        UberLoginFragment_MembersInjector.create(
            DaggerTrackerAppComponent.this.provideBaseEndpointProvider,
            DaggerTrackerAppComponent.this.provideHeatmapEndpointProvider,
            DaggerTrackerAppComponent.this.provideSharedPrefsHelperProvider,
            DaggerTrackerAppComponent.this.provideEventsLoggingHelperProvider,
            DaggerTrackerAppComponent.this.provideSessionConfigurationProvider);
    // Travis WaitingListFragment. Its arguments are base endpoints, events helper and prefs, which
    // differs from the travis GetStartedFragment order above. The types differ, so a misordering
    // here fails to compile rather than misbehaving.
    this.waitingListFragmentMembersInjector2 =
        WaitingListFragment_MembersInjector.create(
            DaggerTrackerAppComponent.this.provideBaseEndpointProvider,
            DaggerTrackerAppComponent.this.provideEventsLoggingHelperProvider,
            DaggerTrackerAppComponent.this.provideSharedPrefsHelperProvider);
    // TravisActivity needs only the shared preferences.
    this.travisActivityMembersInjector =
        TravisActivity_MembersInjector.create(
            DaggerTrackerAppComponent.this.provideSharedPrefsHelperProvider);
    // AccessCodeActivity gets base endpoints, preferences and the events helper.
    this.accessCodeActivityMembersInjector =
        AccessCodeActivity_MembersInjector.create(
            DaggerTrackerAppComponent.this.provideBaseEndpointProvider,
            DaggerTrackerAppComponent.this.provideSharedPrefsHelperProvider,
            DaggerTrackerAppComponent.this.provideEventsLoggingHelperProvider);
    // Compass UberLoginFragment, with the same argument pattern as the travis variant. The fully
    // qualified factory name chooses the compass injector class.
    this.uberLoginFragmentMembersInjector2 =
        com.calleto.workers.compass.UberLoginFragment_MembersInjector.create(
            DaggerTrackerAppComponent.this.provideBaseEndpointProvider,
            DaggerTrackerAppComponent.this.provideHeatmapEndpointProvider,
            DaggerTrackerAppComponent.this.provideSharedPrefsHelperProvider,
            DaggerTrackerAppComponent.this.provideEventsLoggingHelperProvider,
            DaggerTrackerAppComponent.this.provideSessionConfigurationProvider);
    // Compass WaitingListFragment, built from the same three providers as the travis one.
    this.waitingListFragmentMembersInjector =
        com.calleto.workers.compass.WaitingListFragment_MembersInjector.create(
            DaggerTrackerAppComponent.this.provideBaseEndpointProvider,
            DaggerTrackerAppComponent.this.provideEventsLoggingHelperProvider,
            DaggerTrackerAppComponent.this.provideSharedPrefsHelperProvider);
    // MyLocationListener is neither an activity nor a fragment, yet it gets its prefs helper the
    // same way, through inject.
    this.myLocationListenerMembersInjector =
        MyLocationListener_MembersInjector.create(
            DaggerTrackerAppComponent.this.provideSharedPrefsHelperProvider);
    this.overviewFragmentMembersInjector2 =
        com.calleto.workers.compass.OverviewFragment_MembersInjector.create(
            DaggerTrackerAppComponent.this.provideSharedPrefsHelperProvider,
            DaggerTrackerAppComponent.this.provideEventsLoggingHelperProvider);
    // The only injector here that does not take SharedPrefsHelper; it receives just the events
    // helper.
    this.aboutCalletoActivityMembersInjector =
        AboutCalletoActivity_MembersInjector.create(
            DaggerTrackerAppComponent.this.provideEventsLoggingHelperProvider);
    this.invitationCodeActivityMembersInjector =
        InvitationCodeActivity_MembersInjector.create(
            DaggerTrackerAppComponent.this.provideSharedPrefsHelperProvider,
            DaggerTrackerAppComponent.this.provideEventsLoggingHelperProvider,
            DaggerTrackerAppComponent.this.provideBaseEndpointProvider);
    // Assigned just before CompassFragment's injector, its only user.
    this.provideLocationManagerProvider =
        DoubleCheck.provider(
            AppModule_ProvideLocationManagerFactory.create(
                builder.appModule, DaggerTrackerAppComponent.this.provideAppContextProvider));
    // CompassFragment receives the heatmap endpoints and the LocationManager, not the base
    // endpoints.
    this.compassFragmentMembersInjector =
        CompassFragment_MembersInjector.create(
            DaggerTrackerAppComponent.this.provideHeatmapEndpointProvider,
            DaggerTrackerAppComponent.this.provideEventsLoggingHelperProvider,
            DaggerTrackerAppComponent.this.provideSharedPrefsHelperProvider,
            DaggerTrackerAppComponent.this.provideLocationManagerProvider);
    // MainActivity and most activities below take only base endpoints and preferences, so their
    // first injection triggers the base network chain.
    this.mainActivityMembersInjector =
        MainActivity_MembersInjector.create(
            DaggerTrackerAppComponent.this.provideBaseEndpointProvider,
            DaggerTrackerAppComponent.this.provideSharedPrefsHelperProvider);
    // Compass GetStartedFragment shares the font, events helper and prefs singletons with the
    // travis variant.
    this.getStartedFragmentMembersInjector =
        com.calleto.workers.compass.GetStartedFragment_MembersInjector.create(
            DaggerTrackerAppComponent.this.provideLuminariFontProvider,
            DaggerTrackerAppComponent.this.provideEventsLoggingHelperProvider,
            DaggerTrackerAppComponent.this.provideSharedPrefsHelperProvider);
    this.settingsFragmentMembersInjector =
        SettingsFragment_MembersInjector.create(
            DaggerTrackerAppComponent.this.provideSharedPrefsHelperProvider);
    this.splashActivityMembersInjector =
        SplashActivity_MembersInjector.create(
            DaggerTrackerAppComponent.this.provideBaseEndpointProvider,
            DaggerTrackerAppComponent.this.provideSharedPrefsHelperProvider);
    this.mileageTrackingSettingActivityMembersInjector =
        MileageTrackingSettingActivity_MembersInjector.create(
            DaggerTrackerAppComponent.this.provideBaseEndpointProvider,
            DaggerTrackerAppComponent.this.provideSharedPrefsHelperProvider);
    this.mileageFragmentMembersInjector =
        MileageFragment_MembersInjector.create(
            DaggerTrackerAppComponent.this.provideSharedPrefsHelperProvider);
    this.inAppPremiumActivityMembersInjector =
        InAppPremiumActivity_MembersInjector.create(
            DaggerTrackerAppComponent.this.provideSharedPrefsHelperProvider);
    this.heatMapsActivityMembersInjector =
        HeatMapsActivity_MembersInjector.create(
            DaggerTrackerAppComponent.this.provideSharedPrefsHelperProvider);
    this.hotAreaActivityMembersInjector =
        HotAreaActivity_MembersInjector.create(
            DaggerTrackerAppComponent.this.provideSharedPrefsHelperProvider);
    this.sharePoiActivityMembersInjector =
        SharePoiActivity_MembersInjector.create(
            DaggerTrackerAppComponent.this.provideSharedPrefsHelperProvider);
    this.fetchActivityMembersInjector =
        FetchActivity_MembersInjector.create(
            DaggerTrackerAppComponent.this.provideSharedPrefsHelperProvider);
    this.reportActivityMembersInjector =
        ReportActivity_MembersInjector.create(
            DaggerTrackerAppComponent.this.provideBaseEndpointProvider,
            DaggerTrackerAppComponent.this.provideSharedPrefsHelperProvider);
    this.fuelExpenseActivityMembersInjector =
        FuelExpenseActivity_MembersInjector.create(
            DaggerTrackerAppComponent.this.provideSharedPrefsHelperProvider);
    // SpecialFragment takes prefs before endpoints. EarnFragment, ReferralHistoryActivity,
    // SurveyHistoryActivity and EarnUberDisconnectActivity follow the same order. Because the two
    // provider types differ, a wrong order fails to compile.
    this.specialFragmentMembersInjector =
        SpecialFragment_MembersInjector.create(
            DaggerTrackerAppComponent.this.provideSharedPrefsHelperProvider,
            DaggerTrackerAppComponent.this.provideBaseEndpointProvider);
    this.configurationActivityMembersInjector =
        ConfigurationActivity_MembersInjector.create(
            DaggerTrackerAppComponent.this.provideBaseEndpointProvider,
            DaggerTrackerAppComponent.this.provideSharedPrefsHelperProvider);
    this.earningBanksActivityMembersInjector =
        EarningBanksActivity_MembersInjector.create(
            DaggerTrackerAppComponent.this.provideBaseEndpointProvider,
            DaggerTrackerAppComponent.this.provideSharedPrefsHelperProvider);
    this.bankConnectActivityMembersInjector =
        BankConnectActivity_MembersInjector.create(
            DaggerTrackerAppComponent.this.provideBaseEndpointProvider,
            DaggerTrackerAppComponent.this.provideSharedPrefsHelperProvider);
    this.earningSettingActivityMembersInjector =
        EarningSettingActivity_MembersInjector.create(
            DaggerTrackerAppComponent.this.provideSharedPrefsHelperProvider);
    this.paymentConfigurationActivityMembersInjector =
        PaymentConfigurationActivity_MembersInjector.create(
            DaggerTrackerAppComponent.this.provideBaseEndpointProvider,
            DaggerTrackerAppComponent.this.provideSharedPrefsHelperProvider);
    this.paymentConnectActivityMembersInjector =
        PaymentConnectActivity_MembersInjector.create(
            DaggerTrackerAppComponent.this.provideBaseEndpointProvider,
            DaggerTrackerAppComponent.this.provideSharedPrefsHelperProvider);
    this.earnUberDisconnectActivityMembersInjector =
        EarnUberDisconnectActivity_MembersInjector.create(
            DaggerTrackerAppComponent.this.provideSharedPrefsHelperProvider,
            DaggerTrackerAppComponent.this.provideBaseEndpointProvider);
    this.earnUberConnectActivityMembersInjector =
        EarnUberConnectActivity_MembersInjector.create(
            DaggerTrackerAppComponent.this.provideBaseEndpointProvider,
            DaggerTrackerAppComponent.this.provideSharedPrefsHelperProvider);
    // EarnUberLoginActivity is the only activity here that also receives the SessionConfiguration.
    this.earnUberLoginActivityMembersInjector =
        EarnUberLoginActivity_MembersInjector.create(
            DaggerTrackerAppComponent.this.provideBaseEndpointProvider,
            DaggerTrackerAppComponent.this.provideSharedPrefsHelperProvider,
            DaggerTrackerAppComponent.this.provideSessionConfigurationProvider);
    this.earningDetailFragmentMembersInjector =
        EarningDetailFragment_MembersInjector.create(
            DaggerTrackerAppComponent.this.provideBaseEndpointProvider,
            DaggerTrackerAppComponent.this.provideSharedPrefsHelperProvider);
    this.earnFragmentMembersInjector =
        EarnFragment_MembersInjector.create(
            DaggerTrackerAppComponent.this.provideSharedPrefsHelperProvider,
            DaggerTrackerAppComponent.this.provideBaseEndpointProvider);
    this.referralHistoryActivityMembersInjector =
        ReferralHistoryActivity_MembersInjector.create(
            DaggerTrackerAppComponent.this.provideSharedPrefsHelperProvider,
            DaggerTrackerAppComponent.this.provideBaseEndpointProvider);
    this.surveyHistoryActivityMembersInjector =
        SurveyHistoryActivity_MembersInjector.create(
            DaggerTrackerAppComponent.this.provideSharedPrefsHelperProvider,
            DaggerTrackerAppComponent.this.provideBaseEndpointProvider);
    this.trialProgramActivityMembersInjector =
        TrialProgramActivity_MembersInjector.create(
            DaggerTrackerAppComponent.this.provideBaseEndpointProvider,
            DaggerTrackerAppComponent.this.provideSharedPrefsHelperProvider);
    // Last injector assigned. Every inject method reads its field only after this constructor has
    // returned, so the order among injectors does not matter; only providers must come before
    // their users.
    this.adsDetailActivityMembersInjector =
        AdsDetailActivity_MembersInjector.create(
            DaggerTrackerAppComponent.this.provideBaseEndpointProvider,
            DaggerTrackerAppComponent.this.provideSharedPrefsHelperProvider);
  }

  /**
   * Each overload hands its target to the injector stored for that exact type. A component built
   * separately would hold its own singletons, so injecting with the same component instance is
   * what makes objects shared across screens.
   */
  @Override
  public void inject(EarnFragment fragment) {
    earnFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(EarningSettingActivity earningSettingActivity) {
    earningSettingActivityMembersInjector.injectMembers(earningSettingActivity);
  }

  @Override
  public void inject(BankConnectActivity bankConnectActivity) {
    bankConnectActivityMembersInjector.injectMembers(bankConnectActivity);
  }

  @Override
  public void inject(FuelExpenseActivity fuelExpenseActivity) {
    fuelExpenseActivityMembersInjector.injectMembers(fuelExpenseActivity);
  }

  @Override
  public void inject(EarningBanksActivity earningBanksActivity) {
    earningBanksActivityMembersInjector.injectMembers(earningBanksActivity);
  }

  @Override
  public void inject(ConfigurationActivity configurationActivity) {
    configurationActivityMembersInjector.injectMembers(configurationActivity);
  }

  @Override
  public void inject(ReportActivity reportActivity) {
    reportActivityMembersInjector.injectMembers(reportActivity);
  }

  @Override
  public void inject(SharePoiActivity sharePoiActivity) {
    sharePoiActivityMembersInjector.injectMembers(sharePoiActivity);
  }

  @Override
  public void inject(AboutCalletoActivity aboutCalletoActivity) {
    aboutCalletoActivityMembersInjector.injectMembers(aboutCalletoActivity);
  }

  @Override
  public void inject(SplashActivity splashActivity) {
    splashActivityMembersInjector.injectMembers(splashActivity);
  }

  /**
   * A MainActivity injection is one example of a call that can trigger the first creation of the
   * base Endpoints chain.
   */
  @Override
  public void inject(MainActivity mainActivity) {
    mainActivityMembersInjector.injectMembers(mainActivity);
  }

  @Override
  public void inject(TravisActivity travisActivity) {
    travisActivityMembersInjector.injectMembers(travisActivity);
  }

  @Override
  public void inject(InAppPremiumActivity inAppPremiumActivity) {
    inAppPremiumActivityMembersInjector.injectMembers(inAppPremiumActivity);
  }

  @Override
  public void inject(MileageTrackingSettingActivity mileageTrackingSettingActivity) {
    mileageTrackingSettingActivityMembersInjector.injectMembers(mileageTrackingSettingActivity);
  }

  @Override
  public void inject(ReferralHistoryActivity referralHistoryActivity) {
    referralHistoryActivityMembersInjector.injectMembers(referralHistoryActivity);
  }

  @Override
  public void inject(PaymentConfigurationActivity paymentConfigurationActivity) {
    paymentConfigurationActivityMembersInjector.injectMembers(paymentConfigurationActivity);
  }

  @Override
  public void inject(SurveyHistoryActivity surveyHistoryActivity) {
    surveyHistoryActivityMembersInjector.injectMembers(surveyHistoryActivity);
  }

  @Override
  public void inject(EarnUberLoginActivity earnUberLoginActivity) {
    earnUberLoginActivityMembersInjector.injectMembers(earnUberLoginActivity);
  }

  @Override
  public void inject(AccessCodeActivity accessCodeActivity) {
    accessCodeActivityMembersInjector.injectMembers(accessCodeActivity);
  }

  @Override
  public void inject(SpecialFragment fragment) {
    specialFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(UberLoginFragment fragment) {
    uberLoginFragmentMembersInjector.injectMembers(fragment);
  }

  /**
   * Nothing is injected into the application object: the no-op injector leaves it unchanged. The
   * method exists because TrackerAppComponent declares it.
   */
  @Override
  public void inject(SherpaApplication application) {
    MembersInjectors.<SherpaApplication>noOp().injectMembers(application);
  }

  @Override
  public void inject(TrialProgramActivity trialProgramActivity) {
    trialProgramActivityMembersInjector.injectMembers(trialProgramActivity);
  }

  /**
   * Overload resolution picks this method by the argument's static type. A
   * compass.UberLoginFragment held as its travis namesake's type is not possible, since the two
   * classes are distinct.
   */
  @Override
  public void inject(com.calleto.workers.compass.UberLoginFragment fragment) {
    uberLoginFragmentMembersInjector2.injectMembers(fragment);
  }

  @Override
  public void inject(HeatMapsActivity heatMapsActivity) {
    heatMapsActivityMembersInjector.injectMembers(heatMapsActivity);
  }

  /**
   * The compass GetStartedFragment goes to the unsuffixed injector field; the travis class is
   * handled further down with the suffixed one.
   */
  @Override
  public void inject(com.calleto.workers.compass.GetStartedFragment fragment) {
    getStartedFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(EarnUberDisconnectActivity earnUberDisconnectActivity) {
    earnUberDisconnectActivityMembersInjector.injectMembers(earnUberDisconnectActivity);
  }

  @Override
  public void inject(FetchActivity fetchActivity) {
    fetchActivityMembersInjector.injectMembers(fetchActivity);
  }

  @Override
  public void inject(InvitationCodeActivity invitationCodeActivity) {
    invitationCodeActivityMembersInjector.injectMembers(invitationCodeActivity);
  }

  @Override
  public void inject(OverviewFragment overviewFragment) {
    overviewFragmentMembersInjector.injectMembers(overviewFragment);
  }

  /**
   * The compass WaitingListFragment goes to the unsuffixed injector field.
   */
  @Override
  public void inject(com.calleto.workers.compass.WaitingListFragment fragment) {
    waitingListFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(EarnUberConnectActivity earnUberConnectActivity) {
    earnUberConnectActivityMembersInjector.injectMembers(earnUberConnectActivity);
  }

  /**
   * The travis GetStartedFragment, imported without qualification, uses
   * getStartedFragmentMembersInjector2.
   */
  @Override
  public void inject(GetStartedFragment fragment) {
    getStartedFragmentMembersInjector2.injectMembers(fragment);
  }

  @Override
  public void inject(com.calleto.workers.compass.OverviewFragment overviewFragment) {
    overviewFragmentMembersInjector2.injectMembers(overviewFragment);
  }

  /**
   * The travis WaitingListFragment, the imported class, uses the suffixed field.
   */
  @Override
  public void inject(WaitingListFragment fragment) {
    waitingListFragmentMembersInjector2.injectMembers(fragment);
  }

  /**
   * The first call creates the heatmap Endpoints chain and the LocationManager if no earlier
   * injection has created them.
   */
  @Override
  public void inject(CompassFragment compassFragment) {
    compassFragmentMembersInjector.injectMembers(compassFragment);
  }

  @Override
  public void inject(EarningDetailFragment fragment) {
    earningDetailFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(SettingsFragment settingsFragment) {
    settingsFragmentMembersInjector.injectMembers(settingsFragment);
  }

  @Override
  public void inject(PaymentConnectActivity paymentConnectActivity) {
    paymentConnectActivityMembersInjector.injectMembers(paymentConnectActivity);
  }

  @Override
  public void inject(MileageFragment mileageFragment) {
    mileageFragmentMembersInjector.injectMembers(mileageFragment);
  }

  /**
   * The listener gets the same SharedPrefsHelper instance as the screens, because the provider is
   * shared.
   */
  @Override
  public void inject(MyLocationListener myLocationListener) {
    myLocationListenerMembersInjector.injectMembers(myLocationListener);
  }

  @Override
  public void inject(HotAreaActivity hotAreaActivity) {
    hotAreaActivityMembersInjector.injectMembers(hotAreaActivity);
  }

  @Override
  public void inject(AdsDetailActivity adsDetailActivity) {
    // Last overload. Each type declared in TrackerAppComponent maps to exactly one injector field
    // here.
    adsDetailActivityMembersInjector.injectMembers(adsDetailActivity);
  }

  /**
   * Collects module instances before build. Each setter rejects null and returns this for
   * chaining, and calling a setter again replaces the module set earlier.
   */
  public static final class Builder {
    /**
     * Required: build gives it no default, unlike the other two modules.
     */
    private AppModule appModule;

    private NetModule netModule;

    private UberModule uberModule;

    private Builder() {
    }

    /**
     * Example: builder().appModule(m).build() returns a component with a new NetModule and
     * UberModule, while builder().build() throws IllegalStateException naming AppModule's
     * canonical class name.
     */
    public TrackerAppComponent build() {
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      // Defaults are written back into the builder, so initialize can pass builder.netModule and
      // builder.uberModule to the factories without checking for null.
      if (netModule == null) {
        this.netModule = new NetModule();
      }
      if (uberModule == null) {
        this.uberModule = new UberModule();
      }
      // The builder is read only during construction. Reusing it builds a second component with
      // separate singletons but the same module objects.
      return new DaggerTrackerAppComponent(this);
    }

    public Builder appModule(AppModule appModule) {
      // checkNotNull throws NullPointerException on null, so a missing module fails at the setter
      // call rather than later inside build.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    /**
     * Optional. A module supplied here replaces the default used for Gson, OkHttpClient and both
     * Retrofit and Endpoints providers.
     */
    public Builder netModule(NetModule netModule) {
      this.netModule = Preconditions.checkNotNull(netModule);
      return this;
    }

    /**
     * Optional. A module supplied here replaces the default that supplies the
     * SessionConfiguration.
     */
    public Builder uberModule(UberModule uberModule) {
      this.uberModule = Preconditions.checkNotNull(uberModule);
      return this;
    }
  }
}
