/*
 * A focusable multi-line text field drawn on the canvas, with the actual editing done in a native
 * TextBox. handleKey or openEditor builds the TextBox with Done and Cancel commands and shows it.
 * commandAction copies the text back on Done, and on either command returns the display to the
 * full-screen canvas. paint rewraps the text only when dirty is set, scrolls so the last lines
 * fit, draws the visible lines and places the cursor after the last one. setFocused starts and
 * stops a 500 ms timer task that is handed this field.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

public final class TextInput extends Component implements CommandListener {

    private int lineCount;
    private int scrollOffset;
    /**
     * Set when the wrapped lines must be rebuilt on the next paint. handleKey also returns it, so
     * for the first group of key codes a true result means the editor was opened.
     */
    private boolean dirty;
    private StringBuffer text;
    private String title;
    /**
     * Wrapped lines cached between paints; null while the text is empty.
     */
    private String[] lines;
    private TextRenderer font;
    /**
     * Font face passed to every TextRenderer call; both constructors and setFontSize set it to 5.
     */
    private int fontFace;
    private int cursorX;
    private int cursorY;
    private boolean cursorVisible;
    private Timer timer;
    private RefreshTask2 task;
    private Command okCommand;
    private Command cancelCommand;
    private TextBox textBox;
    private int scrollX;
    /**
     * Maximum length handed to the TextBox, 1000 unless changed.
     */
    private int charLimit;
    /**
     * Width in pixels of the scroll bar placed along the right edge once the text overflows.
     */
    private int scrollBarWidth;
    private ScrollBar scrollBar;

    public TextInput() {
        this.fontFace = 5;
        this.cursorVisible = true;
        this.task = null;
        this.scrollX = 0;
        this.charLimit = 1000;
        this.scrollBarWidth = 5;
        this.dirty = false;
    }

    public TextInput(final String title, final String text, final int x, final int y, final int width, final int height, final TextRenderer font) {
        this.fontFace = 5;
        this.cursorVisible = true;
        this.task = null;
        this.scrollX = 0;
        this.charLimit = 1000;
        this.scrollBarWidth = 5;
        this.title = title;
        this.bounds = new Bounds(20, 80, 200, 278);
        this.text = new StringBuffer(text);
        text.length();
        this.font = font;
        this.dirty = true;
    }

    /**
     * Null or empty input becomes an empty buffer. The scroll offset and line count are reset and
     * dirty is set, so the next paint rewraps from the top.
     */
    public final void setText(final String s) {
        this.scrollOffset = 0;
        this.lineCount = 0;
        this.dirty = true;
        if (s == null || s.equals("")) {
            this.text = new StringBuffer();
        }
        else {
            this.text = new StringBuffer(s);
            s.length();
        }
        this.lines = null;
        this.cursorVisible = true;
    }

    public final int getCharLimit() {
        return this.charLimit;
    }

    /**
     * charLimit is the TextBox maximum size, so an editor that is already open is resized too.
     */
    public final void setCharLimit(final int n) {
        this.charLimit = n;
        if (this.textBox != null) {
            this.textBox.setMaxSize(n);
        }
    }

    /**
     * The caller's clip is saved here and restored at the end, because drawing is clipped to the
     * field's bounds plus one pixel.
     */
    public final void paint(final Graphics graphics) {
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        graphics.setClip(this.bounds.posX, this.bounds.posY, this.bounds.width + 1, this.bounds.height + 1);
        graphics.setColor(0);
        graphics.fillRect(this.bounds.posX + 1, this.bounds.posY + 1, this.bounds.width, this.bounds.height);
        if (this.focused) {
            graphics.setColor(0);
            graphics.drawRect(this.bounds.posX, this.bounds.posY, this.bounds.width - 1, this.bounds.height - 1);
            graphics.setColor(16777215);
            graphics.fillRect(this.bounds.posX + 1, this.bounds.posY + 1, this.bounds.width - 2, this.bounds.height - 2);
            graphics.setColor(16743936);
            graphics.drawRect(this.bounds.posX + 1, this.bounds.posY + 1, this.bounds.width - 3, this.bounds.height - 3);
        }
        else {
            graphics.setColor(0);
            graphics.drawRect(this.bounds.posX, this.bounds.posY, this.bounds.width - 1, this.bounds.height - 1);
            graphics.setColor(16777215);
            graphics.fillRect(this.bounds.posX + 1, this.bounds.posY + 1, this.bounds.width - 2, this.bounds.height - 2);
        }
        // Wrapping width is the field width minus 12 pixels. A trailing space in the text is
        // appended to the last wrapped line, so the cursor position measured from that line
        // includes it.
        if (this.dirty && this.text != null && this.text.length() > 0) {
            this.lines = TextWrapper2.wrap(this.text.toString(), this.font, this.fontFace, this.bounds.width - 12);
            this.lineCount = this.lines.length;
            if (this.text.charAt(this.text.length() - 1) == ' ' && this.lines.length > 0) {
                this.lines[this.lines.length - 1] = new StringBuffer().append(this.lines[this.lines.length - 1]).append(" ").toString();
            }
            // Line height here is getCharWidth(fontFace). Ten lines of 15 pixels in a 100-pixel
            // field need 150 pixels, so the loop raises scrollOffset from 0 to 4, leaving 6 lines
            // (90 pixels) visible. The loop starts from the current offset and only raises it.
            if (this.lineCount * this.font.getCharWidth(this.fontFace) > this.bounds.height) {
                // scroll down until the remaining lines fit into the field
                for (int n = this.lineCount - this.scrollOffset; n * this.font.getCharWidth(this.fontFace) > this.bounds.height; n = this.lineCount - this.scrollOffset) {
                    ++this.scrollOffset;
                }
                // The bar is created on the first overflow and repositioned along the right edge
                // on each rewrap, scrollBarWidth wide.
                if (this.scrollBar == null) {
                    this.scrollBar = new ScrollBar();
                }
                this.scrollBar.setBounds(new Bounds(this.bounds.posX + this.bounds.width - 1 - this.scrollBarWidth, this.bounds.posY, this.scrollBarWidth, this.bounds.height - 1));
            }
            // Keeps at least one line visible when the text got shorter than the current offset
            // allows. For example, 5 lines with offset 7 bring the offset down to 4.
            while (this.lineCount - this.scrollOffset < 1) {
                --this.scrollOffset;
            }
            this.dirty = false;
        }
        else if (this.text == null || this.text.length() <= 0) {
            this.lines = null;
        }
        // With zero wrapped lines the loop above leaves the offset at -1, so it is clamped back to
        // 0.
        if (this.scrollOffset == -1) {
            this.scrollOffset = 0;
        }
        if (this.lines != null) {
            // Lines are drawn from scrollOffset onward, two pixels in from the top-left, each one
            // line height below the last. Lines past the bottom are cut off by the clip.
            int n2 = this.bounds.posY;
            for (int i = 0 + this.scrollOffset; i < this.lines.length; ++i) {
                this.font.drawText(graphics, this.lines[i], this.bounds.posX + 2, n2 + 2, this.fontFace, 0);
                n2 += this.font.getCharWidth(this.fontFace);
            }
            // The cursor goes right after the text of the last wrapped line, one line height above
            // the final y. With no text it sits at the field's top-left corner.
            if (this.lines.length > 0) {
                this.cursorX = this.bounds.posX + this.font.measureText(this.lines[this.lines.length - 1], this.fontFace) + 1;
                this.cursorY = n2 - this.font.getCharWidth(this.fontFace);
            }
            else {
                this.cursorX = this.bounds.posX;
                this.cursorY = n2;
            }
        }
        else {
            this.cursorX = this.bounds.posX + 1;
            this.cursorY = this.bounds.posY;
        }
        if (this.focused && this.cursorVisible && this.cursorY + 2 > this.bounds.posY && this.cursorY + 12 < this.bounds.posY + this.bounds.height) {
            graphics.setColor(0);
            graphics.setStrokeStyle(Graphics.SOLID);
            graphics.drawLine(this.cursorX + 1, this.cursorY + 2, this.cursorX + 1, this.cursorY + 12);
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Done writes the TextBox string into the field through setText. Done and Cancel both restore
     * the full-screen canvas, remove their commands and drop the editor, so the next key opens a
     * fresh TextBox. Other commands or displayables are ignored.
     */
    @Override
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == this.okCommand && displayable == this.textBox) {
            this.setText(this.textBox.getString());
            AppContext.getInstance().getMidlet().getDisplay().setCurrent(AppContext.getInstance().getMidlet().getCanvas());
            AppContext.getInstance().getMidlet().getCanvas().setFullScreenMode(true);
            this.textBox.removeCommand(this.okCommand);
            this.textBox.removeCommand(this.cancelCommand);
            this.okCommand = null;
            this.cancelCommand = null;
            this.textBox = null;
        }
        else if (command == this.cancelCommand && displayable == this.textBox) {
            AppContext.getInstance().getMidlet().getDisplay().setCurrent(AppContext.getInstance().getMidlet().getCanvas());
            AppContext.getInstance().getMidlet().getCanvas().setFullScreenMode(true);
            this.textBox.removeCommand(this.okCommand);
            this.textBox.removeCommand(this.cancelCommand);
            this.okCommand = null;
            this.cancelCommand = null;
            this.textBox = null;
        }
    }

    /**
     * A timer is created only when none exists, so one focused field holds one timer. The first
     * run comes after 500 ms. Losing focus cancels the timer and clears both references through
     * clearTimer.
     */
    public final void setFocused(final boolean focused) {
        this.focused = focused;
        // The cursor blinks while the box has focus.
        if (focused && this.timer == null) {
            this.timer = new Timer();
            this.timer.schedule(this.task = new RefreshTask2(this), 500L, 500L);
        } else if (!focused && this.timer != null) {
            this.timer.cancel();
            clearTimer(this);
        }
    }

    public final String getText() {
        return this.text.toString();
    }

    /**
     * Each code in the first group goes through the same steps as openEditor and returns true. The
     * other listed codes clear dirty and return false. Any unlisted code leaves dirty unchanged
     * and returns it.
     */
    @Override
    public final boolean handleKey(final int n, final int n2) {
        switch (n) {
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 97:
            case 98:
            case 99:
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
            case 108:
            case 109:
            case 110:
            case 111:
            case 112:
            case 113:
            case 114:
            case 115:
            case 116:
            case 117:
            case 119:
            case 120:
            case 121:
            case 122:
            case 44:
            case 42:
            case 35:
            case 48:
            case 43:
            case 46:
            case 64:
            case 63:
            case -8:
            case 32:
            case -16:
            case '\b':
                this.okCommand = new Command(UiResources.doneLabel, Command.OK, 0);
                this.cancelCommand = new Command(UiResources.cancelLabel, Command.CANCEL, 0);
                (this.textBox = new TextBox(this.title, this.text.toString(), this.charLimit, 0)).setString(this.text.toString());
                this.textBox.addCommand(this.okCommand);
                this.textBox.addCommand(this.cancelCommand);
                this.textBox.setCommandListener(this);
                AppContext.getInstance().getMidlet().getDisplay().setCurrent(this.textBox);
                this.dirty = true;
                break;
            case -3:
            case 2:
            case 37:
                this.dirty = false;
                break;
            case -2:
            case 6:
            case 40:
                this.dirty = false;
                break;
            case -1:
            case 1:
            case 38:
                this.dirty = false;
                break;
            case -4:
            case 5:
            case 39:
                this.dirty = false;
                break;
            case -6:
                this.dirty = false;
                break;
            case -7:
                this.dirty = false;
                break;
        }
        return this.dirty;
    }

    /**
     * Sets focused directly rather than through setFocused, so no blink timer starts, and the
     * editor is not opened.
     */
    @Override
    public final boolean pointerPressed(final int n, final int n2) {
        this.focused = true;
        return false;
    }

    /**
     * Both arguments are ignored. It always returns true, since dirty is set just before the
     * return.
     */
    public final boolean openEditor(final int n, final int n2) {
        this.okCommand = new Command(UiResources.doneLabel, Command.OK, 0);
        this.cancelCommand = new Command(UiResources.cancelLabel, Command.CANCEL, 0);
        (this.textBox = new TextBox(this.title, this.text.toString(), this.charLimit, 0)).setString(this.text.toString());
        this.textBox.addCommand(this.okCommand);
        this.textBox.addCommand(this.cancelCommand);
        this.textBox.setCommandListener(this);
        AppContext.getInstance().getMidlet().getDisplay().setCurrent(this.textBox);
        this.dirty = true;
        return this.dirty;
    }

    @Override
    public final boolean pointerReleased(final int n, final int n2) {
        return false;
    }

    @Override
    public final void setFontSize(final int n) {
        this.fontFace = 5;
    }

    @Override
    public final boolean pointerDragged(final int n, final int n2) {
        return false;
    }
    
    /**
     * These package-level static accessors let other classes in the package read and change the
     * private cursor and timer state.
     */
    static boolean setCursorVisible(final TextInput textInput, final boolean cursorVisible) {
        return textInput.cursorVisible = cursorVisible;
    }
    
    static boolean isCursorVisible(final TextInput textInput) {
        return textInput.cursorVisible;
    }
    
    static void clearTimer(final TextInput textInput) {
        textInput.timer = null;
        textInput.task = null;
    }
}
