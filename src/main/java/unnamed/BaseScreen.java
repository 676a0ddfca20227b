/*
 * Base for full-screen views that draw a top title bar and a three-label bottom soft-key bar
 * around subclass content, and that route key and touch input through a sub-state machine. The
 * subState field picks the view: -1 and any value without a branch paint the subclass content and
 * pass input to its handlers, 1 and 2 show the busy panels, 0 shows a retry message, 3 an error,
 * and 115 to 119 message views with their own key rules. startRequest, startLogin and startLoading
 * move to sub-state 2 and start network or location work with this screen as the listener.
 * resetState cancels that work and returns to -1. A one-second CycleTask runs on a Timer until
 * stopAnimation cancels both.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseScreen implements ServiceListener {
    /**
     * Title for the top bar; while null, paint skips the top bar entirely, though paintMessage
     * always draws it.
     */
    private String messageText;
    private TextItem panel;
    /**
     * Top y of the title, set to 12 minus half of getCharWidth(0) so the text sits around the
     * middle of the 25-pixel top bar; stays 0 until setMessage or a paint with a renderer sets it.
     */
    private int messageY;
    /**
     * Top y of the soft-key labels; starts at 384 and becomes 389 minus half of getCharWidth(1)
     * once a renderer exists, 389 being the middle of the bar that runs from 378 to 400.
     */
    private int buttonY;
    /**
     * Three slots: left (index 0), middle (1) and right (2). A null slot is neither drawn nor
     * hit-tested, and a null array leaves the bottom bar empty.
     */
    private String[] buttonLabels;
    /**
     * -1 draws no background, 6 fills the whole 240 by 400 screen with one colour, and any other
     * value draws AppResources.getImage of that id at the top-left.
     */
    private int backgroundId;
    protected int screenId;
    protected String header;
    /**
     * Plain request in flight, kept so resetState can cancel it; stopAnimation also drops this
     * reference.
     */
    private HttpRequest httpRequest = null;
    /**
     * Request started by startLogin; resetState aborts it.
     */
    private HttpRequestTask loginTask;
    protected TextRenderer textRenderer;
    /**
     * Receives repeated and released keys when a subclass sets it.
     */
    protected ScrollableItemList inputRouter;
    /**
     * Body text of the message and error views, painted last by paintMessage so it lies over the
     * bars.
     */
    protected TextItem alertPanel;
    /**
     * Frame counter read and advanced through the static accessors at the end of the class, with
     * animMax fixed at 8.
     */
    private int animFrame;
    private int animMax;
    private Timer timer;
    private CycleTask animTask;
    public LocationFetcher locationFetcher;
    /**
     * Chooses how a retry from sub-state 0 repeats the last call: true repeats startLogin, false
     * repeats startRequest.
     */
    private boolean hasRetry;
    private static Image cachedImage;
    private static Image cachedImage2;
    private int colorDark;
    private int colorMid;
    private int colorLight;
    /**
     * Code from the last onError, onException or onLocationException, handed back to onErrorKey
     * with each key or touch in sub-state 3.
     */
    private int errorCode;
    /**
     * -1 is content mode; paint, onKeyPressed and onTouchUp give each other value its view and
     * input rules.
     */
    private int subState;
    /**
     * Built by showMessagePanels together with waitPanel and painted only in sub-states 1 and 2.
     */
    private TextItem messagePanel;
    private TextItem waitPanel;
    /**
     * Last URL, body and stop char, kept so a retry from sub-state 0 can resend them unchanged.
     */
    protected String requestUrl;
    private String requestBody;
    private char stopChar;
    private String pendingData;
    private int pendingX;
    private int pendingY;
    /**
     * Left edge of the left label for isOkHit; the paint code uses the literal 2 for the same
     * edge.
     */
    private int buttonLeftX;

    /**
     * Starts in content mode (-1) with no background, title or labels and the animation at frame 0
     * of 8; the three colour values draw the bevel lines of both bars.
     */
    public BaseScreen() {
        this.buttonY = 384;
        this.backgroundId = -1;
        this.screenId = -1;
        this.timer = null;
        this.animTask = null;
        this.locationFetcher = null;
        this.hasRetry = false;
        this.colorDark = 14714;
        this.colorMid = 17812;
        this.colorLight = 20909;
        this.errorCode = -1;
        this.subState = -1;
        this.pendingData = null;
        this.pendingX = 0;
        this.pendingY = 0;
        this.buttonLeftX = 2;
        this.animFrame = 0;
        this.animMax = 8;
    }

    public abstract void updateState(final int state);

    /**
     * Receives soft-key codes forwarded by onKeyPressed and onTouchUp when no overlay sub-state takes
     * the input. -6 is the left label, -7 the right label and -5 the middle label.
     */
    public abstract boolean handleKey(final int keyCode, final int gameAction);

    public abstract boolean onPointerPressed(final int x, final int y);

    public abstract boolean onPointerReleased(final int x, final int y);

    public abstract boolean onPointerDragged(final int x, final int y);

    /**
     * Called by paint after the bars whenever the sub-state has no view of its own.
     */
    protected abstract void paintContent(final Graphics graphics);

    /**
     * Receives every key in sub-state 3 with the stored error code, and -6 or -7 from touches on
     * the left or right label.
     */
    public abstract boolean onErrorKey(final int keyCode, final int errorCode);

    public final int getScreenId() {
        return this.screenId;
    }

    /**
     * Keeps the array itself rather than a copy, so later edits to it show on the next paint; also
     * clears the static cachedImage2.
     */
    public final void setButtonLabels(final String[] buttonLabels) {
        this.buttonLabels = buttonLabels;
        BaseScreen.cachedImage2 = null;
    }

    /**
     * Fills the 22-pixel band from y 378 and draws a three-line bevel at each edge, dark, mid and
     * light going inward from 378 and from 400; the line at 400 lies just below the fill.
     */
    private void paintBottomBar(final Graphics graphics) {
        graphics.setColor(23752);
        graphics.fillRect(0, 378, 240, 22);
        graphics.setColor(this.colorDark);
        graphics.drawLine(0, 378, 240, 378);
        graphics.setColor(this.colorMid);
        graphics.drawLine(0, 379, 240, 379);
        graphics.setColor(this.colorLight);
        graphics.drawLine(0, 380, 240, 380);
        graphics.setColor(this.colorDark);
        graphics.drawLine(0, 400, 240, 400);
        graphics.setColor(this.colorMid);
        graphics.drawLine(0, 399, 240, 399);
        graphics.setColor(this.colorLight);
        graphics.drawLine(0, 398, 240, 398);
    }

    /**
     * Same bevelled band for the top: fill covers rows 0 to 24 and the inner lines run inward from
     * rows 0 and 25.
     */
    private void paintTopBar(final Graphics graphics) {
        graphics.setColor(23752);
        graphics.fillRect(0, 0, 240, 25);
        graphics.setColor(this.colorDark);
        graphics.drawLine(0, 0, 240, 0);
        graphics.setColor(this.colorMid);
        graphics.drawLine(0, 1, 240, 1);
        graphics.setColor(this.colorLight);
        graphics.drawLine(0, 2, 240, 2);
        graphics.setColor(this.colorDark);
        graphics.drawLine(0, 25, 240, 25);
        graphics.setColor(this.colorMid);
        graphics.drawLine(0, 24, 240, 24);
        graphics.setColor(this.colorLight);
        graphics.drawLine(0, 23, 240, 23);
    }

    /**
     * Layers the background, the top bar with title when messageText is set, the bottom bar with
     * any labels, then the view chosen by subState. An OutOfMemoryError asks for garbage
     * collection and puts a warning Alert on the MIDlet's display; any other exception is printed
     * and the frame ends where it failed.
     */
    public final void paint(final Graphics graphics) {
        try {
            if (this.backgroundId != -1) {
                if (this.backgroundId == 6) {
                    graphics.setColor(44012);
                    graphics.fillRect(0, 0, 240, 400);
                } else {
                    graphics.drawImage(AppResources.getImage(this.backgroundId), 0, 0, Graphics.TOP | Graphics.LEFT);
                }
            }
            if (this.messageText != null) {
                this.paintTopBar(graphics);
                if (this.textRenderer != null) {
                    // With getCharWidth(0) returning 14, messageY is 12 - 7 = 5.
                    this.messageY = 12 - this.textRenderer.getCharWidth(0) / 2;
                    // A title measuring over 240 pixels is wrapped at 220 and only its first line
                    // is shown, followed by "..."; shorter titles are drawn whole, centred on x
                    // 120.
                    if (this.textRenderer.measureText(this.messageText, 0) > 240) {
                        final String[] lines = TextWrapper2.wrap(this.messageText, this.textRenderer, 0, 220);
                        final TextRenderer renderer = this.textRenderer;
                        final String text = lines[0] + "...";
                        final int y = this.messageY;
                        renderer.drawText(graphics, text, 120, y, 0, TextRenderer.HCENTER);
                    } else {
                        final TextRenderer renderer = this.textRenderer;
                        final String text = this.messageText;
                        final int y = this.messageY;
                        renderer.drawText(graphics, text, 120, y, 0, TextRenderer.HCENTER);
                    }
                } else {
                    // Without a renderer the title uses the Graphics font in black at the last
                    // computed messageY.
                    graphics.setColor(0);
                    graphics.drawString(this.messageText, 120, this.messageY, Graphics.TOP | Graphics.HCENTER);
                }
            }
            if (this.buttonLabels != null) {
                this.paintBottomBar(graphics);
                if (this.textRenderer != null) {
                    // With getCharWidth(1) returning 16, buttonY is 389 - 8 = 381.
                    this.buttonY = 389 - this.textRenderer.getCharWidth(1) / 2;
                }
                if (this.buttonLabels[0] != null) {
                    if (this.textRenderer != null) {
                        final TextRenderer renderer = this.textRenderer;
                        final String s = this.buttonLabels[0];
                        final int y = this.buttonY;
                        renderer.drawText(graphics, s, 2, y, 1, TextRenderer.LEFT);
                    } else {
                        graphics.setColor(0);
                        graphics.drawString(this.buttonLabels[0], 2, this.buttonY, Graphics.TOP | Graphics.LEFT);
                    }
                }
                if (this.buttonLabels[1] != null) {
                    if (this.textRenderer != null) {
                        final TextRenderer renderer = this.textRenderer;
                        final String s2 = this.buttonLabels[1];
                        // Centres the middle label on x 120: a label 40 pixels wide starts at x
                        // 100.
                        final int labelX = 120 - this.textRenderer.measureText(this.buttonLabels[1], 1) / 2;
                        final int y = this.buttonY;
                        renderer.drawText(graphics, s2, labelX, y, 1, TextRenderer.LEFT);
                    } else {
                        graphics.setColor(0);
                        graphics.drawString(this.buttonLabels[1], 120 - graphics.getFont().stringWidth(this.buttonLabels[1]) / 2, this.buttonY, Graphics.TOP | Graphics.LEFT);
                    }
                }
                if (this.buttonLabels[2] != null) {
                    if (this.textRenderer != null) {
                        final TextRenderer renderer = this.textRenderer;
                        final String s3 = this.buttonLabels[2];
                        final int y = this.buttonY;
                        // Right label is right-aligned at x 238, mirroring the 2-pixel margin of
                        // the left label.
                        renderer.drawText(graphics, s3, 238, y, 1, TextRenderer.RIGHT);
                    } else {
                        graphics.setColor(0);
                        graphics.drawString(this.buttonLabels[2], 238, this.buttonY, Graphics.TOP | Graphics.RIGHT);
                    }
                }
            } else {
                // With no labels the bottom bar is still drawn, empty.
                this.paintBottomBar(graphics);
            }
            // Busy views paint their panels over the bars and return before stopAnimation, so
            // CycleTask keeps running while subState is 1 or 2.
            if (this.subState == 1 || this.subState == 2) {
                this.paintMessagePanels(graphics);
                return;
            }
            // Sub-states 0, 3 and 115 to 119 show the message view. Every view except the busy one
            // stops the animation task and timer first.
            if (this.subState == 0 || this.subState == 3 || this.subState == 115 || this.subState == 116 || this.subState == 117 || this.subState == 118 || this.subState == 119) {
                this.stopAnimation();
                this.paintMessage(graphics);
                return;
            }
            // All other values, -1 included, fall through to the subclass content.
            this.stopAnimation();
            this.paintContent(graphics);
        }
        catch (OutOfMemoryError outOfMemoryError) {
            // Asks for a garbage collection, then replaces the current displayable with a warning
            // Alert carrying the error message.
            System.gc();
            final Alert alert = new Alert("Low runtime Memory");
            alert.setString(outOfMemoryError.getMessage());
            alert.setType(AlertType.WARNING);
            AppContext.getInstance().getMidlet().getDisplay().setCurrent(alert);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Either panel may be null and is then skipped; exceptions here are printed rather than
     * reaching paint's handlers.
     */
    private void paintMessagePanels(final Graphics graphics) {
        try {
            if (this.messagePanel != null) {
                this.messagePanel.paint(graphics);
            }
            if (this.waitPanel != null) {
                this.waitPanel.paint(graphics);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Cancels and drops the CycleTask, drops the httpRequest reference without cancelling it, then
     * stops the timer. Each null field is skipped, so repeated calls do nothing more.
     */
    public void stopAnimation() {
        if (this.animTask != null) {
            this.animTask.cancel();
        }
        this.animTask = null;
        this.httpRequest = null;
        this.stopTimer();
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so the field is cleared and startLoading
     * creates a new Timer when it finds it null.
     */
    public void stopTimer() {
        if (this.timer != null) {
            this.timer.cancel();
        }
        this.timer = null;
    }

    /**
     * Message view: repeats the background and both bars that paint drew, then the title (never
     * shortened here), the labels and the alert panel on top. It indexes buttonLabels with no null
     * check on the array, so these sub-states expect labels to have been set, as showMessage does.
     */
    private void paintMessage(final Graphics graphics) {
        if (this.backgroundId != -1) {
            if (this.backgroundId == 6) {
                graphics.setColor(44012);
                graphics.fillRect(0, 0, 240, 400);
            } else {
                graphics.drawImage(AppResources.getImage(this.backgroundId), 0, 0, Graphics.TOP | Graphics.LEFT);
            }
        }
        this.paintTopBar(graphics);
        this.paintBottomBar(graphics);
        if (this.textRenderer != null) {
            this.buttonY = 389 - this.textRenderer.getCharWidth(1) / 2;
        }
        if (this.messageText != null) {
            if (this.textRenderer != null) {
                this.messageY = 12 - this.textRenderer.getCharWidth(0) / 2;
                final TextRenderer renderer = this.textRenderer;
                final String text = this.messageText;
                final int y = this.messageY;
                renderer.drawText(graphics, text, 120, y, 0, TextRenderer.HCENTER);
            } else {
                graphics.setColor(0);
                graphics.drawString(this.messageText, 120, this.messageY, Graphics.TOP | Graphics.HCENTER);
            }
        }
        if (this.buttonLabels[0] != null) {
            if (this.textRenderer != null) {
                final TextRenderer renderer = this.textRenderer;
                final String s = this.buttonLabels[0];
                final int y = this.buttonY;
                renderer.drawText(graphics, s, 2, y, 1, TextRenderer.LEFT);
            } else {
                graphics.setColor(0);
                graphics.drawString(this.buttonLabels[0], 2, this.buttonY, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (this.buttonLabels[1] != null) {
            if (this.textRenderer != null) {
                final TextRenderer renderer = this.textRenderer;
                final String s2 = this.buttonLabels[1];
                final int labelX = 120 - this.textRenderer.measureText(this.buttonLabels[1], 1) / 2;
                final int y = this.buttonY;
                renderer.drawText(graphics, s2, labelX, y, 1, TextRenderer.LEFT);
            } else {
                graphics.setColor(0);
                graphics.drawString(this.buttonLabels[1], 120 - graphics.getFont().stringWidth(this.buttonLabels[1]) / 2, this.buttonY, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (this.buttonLabels[2] != null) {
            if (this.textRenderer != null) {
                final TextRenderer renderer = this.textRenderer;
                final String s3 = this.buttonLabels[2];
                final int y = this.buttonY;
                renderer.drawText(graphics, s3, 238, y, 1, TextRenderer.RIGHT);
            } else {
                graphics.setColor(0);
                graphics.drawString(this.buttonLabels[2], 238, this.buttonY, Graphics.TOP | Graphics.RIGHT);
            }
        }
        if (this.alertPanel != null) {
            this.alertPanel.paint(graphics);
        }
    }

    /**
     * Shows the text in a new alert panel with body font size 8 and enters sub-state 0, the retry
     * view. The left label is resource string 4; the right is string 1 when at most one screen is
     * counted and string 3 otherwise, matching what -7 does in onKeyPressed: end the app or go
     * back.
     */
    public void showMessage(final String s) {
        this.alertPanel = new TextItem(null, s, null, 20, (byte)1, 10, 50, 220, 328, (byte)0);
        this.alertPanel.setBodyFontSize(8);
        if (AppContext.getInstance().getScreenCount() <= 1) {
            this.setButtonLabels(new String[] { AppResources.getString(4), null, AppResources.getString(1) });
        }
        else {
            this.setButtonLabels(new String[] { AppResources.getString(4), null, AppResources.getString(3) });
        }
        this.setSubState(0);
    }

    /**
     * Records the error code for onErrorKey and switches to sub-state 3. The current button labels
     * are left unchanged.
     */
    public void onError(final String s, final int code) {
        this.errorCode = code;
        this.alertPanel = new TextItem(null, s, null, 20, (byte)1, 10, 50, 220, 328, (byte)0);
        this.alertPanel.setBodyFontSize(8);
        this.setSubState(3);
    }

    /**
     * Same handling as onError: stores the code, shows the text in the alert panel and enters
     * sub-state 3 with the labels unchanged.
     */
    public void onException(final String s, final int code) {
        this.errorCode = code;
        this.alertPanel = new TextItem(null, s, null, 20, (byte)1, 10, 50, 220, 328, (byte)0);
        this.alertPanel.setBodyFontSize(8);
        this.setSubState(3);
    }

    /**
     * Same as onException except that the panel's size is set through setFontSize rather than
     * setBodyFontSize.
     */
    public void onLocationException(final String s, final int code) {
        this.errorCode = code;
        (this.alertPanel = new TextItem(null, s, null, 20, (byte)1, 10, 50, 220, 328, (byte)0)).setFontSize(8);
        this.setSubState(3);
    }

    /**
     * Needs textRenderer to be set, since messageY is recomputed from it even when the title is
     * null; null clears the title. Also clears the static cachedImage.
     */
    public final void setMessage(final String messageText) {
        this.messageText = messageText;
        this.messageY = 12 - this.textRenderer.getCharWidth(0) / 2;
        BaseScreen.cachedImage = null;
    }

    public final void setBackground(final int backgroundId) {
        this.backgroundId = backgroundId;
    }

    /**
     * Repeats go only to inputRouter; the result tells whether one was there to take them.
     */
    public boolean onKeyRepeated(final int keyCode, final int gameAction) {
        if (this.inputRouter != null) {
            this.inputRouter.keyRepeated(keyCode, gameAction);
            return true;
        }
        return false;
    }

    /**
     * Dispatches by subState before the subclass sees anything; only sub-states without a branch
     * reach handleKey directly. Always returns true.
     */
    public final boolean onKeyPressed(final int keyCode, final int gameAction) {
        if (this.subState == 0) {
            // The alert panel sees every key first; after it only -7, -6 and -5 act.
            if (this.alertPanel != null) {
                this.alertPanel.handleKey(keyCode, gameAction);
            }
            switch (keyCode) {
                case -7: {
                    // resetState runs before leaving so that location, HTTP and login work started
                    // from this screen is cancelled.
                    this.resetState();
                    if (AppContext.getInstance().getScreenCount() > 1) {
                        AppContext.getInstance().goBack();
                        break;
                    }
                    // With one screen or fewer, -7 ends the app; any exception from destroyApp is
                    // ignored.
                    try {
                        AppContext.getInstance().getMidlet().destroyApp(true);
                        break;
                    }
                    catch (Exception ex2) {
                        break;
                    }
                }
                case -6:
                case -5: {
                    // Retry: clears the title and resends the stored URL and body by the route
                    // hasRetry names, which enters sub-state 2. Only a right label is then left:
                    // string 3 with more than one screen, otherwise string 1.
                    this.setMessage(null);
                    if (!this.hasRetry) {
                        this.startRequest(this.requestUrl, this.requestBody);
                    }
                    else {
                        this.startLogin(this.requestUrl, this.requestBody, this.stopChar);
                    }
                    if (AppContext.getInstance().getScreenCount() > 1) {
                        this.setButtonLabels(new String[] { null, null, AppResources.getString(3) });
                        break;
                    }
                    this.setButtonLabels(new String[] { null, null, AppResources.getString(1) });
                    break;
                }
            }
        }
        else if (this.subState == 1) {
            switch (keyCode) {
                case -7: {
                    // In the busy view -7 goes to the subclass first, then resetState cancels the
                    // work; other keys are ignored.
                    this.handleKey(keyCode, gameAction);
                    this.resetState();
                    break;
                }
            }
        }
        else if (this.subState == 2) {
            switch (keyCode) {
                case -7: {
                    this.handleKey(keyCode, gameAction);
                    this.resetState();
                    break;
                }
            }
        }
        else if (this.subState == 3) {
            // Every key in the error view goes to the subclass with the stored code; leaving the
            // sub-state is up to onErrorKey.
            this.onErrorKey(keyCode, this.errorCode);
        }
        else if (this.subState == 7) {
            // Only -7 acts, ending the app.
            switch (keyCode) {
                case -7: {
                    try {
                        AppContext.getInstance().getMidlet().destroyApp(true);
                    }
                    catch (Exception ex3) {}
                    break;
                }
            }
        }
        else if (this.subState == 116) {
            // -7 ends the app and -6 goes back; other keys do nothing.
            switch (keyCode) {
                case -7: {
                    try {
                        AppContext.getInstance().getMidlet().destroyApp(true);
                    }
                    catch (Exception ex4) {}
                    break;
                }
                case -6: {
                    AppContext.getInstance().goBack();
                    break;
                }
            }
        }
        else if (this.subState == 118) {
            switch (keyCode) {
                case -7: {
                    // notifyDestroyed tells the platform the MIDlet has ended without calling
                    // destroyApp.
                    AppContext.getInstance().getMidlet().notifyDestroyed();
                    break;
                }
                case -6:
                case -5: {
                    // With the >= 1 test goBack is taken whenever any screen is counted;
                    // setSubState(-1) runs only at a count of 0, returning to content mode.
                    if (AppContext.getInstance().getScreenCount() >= 1) {
                        AppContext.getInstance().goBack();
                        break;
                    }
                    this.setSubState(-1);
                    break;
                }
            }
        }
        else if (this.subState == 119) {
            switch (keyCode) {
                // Same as 118 without the -7 exit.
                case -6:
                case -5: {
                    if (AppContext.getInstance().getScreenCount() >= 1) {
                        AppContext.getInstance().goBack();
                        break;
                    }
                    this.setSubState(-1);
                    break;
                }
            }
        }
        else {
            this.handleKey(keyCode, gameAction);
        }
        return true;
    }

    /**
     * Release, not press, activates the inputRouter's selected item.
     */
    public void onKeyReleased(final int keyCode, final int gameAction) {
        if (this.inputRouter != null) {
            this.inputRouter.activateSelected(keyCode, gameAction);
        }
    }

    /**
     * A press on the left or right label returns false without reaching onPointerPressed, since
     * those labels are acted on in onTouchUp; presses elsewhere, including on the middle label, go
     * to the subclass.
     */
    public final boolean onTouchDown(final int x, final int y) {
        return (this.buttonLabels == null || !this.isOkHit(x, y)) && (this.buttonLabels == null || !this.isCancelHit(x, y)) && this.onPointerPressed(x, y);
    }

    /**
     * Touch counterpart of onKeyPressed with the same per-sub-state rules. Sub-state 1 ignores
     * touches. In content mode the button hits become key codes -6, -7 and -5, and any other
     * release goes to the subclass.
     */
    public final boolean onTouchUp(final int x, final int y) {
        // Sub-state 1 has no branch here, so its touches fall through to the content-mode hit
        // tests at the end. Touches in sub-state 0 do not reach the alert panel as keys do.
        if (this.subState == 0) {
            if (this.isCancelHit(x, y)) {
                this.resetState();
                if (AppContext.getInstance().getScreenCount() > 1) {
                    AppContext.getInstance().goBack();
                }
                else {
                    try {
                        AppContext.getInstance().getMidlet().destroyApp(true);
                    }
                    catch (Exception ex) {}
                }
            }
            else if (this.isOkHit(x, y)) {
                this.setMessage(null);
                if (!this.hasRetry) {
                    this.startRequest(this.requestUrl, this.requestBody);
                }
                else {
                    this.startLogin(this.requestUrl, this.requestBody, this.stopChar);
                }
                if (AppContext.getInstance().getScreenCount() > 1) {
                    this.setButtonLabels(new String[] { null, null, AppResources.getString(3) });
                }
                else {
                    this.setButtonLabels(new String[] { null, null, AppResources.getString(1) });
                }
            }
        }
        else if (this.subState == 2) {
            // Only the right label cancels the busy view, matching -7 on the keypad.
            if (this.isCancelHit(x, y)) {
                this.handleKey(-7, 0);
                this.resetState();
            }
        }
        else if (this.subState == 3) {
            // Left and right labels become -6 and -7 for onErrorKey; the middle label is ignored.
            if (this.isOkHit(x, y)) {
                this.onErrorKey(-6, this.errorCode);
            }
            else if (this.isCancelHit(x, y)) {
                this.onErrorKey(-7, this.errorCode);
            }
        }
        else if (this.subState == 7) {
            if (this.isCancelHit(x, y)) {
                try {
                    AppContext.getInstance().getMidlet().destroyApp(true);
                }
                catch (Exception ex2) {}
            }
        }
        else if (this.subState == 116) {
            // Mirrors the key rules of 116: left goes back, right ends the app.
            if (this.isOkHit(x, y)) {
                AppContext.getInstance().goBack();
            }
            else if (this.isCancelHit(x, y)) {
                try {
                    AppContext.getInstance().getMidlet().destroyApp(true);
                }
                catch (Exception ex3) {
                    ex3.printStackTrace();
                }
            }
        }
        else if (this.subState == 118) {
            // Mirrors the key rules of 118: left goes back or returns to content mode, right calls
            // notifyDestroyed.
            if (this.isOkHit(x, y)) {
                if (AppContext.getInstance().getScreenCount() >= 1) {
                    AppContext.getInstance().goBack();
                }
                else {
                    this.setSubState(-1);
                }
            }
            else if (this.isCancelHit(x, y)) {
                AppContext.getInstance().getMidlet().notifyDestroyed();
            }
        }
        else if (this.subState == 119) {
            if (this.isOkHit(x, y)) {
                if (AppContext.getInstance().getScreenCount() >= 1) {
                    AppContext.getInstance().goBack();
                }
                else {
                    this.setSubState(-1);
                }
            }
        }
        else if (this.isOkHit(x, y)) {
            this.handleKey(-6, 0);
        }
        else if (this.isCancelHit(x, y)) {
            this.handleKey(-7, 0);
        }
        else if (this.isMiddleHit(x, y)) {
            this.handleKey(-5, 0);
        }
        else {
            this.onPointerReleased(x, y);
        }
        return true;
    }

    /**
     * Every change asks for a canvas repaint so the matching view appears; resetState writes the
     * field directly and so asks for none.
     */
    public void setSubState(final int subState) {
        this.subState = subState;
        AppContext.getInstance().repaintCanvas();
    }

    public final int getSubState() {
        return this.subState;
    }

    /**
     * Cancels in-flight location, HTTP and login work and returns to content mode (-1). The HTTP
     * request is cancelled here before stopAnimation, which would otherwise clear the reference
     * first and leave it running.
     */
    protected final void resetState() {
        if (this.locationFetcher != null) {
            this.locationFetcher.cancel();
            this.locationFetcher = null;
        }
        if (this.httpRequest != null) {
            this.httpRequest.setCancelled(true);
            this.httpRequest = null;
        }
        if (this.loginTask != null) {
            this.loginTask.abort(true);
            this.loginTask = null;
        }
        this.subState = -1;
        this.stopAnimation();
    }

    /**
     * Builds the two busy panels but does not change subState; they are painted only in sub-states
     * 1 and 2. The message is wrapped to 220 pixels in font 7 and a "Please wait..." panel in font
     * 8 follows 10 pixels below. Example: 3 lines of a 15-pixel font give textHeight 45; with
     * waitHeight 18, top = 176 - 63/2 - 20 = 176 - 31 - 20 = 125.
     */
    protected final void showMessagePanels(final String s) {
        final int textHeight = TextWrapper2.wrap(s, FontFactory.getFont(7), 7, 220).length * FontFactory.getFont(7).getHeight();
        final int waitHeight = FontFactory.getFont(8).getHeight();
        final int top = 176 - (textHeight + waitHeight) / 2 - 20;
        // getClass is called only for its effect of throwing NullPointerException when
        // textRenderer is null.
        this.textRenderer.getClass();
        (this.messagePanel = new TextItem(s, null, 0, (byte)1, 10, top, 220, textHeight + 10)).setBodyColor(16777215);
        this.messagePanel.setFontSize(7);
        // Placed from the message panel's reported bounds; if they match the values passed, the
        // example gives 125 + 55 + 10 = 190.
        final int waitTop = this.messagePanel.getBounds().posY + this.messagePanel.getBounds().height + 10;
        this.textRenderer.getClass();
        (this.waitPanel = new TextItem("Please wait...", null, 0, (byte)1, 10, waitTop, 220, waitHeight + 10)).setBodyColor(16777215);
        this.waitPanel.setFontSize(8);
    }

    /**
     * Shows the busy view, starts the one-second animation and begins locating with this screen as
     * listener. Here the right label is string 3 whenever any screen is counted (count > 0) and
     * string 1 only at 0.
     */
    public final void startLoading() {
        this.setMessage(null);
        if (AppContext.getInstance().getScreenCount() > 0) {
            this.setButtonLabels(new String[] { null, null, AppResources.getString(3) });
        }
        else {
            this.setButtonLabels(new String[] { null, null, AppResources.getString(1) });
        }
        this.setSubState(2);
        if (this.timer == null) {
            this.timer = new Timer();
        }
        // Only one animation task is scheduled at a time; stopAnimation clears it.
        if (this.animTask == null) {
            // First tick after 1000 ms, then one every 1000 ms.
            this.timer.schedule(this.animTask = new CycleTask(this), 1000L, 1000L);
        }
        (this.locationFetcher = new LocationFetcher()).setListener(this);
        this.locationFetcher.resetCriteria();
        // Sets a static flag, so the value applies to LocationFetcher as a whole rather than to
        // this instance.
        LocationFetcher.timerEnabled = true;
        this.locationFetcher.startLocating();
    }

    /**
     * Does nothing if the URL or body is null. It stores both along with the stop char so the
     * message view can repeat the login.
     */
    private void startLogin(final String requestUrl, final String requestBody, final char stopChar) {
        if (requestUrl == null || requestBody == null) {
            return;
        }
        this.requestUrl = requestUrl;
        this.requestBody = requestBody;
        this.setSubState(2);
        this.hasRetry = true;
        this.loginTask = new HttpRequestTask(requestUrl, requestBody, this, this.stopChar = stopChar);
        this.loginTask.start(0L);
    }

    /**
     * Clears hasRetry so a retry comes back here; a non-null body goes by POST and a null body by
     * GET. The request is stored before start so resetState can cancel it.
     */
    protected final void startRequest(final String requestUrl, final String requestBody) {
        this.hasRetry = false;
        this.requestUrl = requestUrl;
        this.requestBody = requestBody;
        this.setSubState(2);
        if (requestBody != null) {
            this.httpRequest = new HttpRequest(this.requestUrl, requestBody, "POST", this);
        }
        else {
            this.httpRequest = new HttpRequest(this.requestUrl, requestBody, "GET", this);
        }
        // A retry of a startFormattedRequest URL reads its reply as JSON again (format 2).
        if (this.requestUrl != null && this.requestUrl.endsWith("&format=application/x-json")) {
            this.httpRequest.setFormat(2);
        }
        this.httpRequest.start(0L);
    }

    /**
     * Always sends a GET to s plus the JSON format suffix, read as format 2. Storing a null body
     * means a retry from sub-state 0 calls startRequest with that URL and no body, which again
     * issues a GET and, finding the suffix, sets format 2.
     */
    protected final void startFormattedRequest(final String s, final String body, final int mode) {
        this.hasRetry = false;
        this.requestUrl = s + "&format=application/x-json";
        this.requestBody = null;
        this.setSubState(2);
        this.httpRequest = new HttpRequest(this.requestUrl, null, "GET", this);
        this.httpRequest.setFormat(2);
        this.httpRequest.start(0L);
    }

    /**
     * Drops focus, labels and panel and empties the AppResources image cache; timers and requests
     * are left to resetState.
     */
    public void cleanup() {
        if (this.inputRouter != null) {
            this.inputRouter.clearFocus();
        }
        this.buttonLabels = null;
        this.panel = null;
        AppResources.clearImageCache();
    }

    public void onDataTransferComplete(final byte[] array) {
    }

    /**
     * Hit area of the left label runs from the label's top down to y 400 and from buttonLeftX to
     * buttonLeftX plus its measured width. With getCharWidth(1) of 16 and a 30-pixel label that is
     * y 381 to 400 and x 2 to 32. Without a renderer top and width are 0, so only the column x = 2
     * over the full height matches.
     */
    public final boolean isOkHit(final int x, final int y) {
        if (this.buttonLabels == null || this.buttonLabels[0] == null) {
            return false;
        }
        final String s = this.buttonLabels[0];
        int labelWidth;
        int labelTop;
        if (s != null) {
            labelWidth = 0;
            labelTop = 0;
            if (this.textRenderer != null) {
                labelTop = 389 - this.textRenderer.getCharWidth(1) / 2;
                labelWidth = this.textRenderer.measureText(s, 1);
            }
        }
        else {
            labelWidth = 0;
            labelTop = 0;
        }
        return y >= labelTop && y <= 400 && x >= this.buttonLeftX && x <= this.buttonLeftX + labelWidth;
    }

    /**
     * Right label area ends at x 238: a 30-pixel label covers x 208 to 238 over the same rows, and
     * without a renderer only x = 238 matches.
     */
    public final boolean isCancelHit(final int x, final int y) {
        if (this.buttonLabels == null || this.buttonLabels[2] == null) {
            return false;
        }
        final String s = this.buttonLabels[2];
        int labelWidth;
        int labelTop;
        if (s != null) {
            labelWidth = 0;
            labelTop = 0;
            if (this.textRenderer != null) {
                labelTop = 389 - this.textRenderer.getCharWidth(1) / 2;
                labelWidth = this.textRenderer.measureText(s, 1);
            }
        }
        else {
            labelWidth = 0;
            labelTop = 0;
        }
        return y >= labelTop && y <= 400 && x >= 238 - labelWidth && x <= 238;
    }

    // Hit test for the centred middle label of the bottom bar.
    private boolean isMiddleHit(final int x, final int y) {
        if (this.buttonLabels == null || this.buttonLabels[1] == null) {
            return false;
        }
        final String s = this.buttonLabels[1];
        int labelWidth;
        int labelTop;
        if (s != null) {
            labelWidth = 0;
            labelTop = 0;
            if (this.textRenderer != null) {
                labelTop = 389 - this.textRenderer.getCharWidth(1) / 2;
                labelWidth = this.textRenderer.measureText(s, 1);
            }
        }
        else {
            labelWidth = 0;
            labelTop = 0;
        }
        // Half the width is truncated: a 31-pixel label covers x 105 to 135.
        return y >= labelTop && y <= 400 && x >= 120 - labelWidth / 2 && x <= 120 + labelWidth / 2;
    }

    /**
     * Post-increment: returns the frame before advancing it; nothing here wraps it at animMax.
     */
    static int nextAnimFrame(final BaseScreen baseScreen) {
        return baseScreen.animFrame++;
    }

    static int getAnimFrame(final BaseScreen baseScreen) {
        return baseScreen.animFrame;
    }

    static int getAnimMax(final BaseScreen baseScreen) {
        return baseScreen.animMax;
    }

    /**
     * Sets the frame to 0 and returns 0, whatever value is passed.
     */
    static int resetAnimFrame(final BaseScreen baseScreen, final int animFrame) {
        return baseScreen.animFrame = 0;
    }
}
