/*
 * Runs when its timer fires: trims the owner's cache, cancels the owner's timer and task, then
 * hands null to the owner's task and timer setters.
 */
package unnamed;

import java.util.TimerTask;

final class BlinkTask extends TimerTask {
    private final TileCache owner;

    BlinkTask(TileCache owner) {
        this.owner = owner;
    }

    public final void run() {
        owner.trimCache();

        TileCache.getTimer(owner).cancel();
        TileCache.getTimerTask(owner).cancel();

        TileCache.clearTimerTask(owner, null);

        TileCache.clearTimer(owner, null);
    }
}
