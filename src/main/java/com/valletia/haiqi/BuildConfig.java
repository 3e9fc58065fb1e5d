package com.valletia.haiqi;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
