/*
 * Holds a single byte-string transaction field (field number 1) as an immutable protobuf-lite
 * message, with a nested Builder that calls copyOnWrite before each change to its wrapped
 * instance. A static default instance is registered with the runtime in the static initializer and
 * seeds every builder and every parse. dynamicMethod is the hook through which
 * GeneratedMessageLite obtains new instances, builders, the field layout and a lazily created
 * shared parser. The parseFrom and parseDelimitedFrom overloads all delegate to
 * GeneratedMessageLite with the default instance as template.
 */
package com.google.firestore.v1;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Instances are handed out as immutable values; the private setters below are called only from
 * Builder, which runs copyOnWrite first.
 */
public final class l_2 extends
        GeneratedMessageLite<
        l_2, l_2.Builder> implements
        m_2 {
    /**
     * Starts with the empty byte string, so getTransaction never returns null, even on the default
     * instance.
     */
    private l_2() {
        transaction_ = ByteString.EMPTY;
    }

    public static final int TRANSACTION_FIELD_NUMBER = 1;
    private ByteString transaction_;

    @java.lang.Override
    public ByteString getTransaction() {
        return transaction_;
    }

    private void setTransaction(ByteString value) {
        // getClass() on a null argument throws NullPointerException, so null is rejected before
        // the field changes.
        value.getClass();

        transaction_ = value;
    }

    private void clearTransaction() {

        // Resets to the default instance's value, which its constructor set to ByteString.EMPTY.
        transaction_ = getDefaultInstance().getTransaction();
    }

    public static l_2 getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }


    public static l_2.Builder newBuilder() {
        // createBuilder reaches the NEW_BUILDER case of dynamicMethod; the cast is needed because
        // it returns the general builder type.
        return (l_2.Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static l_2.Builder newBuilder(l_2 prototype) {
        // Starts the builder from a copy of prototype's fields, so later setter calls leave
        // prototype unchanged.
        return (l_2.Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }


    /**
     * Reads go straight to the wrapped instance; each mutating method first calls copyOnWrite, so
     * a message already returned by build() keeps its values.
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
            l_2, Builder> implements
            m_2 {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        public Builder clearTransaction() {
            copyOnWrite();
            ((l_2) this.instance).clearTransaction();
            return this;
        }

        @Override
        public ByteString getTransaction() {
            return ((l_2) this.instance).getTransaction();
        }

        public Builder setTransaction(ByteString value) {
            copyOnWrite();
            ((l_2) this.instance).setTransaction(value);
            return this;
        }
    }

    // Hooks used by the lite runtime to create, describe and parse this message.
    @Override
    protected final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        // Each case answers one request from GeneratedMessageLite; any request not listed reaches
        // the UnsupportedOperationException below.
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new l_2();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                // Names the Java field that the runtime reads and writes by reflection for this
                // message's single field.
                Object[] objects = new Object[]{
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
                // Double-checked locking: the volatile PARSER is read once without a lock, and
                // only if still null is it re-read and created under the class lock, so concurrent
                // callers all share one parser.
                Parser<l_2> parser = PARSER;
                if (parser == null) {
                    synchronized (l_2.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<l_2>(
                                            DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                // Reports the message as initialized on every call; no field is checked.
                return (byte) 1;
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                // Nothing is stored, because the answer above never changes.
                return null;
            }
        }
        throw new UnsupportedOperationException();
    }


    private static final l_2 DEFAULT_INSTANCE;

    static {
        // The instance is built and assigned before registration, so the runtime's lookup for this
        // class finds it complete.
        l_2 defaultInstance = new l_2();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(
                l_2.class, defaultInstance);
    }

    /**
     * Filled lazily by the GET_PARSER case; volatile so the unlocked first read sees a fully built
     * parser.
     */
    private static volatile Parser<l_2> PARSER;

    public static l_2 parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        // Like every parseFrom overload here, delegates to the runtime with the default instance
        // as template; malformed input raises InvalidProtocolBufferException.
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static l_2 parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static l_2 parseFrom(
            byte[] data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static l_2 parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }


    public static l_2 parseFrom(ByteString data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static l_2 parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static l_2 parseFrom(CodedInputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static l_2 parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }


    public static l_2 parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static l_2 parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    /**
     * Reads a length prefix first and then exactly that many bytes as one message, so several
     * messages can follow each other on one stream; returns null if the stream is already at its
     * end.
     */
    public static l_2 parseDelimitedFrom(InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static l_2 parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }


    public static Parser<l_2> parser() {
        // getParserForType goes through the GET_PARSER case, so this returns the same cached
        // parser.
        return DEFAULT_INSTANCE.getParserForType();
    }
}
