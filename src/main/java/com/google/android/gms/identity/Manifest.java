package com.google.android.gms.identity;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * All shown packages carry this same permission string; keep them identical.
         */
        public static final String C2D_MESSAGE = "com.teldanex.worldatwar.permission.C2D_MESSAGE";
    }
}
