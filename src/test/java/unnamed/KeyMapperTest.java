/*
 * Checks multi-tap text entry through KeyMapper.mapKey: repeated presses of one key cycle through
 * its characters, while a pause or a different key commits the character. A full field takes
 * nothing more, and in the second test's mode committed characters are masked.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KeyMapperTest {

    @Test
    public void sameKeyCyclesUntilTimeoutOrAnotherKey() {
        KeyMapper keys = new KeyMapper(0);
        StringBuffer text = new StringBuffer();
        int caret = 0;
        for (int i = 0; i < 3; i++) {
            // Three presses of key 2 end on "c", and a fourth wraps to "2".
            caret = keys.mapKey(2, text, null, caret, 10);
        }
        assertEquals("c", text.toString());
        caret = keys.mapKey(2, text, null, caret, 10);
        assertEquals("2", text.toString());
        caret = keys.mapKey(3, text, null, caret, 10);
        // Moving the last press 1500 ms back makes the next press of key 3 start a new character
        // rather than cycle, giving "2dd" with the caret at 3.
        keys.lastKeyTime -= 1500;
        caret = keys.mapKey(3, text, null, caret, 10);
        assertEquals("2dd", text.toString());
        assertEquals(3, caret);
        // a full field takes no new character
        caret = keys.mapKey(4, text, null, caret, 3);
        assertEquals("2dd", text.toString());
    }

    @Test
    public void passwordShowsOnlyTheOpenCharacter() {
        KeyMapper keys = new KeyMapper(65536);
        StringBuffer text = new StringBuffer(), masked = new StringBuffer();
        // Key 5 gives "j", which key 6 commits; the masked copy hides "j" as "*" and shows only
        // the still-open "m", at pendingIndex 1.
        int caret = keys.mapKey(5, text, masked, 0, 10);
        caret = keys.mapKey(6, text, masked, caret, 10);
        assertEquals("jm", text.toString());
        assertEquals("*m", masked.toString());
        assertEquals(1, keys.pendingIndex);
    }
}
