/*
 * Holds a resource id constant; the private constructor blocks instantiation.
 */
package com.tencent.bugly.nativecrashreport;

public final class R$string {
  private R$string() {}

  public static final int app_name = 2131623984;
}
