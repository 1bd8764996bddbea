package com.google.android.gms.tagmanager.legacy.license;

/**
 * Final with only static members; callers read C2D_MESSAGE directly and never create instances.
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
