package uk.co.dalreria.trilbytvplayer;

import com.google.protobuf.GeneratedMessageLite;

import java.io.InputStream;
import java.nio.ByteBuffer;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import unnamed.InfoBuilder;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.GeneratedMessageLite.MethodToInvoke;
import com.google.protobuf.MessageLiteOrBuilder;

public final class PlayerInfo extends GeneratedMessageLite<PlayerInfo, InfoBuilder> implements MessageLiteOrBuilder {
  public static final int DATA_FIELD_NUMBER = 1;
  private static final PlayerInfo DEFAULT_INSTANCE;
  private static volatile Parser PARSER;
  public static final int REFRESHED_FIELD_NUMBER = 2;
  private String data_ = "";
  private long refreshed_;

  static {
    PlayerInfo infoVar = new PlayerInfo();
    DEFAULT_INSTANCE = infoVar;
    GeneratedMessageLite.registerDefaultInstance(PlayerInfo.class, infoVar);
  }

  public static InfoBuilder newBuilder(PlayerInfo playerInfo) {
    return (InfoBuilder) DEFAULT_INSTANCE.createBuilder(playerInfo);
  }

  public static PlayerInfo parseDelimitedFrom(
      InputStream inputStream, ExtensionRegistryLite extensionRegistryLite)
      throws InvalidProtocolBufferException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
  }

  public static PlayerInfo parseFrom(
      ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
  }

  public static PlayerInfo parseFrom(ByteString byteString)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, byteString);
  }

  public static PlayerInfo parseFrom(
      ByteString byteString, ExtensionRegistryLite extensionRegistryLite)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
  }

  public static PlayerInfo parseFrom(byte[] bArr) throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr);
  }

  public static PlayerInfo parseFrom(
      byte[] bArr, ExtensionRegistryLite extensionRegistryLite)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, bArr, extensionRegistryLite);
  }

  public static PlayerInfo parseFrom(InputStream inputStream)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
  }

  public static PlayerInfo parseFrom(
      InputStream inputStream, ExtensionRegistryLite extensionRegistryLite)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
  }

  public static PlayerInfo parseFrom(CodedInputStream codedInputStream)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
  }

  public static PlayerInfo parseFrom(
      CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
  }

  private PlayerInfo() {}

  private void clearData() {
    this.data_ = getDefaultInstance().getData();
  }

  private void clearRefreshed() {
    this.refreshed_ = 0;
  }

  // Public access to the private data setter.
  public static void assignData(PlayerInfo playerInfo, String value) {
    playerInfo.setData(value);
  }

  public static PlayerInfo getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  // Public access to the private refreshed setter.
  public static void assignRefreshed(PlayerInfo playerInfo, long value) {
    playerInfo.setRefreshed(value);
  }

  public static InfoBuilder newBuilder() {
    return (InfoBuilder) DEFAULT_INSTANCE.createBuilder();
  }

  public static PlayerInfo parseDelimitedFrom(InputStream inputStream)
      throws InvalidProtocolBufferException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
  }

  public static PlayerInfo parseFrom(ByteBuffer byteBuffer)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
  }

  public static Parser parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }

  private void setData(String value) {
    value.getClass();
    this.data_ = value;
  }

  private void setDataBytes(ByteString byteString) {
    checkByteStringIsUtf8(byteString);
    this.data_ = byteString.toStringUtf8();
  }

  private void setRefreshed(long value) {
    this.refreshed_ = value;
  }

  @Override
  public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object obj, Object obj2) {
    switch (methodToInvoke.ordinal()) {
      case 0:
        return (byte) 1;
      case 1:
        return null;
      case 2:
        Object[] objArr = new Object[] {"data_", "refreshed_"};
        return GeneratedMessageLite.newMessageInfo(
            DEFAULT_INSTANCE,
            "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0208\u0002\u0002",
            objArr);
      case 3:
        return new PlayerInfo();
      case 4:
        return new InfoBuilder(DEFAULT_INSTANCE);
      case 5:
        return DEFAULT_INSTANCE;
      case 6:
        Parser parser = PARSER;
        if (parser == null) {
          synchronized (PlayerInfo.class) {
            parser = PARSER;
            if (parser == null) {
              parser = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
      default:
        throw new UnsupportedOperationException();
    }
  }

  public String getData() {
    return this.data_;
  }

  public ByteString getDataBytes() {
    return ByteString.copyFromUtf8(this.data_);
  }

  public long getRefreshed() {
    return this.refreshed_;
  }
}
