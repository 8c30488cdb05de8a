/*
 * Declares read-only accessors for a message that holds a string-to-string map. The map can be
 * read whole through X() or the deprecated L(), checked for a key with K, or looked up by key
 * through R or through M, which also takes a default value. Alongside the map sit string, boolean,
 * int, b2_2, u_2 and e1_2.d_2 getters.
 */
package com.google.firestore.v1;

import java.util.Map;

/**
 * Read accessors of a generated protobuf message with a string-to-string map field.
 */
public interface f1_2 extends
    com.google.protobuf.n2_2 {

  b2_2 Ff();

  boolean Gl();

  boolean K(
      String key);
  /**
   * Use {@link #X()} instead.
   */
  @Deprecated
  Map<String, String>
  L();

  String M(
      String key,
      String defaultValue);

  String Q();

  String R(
      String key);

  com.google.protobuf.u_2
      W();

  Map<String, String>
  X();

  int gd();

  e1_2.d_2 of();

  boolean s7();

  int t();
}
