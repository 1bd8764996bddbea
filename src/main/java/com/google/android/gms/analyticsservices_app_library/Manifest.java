package com.google.android.gms.analyticsservices_app_library;

/**
 * C2D_MESSAGE here must stay equal to the other packages' copies, which use identical text.
 */
public final class Manifest {
/**
* Permissions are described in the `AndroidManifest.xml` of this project and its
* dependencies. Use this class to retrieve the fully qualified names of those
* permissions.
*/
public static final class permission {

/**
* Permission necessary for using Google Cloud Messaging with this
* application.
*/
public static final String C2D_MESSAGE = "com.teldanex.worldatwar.permission.C2D_MESSAGE";
}
}
