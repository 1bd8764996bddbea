package com.priterex.commonlib;

/**
 * Callers compiled against this constant keep the old value until they are rebuilt.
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
