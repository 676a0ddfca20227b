package unnamed;

import java.util.TimerTask;

final class RefreshTask2 extends TimerTask {

    /* (non-Javadoc)
     * @see java.util.TimerTask#run()
     */
    public final void run() {

        // While TextInput.cursorVisible holds, each tick flips the cursor and repaints. Otherwise
        // the blink timer is cleared.
        if (TextInput.cursorVisible) {

            TextInput.setCursorVisible(null, !TextInput.isCursorVisible(null));

            AppContext.getInstance().repaintCanvas();
        } else {

            TextInput.clearTimer(null);
        }
    }
}
