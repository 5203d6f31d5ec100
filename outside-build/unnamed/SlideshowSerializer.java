/*
 * Converts a slideshow value to and from a structured format for the kotlinx serialization
 * library. A single shared instance owns a nine-element descriptor whose element indices tie
 * together three methods: childSerializers() lists one serializer per index, deserialize() reads
 * elements in whatever order the decoder reports them and builds a SlideList, and serialize()
 * writes them back by the same indices. The serializer for the slide list is taken lazily from
 * SlideList's array at slot 8.
 */
package unnamed;

import java.util.List;

public final class SlideshowSerializer implements GeneratedSerializer {
   public static final SlideshowSerializer INSTANCE;
   private static final SerialDescriptor descriptor;

   static {
      SlideshowSerializer serializer = new SlideshowSerializer();
      INSTANCE = serializer;
      // The last argument is the element count and must equal the nine addElement calls below; the
      // boolean after each name marks the element optional, so duration, transition, autofill and
      // slide are required.
      PluginGeneratedSerialDescriptor generated = new PluginGeneratedSerialDescriptor("uk.co.dalreria.trilbytvplayer.data.Slideshow", serializer, 9);
      generated.addElement("hash", true);
      generated.addElement("title", true);
      generated.addElement("description", true);
      generated.addElement("duration", false);
      generated.addElement("transition", false);
      generated.addElement("mode", true);
      generated.addElement("autofill", false);
      generated.addElement("background", true);
      generated.addElement("slide", false);
      descriptor = generated;
   }

   @Override
   public KSerializer[] childSerializers() {
      Lazy[] lazySerializers = SlideList.lazyChildSerializers;
      StringSerializer stringSerializer = StringSerializer.INSTANCE;
      // Entries must follow descriptor indices: entry 3 is duration, entry 8 the slide list, and
      // the nullable wrappers line up with the optional string and mode elements.
      KSerializer[] serializers = new KSerializer[]{
         BuiltinSerializersKt.getNullable(stringSerializer),
         BuiltinSerializersKt.getNullable(stringSerializer),
         BuiltinSerializersKt.getNullable(stringSerializer),
         IntSerializer.INSTANCE,
         IntSerializer.INSTANCE,
         BuiltinSerializersKt.getNullable(IntSerializer.INSTANCE),
         BooleanSerializer.INSTANCE,
         BuiltinSerializersKt.getNullable(stringSerializer),
         (KSerializer)lazySerializers[8].getValue()
      };
      return serializers;
   }

   @Override
   public Object deserialize(Decoder decoder) {
      SerialDescriptor serialDescriptor = descriptor;
      CompositeDecoder composite = decoder.beginStructure(serialDescriptor);
      Lazy[] lazySerializers = SlideList.lazyChildSerializers;
      // Locals start at null, false or 0 and keep that value for any element the input never
      // reports.
      List slide = null;
      String hash = null;
      String title = null;
      String description = null;
      Integer mode = null;
      String background = null;
      boolean autofill = false;
      boolean reading = true;
      // bit set of the elements that were read
      int readMask = 0;
      int duration = 0;
      int transition = 0;

      // Element i sets bit 1 << i in readMask, so input holding only duration and slide ends with
      // 8 | 256 = 264, which is handed to SlideList together with the values.
      while (reading) {
         int elementIndex = composite.decodeElementIndex(serialDescriptor);
         switch (elementIndex) {
            case CompositeDecoder.DECODE_DONE:
               reading = false;
               break;
            case 0:
               // If an index appears twice, the later read overwrites the local and its bit simply
               // stays set.
               hash = (String)composite.decodeNullableSerializableElement(serialDescriptor, 0, StringSerializer.INSTANCE, hash);
               readMask |= 1;
               break;
            case 1:
               title = (String)composite.decodeNullableSerializableElement(serialDescriptor, 1, StringSerializer.INSTANCE, title);
               readMask |= 2;
               break;
            case 2:
               description = (String)composite.decodeNullableSerializableElement(serialDescriptor, 2, StringSerializer.INSTANCE, description);
               readMask |= 4;
               break;
            case 3:
               duration = composite.decodeIntElement(serialDescriptor, 3);
               readMask |= 8;
               break;
            case 4:
               transition = composite.decodeIntElement(serialDescriptor, 4);
               readMask |= 16;
               break;
            case 5:
               mode = (Integer)composite.decodeNullableSerializableElement(serialDescriptor, 5, IntSerializer.INSTANCE, mode);
               readMask |= 32;
               break;
            case 6:
               autofill = composite.decodeBooleanElement(serialDescriptor, 6);
               readMask |= 64;
               break;
            case 7:
               background = (String)composite.decodeNullableSerializableElement(serialDescriptor, 7, StringSerializer.INSTANCE, background);
               readMask |= 128;
               break;
            case 8:
               slide = (List)composite.decodeSerializableElement(serialDescriptor, 8, (KSerializer)lazySerializers[8].getValue(), slide);
               readMask |= 256;
               break;
            default:
               // An index outside 0 to 8 that is not DECODE_DONE aborts decoding with
               // UnknownFieldException before endStructure is reached.
               throw new UnknownFieldException(elementIndex);
         }
      }

      // endStructure comes after the loop so the decoder closes the structure before the object is
      // built.
      composite.endStructure(serialDescriptor);
      return new SlideList(
         readMask, hash, title, description, duration, transition, mode, autofill, background, slide
      );
   }

