package unnamed;

/**
 * Repeats the same key every 10 ms for as long as MapView.isBusy(instance) stays true.
 */
final class KeyRepeatTask implements Runnable {

    private final MapView instance;
    private final int teclaKeyCod;
    private final int type;

    KeyRepeatTask(MapView instance, int keyCode, int type) {

        this.instance = instance;
        this.teclaKeyCod = keyCode;
        this.type = type;
    }

    public final void run() {

        while (MapView.isBusy(instance)) {

            instance.handleKey(this.teclaKeyCod, type);

            try {

                Thread.sleep(10);
            } catch (Exception e) {
            }
        }
    }
}
