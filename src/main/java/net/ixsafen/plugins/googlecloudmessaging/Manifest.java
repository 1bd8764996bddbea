/*
 * Holds the cloud-messaging permission name as a string constant.
 */
package net.ixsafen.plugins.googlecloudmessaging;

public final class Manifest {
 	public static final class permission {
	       public static final String C2D_MESSAGE = "com.teldanex.worldatwar.permission.C2D_MESSAGE";
       }
 }
