/*
 * Read accessors for a document string, its UTF-8 bytes, a list of int target ids and an optional
 * read time; implemented by m0_2 and its Builder.
 */
package com.google.firestore.v1;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Timestamp;

import java.util.List;

public interface n0_2 extends
        MessageLiteOrBuilder {

    String getDocument();

    ByteString
    getDocumentBytes();

    List<Integer> getRemovedTargetIdsList();

    int getRemovedTargetIdsCount();

    int getRemovedTargetIds(int index);

    boolean hasReadTime();

    Timestamp getReadTime();
}
