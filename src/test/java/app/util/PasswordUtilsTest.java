/*
 * Checks the password strength score against a table of inputs and expected scores, from 0 for an
 * empty string and 25 for "abc" up to 250 for a long password mixing lower case, upper case,
 * digits and symbols.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordUtilsTest {
    @Test
    public void strengthIs25PerClassPlusALengthBonusByClassCount() {
        Object[][] cases = {
                {"", 0}, {"abc", 25}, {"abcdefghijk", 35}, {"-_-_-_-_-_-_-_-_-_-", 50},
                {"aB", 65}, {"aBcdefghijklmn", 95}, {"aB1", 95}, {"aB1cdefghijklmno", 155},
                {"aB1cdefghijklmnopqr", 195}, {"aB1!", 125}, {"aB1!efghijkl", 150},
                {"aB1!efghijklmnopq", 225}, {"aB1!efghijklmnopqrs", 250}, {"`()", 25},
        };
        for (Object[] c : cases) {
            // The input is passed as the assertion message, so a failure names the password whose
            // score was off.
            assertEquals((String) c[0], (int) (Integer) c[1], PasswordUtils.getPasswordStrength((String) c[0]));
        }
    }
}
