/*
 * Runs when the main screen's alert timer fires: it cancels both the timer and this task and
 * clears them through MainScreen's static accessors, then acts only when the current screen id is
 * 1.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * Timer task that stops the alert timer and, for screen id 1, dials the number from resource 265.
 */
final class DialerTask extends TimerTask {
	private final MainScreen owner;

	DialerTask(MainScreen instance) {
		this.owner = instance;
	}

	public final void run() {
		MainScreen.getAlertTimer(this.owner).cancel();
		MainScreen.getAlertTask(this.owner).cancel();
		MainScreen.clearAlertTimer(owner, null);
		MainScreen.clearAlertTask(owner, null);
		switch (MainScreen.getCurrentScreenId(this.owner)) {
		case 1:
			try {
				AppContext.getInstance().getMidlet().platformRequest(
						"tel:" + AppResources.getString(265));
			} catch (ConnectionNotFoundException e) {
				e.printStackTrace();
			}
			finally {
				MainScreen.clearAlert(this.owner, null);
				MainScreen.setInputState(owner,MainScreen.getInitialState(owner));
				this.owner.setButtonLabels(new String[]{
						AppResources.getString(12),
						AppResources.getString(0),
						AppResources.getString(1)});
				MainScreen.getController(owner).repaintCanvas();
			}
			return;
		}
	}
}
