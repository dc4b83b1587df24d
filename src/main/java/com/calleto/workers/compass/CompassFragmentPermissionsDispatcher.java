/*
 * Gates the compass fragment's location start and stop calls behind the fine-location permission.
 * Each WithCheck method runs its action at once when the permission is held; otherwise it asks the
 * fragment to request the permission under that action's own request code. The fragment must
 * forward its permission result to onRequestPermissionsResult. That method matches the code, then
 * either runs the deferred action or shows one of two notices.
 */
package com.calleto.workers.compass;

import android.support.annotation.NonNull;

import permissions.dispatcher.PermissionUtils;

final class CompassFragmentPermissionsDispatcher {

  /**
   * Request codes link a permission result back to the action that asked for it, so the two values
   * must differ for the result switch to pick the right branch.
   */
  private static final int REQUEST_GETLOCATION = 1;
  private static final int REQUEST_STOPLOCATION = 2;

  private static final String[] PERMISSION_GETLOCATION = new String[] {"android.permission.ACCESS_FINE_LOCATION"};
  private static final String[] PERMISSION_STOPLOCATION = new String[] {"android.permission.ACCESS_FINE_LOCATION"};

  private CompassFragmentPermissionsDispatcher() { }

  static void getLocationWithCheck(@NonNull CompassFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_GETLOCATION)) {
      target.getLocation();
    } else {
      target.requestPermissions(PERMISSION_GETLOCATION, REQUEST_GETLOCATION);
    }
  }

  static void stopLocationWithCheck(@NonNull CompassFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_STOPLOCATION)) {
      target.stopLocation();
    } else {
      target.requestPermissions(PERMISSION_STOPLOCATION, REQUEST_STOPLOCATION);
    }
  }

  /**
   * Handles the callback invocation for {@link CompassFragment}.
   */
  static void onRequestPermissionsResult(@NonNull CompassFragment target, int requestCode,
      @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_GETLOCATION:
        // Below API 23 permissions are not granted at run time, so the held permission is checked
        // instead of grantResults; if it is missing, the notice is shown and the switch exits.
        if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_GETLOCATION)) {
          target.showPermissionNeeded();
          break;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.getLocation();
        } else {
          // After a denial, no rationale being offered usually means the user chose not to be
          // asked again, so the dialog is shown; otherwise the plain notice is shown.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSION_GETLOCATION)) {
            target.showPermissionDialog();
          } else {
            target.showPermissionNeeded();
          }
        }
        break;
      // Mirrors the get branch, with stopLocation as the action run once the permission is
      // granted.
      case REQUEST_STOPLOCATION:
        if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_STOPLOCATION)) {
          target.showPermissionNeeded();
          break;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.stopLocation();
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSION_STOPLOCATION)) {
            target.showPermissionDialog();
          } else {
            target.showPermissionNeeded();
          }
        }
        break;
    }
  }
}
