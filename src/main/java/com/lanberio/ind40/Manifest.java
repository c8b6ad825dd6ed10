/*
 * Holds one custom permission name string as a compile-time constant for code to reference.
 */
package com.lanberio.ind40;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.lanberio.ind40.permission.C2D_MESSAGE";
    }
}
