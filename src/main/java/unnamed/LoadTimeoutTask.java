package unnamed;

import java.util.TimerTask;

// Stops the splash timers and moves on to the next screen.
final class LoadTimeoutTask extends TimerTask {

    LoadTimeoutTask(MainScreen theMainScreen) {
        splashScreen = theMainScreen;
    }
 private final MainScreen splashScreen;
    public final void run() {

        // Both the timer and its task are cancelled before the references are cleared, so the task
        // does not run again.
        MainScreen.getSplashTimer(splashScreen).cancel();
        MainScreen.getSplashTask(splashScreen).cancel();

        MainScreen.clearSplashTask(splashScreen,null);
        MainScreen.clearSplashTimer(splashScreen,null);

        // Screen id 0 also releases the splash image before showing screen 149.
        switch (MainScreen.getScreenId(splashScreen)) {
            case 0:
                MainScreen.clearSplashImage(splashScreen,null);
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
