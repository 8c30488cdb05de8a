/*
 * Models a protobuf lite message with two fields: a repeated list of Document messages (field 1)
 * and a string token (field 2). Outside code can only read it, because every setter is private.
 * Changes go through the nested Builder, which calls Fm() and then forwards to those private
 * methods on its instance. The static parse methods and newBuilder all start from the shared
 * DEFAULT_INSTANCE. qk answers the runtime's requests for new instances, builders, field layout
 * and the shared parser.
 */
package com.google.firestore.v1;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class ListDocumentsResponse extends
    GeneratedMessageLite<ListDocumentsResponse, ListDocumentsResponse.Builder> implements
    ListDocumentsResponseOrBuilder {
  /**
   * Sets both fields to their empty values, so a new message reads as empty rather than holding
   * null. The runtime gets further instances through the NEW_MUTABLE_INSTANCE case in qk.
   */
  private ListDocumentsResponse() {
    documents_ = GeneratedMessageLite.nm();
    nextPageToken_ = "";
  }
  /**
   * Tag number 1 on the wire; changing it breaks compatibility with data already encoded under the
   * old number.
   */
  public static final int DOCUMENTS_FIELD_NUMBER = 1;
  private Internal.ProtobufList<Document> documents_;
  @Override
  public List<Document> getDocumentsList() {
    return documents_;
  }
  /**
   * Returns the very list object that getDocumentsList returns, only typed through
   * DocumentOrBuilder; no copy is made.
   */
  public List<? extends DocumentOrBuilder> 
      getDocumentsOrBuilderList() {
    return documents_;
  }
  @Override
  public int getDocumentsCount() {
    return documents_.size();
  }
  @Override
  public Document getDocuments(int index) {
    // The index must lie between 0 and getDocumentsCount() minus 1.
    return documents_.get(index);
  }
  public DocumentOrBuilder getDocumentsOrBuilder(
      int index) {
    return documents_.get(index);
  }
  // Replaces a list that may not be changed with a changeable copy before any change.
  private void ensureDocumentsIsMutable() {
    Internal.ProtobufList<Document> tmp = documents_;
    if (!tmp.I()) {
      documents_ =
          GeneratedMessageLite.Hm(tmp);
    }
  }
  private void setDocuments(
      int index, Document value) {
    // Calling getClass() on the argument is a null check: a null value throws NullPointerException
    // before the list is touched, so a failed call leaves documents_ unchanged.
    value.getClass();
  ensureDocumentsIsMutable();
    documents_.set(index, value);
  }
  private void addDocuments(Document value) {
    value.getClass();
  ensureDocumentsIsMutable();
    documents_.add(value);
  }
  private void addDocuments(
      int index, Document value) {
    value.getClass();
  ensureDocumentsIsMutable();
    documents_.add(index, value);
  }
  private void addAllDocuments(
      Iterable<? extends Document> values) {
    // The list is made changeable before it is handed to o0 with the new values, the same order
    // every mutator here keeps.
    ensureDocumentsIsMutable();
    AbstractMessageLite.o0(
        values, documents_);
  }
  /**
   * Assigns a new list instead of emptying the old one, so a list read earlier through
   * getDocumentsList keeps its elements. No mutability step is needed, since nothing is written to
   * the old list.
   */
  private void clearDocuments() {
    documents_ = GeneratedMessageLite.nm();
  }
  /**
   * Later elements shift down one place; for example, removing index 1 from a, b, c leaves a, c.
   */
  private void removeDocuments(int index) {
    ensureDocumentsIsMutable();
    documents_.remove(index);
  }

  public static final int NEXT_PAGE_TOKEN_FIELD_NUMBER = 2;
  private String nextPageToken_;
  @Override
  public String getNextPageToken() {
    return nextPageToken_;
  }
  /**
   * Builds a ByteString from the stored string by calling ByteString.V on each call; the result is
   * not kept in a field.
   */
  @Override
  public com.google.protobuf.ByteString
      getNextPageTokenBytes() {
    return com.google.protobuf.ByteString.V(nextPageToken_);
  }
  private void setNextPageToken(
      String value) {
    // Same null check as the document setters: a null token throws before the field is assigned.
    value.getClass();
  
    nextPageToken_ = value;
  }
  private void clearNextPageToken() {
    
    // Reads the token the private constructor gave the default instance, so clearing always
    // matches that constructor's value.
    nextPageToken_ = getDefaultInstance().getNextPageToken();
  }
  private void setNextPageTokenBytes(
      com.google.protobuf.ByteString value) {
    // checkByteStringIsUtf8 throws on bytes that are not valid UTF-8. Because it runs before the
    // assignment, a failed call keeps the old token.
    AbstractMessageLite.checkByteStringIsUtf8(value);
    nextPageToken_ = value.M0();
  }

  /**
   * Each parseFrom overload passes DEFAULT_INSTANCE to a GeneratedMessageLite static as the
   * prototype, with the input and, in the two-argument forms, an extension registry. Bad input
   * surfaces as the declared InvalidProtocolBufferException or IOException.
   */
  public static ListDocumentsResponse parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.Vm(
        DEFAULT_INSTANCE, data);
  }
  public static ListDocumentsResponse parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.Wm(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static ListDocumentsResponse parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.Pm(
        DEFAULT_INSTANCE, data);
  }
  public static ListDocumentsResponse parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.Qm(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static ListDocumentsResponse parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.Xm(
        DEFAULT_INSTANCE, data);
  }
  public static ListDocumentsResponse parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.Ym(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static ListDocumentsResponse parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageLite.Tm(
        DEFAULT_INSTANCE, input);
  }
  public static ListDocumentsResponse parseFrom(
      InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.Um(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  /**
   * Reads a length-prefixed message from the stream, unlike the plain InputStream parseFrom, and
   * goes through Nm and Om instead.
   */
  public static ListDocumentsResponse parseDelimitedFrom(InputStream input)
      throws IOException {
    return GeneratedMessageLite.Nm(DEFAULT_INSTANCE, input);
  }
  public static ListDocumentsResponse parseDelimitedFrom(
      InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.Om(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static ListDocumentsResponse parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws IOException {
    return GeneratedMessageLite.Rm(DEFAULT_INSTANCE, input);
  }
  public static ListDocumentsResponse parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.Sm(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  /**
   * Both newBuilder forms start from DEFAULT_INSTANCE, through Rf or, with a prototype, through
   * ai, and cast the result to this Builder.
   */
  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.Rf();
  }
  public static Builder newBuilder(ListDocumentsResponse prototype) {
    return (Builder) DEFAULT_INSTANCE.ai(prototype);
  }

  /**
   * Each mutator calls Fm() first, then the private method of the same name on instance, and
   * returns this so calls can be chained. The getters read instance directly.
   */
  public static final class Builder extends
      GeneratedMessageLite.Builder<
          ListDocumentsResponse, Builder> implements
      ListDocumentsResponseOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    @Override
    public List<Document> getDocumentsList() {
      // The unmodifiableList wrapper makes add or set on the returned list throw
      // UnsupportedOperationException, so changes must go through the Builder methods.
      return java.util.Collections.unmodifiableList(
          instance.getDocumentsList());
    }
    @Override
    public int getDocumentsCount() {
      return instance.getDocumentsCount();
    }
    @Override
    public Document getDocuments(int index) {
      return instance.getDocuments(index);
    }
    public Builder setDocuments(
        int index, Document value) {
      Fm();
      instance.setDocuments(index, value);
      return this;
    }
    /**
     * The Document.Builder overloads pass builderForValue.k() to the same private setter as the
     * Document overloads, so the null check applies to that result.
     */
    public Builder setDocuments(
        int index, Document.Builder builderForValue) {
      Fm();
      instance.setDocuments(
          index, builderForValue.k());
      return this;
    }
    public Builder addDocuments(Document value) {
      Fm();
      instance.addDocuments(value);
      return this;
    }
    public Builder addDocuments(
        int index, Document value) {
      Fm();
      instance.addDocuments(index, value);
      return this;
    }
    public Builder addDocuments(
        Document.Builder builderForValue) {
      Fm();
      instance.addDocuments(builderForValue.k());
      return this;
    }
    public Builder addDocuments(
        int index, Document.Builder builderForValue) {
      Fm();
      instance.addDocuments(
          index, builderForValue.k());
      return this;
    }
    public Builder addAllDocuments(
        Iterable<? extends Document> values) {
      Fm();
      instance.addAllDocuments(values);
      return this;
    }
    public Builder clearDocuments() {
      Fm();
      instance.clearDocuments();
      return this;
    }
    public Builder removeDocuments(int index) {
      Fm();
      instance.removeDocuments(index);
      return this;
    }

    @Override
    public String getNextPageToken() {
      return instance.getNextPageToken();
    }
    @Override
    public com.google.protobuf.ByteString
        getNextPageTokenBytes() {
      return instance.getNextPageTokenBytes();
    }
    public Builder setNextPageToken(
        String value) {
      Fm();
      instance.setNextPageToken(value);
      return this;
    }
    public Builder clearNextPageToken() {
      Fm();
      instance.clearNextPageToken();
      return this;
    }
    public Builder setNextPageTokenBytes(
        com.google.protobuf.ByteString value) {
      Fm();
      instance.setNextPageTokenBytes(value);
      return this;
    }
  }
  /**
   * Dispatches on the runtime's MethodToInvoke request. Each listed case returns, so none falls
   * through, and any other request reaches the UnsupportedOperationException at the end.
   */
  @Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  protected final Object qk(
      GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new ListDocumentsResponse();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          // Field names and the element type of the repeated field, in field order.
          Object[] objects = new Object[] {
            "documents_",
            Document.class,
            "nextPageToken_",
          };
          String info =
              "";
          return GeneratedMessageLite.Jm(
              DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      // Double-checked locking: the first read skips the lock once PARSER is set, and the second
      // read inside the lock stops two threads that both saw null from building two parsers.
      // PARSER being volatile makes the assignment visible to other threads.
      case GET_PARSER: {
        com.google.protobuf.Parser<ListDocumentsResponse> parser = PARSER;
        if (parser == null) {
          synchronized (ListDocumentsResponse.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new GeneratedMessageLite.DefaultInstanceBasedParser<ListDocumentsResponse>(
                      DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
      }
    // Always answers 1 whatever arg0 holds, and the SET case below ignores its arguments and
    // returns null, so nothing is stored.
    case GET_MEMOIZED_IS_INITIALIZED: {
        return (byte) 1;
      }
      case SET_MEMOIZED_IS_INITIALIZED: {
        return null;
      }
    }
    throw new UnsupportedOperationException();
  }

  /**
   * Built in the static initializer, so it exists before any parse method, newBuilder or
   * getDefaultInstance runs. It is then registered under this class through
   * GeneratedMessageLite.fn.
   */
  private static final ListDocumentsResponse DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new ListDocumentsResponse();
    GeneratedMessageLite.fn(
        ListDocumentsResponse.class, DEFAULT_INSTANCE);
  }

  public static ListDocumentsResponse getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Starts null and is filled once, lazily, by the GET_PARSER case in qk.
   */
  private static volatile Parser<ListDocumentsResponse> PARSER;

  /**
   * Asks DEFAULT_INSTANCE through g2 instead of reading PARSER, so it does not depend on PARSER
   * being set yet.
   */
  public static Parser<ListDocumentsResponse> parser() {
    return DEFAULT_INSTANCE.g2();
  }
}
