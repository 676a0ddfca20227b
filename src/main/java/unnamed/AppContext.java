/*
 * Single shared context that ties together the MIDlet, the canvas and a ScreenHandler. initialize
 * builds the handler from the class named by the STATE_MANAGER application property, so setMidlet
 * must run first. The static paint and input methods then pass each event to the handler's current
 * screen, and do nothing while no handler exists. Navigation keeps two parallel stacks, one of
 * screens and one of their ids. Heap use is measured in KB against a 700 KB threshold on key
 * presses and before screen changes.
 */
package unnamed;

import com.raldenex.midlet.AppMIDlet;

import java.util.Stack;

import javax.microedition.lcdui.Graphics;

public final class AppContext {

    private MainCanvas canvas;
    private AppMIDlet midlet;
    private static AppContext instance;
    /**
     * Null until initialize succeeds; the navigation methods use it without a null check, so they
     * depend on initialize having run.
     */
    private static ScreenHandler stateManager;
    public static LocationData locationData;
    public int currentStateId;
    public int previousStateId;
    /**
     * Parallel to stateStack. navigateTo pushes one entry onto each, and goBack and popToState pop
     * them in pairs, so entry k is the id that was current when screen k was pushed.
     */
    private Stack stateIdStack;
    private Stack stateStack;
    /**
     * Used-heap limit in KB. Reaching it triggers System.gc in update, or a screen cleanup in
     * checkMemory.
     */
    private int memoryThresholdKb;
    private static long freeKb;
    private static long totalKb;
    public static long usedMemory;
    public String lastError;
    public String phoneNumber;
    
    static {
        AppContext.instance = null;
    }
    
    private AppContext() {
        this.currentStateId = -1;
        this.previousStateId = -1;
        this.stateIdStack = new Stack();
        this.stateStack = new Stack();
        this.memoryThresholdKb = 700;
        this.lastError = null;
    }
    
