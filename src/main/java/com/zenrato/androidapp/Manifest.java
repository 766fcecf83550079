/*
 * Holds one permission name as a compile-time string constant.
 */
package com.zenrato.androidapp;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.downlood.sav.whmedia.permission.C2D_MESSAGE";
    }
}
