/*
 * Serializes and deserializes PostModel objects as a five-element structure: four nullable strings
 * (id, media type, caption, timestamp) at indices 0 to 3 and a media list at index 4. The list's
 * serializer is taken from slot 4 of PostModel's lazy serializer table. One shared INSTANCE and
 * its descriptor are built once in the static initializer. serialize, childSerializers and
 * deserialize must all use the element order and indices registered there. While decoding, a
 * bitmask records which elements were read and is passed with the values to the PostModel
 * constructor.
 */
package unnamed;

import java.util.List;

public final class InstagramPostSerializer implements GeneratedSerializer {
    public static final InstagramPostSerializer INSTANCE;
    private static final SerialDescriptor descriptor;

    static {
        InstagramPostSerializer serializer = new InstagramPostSerializer();
        INSTANCE = serializer;
        // The element count of 5 must equal the number of addElement calls below.
        PluginGeneratedSerialDescriptor pluginDescriptor = new PluginGeneratedSerialDescriptor("uk.co.dalreria.trilbytvplayer.data.InstagramPost", serializer, 5);
        // Each name is the key used in the encoded form, and false registers the element as not
        // optional.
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
        CompositeEncoder composite = encoder.beginStructure(serialDescriptor);
        Lazy[] lazySerializers = PostModel.lazySerializers;
        StringSerializer stringSerializer = StringSerializer.INSTANCE;
        // Nullable encoding lets any of the four string fields be null.
        composite.encodeNullableSerializableElement(serialDescriptor, 0, stringSerializer, postModel.id);
        composite.encodeNullableSerializableElement(serialDescriptor, 1, stringSerializer, postModel.mediaType);
        composite.encodeNullableSerializableElement(serialDescriptor, 2, stringSerializer, postModel.caption);
        composite.encodeNullableSerializableElement(serialDescriptor, 3, stringSerializer, postModel.timestamp);
        // Media is encoded as non-nullable, with the serializer resolved lazily from PostModel.
        composite.encodeSerializableElement(serialDescriptor, 4, (KSerializer) lazySerializers[4].getValue(), postModel.media);
        composite.endStructure(serialDescriptor);
    }

    @Override
    public final KSerializer[] childSerializers() {
        Lazy[] lazySerializers = PostModel.lazySerializers;
        StringSerializer stringSerializer = StringSerializer.INSTANCE;
        // The array order must match the descriptor indices, with nullable wrappers for the four
        // strings.
        return new KSerializer[]{BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer), (KSerializer) lazySerializers[4].getValue()};
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        SerialDescriptor serialDescriptor = descriptor;
        CompositeDecoder composite = decoder.beginStructure(serialDescriptor);
        Lazy[] lazySerializers = PostModel.lazySerializers;
        boolean reading = true;
        // Bit n is set when element n is read; for example, reading only id and media gives 1 | 16
        // = 17.
        int readMask = 0;
        String id = null;
        String mediaType = null;
        String caption = null;
        String timestamp = null;
        List media = null;
        while (reading) {
            // Elements may arrive in any order; DECODE_DONE ends the loop, and an index outside 0
            // to 4 throws UnknownFieldException.
            int elementIndex = composite.decodeElementIndex(serialDescriptor);
            if (elementIndex != CompositeDecoder.DECODE_DONE) {
                if (elementIndex != 0) {
                    if (elementIndex != 1) {
                        if (elementIndex != 2) {
                            if (elementIndex != 3) {
                                if (elementIndex != 4) {
                                    throw new UnknownFieldException(elementIndex);
                                }
                                // The value read so far is passed in as the previous value, in
                                // case the element appears again.
                                media = (List) composite.decodeSerializableElement(serialDescriptor, 4, (KSerializer) lazySerializers[4].getValue(), media);
                                readMask |= 16;
                            } else {
                                timestamp = (String) composite.decodeNullableSerializableElement(serialDescriptor, 3, StringSerializer.INSTANCE, timestamp);
                                readMask |= 8;
                            }
                        } else {
                            caption = (String) composite.decodeNullableSerializableElement(serialDescriptor, 2, StringSerializer.INSTANCE, caption);
                            readMask |= 4;
                        }
                    } else {
                        mediaType = (String) composite.decodeNullableSerializableElement(serialDescriptor, 1, StringSerializer.INSTANCE, mediaType);
                        readMask |= 2;
                    }
                } else {
                    id = (String) composite.decodeNullableSerializableElement(serialDescriptor, 0, StringSerializer.INSTANCE, id);
                    readMask |= 1;
                }
            } else {
                reading = false;
            }
        }
        // endStructure is called only after DECODE_DONE, once every element has been consumed.
        composite.endStructure(serialDescriptor);
        return new PostModel(readMask, id, mediaType, caption, timestamp, media);
    }
}
