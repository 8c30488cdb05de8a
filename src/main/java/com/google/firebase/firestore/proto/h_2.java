/*
 * Read accessors shared by the g_2 message and its builder b_2, so either can be queried alike.
 */
package com.google.firebase.firestore.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Timestamp;

public interface h_2 extends MessageLiteOrBuilder {
	ByteString a();

	boolean c();

	String getName();

	Timestamp getReadTime();
}
