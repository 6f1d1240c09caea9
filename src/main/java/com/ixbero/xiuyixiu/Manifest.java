/*
 * Holds the app's custom JPush message permission name as a string constant.
 */
package com.ixbero.xiuyixiu;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.ixbero.xiuyixiu.permission.JPUSH_MESSAGE";
  }
}
