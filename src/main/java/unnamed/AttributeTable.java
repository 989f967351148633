/*
 * Keeps a table of character pages, each paired with an int value, plus a state array holding
 * count, current index, two window offsets, width, height and a cached running total, all in
 * ObjectBuffer slots. setIndex moves through the pages and refreshes that total; findSlot maps a
 * window object to its stored offset.
 */
package unnamed;

// Holds pages of characters together with their state values
public final class AttributeTable extends ObjectBuffer {

    public AttributeTable() {
        super(8);
        this.values[0] = new int[10]; // 1 count; 2 index; 3 target offset; 4 source offset; 5 width; 6 height; 7 characters before index
    }

    /**
     * Writes into arrays held in slots 1 and 2, which the constructor does not create, so they
     * must be installed first and i must fit both.
     */
    public final void setPage( int i, char[][] p, int value) {
        ((char[][][]) this.values[1])[i] = p;
        ((int[]) this.values[2])[i] = value;
    }

    public final char[][] getText() {
        return (char[][]) this.values[6];
    }

    public final void setTarget( Object window, int targetOffset) {
        ((int[]) this.values[0])[3] = targetOffset;
        this.values[4] = window;
    }

    public final void setSource( Object window, int sourceOffset) {
        ((int[]) this.values[0])[4] = sourceOffset;
        this.values[5] = window;
    }

    public final int findSlot( Object search) {
        int[] state = (int[]) this.values[0];
        Object target = this.values[4];
        Object source = this.values[5];

        // Matching is by identity and the target is tested first, so an object set as both returns
        // the target offset.
        if( target == search) {
            return state[3];
        } else if( source == search) {
            return state[4];
        } else {
            return -1;
        }
    }

    public final void setWidth(int w) {
        ((int[]) this.values[0])[5] = w;
    }

    public final void setHeight(int h) {
        ((int[]) this.values[0])[6] = h;
    }

    public final void setCount( int ct) {
        ((int[]) this.values[0])[1] = ct;
    }

    public final int getCount() {
        return ((int[]) this.values[0])[1];
    }

    public final int getIndex() {
        return ((int[]) this.values[0])[2];
    }

    public final void setIndex(int index) {
        int[] state = (int[]) this.values[0];
        state[2] = index;
        // With a count of -3 the cached total is left unchanged; otherwise, for page lengths 3, 5,
        // 2 and index 2, state[7] becomes 8.
        if( state[1] != -3) {
            state[7] = this.countCharsUpTo(state[2]);
        }
    }

    public final int getCurrentValue() {
        return ((int[]) values[2])[getIndex()];
    }

    public final char[][][] getPages() {
        return (char[][][])this.values[1];
    }

    public final int getEntry(int index) {
        return ((int[]) this.values[2])[index];
    }

    public final int countAllChars() {
        return this.countCharsUpTo(this.getPages().length);
    }

    /**
     * Adds each page's first-dimension length (its row count) for pages below max; a max above the
     * page count throws ArrayIndexOutOfBoundsException.
     */
    int countCharsUpTo( int max) {
        char[][][] pages = this.getPages();
        int count = 0;

        // for page length to max
        // -> add page length
        for( int i = 0; i < max; ++i ) {
            count += pages[i].length;
        }

        return count;
    }

    /**
     * Only the index and cached total are cleared; count, offsets, sizes and pages stay.
     */
    final void reset() {
        ((int[]) this.values[0])[2] = 0;
        ((int[]) this.values[0])[7] = 0;
    }
}