    /**
     * Any failure, such as a missing property or a class that is not a ScreenHandler, is printed
     * and swallowed. In that case stateManager can stay null and locationData unset.
     */
    public final void initialize(final boolean active) {
        try {
            final String appProperty = this.midlet.getAppProperty("STATE_MANAGER");
            (AppContext.stateManager = (ScreenHandler)Class.forName(appProperty).newInstance()).setActive(active);
            AppContext.locationData = new LocationData();
            // The handler's own screen id becomes the current id, and the first navigateTo pushes
            // it onto stateIdStack.
            this.currentStateId = AppContext.stateManager.getScreenId();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public static AppContext getInstance() {
        if (AppContext.instance == null) {
            AppContext.instance = new AppContext();
        }
        return AppContext.instance;
    }
    
    public final void setMidlet(final AppMIDlet midlet) {
        this.midlet = midlet;
    }
    
    public final AppMIDlet getMidlet() {
        return this.midlet;
    }
    
    public final void setCanvas(final MainCanvas canvas) {
        this.canvas = canvas;
    }
    
    public static void paintState(final Graphics graphics) {
        if (AppContext.stateManager != null) {
            AppContext.stateManager.getScreen().paint(graphics);
        }
    }
    
    /**
     * Forwards a key press, then samples memory as used = total − free in KB. For example, total
     * 2048 and free 1200 give 848, which is at least 700 and forces System.gc.
     */
    public final void update(final int n, final int n2) {
        if (AppContext.stateManager != null) {
            AppContext.stateManager.getScreen().onKeyPressed(n, n2);
        }
        AppContext.freeKb = Runtime.getRuntime().freeMemory() / 1024L;
        if ((AppContext.usedMemory = (AppContext.totalKb = Runtime.getRuntime().totalMemory() / 1024L) - AppContext.freeKb) >= this.memoryThresholdKb) {
            System.gc();
        }
    }
    
    public static void forwardKeyReleased(final int n, final int n2) {
        if (AppContext.stateManager != null) {
            AppContext.stateManager.getScreen().onKeyReleased(n, n2);
        }
    }
    
    public static void forwardKeyRepeated(final int n, final int n2) {
        if (AppContext.stateManager != null) {
            AppContext.stateManager.getScreen().onKeyRepeated(n, n2);
        }
    }
    
    public static void forwardPointerPressed(final int n, final int n2) {
        if (AppContext.stateManager != null) {
            AppContext.stateManager.getScreen().onTouchDown(n, n2);
        }
    }
    
    public static void forwardPointerReleased(final int n, final int n2) {
        if (AppContext.stateManager != null) {
            AppContext.stateManager.getScreen().onTouchUp(n, n2);
        }
    }
    
    public static void forwardPointerDragged(final int n, final int n2) {
        if (AppContext.stateManager != null) {
            AppContext.stateManager.getScreen().onPointerDragged(n, n2);
        }
    }
    
    public final void repaintCanvas() {
        this.canvas.repaint();
    }
    
    public final void repaintArea(final int n, final int n2, final int n3, final int n4) {
        this.canvas.repaint(0, 0, 240, 25);
    }
    
    /**
     * Screens and ids are popped as pairs; with none pushed (the first screen) it does nothing. A
     * popped id of -1 falls back to previousStateId. If updateState throws, the screen is updated
     * again with its own id.
     */
    public final void goBack() {
        if (this.stateStack.empty()) {
            return;
        }
        // Runs while the screen being left is still current, so any cleanup it triggers applies to
        // that screen.
        this.checkMemory();
        AppContext.stateManager.setScreen(this.popStateObject());
        this.currentStateId = this.popStateId();
        if (this.currentStateId == -1) {
            this.currentStateId = this.previousStateId;
        }
        try {
            AppContext.stateManager.getScreen().updateState(this.currentStateId);
        }
        catch (final Exception ex) {
            this.currentStateId = AppContext.stateManager.getScreen().getScreenId();
            AppContext.stateManager.getScreen().updateState(this.currentStateId);
            System.out.println("Exception Occured **********");
        }
    }
    
    public final int popStateId() {
        if (!this.stateIdStack.empty()) {
            return (Integer)this.stateIdStack.pop();
        }
        return -1;
    }
    
    /**
     * Same KB measurement as update, but over the threshold it asks the current screen to clean up
     * instead of calling System.gc. Callers run it before replacing the screen.
     */
    private void checkMemory() {
        AppContext.freeKb = Runtime.getRuntime().freeMemory() / 1024L;
        AppContext.usedMemory = (AppContext.totalKb = Runtime.getRuntime().totalMemory() / 1024L) - AppContext.freeKb;
        if (AppContext.usedMemory >= this.memoryThresholdKb) {
            final BaseScreen screen;
            if ((screen = AppContext.stateManager.getScreen()) != null) {
                screen.cleanup();
            }
        }
    }
    
    /**
     * A value of -1 is ignored. The current screen and its id are pushed as a pair before the
     * handler shows n, so goBack can restore both. previousStateId keeps the id being left.
     */
    public final void navigateTo(final int n) {
        if (n != -1) {
            final BaseScreen screen = AppContext.stateManager.getScreen();
            final AppContext context = this;
            context.previousStateId = context.currentStateId;
            context.stateStack.push(screen);
            this.stateIdStack.push(new Integer(this.currentStateId));
            this.currentStateId = n;
            AppContext.stateManager.show(n);
        }
    }
    
    /**
     * Unwinds both stacks until the id popped equals the target, keeping the screen popped along
     * with it. With screens [A,B,C] and ids [1,2,3] from bottom to top, a target of 2 pops C with
     * 3, then B with 2, and B becomes current. The target must be on stateIdStack.
     */
    public final void popToState(final int currentStateId) {
        this.currentStateId = currentStateId;
        this.checkMemory();
        BaseScreen screen = this.popStateObject();
        for (int i = instance.popStateId(); i != currentStateId; i = this.popStateId()) {
            screen = this.popStateObject();
        }
        AppContext.stateManager.setScreen(screen);
        AppContext.stateManager.getScreen().updateState(this.currentStateId);
    }
    
    /**
     * Replaces the current screen without touching either stack, so goBack still returns to
     * whatever was pushed before.
     */
    public final void switchState(final int currentStateId, final BaseScreen screen) {
        this.currentStateId = currentStateId;
        this.checkMemory();
        AppContext.stateManager.setScreen(screen);
        AppContext.stateManager.getScreen().updateState(this.currentStateId);
    }
    
    /**
     * Unlike navigateTo, nothing is pushed, so goBack cannot reach the replaced screen. For -1 the
     * memory check still runs, but nothing is shown.
     */
    public final void setNextState(final int currentStateId) {
        this.checkMemory();
        if (currentStateId != -1) {
            this.currentStateId = currentStateId;
            AppContext.stateManager.show(currentStateId);
        }
    }
    
    /**
     * Returns null on an empty stack instead of throwing; popStateId likewise returns -1.
     */
    public final BaseScreen popStateObject() {
        if (!this.stateStack.empty()) {
            return (BaseScreen)this.stateStack.pop();
        }
        return null;
    }
    
    public final int getScreenCount() {
        return this.stateStack.size();
    }

    /**
     * Ends the MIDlet at once.
     */
    public final void exitApp() {
        this.midlet.notifyDestroyed();
    }
}
