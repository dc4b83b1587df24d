// Stand-in for Google Play services (base): Play services need a user action (an update). The
// stand-in services never do, so nothing throws this here.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
