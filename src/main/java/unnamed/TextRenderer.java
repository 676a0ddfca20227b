package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Text drawing and measuring; the char width stands for the line height when wrapped text is
 * sized.
 */
public abstract class TextRenderer {

    /** Align codes for drawText's last argument, as BitmapFont.drawText reads them. */
    public static final int LEFT = 0, HCENTER = 1, RIGHT = 2;

    public abstract int measureText(String text, int fontId);

    public abstract int getCharWidth( int fontId );

    public abstract void drawText(Graphics g, String text,  int x, int y, int fontId, int align);
}
