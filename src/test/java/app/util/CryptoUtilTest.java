/*
 * Checks that encryption round-trips text holding a non-ASCII character and single quotes, gives
 * the same output for the same input, and yields output that differs from the input and has no
 * single quote or newline.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoUtilTest {
    @Test
    public void encryptGivesBackTheTextTheSameWayEachTimeWithoutQuotes() throws Exception {
        String text = "Contents\u2026 it's 'quoted' ID";
        String encrypted = CryptoUtil.encrypt(text);
        assertEquals(text, CryptoUtil.decrypt(encrypted));
        assertEquals(encrypted, CryptoUtil.encrypt(text));
        assertFalse(encrypted.contains("'"));
        assertFalse(encrypted.contains("\n"));
        assertFalse(encrypted.equals(text));
    }
}
