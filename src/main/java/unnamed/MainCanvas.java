/*
 * Full-screen MIDP canvas that forwards every key and pointer event to the shared AppContext and
 * leaves drawing to AppContext.paintState. A key press or pointer release honours a dirty
 * rectangle left in AppContext.locationData: when one is set, only that area is repainted and the
 * field is cleared, otherwise the whole screen is. Key releases and pointer presses trigger no
 * repaint.
 */
package unnamed;

import com.raldenex.midlet.AppMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas
        implements Runnable {

    private final AppContext engine;
    private Bounds dirtyRect;

    /**
     * The MIDlet and this canvas must be registered with the singleton before initialize runs.
     */
    public MainCanvas(AppMIDlet midlet, boolean splash) {

        dirtyRect = null;
        this.setFullScreenMode(true);
        engine = AppContext.getInstance();
        engine.setMidlet(midlet);
        engine.setCanvas(this);
        engine.initialize(splash);

    }

    public final void paint(Graphics graphics) {
        AppContext.paintState(graphics);
    }

    public final void run() {
    }

    public final void keyPressed(int key_code) {
        try {
            // getGameAction throws IllegalArgumentException for an invalid key code; the event is
            // then passed on with action 0.
            this.engine.update(key_code, this.getGameAction(key_code));
        } catch (Exception e) {
            System.out.println(e.getMessage());
            this.engine.update(key_code, 0);
        }
        dirtyRect = AppContext.locationData.dirtyRect;
        if (dirtyRect == null) {
            this.repaint();
        } else {
            this.repaint(dirtyRect.posX, dirtyRect.posY, dirtyRect.width, dirtyRect.height);
            // Cleared so that the next event repaints fully unless the engine sets a new
            // rectangle.
            AppContext.locationData.dirtyRect = null;
        }
    }

    public final void keyReleased(int key_code) {
        try {
            AppContext.forwardKeyReleased(key_code, this.getGameAction(key_code));
        } catch (Exception e) {
            System.out.println(e.getMessage());
            AppContext.forwardKeyReleased(key_code, 0);
        }
    }

    public final void keyRepeated(int key_code) {
        try {
            AppContext.forwardKeyRepeated(key_code, this.getGameAction(key_code));
        } catch (Exception e) {
            System.out.println(e.getMessage());
            AppContext.forwardKeyRepeated(key_code, 0);
        }
        repaint();
    }

    protected final void showNotify() {
    }

    protected final void hideNotify() {
    }

    public final void pointerPressed(int x, int y) {
        AppContext.forwardPointerPressed(x, y);
    }

    public final void pointerReleased(int x, int y) {
        AppContext.forwardPointerReleased(x, y);

        dirtyRect = AppContext.locationData.dirtyRect;
        if (dirtyRect == null) {
            this.repaint();
        } else {
            this.repaint(dirtyRect.posX, dirtyRect.posY, dirtyRect.width, dirtyRect.height);
            AppContext.locationData.dirtyRect = null;
        }

    }

    public final void pointerDragged(int x, int y) {
        AppContext.forwardPointerDragged(x, y);
        this.repaint();
    }

}
