package unnamed;

import javax.microedition.lcdui.TextField;

/**
 * Multi-tap entry on a phone keypad: pressing the same key again within 1400 ms (the caret timeout
 * of CursorBlinkTask) replaces the character just typed with the key's next one; another key, or a
 * press after the timeout, types a new character.
 */
public final class KeyMapper {

    /** Characters of keys 0-9, '*' (10) and '#' (11), in tap order. */
    private static final String[] KEY_CHARS = {" 0", ".,?!'-@:/1", "abc2", "def3", "ghi4", "jkl5", "mno6",
            "pqrs7", "tuv8", "wxyz9", "*+", "#"};

    /** Index of the last typed character while it is still open (shown in clear in a password field), else -1. */
    public int pendingIndex = -1;
    /** 1 for digit-only entry, which types each key's digit at once; 0 for multi-tap. */
    public int mode;
    public long lastKeyTime;

    private int lastKey = -1;
    private int tapIndex;

    /** flags are the field's TextField constraints: NUMERIC, DECIMAL and PHONENUMBER type digits. */
    public KeyMapper(int flags) {
        int kind = flags & TextField.CONSTRAINT_MASK;
        // Numeric, decimal and phone fields type digits; every other constraint uses multi-tap.
        mode = kind == TextField.NUMERIC || kind == TextField.DECIMAL || kind == TextField.PHONENUMBER ? 1 : 0;
    }

    /**
     * Applies key (0-9, 10 = '*', 11 = '#') to text, and to maskedText when it is not null, at the
     * caret; no new character is typed once text holds maxLength characters. Returns the new caret.
     */
    public int mapKey(int key, StringBuffer text, StringBuffer maskedText, int caret, int maxLength) {
        long now = System.currentTimeMillis();
        // A key outside 0-11 changes nothing, not even the time of the last key.
        if (key < 0 || key >= KEY_CHARS.length) {
            return caret;
        }
        String chars = KEY_CHARS[key];
        // All five must hold to cycle: multi-tap mode, the same key, an open character, the caret
        // just after it, and at most 1400 ms since the last key. Moving the caret ends the cycle.
        if (mode != 1 && key == lastKey && pendingIndex != -1 && pendingIndex == caret - 1
                && now - lastKeyTime <= 1400L) {
            // Wraps round: on "abc2" a fifth tap is back at 'a'.
            tapIndex = (tapIndex + 1) % chars.length();
            text.setCharAt(pendingIndex, chars.charAt(tapIndex));
            if (maskedText != null && pendingIndex < maskedText.length()) {
                maskedText.setCharAt(pendingIndex, chars.charAt(tapIndex));
            }
        } else if (text.length() < maxLength) {
            // the character typed before is masked now that a new one is shown
            if (maskedText != null && pendingIndex >= 0 && pendingIndex < maskedText.length()) {
                maskedText.setCharAt(pendingIndex, '*');
            }
            // The digit is the last character of each key's set, so "abc2" types '2'; '*' and '#'
            // type their first character.
            tapIndex = mode == 1 && key < 10 ? chars.length() - 1 : 0;
            text.insert(caret, chars.charAt(tapIndex));
            if (maskedText != null) {
                maskedText.insert(caret, chars.charAt(tapIndex));
            }
            // The new character stays open and the caret moves past it.
            pendingIndex = caret++;
            lastKey = key;
        } else {
            // A full field types nothing, and the press ends the open character.
            reset();
        }
        // Stamped on every valid key, including a press into a full field.
        lastKeyTime = now;
        return caret;
    }

    /** Ends the open character: the next press of any key types a new one. */
    public void reset() {
        // pendingIndex is kept, so a password field still shows that character in clear; only
        // cycling stops.
        lastKey = -1;
    }

    /** Switches the input mode; only TextInputField's edit mode 1, which is never set, calls it. */
    public void setMode(int newMode) {
        mode = newMode;
    }
}
