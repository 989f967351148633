/*
 * Integer arithmetic on fixed-point values with 12 fraction bits, so 4096 is 1.0. Products and
 * quotients widen to long before shifting back, and sqrt, log2, sin and cos are built on them. sin
 * and cos first reduce the angle with wrapAngle.
 */
package unnamed;

/**
 *
 * Mathematical operations in fixed point with a 12-bit fraction.
 *
 */
public abstract class FixedMath
{

    /**
     * A second separator, a minus after position 0 or any other non-digit makes the result 0, and
     * an empty string also gives 0.
     */
    public static int parseFixed(String s)
    {
        long n = 0L;
        long l = 0L;
        boolean dot = false;
        boolean negative = false;
        int f = 1;
        for(int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch(c)
            {

            case 44: // ','
            case 46: // '.'
                if(dot)
                {
                    return 0;
                } else
                {
                    dot = true;
                    break;
                }

            case 45: // '-'
                if(i != 0)
                {
                    return 0;
                } else
                {
                    negative = true;
                    break;
                }

            case 48: // '0'
            case 49: // '1'
            case 50: // '2'
            case 51: // '3'
            case 52: // '4'
            case 53: // '5'
            case 54: // '6'
            case 55: // '7'
            case 56: // '8'
            case 57: // '9'
                if(dot)
                {
                    // f tracks the number of fraction digits as a power of ten, so leading zeros
                    // keep their weight: "0.05" gives l = 5 and f = 100.
                    f *= 10;
                    l = l * 10L + (long)(s.charAt(i) - 48);
                    break;
                } else
                {
                    n = n * 10L + (long)(s.charAt(i) - 48);
                    break;
                }

            default:
                return 0;
            }
        }

        // The fraction is below 4096, so the OR adds it: "-1.92846" gives n = 1, l = 92846, f =
        // 100000, so 4096 | 3802 = 7898, then -7898.
        int result = (int)(n << 12 | (l << 12) / (long)f);
        if(negative)
        {
            result = -result;
        }
        return result;
    }

    public static int mulFixed(int a, int b)
    {

        // 6144 * 6144 (1.5 squared) gives 9216, which is 2.25.
        return (int)(((long)a * (long)b) >> 12);
    }

    public static int divFixed(int a, int b)
    {
        // divFixed(4096, 8192) = 2048, which is 0.5; a zero divisor throws ArithmeticException.
        return (int)((((long)a << 24) / (long)b) >> 12);
    }

    /**
     * Subtracts the floored count of whole 25735 periods, so 30000 becomes 4265 and -1000 becomes
     * 24735.
     */
    private static int wrapAngle(int angle, int PI2)
    { 
        int periods = divFixed(angle, 25735) >> 12;
        return angle - mulFixed(periods << 12, 25735);
    }

    /**
     * Runs eight Newton steps starting from (b + 1.0) / 2; for b = 0, x only halves and ends at 8.
     */
    public static int sqrt(int b)
    { 
        int x = (b + 4096) >> 1;
        for(int i = 0; i < 8; i++)
        {
            x = x + divFixed(b, x) >> 1;
        }

        return x;
    }

    /**
     * Bit 0x800 is the half, and halves round away from zero: 6144 gives 8192 and -6144 gives
     * -8192.
     */
    public static int roundFixed(int num)
    {
        if(num > 0)
        {
            if((num & 0x800) != 0)
            {
                return ((num + 0x1000) >> 12) << 12;
            } else
            {
                return (num >> 12) << 12;
            }
        }
        num = -num;
        if((num & 0x800) != 0)
        {
            num = ((num + 0x1000) >> 12) << 12;
        } else
        {
            num = (num >> 12) << 12;
        }
        return -num;
    }

    /**
     * Requires b > 0, because zero never leaves the first loop. n takes the integer exponent, then
     * each squaring of z in [1, 2) yields one fraction bit from 2048 down to 2: log2(16384) =
     * 8192.
     */
    public static int log2(int b)
    { 
        int n = 0;
        int z = b;
        while(z < 4096) 
        {
            z <<= 1;
            n -= 4096;
        }
        while(z >= 8192)
        {
            z >>= 1;
            n += 4096;
        }
        int sum = 0;
        int e = 2048;
        z = mulFixed(z, z);
        while(e > 1) 
        {
            if(z >= 8192)
            {
                sum += e;
                z >>= 1;
            }
            e >>= 1;
            z = mulFixed(z, z);
        }
        return n + sum;
    }

    /**
     * After folding, x lies in [0, 6433] and sign records the negative half; x = 6433 yields 4092.
     */
    public static int sin(int x)
    {
        x = wrapAngle(x, 25735);
        int sign = 1;
        if(x > 6433 && x <= 12867)
        {
            x = 12867 - x;
        } else
        if(x > 12867 && x <= 19300)
        {
            x -= 12867;
            sign = -1;
        } else
        if(x > 19300)
        {
            x = 25734 - x;
            sign = -1;
        }

        int x2 = mulFixed(x, x);
        int z = mulFixed(31, x2);
        z -= 680;
        int c = mulFixed(z, x2);
        c += 4096;
        return sign * mulFixed(c, x);
    }

    /**
     * Folds the angle like sin, but the sign flips over the middle half of the period, and the
     * polynomial is even.
     */
    public static int cos(int x)
    {
        x = wrapAngle(x, 25735);
        int offset = 1;
        if(x > 6433 && x <= 12867)
        {
            x = 12867 - x;
            offset = -1;
        } else
        if(x > 6433 && x <= 19300)
        {
            x -= 12867;
            offset = -1;
        } else
        if(x > 19300)
        {
            x = 25734 - x;
        }
        int x2 = mulFixed(x, x);
        int z = mulFixed(145, x2);
        z -= 2034;
        int c = mulFixed(z, x2);
        c += 4096;
        return c * offset;
    }
}
