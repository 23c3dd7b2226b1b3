package com.netease.epaysdk.shareid;

public final class R {
  private R() {}
}
