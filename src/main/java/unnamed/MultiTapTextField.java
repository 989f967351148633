/*
 * Multi-tap text entry in which digit keys 0 to 9 map to letter groups. A fresh key appends the
 * first character of its group, repeated presses of the same key replace the last character with
 * the next one in that group, and a pause longer than 1000 time units commits the character.
 * update drives this from key state each tick, sharing lastKey, keyCycle, keyPending and idleTicks
 * with backspace, and subclasses are told of every change through onTextChanged. initialize must
 * run before update, because the key table and both buffers are created there.
 */
package unnamed;

public abstract class MultiTapTextField extends ObservedValue {
   private char[][] keyTable;
   private int idleTicks;
   private int lastKey;
   private int keyCycle;
   public char[] text;
   public char[] pending;
   public int minLength;
   private int maxLength;
   private boolean keyPending;
   char[] digits;

   public final void initialize() {
      this.digits = "0123456789".toCharArray();
      // The table is indexed by key number, so pressing key 2 three times gives A, then B, then C,
      // and the ninth press wraps back to A.
      this.keyTable = new char[][]{"0_".toCharArray(), "1".toCharArray(), "ABC2abc2".toCharArray(), "DEF3def3".toCharArray(), "GHI4ghi4".toCharArray(), "JKL5jkl5".toCharArray(), "MNO6mno6".toCharArray(), "PQRS7pqrs7".toCharArray(), "TUV8tuv8".toCharArray(), "WXYZ9wxyz9".toCharArray()};
      this.maxLength = 10;
      this.text = new char[0];
      this.pending = new char[0];
      // The text length limit used by update and isMinLengthReached is minLength (15), while
      // maxLength (10) limits only the pending buffer.
      this.minLength = 15;
   }

   /**
    * True while a character is still being cycled, or once text holds 15 or more characters.
    */
   public final boolean isMinLengthReached() {
      return this.keyPending || this.text.length >= this.minLength;
   }

   public final boolean backspace() {
      boolean modified = false;
      if(this.text.length != 0) {
         char[] newText = new char[this.text.length - 1];
         System.arraycopy(this.text, 0, newText, 0, this.text.length - 1);
         this.text = newText;
         this.onTextChanged();
         modified = true;
         // Clearing the cycle state makes the next key press append a new character instead of
         // cycling the one just removed.
         this.keyCycle = 0;
         this.lastKey = -1;
      }

      return modified;
   }

   /**
    * Removes the last pending character. Unlike backspace, it leaves the cycle state alone.
    */
   public final boolean backspacePending() {
      boolean modified = false;
      if(this.pending.length != 0) {
         char[] newPending = new char[this.pending.length - 1];
         System.arraycopy(this.pending, 0, newPending, 0, this.pending.length - 1);
         this.pending = newPending;
         this.onTextChanged();
         modified = true;
      }

      return modified;
   }

   protected final void update(int frameTime) {
      // The three control actions take priority over typing, and each fires only when its paired
      // state is not pressed at the same time.
      if(this.isPressed(15) && !this.isPressed(2)) {
         this.onEnter();
      } else if(this.isPressed(16) && !this.isPressed(8)) {
         this.onClear();
      } else if(this.isPressed(17) && !this.isPressed(4)) {
         this.backspace();
      } else {
         for(int i = 0; i < this.keyTable.length; ++i) {
            if(this.isPressed(i)) {
               // pressing the same key again cycles the last character through the key's letters
               if(this.lastKey == i) {
                  this.keyCycle = (this.keyCycle + 1) % this.keyTable[this.lastKey].length;
                  this.text[this.text.length - 1] = this.keyTable[this.lastKey][this.keyCycle];
                  this.onTextChanged();
               } else if(this.text.length < this.minLength) {
                  this.lastKey = i;
                  this.keyCycle = 0;
                  this.keyPending = true;
                  char mainChar = this.keyTable[i][0];
                  if(this.text.length < this.minLength) {
                     char[] newText = new char[this.text.length + 1];
                     System.arraycopy(this.text, 0, newText, 0, this.text.length);
                     newText[this.text.length] = mainChar;
                     this.text = newText;
                  }

                  this.onTextChanged();
               }

               // Every key press restarts the pause timer.
               this.idleTicks = 0;
            }
         }

         // after a pause the pending key is committed
         this.idleTicks += frameTime;
         // For example, with a frameTime of 50, the twenty-first tick with no press brings the
         // total to 1050 and commits the character. Idle ticks keep triggering this roughly every
         // 1000 units.
         if(this.idleTicks > 1000) {
            this.idleTicks = 0;
            this.lastKey = -1;
            this.keyCycle = 0;
            this.keyPending = false;
            this.onTextChanged();
         }

      }
   }

   /**
    * Extends pending by one character only while it is under 10 characters, and extra characters
    * are dropped.
    */
   void appendChar(char ch) {
      if(this.pending.length < this.maxLength) {
         char[] newPending = new char[this.pending.length + 1];
         System.arraycopy(this.pending, 0, newPending, 0, this.pending.length);
         newPending[this.pending.length] = ch;
         this.pending = newPending;
      }

   }

   public abstract void onTextChanged();

   public abstract void onEnter();

   public abstract void onClear();
}
