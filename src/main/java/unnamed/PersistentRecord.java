/*
 * Saves and loads a single serialized state record in the device record store. Subclasses supply
 * readState and writeState, and saveIfModified serializes to a byte array and writes it as record
 * 1 of store "b". readRecord returns those bytes, or null on failure.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public abstract class PersistentRecord extends TextResource {
   public boolean modified;

   protected PersistentRecord() {
   }

   public abstract void readState(DataInputStream stream);

   public abstract void writeState(DataOutputStream stream);

   /**
    * Writes only when the argument is at most 4 and modified is set. Any exception during writing
    * leaves the result false, and modified is not cleared here.
    */
   public final boolean saveIfModified(int dummy) {
      boolean saved = false;
      if(dummy <= 4) {
         if(!this.modified) {
            return false;
         }
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         DataOutputStream dos = new DataOutputStream(out);
         try {
            try {
               this.writeState(dos);
               dos.flush();
               saved = writeRecord(out.toByteArray(), "b");
            } finally {
               dos.close();
            }
         } catch (Exception e) {
         }
      }
      return saved;
   }

   /**
    * Deleting the store first means the reopened store is normally empty, so addRecord creates
    * record 1. setRecord covers the case where the delete failed. Any failure while opening or
    * writing returns false.
    */
   private static boolean writeRecord(byte[] data, String storeName) {
      boolean written = true;
      try {
         try {
            RecordStore.deleteRecordStore(storeName);
         } catch (Exception e) {
         }

         RecordStore store = RecordStore.openRecordStore(storeName, true);

         try {
            if(store.getNumRecords() == 0) {
               store.addRecord(data, 0, data.length);
            } else {
               store.setRecord(1, data, 0, data.length);
            }
         } finally {
            store.closeRecordStore();
         }
      } catch (Exception e) {
         written = false;
      }

      return written;
   }

   /**
    * Any failure, including a missing store, yields null. The store is closed even when reading
    * fails.
    */
   public static byte[] readRecord(String storeName) {
      byte[] record;
      try {
         RecordStore store = RecordStore.openRecordStore(storeName, false);

         try {
            record = store.getRecord(1);
         } finally {
            store.closeRecordStore();
         }
      } catch (Exception e) {
         record = null;
      }

      return record;
   }
}
