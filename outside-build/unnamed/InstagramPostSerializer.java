package unnamed;

import java.util.List;

public final class InstagramPostSerializer implements GeneratedSerializer {
    public static final InstagramPostSerializer INSTANCE;
    private static final SerialDescriptor descriptor;

    static {
        InstagramPostSerializer instagramPostSerializer = new InstagramPostSerializer();
        INSTANCE = instagramPostSerializer;
        PluginDescriptor pluginDescriptor = new PluginDescriptor("uk.co.dalreria.trilbytvplayer.data.InstagramPost", instagramPostSerializer, 5);
        pluginDescriptor.addElement("", false);
        pluginDescriptor.addElement("mediatype", false);
        pluginDescriptor.addElement("caption", false);
        pluginDescriptor.addElement("timestamp", false);
        pluginDescriptor.addElement("media", false);
        descriptor = pluginDescriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object obj) {
        PostModel postModel = (PostModel) obj;
        SerialDescriptor serialDescriptor = descriptor;
        CompositeEncoder beginStructure = encoder.beginStructure(serialDescriptor);
        Lazy[] lazyArr = PostModel.lazySerializers;
        StringSerializer stringSerializer = StringSerializer.INSTANCE;
        beginStructure.encodeNullableSerializableElement(serialDescriptor, 0, stringSerializer, postModel.id);
        beginStructure.encodeNullableSerializableElement(serialDescriptor, 1, stringSerializer, postModel.mediaType);
        beginStructure.encodeNullableSerializableElement(serialDescriptor, 2, stringSerializer, postModel.caption);
        beginStructure.encodeNullableSerializableElement(serialDescriptor, 3, stringSerializer, postModel.timestamp);
        beginStructure.encodeSerializableElement(serialDescriptor, 4, (KSerializer) lazyArr[4].getValue(), postModel.media);
        beginStructure.endStructure(serialDescriptor);
    }

    @Override
    public final KSerializer[] childSerializers() {
        Lazy[] lazyArr = PostModel.lazySerializers;
        StringSerializer stringSerializer = StringSerializer.INSTANCE;
        return new KSerializer[]{(KSerializer) SerializerLookup.nullable(stringSerializer), (KSerializer) SerializerLookup.nullable(stringSerializer), (KSerializer) SerializerLookup.nullable(stringSerializer), (KSerializer) SerializerLookup.nullable(stringSerializer), (KSerializer) lazyArr[4].getValue()};
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        SerialDescriptor serialDescriptor = descriptor;
        CompositeDecoder beginStructure = decoder.beginStructure(serialDescriptor);
        Lazy[] lazyArr = PostModel.lazySerializers;
        boolean z = true;
        int i = 0;
        String str = null;
        String str2 = null;
        String str3 = null;
        String str4 = null;
        List list = null;
        while (z) {
            int decodeElementIndex = beginStructure.decodeElementIndex(serialDescriptor);
            if (decodeElementIndex != -1) {
                if (decodeElementIndex != 0) {
                    if (decodeElementIndex != 1) {
                        if (decodeElementIndex != 2) {
                            if (decodeElementIndex != 3) {
                                if (decodeElementIndex != 4) {
                                    throw new UnknownFieldException(decodeElementIndex);
                                }
                                list = (List) beginStructure.decodeSerializableElement(serialDescriptor, 4, (KSerializer) lazyArr[4].getValue(), list);
                                i |= 16;
                            } else {
                                str4 = (String) beginStructure.decodeNullableSerializableElement(serialDescriptor, 3, StringSerializer.INSTANCE, str4);
                                i |= 8;
                            }
                        } else {
                            str3 = (String) beginStructure.decodeNullableSerializableElement(serialDescriptor, 2, StringSerializer.INSTANCE, str3);
                            i |= 4;
                        }
                    } else {
                        str2 = (String) beginStructure.decodeNullableSerializableElement(serialDescriptor, 1, StringSerializer.INSTANCE, str2);
                        i |= 2;
                    }
                } else {
                    str = (String) beginStructure.decodeNullableSerializableElement(serialDescriptor, 0, StringSerializer.INSTANCE, str);
                    i |= 1;
                }
            } else {
                z = false;
            }
        }
        beginStructure.endStructure(serialDescriptor);
        return new PostModel(i, str, str2, str3, str4, list);
    }
}
