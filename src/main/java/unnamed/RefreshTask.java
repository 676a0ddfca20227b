package unnamed;

import java.util.TimerTask;

final class RefreshTask extends TimerTask {

    private final MapView instance;

    RefreshTask(MapView instance) {

        this.instance = instance;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.TimerTask#run()
     */
    public final void run() {

        // Runs once. The getters must run before the clear calls empty them, or cancel() would be
        // called on null.
        MapView.cancelStaleDownloads(this.instance);
        MapView.getTimer(this.instance).cancel();
        MapView.getTimerTask(this.instance).cancel();
        MapView.clearTimer(this.instance, null);
        MapView.clearTimerTask(this.instance, null);
    }
}
