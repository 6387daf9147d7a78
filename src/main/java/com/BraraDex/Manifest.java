package com.BraraDex;

public final class Manifest {
  /**
   * Prefixes differ: C2D_MESSAGE uses the application id, MAPS_RECEIVE the Java package name.
   */
  public static final class permission {
    /** Allows an application to receive C2DM messages. */
    public static final String C2D_MESSAGE = "com.centro.permission.C2D_MESSAGE";
    /**
     * Allows an application to receive data from Google Maps
     */
    public static final java.lang.String MAPS_RECEIVE = "com.BraraDex.permission.MAPS_RECEIVE";
  }
}
