package com.oblemex.mark;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
