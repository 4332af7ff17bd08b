/*
 * Declares a single permission name constant, C2D_MESSAGE, inside a nested holder class.
 */
package com.callalin.v4tw;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.callalin.v4tw.permission.C2D_MESSAGE";
    }
}
