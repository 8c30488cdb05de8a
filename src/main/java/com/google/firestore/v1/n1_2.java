/*
 * Holds a database string (field 1) and transaction bytes (field 2) as an immutable protobuf-lite
 * message whose read accessors are named Q, W and n: Q returns the string, W its UTF-8 bytes and n
 * the transaction bytes. Changes are made only through the nested Builder, which calls copyOnWrite
 * before each private setter on its wrapped instance. A static default instance seeds builders and
 * parsers, and dynamicMethod serves the runtime's requests, handing out a lazily created shared
 * parser. The parse overloads all delegate to GeneratedMessageLite with that default instance as
 * template.
 */
package com.google.firestore.v1;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class n1_2 extends
        GeneratedMessageLite<
        n1_2, n1_2.Builder> implements
        o1_2 {
    /**
     * Both fields start non-null, so Q and n never return null, even on the default instance.
     */
    private n1_2() {
        database_ = "";
        transaction_ = ByteString.EMPTY;
    }

    public static final int DATABASE_FIELD_NUMBER = 1;
    private String database_;

    @java.lang.Override
    public String Q() {
        return database_;
    }

    @java.lang.Override
    public ByteString
    W() {
        // Encodes database_ to UTF-8 on each call, allocating a new ByteString each time.
        return ByteString.copyFromUtf8(database_);
    }

    private void setDatabase(
            String value) {
        // Throws NullPointerException on null before database_ changes.
        value.getClass();

        database_ = value;
    }

    private void clearDatabase() {

        // Resets to whatever Q returns on the default instance, which is the value its constructor
        // set.
        database_ = getDefaultInstance().Q();
    }

    private void setDatabaseBytes(
            ByteString value) {
        // Throws IllegalArgumentException when the bytes are not valid UTF-8, leaving database_
        // unchanged.
        AbstractMessageLite.checkByteStringIsUtf8(value);

        database_ = value.toStringUtf8();
    }

    public static final int TRANSACTION_FIELD_NUMBER = 2;
    private ByteString transaction_;

    @java.lang.Override
    public ByteString n() {
        return transaction_;
    }

    private void setTransaction(ByteString value) {
        // Null check by way of getClass(): a null value throws before the field is touched.
        value.getClass();

        transaction_ = value;
    }

    private void clearTransaction() {

        // Restores the default instance's transaction, which is ByteString.EMPTY from its
        // constructor.
        transaction_ = getDefaultInstance().n();
    }

    public static n1_2 getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }


    public static n1_2.Builder newBuilder() {
        return (n1_2.Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static n1_2.Builder newBuilder(n1_2 prototype) {
        // Starts from a copy of prototype's fields, so changes made through the builder leave
        // prototype unchanged.
        return (n1_2.Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }


    /**
     * Reads (Q, W, n) go straight to the wrapped instance; each setter and clear calls copyOnWrite
     * first, so messages already returned by build() keep their values.
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
            n1_2, Builder> implements
            o1_2 {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        @java.lang.Override
        public String Q() {
            return ((n1_2) this.instance).Q();
        }

        @java.lang.Override
        public ByteString
        W() {
            return ((n1_2) this.instance).W();
        }

        public Builder setDatabase(
                String value) {
            copyOnWrite();
            ((n1_2) this.instance).setDatabase(value);
            return this;
        }

        public Builder clearDatabase() {
            copyOnWrite();
            ((n1_2) this.instance).clearDatabase();
            return this;
        }

        public Builder setDatabaseBytes(
                ByteString value) {
            copyOnWrite();
            ((n1_2) this.instance).setDatabaseBytes(value);
            return this;
        }

        public Builder clearTransaction() {
            copyOnWrite();
            ((n1_2) this.instance).clearTransaction();
            return this;
        }

        @java.lang.Override
        public ByteString n() {
            return ((n1_2) this.instance).n();
        }

        public Builder setTransaction(ByteString value) {
            copyOnWrite();
            ((n1_2) this.instance).setTransaction(value);
            return this;
        }
    }

    // Hooks used by the lite runtime to create, describe and parse this message.
    @Override
    protected final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        // Each case answers one GeneratedMessageLite request; an unlisted request reaches the
        // throw at the end.
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new n1_2();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                // Field names the runtime uses to reach database_ and transaction_ by reflection,
                // given in field-number order.
                Object[] objects = new Object[]{
                        "database_",
                        "transaction_",
                };
                String info = "";
                return newMessageInfo(
                        DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                // Double-checked locking: the volatile PARSER is read without a lock, then re-read
                // and created under the class lock only if still null, so all callers share one
                // parser.
                Parser<n1_2> parser = PARSER;
                if (parser == null) {
                    synchronized (n1_2.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<n1_2>(
                                            DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                // Always reports the message as initialized, so the SET case below stores nothing.
                return (byte) 1;
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                return null;
            }
        }
        throw new UnsupportedOperationException();
    }


    private static final n1_2 DEFAULT_INSTANCE;

    static {
        // The default instance is built and assigned before it is registered, so the runtime's
        // lookup for n1_2 finds it complete.
        n1_2 defaultInstance = new n1_2();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(
                n1_2.class, defaultInstance);
    }

    /**
     * Reads a length prefix and then one message of that length; returns null if the stream is
     * already at its end.
     */
    public static n1_2 parseDelimitedFrom(InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static n1_2 parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static n1_2 parseFrom(ByteString data)
            throws InvalidProtocolBufferException {
        // Like every parseFrom overload here, passes the default instance as template to the
        // runtime; malformed data throws.
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static n1_2 parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static n1_2 parseFrom(CodedInputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static n1_2 parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static n1_2 parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static n1_2 parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static n1_2 parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static n1_2 parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static n1_2 parseFrom(
            byte[] data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static n1_2 parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    /**
     * Cached shared parser, filled on the first GET_PARSER request.
     */
    private static volatile Parser<n1_2> PARSER;

    public static Parser<n1_2> parser() {
        // getParserForType goes through GET_PARSER, so this returns the same cached parser.
        return DEFAULT_INSTANCE.getParserForType();
    }
}
