package com.norradex.beauty;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
