// Plain stand-in for an ad service's internal message (the ad service is not rebuilt): an entry
// that carries its own id.
package com.google.android.gms.internal.ads;

public class wy0 {
  private final String id;

  public wy0(String id) {
    this.id = id;
  }

  public String C() {
    return id;
  }
}
