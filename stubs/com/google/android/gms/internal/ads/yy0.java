// Plain stand-in for an ad service's internal message (the ad service is not rebuilt): a map of
// wy0 entries keyed by id, edited through its builder xy0.
package com.google.android.gms.internal.ads;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class yy0 {
  final LinkedHashMap<String, wy0> entries = new LinkedHashMap<>();

  /** The entries, read-only. */
  public Map<String, wy0> A() {
    return Collections.unmodifiableMap(entries);
  }

  /** The entries, for a builder to edit. */
  public Map<String, wy0> D() {
    return entries;
  }

  /** A builder that starts from this message. */
  public Object q() {
    return new xy0(this);
  }
}