   @Override
   public SerialDescriptor getDescriptor() {
      return descriptor;
   }

   @Override
   public void serialize(Encoder encoder, Object value) {
      SlideList slideshow = (SlideList)value;
      SerialDescriptor serialDescriptor = descriptor;
      CompositeEncoder output = encoder.beginStructure(serialDescriptor);
      Lazy[] lazySerializers = SlideList.lazyChildSerializers;
      String description = slideshow.description;
      String title = slideshow.title;
      // Optional nullable elements are written only when non-null or when the encoder asks for
      // defaults; a slideshow with a null hash otherwise leaves element 0 out of the output.
      if (output.shouldEncodeElementDefault(serialDescriptor, 0) || slideshow.hash != null) {
         StringSerializer hashSerializer = StringSerializer.INSTANCE;
         output.encodeNullableSerializableElement(serialDescriptor, 0, hashSerializer, slideshow.hash);
      }

      Object stringSerializer = StringSerializer.INSTANCE;
      if (output.shouldEncodeElementDefault(serialDescriptor, 1) || title != null) {
         output.encodeNullableSerializableElement(serialDescriptor, 1, (KSerializer)stringSerializer, title);
      }

      if (output.shouldEncodeElementDefault(serialDescriptor, 2) || description != null) {
         output.encodeNullableSerializableElement(serialDescriptor, 2, (KSerializer)stringSerializer, description);
      }

      int duration = slideshow.duration;
      int transition = slideshow.transition;
      String background = slideshow.background;
      Integer mode = slideshow.mode;
      // Required elements 3, 4, 6 and 8 are written unconditionally, matching the optional flags
      // set in the static block.
      output.encodeIntElement(serialDescriptor, 3, duration);
      output.encodeIntElement(serialDescriptor, 4, transition);
      // The test reads the local copy but writes slideshow.mode; both hold the same value.
      if (output.shouldEncodeElementDefault(serialDescriptor, 5) || mode != null) {
         output.encodeNullableSerializableElement(serialDescriptor, 5, IntSerializer.INSTANCE, slideshow.mode);
      }

      output.encodeBooleanElement(serialDescriptor, 6, slideshow.autofill);
      if (output.shouldEncodeElementDefault(serialDescriptor, 7) || background != null) {
         output.encodeNullableSerializableElement(serialDescriptor, 7, (KSerializer)stringSerializer, slideshow.background);
      }

      output.encodeSerializableElement(serialDescriptor, 8, (KSerializer)lazySerializers[8].getValue(), slideshow.slide);
      // Elements go out in index order 0 to 8 before the structure is closed.
      output.endStructure(serialDescriptor);
   }
}
