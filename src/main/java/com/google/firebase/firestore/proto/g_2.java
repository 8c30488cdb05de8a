/*
 * Holds a protobuf-lite message with a string name (field 1) and an optional Timestamp read time
 * (field 2). Its private mutators are reached only through the nested builder b_2, which calls
 * copyOnWrite first so that DEFAULT_INSTANCE and already built messages stay unchanged. The static
 * factories hand out builders, or pass parsing from streams, byte strings, buffers and arrays to
 * GeneratedMessageLite with DEFAULT_INSTANCE as the template. dynamicMethod gives the runtime new
 * instances, builders, the field schema and a parser that it creates on first use.
 */
package com.google.firebase.firestore.proto;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.Timestamp;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class g_2
	extends GeneratedMessageLite<g_2, g_2.b_2>
	implements h_2 {
	public static final int NAME_FIELD_NUMBER = 1;
	/**
	 * Created on first request inside dynamicMethod; volatile so that the unlocked first read in
	 * the double-checked lock sees a fully built parser.
	 */
	private static volatile Parser<g_2> PARSER;
	public static final int READ_TIME_FIELD_NUMBER = 2;
	private static final g_2 DEFAULT_INSTANCE;
	/**
	 * Null means unset: c reports presence from this, and getReadTime returns the default
	 * Timestamp in its place.
	 */
	private Timestamp readTime_;
	/**
	 * Starts as the empty string and never becomes null, because In rejects null and Jn always
	 * produces a String.
	 */
	private String name_ = "";

	private g_2() {
	}

	private void In(String value) {
		// getClass throws NullPointerException on null before the assignment, so a null name is
		// refused.
		value.getClass();
		this.name_ = value;
	}

	private void Jn(ByteString value) {
		// Throws if the bytes are not valid UTF-8, so a malformed value never reaches name_.
		AbstractMessageLite.checkByteStringIsUtf8(value);
		this.name_ = value.toStringUtf8();
	}

	private void Kn(Timestamp value) {
		value.getClass();
		this.readTime_ = value;
	}

	private void pn() {
		// The default instance is never mutated, so this resets name_ to its initial empty string.
		this.name_ = rn().getName();
	}

	private void qn() {
		// Set to null rather than the default Timestamp so that c reports the field as absent.
		this.readTime_ = null;
	}

	public static g_2 rn() {
		return DEFAULT_INSTANCE;
	}

	// Merges into the current read time unless it is unset or the default instance.
	private void sn(Timestamp value) {
		value.getClass();
		Timestamp current = this.readTime_;
		// An unset or default read time is replaced outright; otherwise the fields are merged, and
		// value's non-zero fields win. For example, current seconds=5, nanos=7 merged with
		// seconds=9, nanos=0 gives seconds=9, nanos=7.
		if (current != null && current != Timestamp.getDefaultInstance()) {
			current = Timestamp.newBuilder(this.readTime_).mergeFrom(value).buildPartial();
			this.readTime_ = current;
		} else {
			this.readTime_ = value;
		}

	}

	public static g_2.b_2 tn() {
		return (g_2.b_2) DEFAULT_INSTANCE.createBuilder();
	}

	public static g_2.b_2 un(g_2 prototype) {
		// The builder starts with a copy of prototype's fields.
		return (g_2.b_2) DEFAULT_INSTANCE.createBuilder(prototype);
	}

	public static g_2 vn(InputStream input) throws IOException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
	}

	public static g_2 wn(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
	}

	public static g_2 xn(ByteString data) throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
	}

	public static g_2 yn(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
	}

	public static g_2 zn(CodedInputStream input) throws IOException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
	}

	public static g_2 An(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
	}

	public static g_2 Bn(InputStream input) throws IOException {
		// Reads a varint length prefix first, so several messages can be read one after another
		// from the same stream.
		return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
	}

	public static g_2 Cn(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
		return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
	}

	public static g_2 Dn(ByteBuffer data) throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
	}

	public static g_2 En(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
	}

	public static g_2 Fn(byte[] data) throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
	}

	public static g_2 Gn(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
	}

	public static Parser<g_2> Hn() {
		return DEFAULT_INSTANCE.getParserForType();
	}

	@Override
	public ByteString a() {
		// Encodes name_ anew on every call, so each call returns a new ByteString.
		return ByteString.copyFromUtf8(this.name_);
	}

	@Override
	public boolean c() {
		return this.readTime_ != null;
	}

	@Override
	public String getName() {
		return this.name_;
	}

	@Override
	public Timestamp getReadTime() {
		Timestamp readTime = this.readTime_;
		// Never returns null; an unset field reads as the default Timestamp.
		return readTime == null ? Timestamp.getDefaultInstance() : readTime;
	}

	// Answers the protobuf runtime's requests for instances, builders, schema and parser.
	@Override
	protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
		Object result;
		switch (method) {
			case NEW_MUTABLE_INSTANCE:
				result = new g_2();
				break;
			case NEW_BUILDER:
				result = new g_2.b_2();
				break;
			case BUILD_MESSAGE_INFO:
				// Names the backing fields the runtime reads and writes when it serializes and
				// parses this message.
				Object[] objects = new Object[]{"name_", "readTime_"};
				result = GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "", objects);
				break;
			case GET_DEFAULT_INSTANCE:
				result = DEFAULT_INSTANCE;
				break;
			case GET_PARSER:
				Parser<g_2> parser = PARSER;
				result = parser;
				if (parser == null) {
					synchronized (g_2.class) {
						parser = PARSER;
						result = parser;
						if (parser == null) {
							parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
							PARSER = parser;
							result = parser;
						}
					}
				}
				break;
			case GET_MEMOIZED_IS_INITIALIZED:
				// Returns 1, so the runtime always treats the message as initialized;
				// SET_MEMOIZED_IS_INITIALIZED therefore stores nothing.
				result = (byte) 1;
				break;
			case SET_MEMOIZED_IS_INITIALIZED:
				result = null;
				break;
			default:
				throw new UnsupportedOperationException();
		}

		return result;
	}

	static {
		// Registering the instance lets the runtime find the default by class before any parse or
		// builder call.
		g_2 instance = new g_2();
		DEFAULT_INSTANCE = instance;
		GeneratedMessageLite.registerDefaultInstance(g_2.class, instance);
	}

	public static final class b_2
		extends GeneratedMessageLite.Builder<g_2, g_2.b_2>
		implements h_2 {
		private b_2() {
			super(g_2.DEFAULT_INSTANCE);
		}

		public g_2.b_2 Pm() {
			// Makes the builder's instance a private copy before the change, so messages built
			// earlier keep their values.
			this.copyOnWrite();
			((g_2) this.instance).pn();
			return this;
		}

		public g_2.b_2 Qm() {
			this.copyOnWrite();
			((g_2) this.instance).qn();
			return this;
		}

		@Override
		public ByteString a() {
			return ((g_2) this.instance).a();
		}

		@Override
		public boolean c() {
			return ((g_2) this.instance).c();
		}

		/**
		 * Merges into the existing read time through sn instead of replacing it, unlike Vm.
		 */
		public g_2.b_2 Rm(Timestamp value) {
			this.copyOnWrite();
			((g_2) this.instance).sn(value);
			return this;
		}

		public g_2.b_2 Sm(String value) {
			this.copyOnWrite();
			((g_2) this.instance).In(value);
			return this;
		}

		public g_2.b_2 Tm(ByteString value) {
			this.copyOnWrite();
			((g_2) this.instance).Jn(value);
			return this;
		}

		public g_2.b_2 Um(Timestamp.Builder builderForValue) {
			this.copyOnWrite();
			((g_2) this.instance).Kn(builderForValue.build());
			return this;
		}

		public g_2.b_2 Vm(Timestamp value) {
			this.copyOnWrite();
			((g_2) this.instance).Kn(value);
			return this;
		}

		@Override
		public String getName() {
			return ((g_2) this.instance).getName();
		}

		@Override
		public Timestamp getReadTime() {
			return ((g_2) this.instance).getReadTime();
		}
	}
}
