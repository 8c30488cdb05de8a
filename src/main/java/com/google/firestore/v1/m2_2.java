/*
 * Declares read accessors on top of MessageLiteOrBuilder: byte strings, strings, boolean flags, an
 * int, nested message values, and an indexed list with its whole-list getter.
 */
package com.google.firestore.v1;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

public interface m2_2 extends
        MessageLiteOrBuilder {

    ByteString A4();

    i0_2 D3();

    boolean Fa();

    int Ja();

    boolean U4();

    String bj();

    o0_2 c7();

    ByteString da();

    d0_2 e7();

    List<o0_2.c_2> f7();

    k1_2 i2();

    o0_2.c_2 ih(int index);

    boolean l1();

    boolean q8();

    boolean qc();

    l2_2.c_2 te();

    String v2();

    boolean yb();
}
