/*
 * Declares read-only accessors: two repeated int fields, each readable as a whole list or by
 * index, plus int, boolean and d0_2 getters.
 */
package com.google.firestore.v1;

/**
 * Read accessors of a generated protobuf message.
 */
public interface f0_2 extends
    com.google.protobuf.n2_2 {

  java.util.List<Integer> G3();

  int H4(int index);

  int Q0();

  boolean T();

  java.util.List<Integer> c2();

  int i1(int index);

  d0_2 q();

  int x3();
}
