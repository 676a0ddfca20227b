package unnamed;

import java.util.TimerTask;

final class CursorBlinkTask extends TimerTask
{
    public final void run() {
        if (((EditField)null).caretOn) {
            // While typing in a mode other than 1, the caret stays hidden until 1400 ms pass after
            // the last key. After that it toggles on each tick.
            if (EditField.getKeyMapper((EditField)null).mode != 1 && System.currentTimeMillis() - EditField.getKeyMapper((EditField)null).lastKeyTime <= 1400L) {
                EditField.setCaretVisible((EditField)null, false);
            }
            else {
                EditField.setCaretVisible((EditField)null, !EditField.isCaretVisible((EditField)null));
            }
            // With flag 65536, the character at cursorPos is replaced by '*' once 1400 ms pass
            // after the last key. Setting cursorPos to -1 stops it from being masked again.
            if (((EditField)null).flags == 65536 && System.currentTimeMillis() - EditField.getKeyMapper((EditField)null).lastKeyTime > 1400L && EditField.getKeyMapper((EditField)null).cursorPos != -1 && EditField.getMaskedText((EditField)null).length() > 0 && EditField.getKeyMapper((EditField)null).cursorPos != -1) {
                EditField.getMaskedText((EditField)null).deleteCharAt(EditField.getKeyMapper((EditField)null).cursorPos);
                EditField.getMaskedText((EditField)null).insert(EditField.getKeyMapper((EditField)null).cursorPos, "*");
                EditField.getKeyMapper((EditField)null).cursorPos = -1;
            }
            AppContext.getInstance().refresh();
            return;
        }
        // When the caret is off, the timers are cleared.
        EditField.clearTimers((EditField)null);
    }
}
