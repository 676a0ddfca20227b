/*
 * Timer task that, when run, cancels its owner's splash timer and splash task and drops both
 * references. It then moves on according to the owner's screen id: id 0 also drops the splash
 * image and moves to state 149, and id 1 navigates to 13.
 */
package unnamed;

import java.util.TimerTask;

// Stops the splash timers and moves on to the next screen.
final class LoadTimeoutTask extends TimerTask {

    LoadTimeoutTask(MainScreen screen) {
        owner = screen;
    }
 private final MainScreen owner;
    public final void run() {

        MainScreen.getSplashTimer(owner).cancel();
        MainScreen.getSplashTask(owner).cancel();

        MainScreen.clearSplashTask(owner,null);
        MainScreen.clearSplashTimer(owner,null);

        // Screen ids other than 0 and 1 only stop the timers and change nothing else.
        switch (MainScreen.getScreenId(owner)) {
            case 0:
                MainScreen.clearSplashImage(owner,null);
                AppContext.getInstance().setNextState(149);
                break;
            case 1:
                 AppContext.getInstance().navigateTo(13);
                break;
            default:
                break;
        }
    }
}
