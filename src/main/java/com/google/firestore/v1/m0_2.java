/*
 * Models an immutable protobuf-lite message with three fields: a document string (1), a repeated
 * list of int target ids (2) and an optional Timestamp read time (4). The nested Builder forwards
 * reads to its wrapped instance and, before each change, calls copyOnWrite and then the matching
 * private setter on that instance. The repeated field starts as a shared immutable empty list and
 * is copied into a modifiable one on its first write. A static default instance seeds builders and
 * parsers, dynamicMethod answers the runtime's requests, and the parse overloads delegate to
 * GeneratedMessageLite.
 */
package com.google.firestore.v1;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.Timestamp;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public final class m0_2 extends
        GeneratedMessageLite<
        m0_2, m0_2.Builder> implements
        n0_2 {
    /**
     * document_ and removedTargetIds_ start non-null, so their getters never return null;
     * readTime_ stays null, which means unset.
     */
    private m0_2() {
        removedTargetIdsMemoizedSerializedSize = -1;
        document_ = "";
        removedTargetIds_ = emptyIntList();
    }

    public static final int DOCUMENT_FIELD_NUMBER = 1;
    private String document_;

    @java.lang.Override
    public String getDocument() {
        return document_;
    }

    @java.lang.Override
    public ByteString
    getDocumentBytes() {
        // Encodes the string to UTF-8 on every call; nothing is cached, so each call allocates a
        // new ByteString.
        return ByteString.copyFromUtf8(document_);
    }

    private void setDocument(
            String value) {
        // Throws NullPointerException on null before the field changes.
        value.getClass();

        document_ = value;
    }

    private void clearDocument() {

        // Restores the default instance's value, the one its constructor set.
        document_ = getDefaultInstance().getDocument();
    }

    private void setDocumentBytes(
            ByteString value) {
        // Throws IllegalArgumentException when the bytes are not valid UTF-8, so document_ is left
        // unchanged in that case.
        AbstractMessageLite.checkByteStringIsUtf8(value);

        document_ = value.toStringUtf8();
    }

    public static final int REMOVED_TARGET_IDS_FIELD_NUMBER = 2;
    private Internal.IntList removedTargetIds_;

    @java.lang.Override
    public List<Integer>
    getRemovedTargetIdsList() {
        // Hands out the field itself; while it is still the shared empty list it cannot be
        // changed, and the Builder wraps it as unmodifiable before returning it.
        return removedTargetIds_;
    }

    @java.lang.Override
    public int getRemovedTargetIdsCount() {
        return removedTargetIds_.size();
    }

    @java.lang.Override
    public int getRemovedTargetIds(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to count minus one.
        return removedTargetIds_.getInt(index);
    }

    private int removedTargetIdsMemoizedSerializedSize;

    // Copies the list before the first change while it is still the shared immutable one.
    private void ensureRemovedTargetIdsIsMutable() {
        Internal.IntList tmp = removedTargetIds_;
        if (!tmp.isModifiable()) {
            // Example: the list from the constructor is not modifiable, so the first
            // addRemovedTargetIds(7) copies it here and then appends, giving [7]; later adds reuse
            // the copy.
            removedTargetIds_ = GeneratedMessageLite.mutableCopy(tmp);
        }
    }

    private void setRemovedTargetIds(
            int index, int value) {
        ensureRemovedTargetIdsIsMutable();
        // Replaces an existing element; the index must already lie within the list, as this never
        // grows it.
        removedTargetIds_.setInt(index, value);
    }

    private void addRemovedTargetIds(int value) {
        ensureRemovedTargetIdsIsMutable();
        // Appends at the end; duplicates are kept, so adding 3 twice gives two entries.
        removedTargetIds_.addInt(value);
    }

    private void addAllRemovedTargetIds(
            Iterable<? extends Integer> values) {
        ensureRemovedTargetIdsIsMutable();
        // Appends each value from values in iteration order after the elements already present.
        com.google.protobuf.AbstractMessageLite.addAll(
                values, removedTargetIds_);
    }

    private void clearRemovedTargetIds() {
        // Swaps in the shared immutable empty list instead of clearing in place, so the next add
        // goes through ensureRemovedTargetIdsIsMutable and copies again.
        removedTargetIds_ = GeneratedMessageLite.emptyIntList();
    }

    public static final int READ_TIME_FIELD_NUMBER = 4;
    /**
     * null means unset; hasReadTime and getReadTime together tell an unset field apart from one
     * set to the default Timestamp.
     */
    private Timestamp readTime_;

    @java.lang.Override
    public boolean hasReadTime() {
        return readTime_ != null;
    }

    @java.lang.Override
    public Timestamp getReadTime() {
        // Never returns null. Example: after clearReadTime, hasReadTime is false yet this returns
        // the default Timestamp; after setReadTime(Timestamp.getDefaultInstance()), hasReadTime is
        // true and the same value comes back.
        return readTime_ == null ? Timestamp.getDefaultInstance() : readTime_;
    }

    private void setReadTime(Timestamp value) {
        value.getClass();

        readTime_ = value;
    }

    // Merges into the current value unless it is unset or the default instance.
    private void mergeReadTime(Timestamp value) {
        value.getClass();

        Timestamp currentVal = readTime_;
        if (currentVal != null && currentVal != Timestamp.getDefaultInstance()) {
            // Proto3 merge example: current seconds 10 and nanos 5 merged with seconds 20 and
            // nanos 0 give seconds 20 and nanos 5, since zero scalars in value do not overwrite.
            // buildPartial skips the initialization check.
            readTime_ = Timestamp.newBuilder(readTime_).mergeFrom(value)
                    .buildPartial();
        } else {
            // With nothing set, or only the default, there is nothing to merge into, so value is
            // stored as is.
            readTime_ = value;
        }
    }

    private void clearReadTime() {
        readTime_ = null;
    }

    public static m0_2 getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }


    public static m0_2.Builder newBuilder() {
        return (m0_2.Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static m0_2.Builder newBuilder(m0_2 prototype) {
        return (m0_2.Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }


    /**
     * Each mutator calls copyOnWrite first, so a message returned earlier by build() keeps its
     * values; getters read the wrapped instance directly.
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
            m0_2, Builder> implements
            n0_2 {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        @java.lang.Override
        public String getDocument() {
            return ((m0_2) this.instance).getDocument();
        }

        @java.lang.Override
        public ByteString
        getDocumentBytes() {
            return ((m0_2) this.instance).getDocumentBytes();
        }

        public Builder setDocument(
                String value) {
            copyOnWrite();
            ((m0_2) this.instance).setDocument(value);
            return this;
        }

        public Builder clearDocument() {
            copyOnWrite();
            ((m0_2) this.instance).clearDocument();
            return this;
        }

        public Builder setDocumentBytes(
                ByteString value) {
            copyOnWrite();
            ((m0_2) this.instance).setDocumentBytes(value);
            return this;
        }

        @java.lang.Override
        public List<Integer>
        getRemovedTargetIdsList() {
            // Wrapped as unmodifiable so callers cannot change the instance's list without going
            // through copyOnWrite.
            return Collections.unmodifiableList(
                    ((m0_2) this.instance).getRemovedTargetIdsList());
        }

        @java.lang.Override
        public int getRemovedTargetIdsCount() {
            return ((m0_2) this.instance).getRemovedTargetIdsCount();
        }

        @java.lang.Override
        public int getRemovedTargetIds(int index) {
            return ((m0_2) this.instance).getRemovedTargetIds(index);
        }

        public Builder setRemovedTargetIds(
                int index, int value) {
            copyOnWrite();
            ((m0_2) this.instance).setRemovedTargetIds(index, value);
            return this;
        }

        public Builder addRemovedTargetIds(int value) {
            copyOnWrite();
            ((m0_2) this.instance).addRemovedTargetIds(value);
            return this;
        }

        public Builder addAllRemovedTargetIds(
                Iterable<? extends Integer> values) {
            copyOnWrite();
            ((m0_2) this.instance).addAllRemovedTargetIds(values);
            return this;
        }

        public Builder clearRemovedTargetIds() {
            copyOnWrite();
            ((m0_2) this.instance).clearRemovedTargetIds();
            return this;
        }

        @java.lang.Override
        public boolean hasReadTime() {
            return ((m0_2) this.instance).hasReadTime();
        }

        @java.lang.Override
        public Timestamp getReadTime() {
            return ((m0_2) this.instance).getReadTime();
        }

        public Builder setReadTime(Timestamp value) {
            copyOnWrite();
            ((m0_2) this.instance).setReadTime(value);
            return this;
        }

        public Builder setReadTime(
                Timestamp.Builder builderForValue) {
            copyOnWrite();
            ((m0_2) this.instance).setReadTime(builderForValue.build());
            return this;
        }

        public Builder mergeReadTime(Timestamp value) {
            copyOnWrite();
            ((m0_2) this.instance).mergeReadTime(value);
            return this;
        }

        public Builder clearReadTime() {
            copyOnWrite();
            ((m0_2) this.instance).clearReadTime();
            return this;
        }
    }

    // Hooks used by the lite runtime to create, describe and parse this message.
    @Override
    protected final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        // Each case answers one request from GeneratedMessageLite; any request not listed reaches
        // the throw below.
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new m0_2();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                // Field names in declaration order, which the runtime pairs with the message
                // layout to read and write the fields by reflection.
                Object[] objects = new Object[]{
                        "document_",
                        "removedTargetIds_",
                        "readTime_",
                };
                String info = "";
                return newMessageInfo(
                        DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                // Double-checked locking on the volatile PARSER, so concurrent first calls still
                // create only one shared parser.
                Parser<m0_2> parser = PARSER;
                if (parser == null) {
                    synchronized (m0_2.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<m0_2>(
                                            DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                // Always reports the message as initialized; nothing is memoized, so the SET case
                // below ignores its input.
                return (byte) 1;
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                return null;
            }
        }
        throw new UnsupportedOperationException();
    }


    private static final m0_2 DEFAULT_INSTANCE;

    static {
        // Assigned before registration, so the runtime's lookup for this class finds a fully built
        // default instance.
        m0_2 defaultInstance = new m0_2();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(
                m0_2.class, defaultInstance);
    }

    /**
     * Reads a length prefix and then one message of that size; returns null when the stream is
     * already at its end.
     */
    public static m0_2 parseDelimitedFrom(InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static m0_2 parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static m0_2 parseFrom(ByteString data)
            throws InvalidProtocolBufferException {
        // Like every parseFrom overload here, delegates to the runtime with the default instance
        // as template and throws on malformed input.
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static m0_2 parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static m0_2 parseFrom(CodedInputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static m0_2 parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static m0_2 parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static m0_2 parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static m0_2 parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static m0_2 parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static m0_2 parseFrom(
            byte[] data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static m0_2 parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    /**
     * Set lazily under the class lock in the GET_PARSER case; volatile so the unlocked read sees a
     * complete parser.
     */
    private static volatile Parser<m0_2> PARSER;

    public static Parser<m0_2> parser() {
        // getParserForType goes through GET_PARSER, so this returns the parser that case creates
        // and caches.
        return DEFAULT_INSTANCE.getParserForType();
    }
}
