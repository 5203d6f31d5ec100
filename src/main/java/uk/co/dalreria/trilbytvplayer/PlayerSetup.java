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
import com.google.protobuf.MessageLiteOrBuilder;
import unnamed.SetupBuilder;

public final class PlayerSetup extends GeneratedMessageLite<PlayerSetup, SetupBuilder> implements MessageLiteOrBuilder {
  private static final PlayerSetup DEFAULT_INSTANCE;
  private static volatile Parser PARSER;
  public static final int SKIP_FIELD_NUMBER = 1;
  private boolean skip_;

  static {
    PlayerSetup setupVar = new PlayerSetup();
    DEFAULT_INSTANCE = setupVar;
    GeneratedMessageLite.registerDefaultInstance(PlayerSetup.class, setupVar);
  }

  public static SetupBuilder newBuilder(PlayerSetup setup) {
    return (SetupBuilder) DEFAULT_INSTANCE.createBuilder(setup);
  }

  public static PlayerSetup parseDelimitedFrom(
      InputStream inputStream, ExtensionRegistryLite extensionRegistryLite)
      throws InvalidProtocolBufferException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
  }

  public static PlayerSetup parseFrom(
      ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
  }

  public static PlayerSetup parseFrom(ByteString byteString)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, byteString);
  }

  public static PlayerSetup parseFrom(
      ByteString byteString, ExtensionRegistryLite extensionRegistryLite)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
  }

  public static PlayerSetup parseFrom(byte[] bArr) throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr);
  }

  public static PlayerSetup parseFrom(
      byte[] bArr, ExtensionRegistryLite extensionRegistryLite)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, bArr, extensionRegistryLite);
  }

  public static PlayerSetup parseFrom(InputStream inputStream)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
  }

  public static PlayerSetup parseFrom(
      InputStream inputStream, ExtensionRegistryLite extensionRegistryLite)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
  }

  public static PlayerSetup parseFrom(CodedInputStream codedInputStream)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
  }

  public static PlayerSetup parseFrom(
      CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
  }

  private PlayerSetup() {}

  private void clearSkip() {
    this.skip_ = false;
  }

  // Public access to the private skip setter; always sets it to true.
  public static void enableSkip(PlayerSetup setup) {
    setup.setSkip(true);
  }

  public static PlayerSetup getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static SetupBuilder newBuilder() {
    return (SetupBuilder) DEFAULT_INSTANCE.createBuilder();
  }

  public static PlayerSetup parseDelimitedFrom(InputStream inputStream)
      throws InvalidProtocolBufferException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
  }

  public static PlayerSetup parseFrom(ByteBuffer byteBuffer)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
  }

  public static Parser parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }

  private void setSkip(boolean value) {
    this.skip_ = value;
  }

  @Override
  public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object obj, Object obj2) {
    switch (methodToInvoke.ordinal()) {
      case 0:
        return (byte) 1;
      case 1:
        return null;
      case 2:
        return GeneratedMessageLite.newMessageInfo(
            DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\u0007", new Object[] {"skip_"});
      case 3:
        return new PlayerSetup();
      case 4:
        return new SetupBuilder(DEFAULT_INSTANCE);
      case 5:
        return DEFAULT_INSTANCE;
      case 6:
        Parser parser = PARSER;
        if (parser == null) {
          synchronized (PlayerSetup.class) {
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

  public boolean getSkip() {
    return this.skip_;
  }
}
