package unnamed;

import java.util.TimerTask;

/**
 * BaseScreen's busy animation: each second steps the frame up to the last one, then starts over,
 * and repaints.
 */
final class CycleTask extends TimerTask {

    private final BaseScreen screen;

    CycleTask(BaseScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        // Frames run from 0 to getAnimMax inclusive, so there are max + 1 frames before it wraps
        // to 0.
        if (BaseScreen.getAnimFrame(screen) < BaseScreen.getAnimMax(screen)) {
            BaseScreen.nextAnimFrame(screen);
        } else {
            BaseScreen.resetAnimFrame(screen, 0);
        }
        AppContext.getInstance().repaintCanvas();
    }
}
