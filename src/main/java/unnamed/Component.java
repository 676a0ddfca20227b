package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of the widgets a ScrollableItemList holds: the widget's area, its focus, and the key and
 * pointer hooks the list passes on, named after the canvas events, but for keyPressed, which
 * reaches handleKey, and keyReleased, which reaches activate.
 */
public abstract class Component {

    protected Bounds bounds;
    protected boolean focused;
    /**
     * New widgets can take focus and are enabled.
     */
    protected boolean focusable = true;
    protected boolean enabled = true;
    protected boolean initialized;

    public Bounds getBounds() {
        return bounds;
    }

    public void setBounds(Bounds bounds) {
        this.bounds = bounds;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public abstract void paint(Graphics g);

    public abstract boolean handleKey(int keyCode, int gameAction);

    public abstract boolean pointerPressed(int x, int y);

    public abstract boolean pointerReleased(int x, int y);

    public abstract boolean pointerDragged(int x, int y);

    /** Key repeat; the list sends it to every item, not only the focused one. */
    public boolean keyRepeated(int keyCode, int gameAction) {
        // False means the key was not consumed.
        return false;
    }

    /** Key release on the focused item. */
    public void activate() {
    }

    public void setFontSize(int size) {
    }

    /** True when (x, y) lies in b, edges included; false when b is not laid out yet (null). */
    public static boolean contains(int x, int y, Bounds b) {
        // Edges count on both sides, so an area of width 10 at x 0 accepts x from 0 to 10, eleven
        // columns.
        return b != null && x >= b.posX && y >= b.posY
                && x <= b.posX + b.width && y <= b.posY + b.height;
    }
}
