/*
 * Array-backed list of objects: elements holds the items in slots 0 to size-1, and any slots past
 * size are spare capacity. The mutating methods call ensureMutable first and bump modCount. Index
 * checks go through checkIndex or the bounds test in add. Growth goes through
 * ListSupport.growCapacity, and subList returns a mutable copy with room for more elements.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;
import java.util.RandomAccess;

public final class ObjectArrayList extends MutableCheckedList implements RandomAccess {
   public static final Object[] EMPTY_ARRAY = new Object[0];
   /**
    * Shared empty instance over EMPTY_ARRAY, created with mutable false, so the ensureMutable call
    * in each mutating method applies to it.
    */
   public static final ObjectArrayList EMPTY_LIST = new ObjectArrayList(EMPTY_ARRAY, 0, false);
   public Object[] elements;
   public int size;

   public ObjectArrayList(Object[] elements, int size, boolean mutable) {
      super(mutable);
      this.elements = elements;
      this.size = size;
   }

   @Override
   public final void add(int index, Object element) {
      this.ensureMutable();
      // An index equal to size is allowed and appends at the end; a negative index or one past
      // size is reported through LogUtil.throwOutOfBounds.
      if (index >= 0 && index <= this.size) {
         Object[] current = this.elements;
         int capacity = current.length;
         // When the array is full, a bigger one is made and filled around index in two copies,
         // leaving the slot at index free. Otherwise the tail shifts right by one in place.
         // Example: with size 3 and index 1, slots 1 and 2 move to 2 and 3.
         if (capacity < this.size + 1) {
            capacity = ListSupport.growCapacity(capacity, 3, 2, 1, 10);
            current = new Object[capacity];
            System.arraycopy(this.elements, 0, current, 0, index);
            System.arraycopy(this.elements, index, current, index + 1, this.size - index);
            this.elements = current;
         } else {
            System.arraycopy(current, index, current, index + 1, this.size - index);
         }

         this.elements[index] = element;
         this.size++;
         ++this.modCount;
      } else {
         StringBuilder message = ListSupport.indexMessage(index, "Index:", ", Size:");
         LogUtil.throwOutOfBounds(this.size, message);
      }

   }

   @Override
   public final boolean add(Object element) {
      this.ensureMutable();
      int count = this.size;
      Object[] current = this.elements;
      // Grows only when every slot is used; elements is reloaded below so the write goes into the
      // new array.
      if (count == current.length) {
         count = ListSupport.growCapacity(current.length, 3, 2, 1, 10);
         this.elements = Arrays.copyOf(this.elements, count);
      }

      current = this.elements;
      count = this.size++;
      current[count] = element;
      ++this.modCount;
      return true;
   }

   @Override
   public final CopyableList subList(int capacity) {
      // The argument is a capacity, not a range: it must be at least size, and the copy keeps size
      // elements with null in the extra slots. A capacity of 0, which needs size 0, shares
      // EMPTY_ARRAY. A smaller capacity goes to CastHelpers.fail.
      if (capacity >= this.size) {
         Object[] copy;
         if (capacity == 0) {
            copy = EMPTY_ARRAY;
         } else {
            copy = Arrays.copyOf(this.elements, capacity);
         }

         return new ObjectArrayList(copy, this.size, true);
      } else {
         CastHelpers.fail();
         return null;
      }
   }

   public final void ensureCapacity(int minCapacity) {
      Object[] current = this.elements;
      if (minCapacity <= current.length) {
         return;
      } else if (current.length == 0) {
         this.elements = new Object[Math.max(minCapacity, 10)];
      } else {
         int capacity;
         for (capacity = current.length; capacity < minCapacity; capacity = ListSupport.growCapacity(capacity, 3, 2, 1, 10)) {
         }

         this.elements = Arrays.copyOf(this.elements, capacity);
      }
   }

   @Override
   public final boolean equals(Object other) {
      if (other == this) {
         return true;
      } else if (!(other instanceof List)) {
         return false;
      } else if (!(other instanceof RandomAccess)) {
         return super.equals(other);
      } else {
         List list = (List)other;
         int count = this.size;
         if (count != list.size()) {
            return false;
         } else {
            if (other instanceof ObjectArrayList) {
               ObjectArrayList otherList = (ObjectArrayList)other;

               for (int i = 0; i < count; ++i) {
                  // Calls equals on this list's element, so the result follows the elements' own
                  // equality.
                  if (!this.elements[i].equals(otherList.elements[i])) {
                     return false;
                  }
               }
            } else {
               int i = 0;

               while (true) {
                  if (i >= count) {
                     break;
                  }

                  if (!this.elements[i].equals(list.get(i))) {
                     return false;
                  }

                  ++i;
               }
            }

            return true;
         }
      }
   }

   @Override
   public final Object get(int index) {
      this.checkIndex(index);
      return this.elements[index];
   }

   @Override
   public final int hashCode() {
      int count = this.size;
      int hash = 1;

      // Same 31-based formula as List.hashCode: for a single element e the result is 31 +
      // e.hashCode().
      for (int i = 0; i < count; ++i) {
         hash = hash * 31 + this.elements[i].hashCode();
      }

      return hash;
   }

   @Override
   public final Object remove(int index) {
      this.ensureMutable();
      this.checkIndex(index);
      Object[] current = this.elements;
      Object removed = current[index];
      int count = this.size;
      // Elements after index shift left by one; removing the last element needs no copy.
      if (index < count - 1) {
         System.arraycopy(current, index + 1, current, index, count - index - 1);
      }

      this.size--;
      ++this.modCount;
      return removed;
   }

   @Override
   public final Object set(int index, Object element) {
      this.ensureMutable();
      this.checkIndex(index);
      Object[] current = this.elements;
      Object previous = current[index];
      current[index] = element;
      ++this.modCount;
      return previous;
   }

   @Override
   public final int size() {
      return this.size;
   }

   public final void checkIndex(int index) {
      if (index < 0 || index >= this.size) {
         StringBuilder message = ListSupport.indexMessage(index, "Index:", ", Size:");
         LogUtil.throwOutOfBounds(this.size, message);
      }

   }
}
