// Stand-in for Google Play services' GooglePlayServicesNotAvailableException, which no Maven
// registry serves as a plain jar: Play services is missing and cannot be repaired.
package com.google.android.gms.common;

/**
 * This has no errorCode field or int constructor, unlike the library exception.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
