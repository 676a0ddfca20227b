package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

/**
 * The update prompt: an Alert offering launch (download now) and later. The resume and exit
 * commands are kept here for UpdateScreen's own "Access Denied" alert.
 */
final class UpdateMenu {

    private final Alert alert;
    /**
     * Labels are fixed English text, not taken from AppResources.
     */
    private final Command launchCommand = new Command("Download", Command.OK, 1);
    private final Command laterCommand = new Command("Later", Command.CANCEL, 2);
    /**
     * Resume and exit are never added to this alert; only their getters hand them out.
     */
    private final Command resumeCommand = new Command("Resume", Command.OK, 1);
    private final Command exitCommand = new Command("Exit", Command.EXIT, 2);

    UpdateMenu() {
        alert = new Alert("Update", null, null, AlertType.INFO);
        // FOREVER keeps the prompt up until one of its commands is chosen.
        alert.setTimeout(Alert.FOREVER);
        alert.addCommand(launchCommand);
        alert.addCommand(laterCommand);
    }

    final void setListener(CommandListener listener) {
        // Adding commands removes the alert's own dismiss command, so this listener has to choose
        // the next screen.
        alert.setCommandListener(listener);
    }

    final Alert getAlert() {
        return alert;
    }

    final Command getLaunchCommand() {
        return launchCommand;
    }

    final Command getLaterCommand() {
        return laterCommand;
    }

    final Command getResumeCommand() {
        return resumeCommand;
    }

    final Command getExitCommand() {
        return exitCommand;
    }

    /** Shows the prompt; the caller has saved the screen to return to. */
    final void show() {
        // No next screen is given; what shows after the prompt is whatever the listener sets.
        AppContext.getInstance().getMidlet().getDisplay().setCurrent(alert);
    }
}
