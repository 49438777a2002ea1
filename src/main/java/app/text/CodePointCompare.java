/*
 * compares a char sequence with one code point as if it were that code point's UTF-16 chars,
 * giving a negative, zero or positive result; an empty sequence is always less
 */
package app.text;

public abstract class CodePointCompare
{
    public static int compareCodePoint(CharSequence left, int right)
    {
        if (right < Character.MIN_CODE_POINT ||
            right > Character.MAX_CODE_POINT) {
            throw new IllegalArgumentException();
        }

        int n1 = left.length();
        int i1 = 0;
        if (n1 == i1) return -1;
        char ls = left.charAt(i1);

        int diff;
        int i2 = right - 0x10000;
        if (i2 < 0) {
            diff = ls - right;
            if (diff != 0) return diff;
            return n1 - 1;
        } else {
            // e.g. 0x1F600 gives i2 0xF600, high 0xD83D, low 0xDE00; a lone matching high
            // surrogate returns n1 - 2, which is -1
            char rs = (char) (0xD800 + (i2 >>> 10));
            diff = ls - rs;
            if (diff != 0) return diff;

            if (i1 + 1 < n1) {
                ls = left.charAt (i1 + 1);
                rs = (char) (0xDC00 + (i2 & 0x3FF));
                diff = ls - rs;
                if (diff != 0) return diff;
            }
            // a supplementary code point always spans two chars
            i1 += 2;
        }

        return n1 - i1;
    }
}
