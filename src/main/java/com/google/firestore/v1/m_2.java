/*
 * Read access to the transaction bytes, implemented by l_2 and its Builder.
 */
package com.google.firestore.v1;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

public interface m_2 extends
        MessageLiteOrBuilder {

    ByteString getTransaction();
}
