// Stand-in for Google Play services (base): Play services are missing. The stand-in services are
// always there, so nothing throws this here.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
}
