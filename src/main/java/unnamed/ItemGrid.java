/*
 * Keeps ten PinWobbleScreen items and arranges them in widening rows centred on x = 0, one more
 * item per row. Two flag arrays choose each item's next state: applyActiveStates reads
 * activeFlags, and resetPendingStates reads pendingFlags and also clears frame data. standingMask
 * packs the items whose state is 0 or 5 into one int.
 */
package unnamed;

public final class ItemGrid {
    /**
     * Built by the first constructor call and then shared by every instance; index 9 keeps the
     * default 0.
     */
    private static byte[] permutation;
    /**
     * 0, 1, 3 and 6 are the first item indices of rows holding 1, 2, 3 and 4 items, the sizes the
     * row loop in initLayout produces.
     */
    static byte[] rowStarts;
    public final PinWobbleScreen[] items;
    boolean[] pendingFlags;
    boolean[] activeFlags = new boolean[10];

    public ItemGrid() {
        if (permutation == null) {
            byte[] table = new byte[10];
            table[0] = 6;
            table[1] = 7;
            table[2] = 8;
            table[3] = 9;
            table[4] = 3;
            table[5] = 4;
            table[6] = 5;
            table[7] = 1;
            table[8] = 2;
            // index 9 remains 0
            permutation = table;

            byte[] idx = new byte[4];
            idx[0] = 0;
            idx[1] = 1;
            idx[2] = 3;
            idx[3] = 6;
            rowStarts = idx;
        }

        this.items = new PinWobbleScreen[10];
        this.activeFlags = new boolean[10];
        this.pendingFlags = new boolean[10];
        // Each slot is filled, so later loops can index any of the ten items without a null check.
        for (int i = 0; i < this.items.length; i++) {
            this.items[i] = new PinWobbleScreen();
        }
    }

    public final void initLayout() {
        int area = 81;
        int targetSide = FixedMath.sqrt(area << 12);
        // If sqrt returns 9.0 in 12-bit fixed point, this gives (9 - 1) / 2 = 4 rows.
        int rows = (-1 + (targetSide >> 12)) / 2;
        int baseZ = 656589;

        int placed = 0;
        // rows widen as they go, centred on x = 0
        for (int row = 0; row < rows && placed < 10; row++) {
            // With 12-bit fixed point, this is row * 12484 / 2: row 0 gives 0, so one slot, and
            // row 3 gives 18726, so four slots (-18726, -6242, 6242, 18726); the rows total 1 + 2
            // + 3 + 4 = 10.
            int halfWidth = FixedMath.divFixed(FixedMath.mulFixed(row << 12, 12484), 8192);
            // placed advances with each slot, and the placed < 10 test stops both loops before
            // items overflows.
            for (int offsetP = -halfWidth; offsetP <= halfWidth && placed < 10; placed++, offsetP += 12484) {
                int slotX = offsetP;

                this.items[placed].velocity[0] = 0;
                this.items[placed].velocity[1] = 0;
                this.items[placed].pendingTorque = 0;
                this.items[placed].angle = 19302;
                this.items[placed].position[0] = slotX;
                this.items[placed].position[1] = baseZ;
                this.items[placed].grounded = false;

                // The table is copied in from index 10, and indices 4 and 1 are overwritten after
                // the copy.
                System.arraycopy(IntTables.intTableC, 0, this.items[placed].tableA, 10, IntTables.intTableC.length);
                System.arraycopy(IntTables.intTableC, 0, this.items[placed].tableB, 10, IntTables.intTableC.length);
                this.items[placed].tableA[4] = 2662;
                this.items[placed].tableB[4] = 2662;
                this.items[placed].tableA[1] = 0;
                this.items[placed].tableB[1] = 0;

                // world transform
                CollisionWorld.transformShape(this.items[placed].tableA, this.items[placed].tableB, this.items[placed].angle, this.items[placed].position);
            }
            // Each new row sits further along the second axis.
            baseZ += 10813;
        }
    }

    public final void applyActiveStates() {
        int i = 0;
        while (i < this.items.length) {
            if (this.activeFlags[i]) {
                this.items[i].nextState = 0;
            } else {
                this.items[i].nextState = 4;
            }
            // nextState must be set first; 0 marks an active item and 4 an inactive one.
            this.items[i].applyPendingState();
            i++;
        }
    }

    public final void resetPendingStates() {
        int i = 0;
        while (i < this.items.length) {
            if (this.pendingFlags[i]) {
                this.items[i].nextState = 0;
            } else {
                this.items[i].nextState = 4;
            }
            this.items[i].applyPendingState();
            // Unlike applyActiveStates, this also drops the current frame so the item starts again
            // from frame 0.
            this.items[i].currentFrame = null;
            this.items[i].frameIndex = 0;
            i++;
        }
    }

    public final int standingMask() {
        int mask = 0;
        int i = 0;
        while (i < this.items.length) {
            if (this.items[i].state == 0 || this.items[i].state == 5) {
                // Bit i stands for items[i], so the ten items fit in the low ten bits.
                mask |= 1 << i;
            }
            i++;
        }
        return mask;
    }
}
