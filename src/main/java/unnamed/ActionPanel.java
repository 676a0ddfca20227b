package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A button: the focused or the normal image at (x, y) with the label centred on it. It consumes
 * no key; the screen acts on select while it is focused, and turns a release on it into select.
 */
public final class ActionPanel extends Component {

    private final String label;
    private final Image focusedImage;
    private final Image normalImage;
    private final TextRenderer renderer;
    private int fontStyle = 4;
    private int selectedFontStyle = 1;

    public ActionPanel(String label, Image focusedImage, Image normalImage, int x, int y, TextRenderer renderer) {
        this.label = label;
        this.focusedImage = focusedImage;
        this.normalImage = normalImage;
        this.renderer = renderer;
        // The area takes the normal image's size; the focused image is drawn at the same corner
        // but is never measured.
        this.bounds = new Bounds(x, y, normalImage.getWidth(), normalImage.getHeight());
    }

    /** Font of the label while not focused. */
    public final void setStyle(int fontStyle) {
        this.fontStyle = fontStyle;
    }

    /** Font of the label while focused. */
    public final void setTextStyle(int selectedFontStyle) {
        this.selectedFontStyle = selectedFontStyle;
    }

    public final void paint(Graphics g) {
        g.drawImage(focused ? focusedImage : normalImage, bounds.posX, bounds.posY, Graphics.TOP | Graphics.LEFT);
        if (label != null) {
            int font = focused ? selectedFontStyle : fontStyle;
            // The label's top sits half the spare height below posY, using the font's character
            // width as the text height: a 40-pixel image and a width of 12 put it 14 pixels down.
            renderer.drawText(g, label, bounds.posX + bounds.width / 2,
                    bounds.posY + (bounds.height - renderer.getCharWidth(font)) / 2, font, TextRenderer.HCENTER);
        }
    }

    public final boolean handleKey(int keyCode, int gameAction) {
        return false;
    }

    public final boolean pointerPressed(int x, int y) {
        return false;
    }

    public final boolean pointerReleased(int x, int y) {
        // True for a release anywhere in the area, edges included, even when the press started
        // elsewhere.
        return contains(x, y, bounds);
    }

    public final boolean pointerDragged(int x, int y) {
        return false;
    }
}
