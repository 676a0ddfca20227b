package unnamed;

import java.util.TimerTask;
import javax.microedition.lcdui.TextField;

final class CursorBlinkTask extends TimerTask
{
    private final TextInputField owner;

    CursorBlinkTask(TextInputField owner) {
        this.owner = owner;
    }

    public final void run() {
        if (owner.isFocused()) {
            // While typing in a mode other than 1, the caret stays hidden until 1400 ms pass after
            // the last key. After that it toggles on each tick.
            if (TextInputField.getKeyMapper(owner).mode != 1 && System.currentTimeMillis() - TextInputField.getKeyMapper(owner).lastKeyTime <= 1400L) {
                TextInputField.setCaretVisible(owner, false);
            }
            else {
                TextInputField.setCaretVisible(owner, !TextInputField.isCaretVisible(owner));
            }
            // For a PASSWORD field, the character at pendingIndex is replaced by '*' once 1400 ms pass
            // after the last key. Setting pendingIndex to -1 stops it from being masked again.
            if (owner.constraints == TextField.PASSWORD && System.currentTimeMillis() - TextInputField.getKeyMapper(owner).lastKeyTime > 1400L && TextInputField.getKeyMapper(owner).pendingIndex != -1 && TextInputField.getMaskedText(owner).length() > 0 && TextInputField.getKeyMapper(owner).pendingIndex != -1) {
                TextInputField.getMaskedText(owner).deleteCharAt(TextInputField.getKeyMapper(owner).pendingIndex);
                TextInputField.getMaskedText(owner).insert(TextInputField.getKeyMapper(owner).pendingIndex, "*");
                TextInputField.getKeyMapper(owner).pendingIndex = -1;
            }
            AppContext.getInstance().repaintCanvas();
            return;
        }
        // When the field has lost focus, the blink stops and the timers are cleared.
        cancel();
        TextInputField.clearBlinkTimer(owner);
    }
}
