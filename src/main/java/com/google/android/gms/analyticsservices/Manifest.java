package com.google.android.gms.analyticsservices;

/**
 * Only holds constants; C2D_MESSAGE matches the value in every other Manifest class here.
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
