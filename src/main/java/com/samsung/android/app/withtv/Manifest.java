/*
 * Holds two permission name strings as constants so code can refer to them without retyping the
 * literals.
 */
package com.samsung.android.app.withtv;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public static final String ACCESS_WITH_TV = "com.samsung.android.app.withtv.ACCESS_WITH_TV";

    public static final String READ_DATABASE = "com.samsung.android.app.briefontv.READ_DATABASE";
  }
}
