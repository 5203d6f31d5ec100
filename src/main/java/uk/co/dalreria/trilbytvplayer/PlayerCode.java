package uk.co.dalreria.trilbytvplayer;

import com.google.protobuf.GeneratedMessageLite;

import java.io.InputStream;
import java.nio.ByteBuffer;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.GeneratedMessageLite.MethodToInvoke;
import unnamed.CodeBuilder;
import com.google.protobuf.MessageLiteOrBuilder;

public final class PlayerCode extends GeneratedMessageLite<PlayerCode, CodeBuilder> implements MessageLiteOrBuilder {
  public static final int AUTHCODE_FIELD_NUMBER = 2;
  public static final int CODE_FIELD_NUMBER = 1;
  private static final PlayerCode DEFAULT_INSTANCE;
  private static volatile Parser PARSER;
  private String authCode_ = "";
  private String code_ = "";

  static {
    PlayerCode codeVar = new PlayerCode();
    DEFAULT_INSTANCE = codeVar;
    GeneratedMessageLite.registerDefaultInstance(PlayerCode.class, codeVar);
  }

  public static CodeBuilder newBuilder(PlayerCode playerCode) {
    return (CodeBuilder) DEFAULT_INSTANCE.createBuilder(playerCode);
  }

  public static PlayerCode parseDelimitedFrom(
      InputStream inputStream, ExtensionRegistryLite extensionRegistryLite)
      throws InvalidProtocolBufferException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
  }

  public static PlayerCode parseFrom(
      ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
  }

  public static PlayerCode parseFrom(ByteString byteString)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, byteString);
  }

  public static PlayerCode parseFrom(
      ByteString byteString, ExtensionRegistryLite extensionRegistryLite)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
  }

  public static PlayerCode parseFrom(byte[] bArr) throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr);
  }

  public static PlayerCode parseFrom(byte[] bArr, ExtensionRegistryLite extensionRegistryLite)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, bArr, extensionRegistryLite);
  }

  public static PlayerCode parseFrom(InputStream inputStream)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
  }

  public static PlayerCode parseFrom(
      InputStream inputStream, ExtensionRegistryLite extensionRegistryLite)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
  }

  public static PlayerCode parseFrom(CodedInputStream codedInputStream)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
  }

  public static PlayerCode parseFrom(
      CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
  }

  private PlayerCode() {}

  private void clearAuthCode() {
    this.authCode_ = getDefaultInstance().getAuthCode();
  }

  private void clearCode() {
    this.code_ = getDefaultInstance().getCode();
  }

  // Public access to the private auth code setter.
  public static void assignAuthCode(PlayerCode playerCode, String value) {
    playerCode.setAuthCode(value);
  }

  public static PlayerCode getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  // Public access to the private code setter.
  public static void assignCode(PlayerCode playerCode, String value) {
    playerCode.setCode(value);
  }

  public static CodeBuilder newBuilder() {
    return (CodeBuilder) DEFAULT_INSTANCE.createBuilder();
  }

  public static PlayerCode parseDelimitedFrom(InputStream inputStream)
      throws InvalidProtocolBufferException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
  }

  public static PlayerCode parseFrom(ByteBuffer byteBuffer)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
  }

  public static Parser parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }

  private void setAuthCode(String value) {
    value.getClass();
    this.authCode_ = value;
  }

  private void setAuthCodeBytes(ByteString byteString) {
    checkByteStringIsUtf8(byteString);
    this.authCode_ = byteString.toStringUtf8();
  }

  private void setCode(String value) {
    value.getClass();
    this.code_ = value;
  }

  private void setCodeBytes(ByteString byteString) {
    checkByteStringIsUtf8(byteString);
    this.code_ = byteString.toStringUtf8();
  }

  @Override
  public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object obj, Object obj2) {
    switch (methodToInvoke.ordinal()) {
      case 0:
        return (byte) 1;
      case 1:
        return null;
      case 2:
        Object[] objArr = new Object[] {"code_", "authCode_"};
        return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE,
            "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0208\u0002\u0208",
            objArr);
      case 3:
        return new PlayerCode();
      case 4:
        return new CodeBuilder(DEFAULT_INSTANCE);
      case 5:
        return DEFAULT_INSTANCE;
      case 6:
        Parser parser = PARSER;
        if (parser == null) {
          synchronized (PlayerCode.class) {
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

  public String getAuthCode() {
    return this.authCode_;
  }

  public ByteString getAuthCodeBytes() {
    return ByteString.copyFromUtf8(this.authCode_);
  }

  public String getCode() {
    return this.code_;
  }

  public ByteString getCodeBytes() {
    return ByteString.copyFromUtf8(this.code_);
  }
}
