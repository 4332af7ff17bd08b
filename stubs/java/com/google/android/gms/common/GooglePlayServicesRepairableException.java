// Stand-in for Google Play services' GooglePlayServicesRepairableException, which no Maven registry
// serves as a plain jar: Play services is installed but needs an update the user can make.
package com.google.android.gms.common;

/**
 * This lacks getConnectionStatusCode and the repair Intent that the library exception carries.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
