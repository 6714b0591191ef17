package com.quanenia.champman;

public final class BuildConfig
{
  static public final boolean DEBUG = false;
}
