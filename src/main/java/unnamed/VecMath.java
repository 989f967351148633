package unnamed;

/**
 * Values are fixed-point ints combined through FixedMath. A t argument receives the result and is
 * also returned.
 */
public final class VecMath {

    /**
     * Perfoms 2d and 3d vector math.
     * Points can contain coordinates as X, Y and optionally Z.
     */
    private VecMath() {
    }

    public static int[][] frames;
    public static int top;

    /**
     * Allocates a copy of the given vector
     *
     * @return three-dimensional vector
     */
    public static int[] copy3(int[] p) {
        // Only X, Y and Z are copied, so p needs at least three entries.
        int[] t = new int[3];
        System.arraycopy(p, 0, t, 0, 3);
        return t;
    }

    /**
     * Calculates squared two-dimensional vector length
     *
     * @param p
     */
    public static int lengthSquared(int[] p) {
        // Only X and Y count, even for 3d points.
        return FixedMath.mulFixed(p[0], p[0]) + FixedMath.mulFixed(p[1], p[1]);
    }

    /**
     * Normalizes given 3d vector
     *
     * @param p
     * @param t
     */
    public static int[] normalize3(int[] p, int[] t) {
        int size = FixedMath.mulFixed(p[0], p[0]) + FixedMath.mulFixed(p[1], p[1])
                + FixedMath.mulFixed(p[2], p[2]);
        // For a zero vector, both sqrt and division are skipped. t is left untouched rather than
        // zeroed.
        if (size != 0) {
            size = FixedMath.sqrt(size);
        }
        if (size != 0) {
            t[0] = FixedMath.divFixed(p[0], size);
            t[1] = FixedMath.divFixed(p[1], size);
            t[2] = FixedMath.divFixed(p[2], size);
        }
        return t;
    }

    /**
     * Subtracts given vectors
     *
     * @param p
     * @param o
     */
    public static int[] subtract3(int[] p, int[] o, int[] t) {
        t[0] = p[0] - o[0];
        t[1] = p[1] - o[1];
        t[2] = p[2] - o[2];
        return t;
    }

    /**
     * Multiplies vector by number
     *
     * @param p
     * @param v
     * @param t
     */
    public static int[] scale3(int[] p, int v, int[] t) {
        t[0] = FixedMath.mulFixed(p[0], v);
        t[1] = FixedMath.mulFixed(p[1], v);
        t[2] = FixedMath.mulFixed(p[2], v);
        return t;
    }

    /**
     * Scalar multiplication (dot product)
     */
    public static int dot3(int[] a, int[] b) {
        return FixedMath.mulFixed(a[0], b[0]) + FixedMath.mulFixed(a[1], b[1])
                + FixedMath.mulFixed(a[2], b[2]);
    }

    /**
     * Rotates the given vector around Z axis using given cos and sine. Results stored in t
     */
    public static void vecRotate(int[] p, int cos, int sin, int[] t) {
        // Both results are computed before writing, so t may be p. t[2] is never changed.
        int x, y;
        x = FixedMath.mulFixed(p[0], cos) - FixedMath.mulFixed(p[1], sin);
        y = FixedMath.mulFixed(p[0], sin) + FixedMath.mulFixed(p[1], cos);
        t[0] = x;
        t[1] = y;
    }

    /**
     * Normalizes given 2d vector
     *
     * @param p
     * @param t
     */
    public static int[] vecNormalize(int[] p, int[] t) {
        int size = FixedMath.mulFixed(p[0], p[0]) + FixedMath.mulFixed(p[1], p[1]);
        if (size != 0) {
            size = FixedMath.sqrt(size);
        }

        // For a zero vector, t is returned unchanged rather than zeroed.
        if (size != 0) {
            t[0] = FixedMath.divFixed(p[0], size);
            t[1] = FixedMath.divFixed(p[1], size);
        }

        return t;
    }

    /**
     * Adds two vectors
     *
     * @param p
     * @param o
     * @param t
     */
    public static int[] vecAdd(int[] p, int[] o, int[] t) {
        t[0] = p[0] + o[0];
        t[1] = p[1] + o[1];
        return t;
    }

    /**
     * Subtracts 2D vectors
     *
     * @param p
     * @param o
     * @param t
     */
    public static int[] vecSub(int[] p, int[] o, int[] t) {
        t[0] = p[0] - o[0];
        t[1] = p[1] - o[1];
        return t;
    }

    /**
     * Multiplies 2d vector by constant
     *
     * @param p
     * @param v
     * @param t
     */
    public static int[] vecScale(int[] p, int v, int[] t) {
        t[0] = FixedMath.mulFixed(p[0], v);
        t[1] = FixedMath.mulFixed(p[1], v);
        return t;
    }

    /**
     * Returns Scalar dot product of two vectors in 2d space
     *
     * @param a
     * @param b
     */
    public static int vecDot(int[] a, int[] b) {
        return FixedMath.mulFixed(a[0], b[0]) + FixedMath.mulFixed(a[1], b[1]);
    }
}
