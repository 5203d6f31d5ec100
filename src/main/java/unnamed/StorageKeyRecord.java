/*
 * Value object of five strings, any of which may be null; equality and hash cover all five fields.
 */
package unnamed;

import java.util.Objects;

public final class StorageKeyRecord {
   public final String keyHint;
   public final String keyName;
   public final String keyPath;
   public final String keyType;
   public final String keyValue;

   public StorageKeyRecord(String keyName, String keyValue, String keyType, String keyPath, String keyHint) {
      this.keyName = keyName;
      this.keyValue = keyValue;
      this.keyType = keyType;
      this.keyPath = keyPath;
      this.keyHint = keyHint;
   }

   @Override
   public final boolean equals(Object other) {
      if (other == this) {
         return true;
      } else if (!(other instanceof StorageKeyRecord)) {
         return false;
      } else {
         StorageKeyRecord record = (StorageKeyRecord)other;
         // Fields are compared null-safely, so two records with nulls in the same places are
         // equal.
         return Objects.equals(this.keyName, record.keyName)
            && Objects.equals(this.keyValue, record.keyValue)
            && Objects.equals(this.keyType, record.keyType)
            && Objects.equals(this.keyPath, record.keyPath)
            && Objects.equals(this.keyHint, record.keyHint);
      }
   }

   @Override
   public final int hashCode() {
      String field = this.keyName;
      // Combines the fields in the order name, value, type, path, hint. It starts from 527 (17
      // times 31), adds each field's hash and multiplies by 31 between fields, with null counting
      // as 0. The local variables swap roles midway but the formula stays the same. With all
      // fields null the result is 17 times 31 to the fifth, 486695567, and larger sums wrap on int
      // overflow.
      int lastHash = 0;
      int fieldHash;
      if (field != null) {
         fieldHash = field.hashCode();
      } else {
         fieldHash = 0;
      }

      int result = (527 + fieldHash) * 31;
      field = this.keyValue;
      if (field != null) {
         fieldHash = field.hashCode();
      } else {
         fieldHash = 0;
      }

      result = (result + fieldHash) * 31;
      field = this.keyType;
      if (field != null) {
         fieldHash = field.hashCode();
      } else {
         fieldHash = 0;
      }

      fieldHash = (result + fieldHash) * 31;
      field = this.keyPath;
      if (field != null) {
         result = field.hashCode();
      } else {
         result = 0;
      }

      result = (fieldHash + result) * 31;
      field = this.keyHint;
      if (field != null) {
         lastHash = field.hashCode();
      }

      return result + lastHash;
   }
}
