/*
 * Repeats a held key on a MapView: while MapView.isBusy reports it busy, the same key code and
 * game action go to handleKey roughly every 10 ms.
 */
package unnamed;

final class KeyRepeatTask implements Runnable {

    private final MapView instance;
    private final int keyCode;
    private final int gameAction;

    KeyRepeatTask(MapView instance, int keyCode, int gameAction) {

        this.instance = instance;
        this.keyCode = keyCode;
        this.gameAction = gameAction;
    }

    public final void run() {

        while (MapView.isBusy(instance)) {

            instance.handleKey(this.keyCode, gameAction);

            try {

                Thread.sleep(10);
            } catch (Exception e) {
            }
        }
    }
}
