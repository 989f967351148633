/*
 * Fixed-size array of object slots, all null until filled.
 */
package unnamed;

public abstract class ObjectBuffer {
   public Object[] values;

   public ObjectBuffer(int size) {
      this.values = new Object[size];
   }
}
