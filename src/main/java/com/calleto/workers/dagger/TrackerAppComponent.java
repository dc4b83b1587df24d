/*
 * Dagger component that joins AppModule, NetModule and UberModule and fills the @Inject members of
 * the listed screens, the application object and MyLocationListener. Each inject method writes
 * into the instance it receives and returns nothing, so a class must call its overload before it
 * reads injected fields. @Singleton ties the modules' @Singleton bindings to one component
 * instance. Classes injected from that instance therefore share one Gson, one OkHttpClient, the
 * two Retrofits, the two Endpoints and one SessionConfiguration.
 */
package com.calleto.workers.dagger;

import com.calleto.workers.EarnFragment;
import com.calleto.workers.EarningDetailFragment;
import com.calleto.workers.EarningSettingActivity;
import com.calleto.workers.InAppPremiumActivity;
import com.calleto.workers.MainActivity;
import com.calleto.workers.MileageFragment;
import com.calleto.workers.MileageTrackingSettingActivity;
import com.calleto.workers.SettingsFragment;
import com.calleto.workers.SherpaApplication;
import com.calleto.workers.SpecialFragment;
import com.calleto.workers.SplashActivity;
import com.calleto.workers.activity.FetchActivity;
import com.calleto.workers.activity.HeatMapsActivity;
import com.calleto.workers.activity.HotAreaActivity;
import com.calleto.workers.activity.SharePoiActivity;
import com.calleto.workers.compass.AccessCodeActivity;
import com.calleto.workers.compass.CompassFragment;
import com.calleto.workers.compass.InvitationCodeActivity;
import com.calleto.workers.compass.MyLocationListener;
import com.calleto.workers.compass.settings.AboutCalletoActivity;
import com.calleto.workers.earn.AdsDetailActivity;
import com.calleto.workers.earn.ReferralHistoryActivity;
import com.calleto.workers.earn.SurveyHistoryActivity;
import com.calleto.workers.earn.TrialProgramActivity;
import com.calleto.workers.setting.BankConnectActivity;
import com.calleto.workers.setting.ConfigurationActivity;
import com.calleto.workers.setting.EarnUberConnectActivity;
import com.calleto.workers.setting.EarnUberDisconnectActivity;
import com.calleto.workers.setting.EarnUberLoginActivity;
import com.calleto.workers.setting.EarningBanksActivity;
import com.calleto.workers.setting.FuelExpenseActivity;
import com.calleto.workers.setting.PaymentConfigurationActivity;
import com.calleto.workers.setting.PaymentConnectActivity;
import com.calleto.workers.setting.ReportActivity;
import com.calleto.workers.travis.GetStartedFragment;
import com.calleto.workers.travis.OverviewFragment;
import com.calleto.workers.travis.TravisActivity;
import com.calleto.workers.travis.UberLoginFragment;
import com.calleto.workers.travis.WaitingListFragment;

import javax.inject.Singleton;

import dagger.Component;

@Singleton
@Component(modules = {AppModule.class, NetModule.class, UberModule.class})
public interface TrackerAppComponent {
  // Overloads are picked by the argument's static type, and only members visible from the
  // parameter's type are filled. For example, a subclass of EarnFragment passed here gets
  // EarnFragment's fields but not its own.
  void inject(EarnFragment fragment);

  void inject(EarningSettingActivity earningSettingActivity);

  void inject(BankConnectActivity bankConnectActivity);

  void inject(FuelExpenseActivity fuelExpenseActivity);

  void inject(EarningBanksActivity earningBanksActivity);

  void inject(ConfigurationActivity configurationActivity);

  void inject(ReportActivity reportActivity);

  void inject(SharePoiActivity sharePoiActivity);

  void inject(AboutCalletoActivity aboutCalletoActivity);

  void inject(SplashActivity splashActivity);

  void inject(MainActivity mainActivity);

  void inject(TravisActivity travisActivity);

  void inject(InAppPremiumActivity inAppPremiumActivity);

  void inject(MileageTrackingSettingActivity mileageTrackingSettingActivity);

  void inject(ReferralHistoryActivity referralHistoryActivity);

  void inject(PaymentConfigurationActivity paymentConfigurationActivity);

  void inject(SurveyHistoryActivity surveyHistoryActivity);

  void inject(EarnUberLoginActivity earnUberLoginActivity);

  void inject(AccessCodeActivity accessCodeActivity);

  void inject(SpecialFragment fragment);

  void inject(UberLoginFragment fragment);

  // The application is injected like any screen; it shares singletons only with objects injected
  // from the same component instance.
  void inject(SherpaApplication application);

  void inject(TrialProgramActivity trialProgramActivity);

  // Several screens share a simple name across the travis and compass packages (UberLoginFragment,
  // GetStartedFragment, WaitingListFragment, OverviewFragment). The compass ones are written fully
  // qualified so that each pair stays two separate overloads.
  void inject(com.calleto.workers.compass.UberLoginFragment fragment);

  void inject(HeatMapsActivity heatMapsActivity);

  void inject(com.calleto.workers.compass.GetStartedFragment fragment);

  void inject(EarnUberDisconnectActivity earnUberDisconnectActivity);

  void inject(FetchActivity fetchActivity);

  void inject(InvitationCodeActivity invitationCodeActivity);

  void inject(OverviewFragment overviewFragment);

  void inject(com.calleto.workers.compass.WaitingListFragment fragment);

  void inject(EarnUberConnectActivity earnUberConnectActivity);

  void inject(GetStartedFragment fragment);

  void inject(com.calleto.workers.compass.OverviewFragment overviewFragment);

  void inject(WaitingListFragment fragment);

  void inject(CompassFragment compassFragment);

  void inject(EarningDetailFragment fragment);

  void inject(SettingsFragment settingsFragment);

  void inject(PaymentConnectActivity paymentConnectActivity);

  void inject(MileageFragment mileageFragment);

  // Not a screen: any class with @Inject members can be filled, as long as it has an overload
  // here.
  void inject(MyLocationListener myLocationListener);

  void inject(HotAreaActivity hotAreaActivity);

  void inject(AdsDetailActivity adsDetailActivity);
}
