// Plain stand-in for an ad service's internal builder (the ad service is not rebuilt): edits a
// copy of the message it started from, so that message stays unchanged.
package com.google.android.gms.internal.ads;

public class xy0 {
  public Object k;
  private boolean copied;

  xy0(yy0 message) {
    this.k = message;
  }

  /** Copies the message before the first edit. */
  public void b() {
    if (copied) return;
    yy0 copy = new yy0();
    copy.entries.putAll(((yy0) k).entries);
    k = copy;
    copied = true;
  }

  /** The edited message. */
  public Object d() {
    return k;
  }
}
