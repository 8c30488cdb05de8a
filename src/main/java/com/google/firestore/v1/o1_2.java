package com.google.firestore.v1;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

public interface o1_2 extends
        MessageLiteOrBuilder {

    String Q();

    ByteString W();

    ByteString n();
}
