/*
 * Serializes one collection type chosen by kind: 0 builds an ArrayList, 1 a HashSet, and any other
 * value a LinkedHashSet. The constructor picks a matching CollectionDescriptor for the element
 * descriptor. The builder methods cast to that same class, so any builder passed in must come from
 * this instance's createEmptyCollection.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Objects;

public final class CollectionWrapper extends CollectionSerializerBase {
   public final CollectionDescriptorBase delegate;
   /**
    * Selects the collection class in every switch below; it is set once in the constructor and
    * only read afterwards.
    */
   public final byte kind;

   public CollectionWrapper(DecodeStrategy elementSerializer, byte kind) {
      super(elementSerializer);
      // Maps kind to a descriptor code one higher: kind 0 gives 1, kind 1 gives 2 and kind 2 gives
      // 3, while any other value also falls to the default and gives 1. The element descriptor
      // must be non-null, or requireNonNull throws.
      switch (kind) {
         case 1:
            this.delegate = new CollectionDescriptor(Objects.requireNonNull(elementSerializer.descriptor()), (byte)2);
            break;
         case 2:
            this.delegate = new CollectionDescriptor(Objects.requireNonNull(elementSerializer.descriptor()), (byte)3);
            break;
         default:
            this.delegate = new CollectionDescriptor(Objects.requireNonNull(elementSerializer.descriptor()), (byte)1);
      }

      this.kind = kind;
   }

   @Override
   public final TypeDescriptor getDelegate() {
      byte kind = this.kind;
      CollectionDescriptorBase delegate = this.delegate;
      TypeDescriptor descriptor;
      // All three branches return the same delegate, so the result does not depend on kind.
      switch (kind) {
         case 0:
            descriptor = (CollectionDescriptor)delegate;
            break;
         case 1:
            descriptor = (CollectionDescriptor)delegate;
            break;
         default:
            descriptor = (CollectionDescriptor)delegate;
      }

      return descriptor;
   }

   @Override
   public final Object createEmptyCollection() {
      byte kind = this.kind;
      Object collection;
      switch (kind) {
         case 0:
            collection = new ArrayList();
            break;
         case 1:
            collection = new HashSet();
            break;
         default:
            collection = new LinkedHashSet();
      }

      return collection;
   }

   @Override
   public final int sizeOf(Object builder) {
      byte kind = this.kind;
      int size;
      // Casts the builder to the class that createEmptyCollection made for this kind; a builder of
      // another class throws ClassCastException.
      switch (kind) {
         case 0:
            ArrayList list = (ArrayList)builder;
            size = list.size();
            break;
         case 1:
            HashSet set = (HashSet)builder;
            size = set.size();
            break;
         default:
            LinkedHashSet linkedSet = (LinkedHashSet)builder;
            size = linkedSet.size();
      }

      return size;
   }

   @Override
   public final Object unwrapElement(Object value) {
      // Always fails with a NullPointerException for every kind.
      switch (this.kind) {
         case 0:
            throw null;
         case 1:
            throw null;
         default:
            throw null;
      }
   }

   @Override
   public final Object asCollection(Object builder) {
      byte kind = this.kind;
      Object collection;
      // Returns the builder itself, not a copy, once the cast has checked its class.
      switch (kind) {
         case 0:
            ArrayList list = (ArrayList)builder;
            collection = list;
            break;
         case 1:
            HashSet set = (HashSet)builder;
            collection = set;
            break;
         default:
            LinkedHashSet linkedSet = (LinkedHashSet)builder;
            collection = linkedSet;
      }

      return collection;
   }

   @Override
   public final void addAt(Object builder, int index, Object element) {
      byte kind = this.kind;
      // Only the ArrayList honours index, and it needs 0 <= index <= size. The sets ignore index
      // and drop an element already present, so their size may not grow.
      switch (kind) {
         case 0:
            ArrayList list = (ArrayList)builder;
            list.add(index, element);
            break;
         case 1:
            HashSet set = (HashSet)builder;
            set.add(element);
            break;
         default:
            LinkedHashSet linkedSet = (LinkedHashSet)builder;
            linkedSet.add(element);
      }

   }
}
