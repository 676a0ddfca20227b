package unnamed;

import java.util.TimerTask;

final class RefreshTask2 extends TimerTask {

    private final TextInput owner;

    RefreshTask2(TextInput owner) {
        this.owner = owner;
    }

    /* (non-Javadoc)
     * @see java.util.TimerTask#run()
     */
    public final void run() {

        // While the owner has focus, each tick flips the cursor and repaints. Otherwise the blink
        // stops and its timer is cleared.
        if (owner.isFocused()) {

            TextInput.setCursorVisible(owner, !TextInput.isCursorVisible(owner));

            AppContext.getInstance().repaintCanvas();
        } else {

            cancel();
            TextInput.clearTimer(owner);
        }
    }
}
