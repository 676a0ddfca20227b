/*
 * Shows a vertical list of strings in one of several styles and moves a selection through it in
 * response to key and pointer events. setItems is also reached from the constructors, both
 * setBounds methods and setIcons. It derives rowHeight, textX and visibleCount from the bounds,
 * the renderer and any images. handleKey and the pointer methods move selectedIndex and
 * scrollOffset, and paint draws rows scrollOffset to scrollOffset + visibleCount - 1, highlighting
 * the selected row. When the focused selected row is too wide, paint starts a timer task built
 * with this list; the marquee fields it works on are exposed through the static accessors at the
 * end.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OptionList extends Component {
    /**
     * Absolute index into items, not a position within the visible window.
     */
    private int selectedIndex = 0;
    private int itemCount;
    /**
     * Index of the first drawn row, so the window covers items scrollOffset to scrollOffset +
     * visibleCount - 1.
     */
    private int scrollOffset = 0;
    /**
     * Number of rows that fit, min(itemCount, |bounds.height| / rowHeight); for example a height
     * of 100 with rowHeight 18 gives 5.
     */
    private int visibleCount;
    private String[] items;
    private Image[] icons;
    /**
     * Only style 102 allocates this, with one flag per item, in setItems; for other styles it
     * stays null and the checked accessors cannot be used.
     */
    private boolean[] checked = null;
    /**
     * Vertical pitch between row tops, including rowGap; hit boxes and some highlights use
     * rowHeight - rowGap instead.
     */
    private int rowHeight;
    /**
     * Single reusable rectangle for the selected row; it is handed to startMarquee and kept as
     * pendingRect, so later paints that reset it also move the marquee's clip area.
     */
    private Bounds itemRect;
    private int textX;
    /**
     * Paint cursor: advanced by rowHeight for each drawn row and put back to bounds.posY after
     * each style's loop.
     */
    private int textY;
    private int style;
    /**
     * Index of the one marked item in style 101; starts at 0, so the first item is marked until
     * the user picks another.
     */
    private int marked = 0;
    private TextRenderer textRenderer = null;
    private Image topImage = null;
    private Image bottomImage = null;
    private int indent = 0;
    private int iconOffset = 0;
    private int spare = 0;
    /**
     * Set by setItems and setRowGap once items outnumber visible rows; nothing in this class sets
     * it back to false.
     */
    public boolean scrollable = false;
    private int layoutLocked = 0;
    /**
     * Read only by style 103, where a nonzero value gives a rounded highlight; the shown setters
     * only ever store 0.
     */
    private int roundStyle;
    private boolean wrapAround = true;
    private String caption = null;
    private int rowGap;
    private int highlightColor = 23239;
    private int fontStyle = 3;
    /**
     * Set when paint starts a marquee; the pointer handlers test it before calling stopMarquee.
     */
    private boolean scrollPending = false;
    /**
     * Hit areas for the scroll arrows, built lazily in paint and null until an arrow has been
     * drawn.
     */
    public Bounds upArrowRect;
    public Bounds downArrowRect;
    /**
     * Field initialisers run before the constructor body, so this takes the initial fontStyle
     * value of 3, not the style passed to the constructor.
     */
    private int selectedFontStyle = this.fontStyle;
    private int scrollBarWidth = 3;
    private ScrollBar scrollBar;
    /**
     * A non-null pendingText means a marquee is running, and paint then draws it clipped to
     * pendingRect.
     */
    private String pendingText;
    private Bounds pendingRect;
    private Timer scrollTimer;
    private PollTask2 scrollTask;
    /**
     * The marquee fields below are read and written through the static accessors at the end of the
     * class as well as by startMarquee and paint.
     */
    private String marqueeText = null;
    private int marqueeX = 0;
    private int marqueeX2 = 0;
    private int marqueeWidth = 0;
    private long marqueeTime;
    private boolean marqueeDone = false;
    private int marqueeGap = 6;

    
    /**
     * Leaves bounds and items null; bounds must be set before setItems, because setItems reads
     * bounds.posX and bounds.height.
     */
    public OptionList() {
        this.enabled = true;
    }
    
    /**
     * n is the style, n2 the font style and n3 the row gap. They are stored before setItems
     * because setItems reads style, bounds, renderer, rowGap and fontStyle to lay out rows.
     */
    public OptionList(final String[] array, final int n, final Bounds bounds, final TextRenderer textRenderer, final int n2, final int n3) {
        this.enabled = true;
        this.items = array;
        this.style = n;
        this.bounds = bounds;
        this.textRenderer = textRenderer;
        this.rowGap = n3;
        this.fontStyle = n2;
        this.setItems(this.items);
    }
    
    public OptionList(final String[] array, final int n, final Bounds bounds, final TextRenderer textRenderer) {
        // Defaults to font style 3 and no gap between rows.
        this(array, n, bounds, textRenderer, 3, 0);
    }
    
    /** The height of a row's text: the renderer's for the font style, else the phone font's. */
    private int textHeight() {
        return this.textRenderer == null ? UiResources.font.getHeight() : this.textRenderer.getCharWidth(this.fontStyle);
    }
    
    public final void setSelectedFontStyle(final int selectedFontStyle) {
        this.selectedFontStyle = selectedFontStyle;
    }
    
    /**
     * Clears wrapAround whatever the argument, and nothing here sets it again; after this, moving
     * past the first or last item returns false instead of jumping to the other end.
     */
    public final void disableWrap(final boolean b) {
        this.wrapAround = false;
    }
    
    public final void setFontStyle(final int fontStyle) {
        this.fontStyle = fontStyle;
    }
    
    public final int getFontStyle() {
        return this.fontStyle;
    }
    
    public final boolean[] getChecked() {
        return this.checked;
    }
    
    /**
     * Row height becomes the taller of the top and bottom images plus rowGap; for example 20 and
     * 24 with a gap of 2 give 26, so a height of 130 shows 5 rows. A later setItems with a
     * renderer set replaces this height with the text height.
     */
    public final void setTopImage(final Image topImage) {
        int n = topImage.getHeight();
        this.topImage = topImage;
        if (this.bottomImage != null && this.bottomImage.getHeight() > topImage.getHeight()) {
            n = this.bottomImage.getHeight();
        }
        this.rowHeight = n + this.rowGap;
        if (this.items != null) {
            this.itemCount = this.items.length;
            final int abs = Math.abs(this.bounds.height) / this.rowHeight;
            int visibleCount;
            if (this.itemCount > abs) {
                visibleCount = abs;
            }
            else {
                visibleCount = this.itemCount;
            }
            this.visibleCount = visibleCount;
            if (this.visibleCount < this.itemCount) {
                // The scroll bar is refreshed here regardless of layoutLocked, and scrollable is
                // not changed.
                this.updateScrollBar();
            }
        }
    }
    
    /**
     * Mirrors setTopImage, but counts items.length directly and leaves itemCount as it was.
     */
    public final void setBottomImage(final Image bottomImage) {
        int n = bottomImage.getHeight();
        this.bottomImage = bottomImage;
        if (this.topImage != null && this.topImage.getHeight() > bottomImage.getHeight()) {
            n = this.topImage.getHeight();
        }
        this.rowHeight = n + this.rowGap;
        if (this.items != null) {
            final int length = this.items.length;
            final int abs = Math.abs(this.bounds.height) / this.rowHeight;
            int visibleCount;
            if (length > abs) {
                visibleCount = abs;
            }
            else {
                visibleCount = length;
            }
            this.visibleCount = visibleCount;
            if (this.visibleCount < length) {
                this.updateScrollBar();
            }
        }
    }
    
    public final void setIndent(final int indent) {
        this.indent = indent;
    }
    
    public final void setIconOffset(final int iconOffset) {
        this.iconOffset = iconOffset;
    }
    
    /**
     * n is the key code and n2 is not read. The marquee is stopped before the focus check, so even
     * a key sent to an unfocused list cancels it. A true result means the key moved or changed
     * something, or at least was taken.
     */
    public final boolean handleKey(final int n, final int n2) {
        this.stopMarquee();
        if (!this.isFocused()) {
            return false;
        }
        switch (n) {
            // For style 102 this toggles the selected item's flag; for style 101 it marks the
            // selection and then falls to the shared tail, which does nothing more for that style
            // and returns true.
            case -5:
                if (this.style == 102) {
                    this.checked[this.selectedIndex] = !this.checked[this.selectedIndex];
                    return true;
                }
                if (this.style == 101) {
                    this.marked = this.selectedIndex;
                    break;
                }
                return false;
            // Only style 105 moves forward on these codes, wrapping from the last item to the
            // first; other styles take the key and change nothing.
            case -4:
            case 39:
                if (this.style == 105) {
                    if (this.selectedIndex >= this.itemCount - 1) {
                        this.selectedIndex = 0;
                        this.scrollOffset = 0;
                        return true;
                    }
                    // The selection sits on the bottom row of the window, so the window slides
                    // down one row along with it.
                    if (this.selectedIndex - this.scrollOffset >= this.visibleCount - 1) {
                        ++this.selectedIndex;
                        ++this.scrollOffset;
                        return true;
                    }
                    ++this.selectedIndex;
                }
                return true;
            // These codes go to the shared tail, which moves style 105 backwards.
            case -3:
            case 37:
                break;
            // The forward move for every style; selectedIndex - scrollOffset >= visibleCount - 1
            // means the selection is on the bottom visible row.
            case 40:
            case -2:
                if (this.selectedIndex > this.itemCount - 1) {
                    return false;
                }
                // Example with offset 2, 4 visible rows and selection 5: 5 - 2 = 3 >= 3, so both
                // advance, to offset 3 and selection 6.
                if (this.selectedIndex - this.scrollOffset >= this.visibleCount - 1) {
                    if (this.selectedIndex == this.items.length - 1) {
                        if (!this.wrapAround) {
                            return false;
                        }
                        // Wrapping to the top also resets the window to start at item 0.
                        this.selectedIndex = 0;
                        this.scrollOffset = 0;
                    }
                    else {
                        ++this.selectedIndex;
                        ++this.scrollOffset;
                    }
                }
                else {
                    ++this.selectedIndex;
                }
                return true;
            // The backward move: selectedIndex == scrollOffset means the selection is on the top
            // visible row, so the window has to slide up with it.
            case 38:
            case -1:
                if (this.selectedIndex < 0) {
                    return false;
                }
                if (this.selectedIndex == this.scrollOffset) {
                    if (this.selectedIndex == 0) {
                        if (!this.wrapAround) {
                            return false;
                        }
                        // Wrapping to the last item puts it on the bottom row; for example 10
                        // items with 4 visible give offset 6, showing items 6 to 9.
                        this.selectedIndex = this.items.length - 1;
                        this.scrollOffset = this.items.length - this.visibleCount;
                    }
                    else {
                        --this.selectedIndex;
                        --this.scrollOffset;
                    }
                }
                else {
                    --this.selectedIndex;
                }
                return true;
            default:
                return false;
        }
        // Tail for the backward codes and for a style-101 mark. Only style 105 moves here,
        // wrapping from the first item to the last with the same offset arithmetic as the upward
        // case.
        if (this.style == 105) {
            if (this.selectedIndex <= 0) {
                this.selectedIndex = this.itemCount - 1;
                this.scrollOffset = this.itemCount - this.visibleCount;
            }
            else if (this.selectedIndex == this.scrollOffset) {
                --this.selectedIndex;
                --this.scrollOffset;
            }
            else {
                --this.selectedIndex;
            }
        }
        return true;
    }
    
    /**
     * Forwards only the direction-key codes to handleKey, and reports them as consumed
     * whatever that method returns.
     */
    public final boolean keyRepeated(final int n, final int n2) {
        this.stopMarquee();
        if (!this.isFocused()) {
            return false;
        }
        switch (n) {
            case 37:
            case 38:
            case 39:
            case 40:
            case -4:
            case -3:
            case -2:
            case -1:
                this.handleKey(n, n2);
                return true;
            default:
                return false;
        }
    }
    
    /**
     * Works in unscrolled content coordinates: row i spans bounds.posY + i * rowHeight down by
     * rowHeight - rowGap, and edges count as inside. Every item is scanned, not just the visible
     * ones, and a point in a gap gives -1.
     */
    private int itemIndexAt(final int n, final int n2) {
        int i = 0;
        final int length = this.items.length;
        final Bounds itemRect;
        (itemRect = new Bounds(0, 0, 0, 0)).posX = this.bounds.posX;
        itemRect.posY = this.bounds.posY;
        itemRect.width = this.bounds.width;
        // Example: posY 40, rowHeight 20, gap 4 and scrollOffset 3 with a tap at y 50. The caller
        // passes 50 + 60 = 110, which falls in row 3's box (100 to 116), the top visible row.
        itemRect.height = this.rowHeight - this.rowGap;
        while (i < length) {
            if (n >= itemRect.posX && n2 >= itemRect.posY && n <= itemRect.posX + itemRect.width && n2 <= itemRect.posY + itemRect.height) {
                return i;
            }
            itemRect.posY += this.rowHeight;
            ++i;
        }
        return -1;
    }
    
    /**
     * A press only focuses the list and moves the selection; toggling and marking happen on
     * release. Presses outside bounds, on an empty list or in a row gap return false.
     */
    public final boolean pointerPressed(int itemIndexAt, int n) {
        if (this.items == null || this.items.length <= 0 || !contains(itemIndexAt, n, this.bounds) || (itemIndexAt = this.itemIndexAt(itemIndexAt, n + this.scrollOffset * this.rowHeight)) == -1) {
            return false;
        }
        this.setFocused(true);
        this.selectedIndex = itemIndexAt;
        return true;
    }
    
    /**
     * Arrow taps are tested first and only when scrollable. They move scrollOffset and
     * selectedIndex together, so the selection keeps its place on screen, and return false.
     */
    public final boolean pointerReleased(int itemIndexAt, int n) {
        if (this.scrollable) {
            // The up arrow works only when the window is not at the top. This matches the
            // condition under which paint draws it.
            if (this.scrollOffset != 0 && contains(itemIndexAt, n, this.upArrowRect)) {
                if (this.scrollPending) {
                    this.stopMarquee();
                }
                --this.scrollOffset;
                --this.selectedIndex;
                return false;
            }
            // The down arrow works only until the window reaches the last item. This matches the
            // draw condition in paint.
            if (this.scrollOffset + this.visibleCount != this.itemCount && contains(itemIndexAt, n, this.downArrowRect)) {
                if (this.scrollPending) {
                    this.stopMarquee();
                }
                ++this.scrollOffset;
                ++this.selectedIndex;
                return false;
            }
        }
        // A row tap selects and focuses. Style 102 toggles the flag and returns true, style 101
        // marks the row and returns false, and any other style returns true.
        if (this.items != null && this.items.length > 0 && contains(itemIndexAt, n, this.bounds) && (itemIndexAt = this.itemIndexAt(itemIndexAt, n + this.scrollOffset * this.rowHeight)) != -1) {
            if (this.scrollPending) {
                this.stopMarquee();
            }
            this.setFocused(true);
            this.selectedIndex = itemIndexAt;
            if (this.style == 102) {
                this.checked[this.selectedIndex] = !this.checked[this.selectedIndex];
                return true;
            }
            else {
                if (this.style != 101) {
                    return true;
                }
                this.marked = this.selectedIndex;
            }
            return false;
        }
        return false;
    }
    
    /**
     * Drags are not handled.
     */
    public final boolean pointerDragged(final int n, final int n2) {
        return false;
    }
    
    /**
     * Stores the caller's object itself, so a later setBounds with four ints changes that same
     * object. Relaying out through setItems also resets scrollOffset to 0.
     */
    public final void setBounds(final Bounds bounds) {
        this.bounds = bounds;
        if (this.items != null) {
            this.setItems(this.items);
        }
    }
    
    /**
     * Sets roundStyle to 0 whatever the argument.
     */
    public final void resetRoundStyle(final int n) {
        this.roundStyle = 0;
    }
    
    public final void resetTextY() {
        if (this.bounds != null) {
            this.textY = this.bounds.posY;
        }
    }
    
    /**
     * The caller's clip is saved and restored at the end. Only the horizontal clip is narrowed to
     * the list, so the arrows drawn above and below bounds stay visible within the caller's
     * vertical clip.
     */
    public final void paint(final Graphics graphics) {
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        graphics.setClip(this.bounds.posX, clipY, this.bounds.width, clipHeight);
        switch (this.style) {
            case 101: {
                // Every style loop draws exactly the window rows and relies on scrollOffset +
                // visibleCount <= items.length.
                for (int i = this.scrollOffset; i < this.visibleCount + this.scrollOffset; ++i) {
                    if (i == this.selectedIndex && this.isFocused()) {
                        // The rectangle is allocated once and reset on later paints, keeping the
                        // same object that a running marquee holds as pendingRect.
                        if (this.itemRect == null) {
                            this.itemRect = new Bounds(this.textX, this.textY, this.bounds.width, this.rowHeight);
                        }
                        else {
                            this.itemRect.set(this.textX, this.textY, this.bounds.width, this.rowHeight);
                        }
                        int n;
                        if (this.textRenderer == null) {
                            graphics.setFont(UiResources.font);
                            graphics.setColor(16777215);
                            n = UiResources.font.stringWidth(this.items[i]);
                        }
                        else {
                            n = this.textRenderer.measureText(this.items[i], this.fontStyle);
                        }
                        if (this.isFocused()) {
                            graphics.setColor(this.highlightColor);
                            graphics.fillRect(this.bounds.posX, this.textY - 1, this.bounds.width, this.rowHeight);
                        }
                        // Text fits if it is no wider than the row minus the scroll-bar strip and
                        // indent; for example, with width 120, bar 3 and indent 0, up to 117 px is
                        // drawn in place.
                        if (n <= this.itemRect.width - this.scrollBarWidth - this.indent) {
                            if (this.textRenderer == null) {
                                graphics.drawString(this.items[i], this.itemRect.posX, this.itemRect.posY, 20);
                            }
                            else {
                                this.textRenderer.drawText(graphics, this.items[i], this.itemRect.posX, this.itemRect.posY, this.fontStyle, 0);
                            }
                        }
                        else if (this.isFocused()) {
                            // Wider text is not drawn here. startMarquee records it, or does
                            // nothing if a marquee already runs, and the block after the loop
                            // draws it.
                            this.scrollPending = true;
                            this.startMarquee(this.items[i], this.itemRect);
                        }
                        else {
                            this.textRenderer.drawText(graphics, this.items[i], this.textX, this.textY, this.fontStyle, 0);
                        }
                    }
                    else if (this.textRenderer == null) {
                        graphics.setFont(UiResources.font);
                        graphics.setColor(0);
                        graphics.drawString(this.items[i], this.textX, this.textY, 20);
                    }
                    else {
                        this.textRenderer.drawText(graphics, this.items[i], this.textX, this.textY, this.fontStyle, 0);
                    }
                    // Image 2 marks the chosen row and image 3 the others, at the left edge;
                    // setItems moved textX past image 2's width to make room.
                    if (this.marked == i) {
                        graphics.drawImage(AppResources.getImage(2), this.bounds.posX, this.textY, 20);
                    }
                    else {
                        graphics.drawImage(AppResources.getImage(3), this.bounds.posX, this.textY, 20);
                    }
                    this.textY += this.rowHeight;
                }
                // Puts the cursor back so the next paint starts at the top row.
                this.resetTextY();
                break;
            }
            case 102: {
                for (int j = this.scrollOffset; j < this.visibleCount + this.scrollOffset; ++j) {
                    if (j == this.selectedIndex && this.isFocused()) {
                        if (this.itemRect == null) {
                            this.itemRect = new Bounds(this.textX, this.textY, this.bounds.width, this.rowHeight);
                        }
                        else {
                            this.itemRect.set(this.textX, this.textY, this.bounds.width, this.rowHeight);
                        }
                        int n2;
                        if (this.textRenderer == null) {
                            graphics.setFont(UiResources.font);
                            graphics.setColor(16777215);
                            n2 = UiResources.font.stringWidth(this.items[j]);
                        }
                        else {
                            n2 = this.textRenderer.measureText(this.items[j], this.fontStyle);
                        }
                        if (this.isFocused()) {
                            graphics.setColor(this.highlightColor);
                            // This highlight ignores the gap and adds 2 px above and below the
                            // text row; for example rowHeight 20 and gap 4 give a 20 px fill from
                            // textY - 2.
                            graphics.fillRect(this.bounds.posX, this.textY - 2, this.bounds.width, this.rowHeight - this.rowGap + 4);
                        }
                        if (n2 <= this.itemRect.width - this.scrollBarWidth - this.indent) {
                            if (this.textRenderer == null) {
                                graphics.drawString(this.items[j], this.itemRect.posX, this.itemRect.posY, 20);
                            }
                            else {
                                this.textRenderer.drawText(graphics, this.items[j], this.itemRect.posX, this.itemRect.posY, this.fontStyle, 0);
                            }
                        }
                        else if (this.isFocused()) {
                            this.scrollPending = true;
                            this.startMarquee(this.items[j], this.itemRect);
                        }
                        else {
                            this.textRenderer.drawText(graphics, this.items[j], this.textX, this.textY, this.fontStyle, 0);
                        }
                    }
                    else if (this.textRenderer == null) {
                        graphics.setFont(UiResources.font);
                        graphics.setColor(0);
                        graphics.drawString(this.items[j], this.textX, this.textY, 20);
                    }
                    else {
                        this.textRenderer.drawText(graphics, this.items[j], this.textX, this.textY, this.fontStyle, 0);
                    }
                    // Image 0 or 1 shows each item's checked flag.
                    if (this.checked[j]) {
                        graphics.drawImage(AppResources.getImage(0), this.bounds.posX, this.textY, 20);
                    }
                    else {
                        graphics.drawImage(AppResources.getImage(1), this.bounds.posX, this.textY, 20);
                    }
                    this.textY += this.rowHeight;
                }
                this.resetTextY();
                break;
            }
            case 103: {
                // Vertical offset that centres text on the row image: half the image height minus
                // half the text height. For example an image of 30 with text of 12 gives 9. The
                // top image is checked second, so it wins when both are set.
                int n3 = 0;
                if (this.bottomImage != null) {
                    if (this.textRenderer != null) {
                        n3 = this.bottomImage.getHeight() / 2 - this.textRenderer.getCharWidth(this.fontStyle) / 2;
                    }
                    else {
                        n3 = this.bottomImage.getHeight() / 2 - graphics.getFont().getHeight() / 2;
                    }
                }
                if (this.topImage != null) {
                    if (this.textRenderer != null) {
                        n3 = this.topImage.getHeight() / 2 - this.textRenderer.getCharWidth(this.fontStyle) / 2;
                    }
                    else {
                        n3 = this.topImage.getHeight() / 2 - graphics.getFont().getHeight() / 2;
                    }
                }
                for (int k = this.scrollOffset; k < this.visibleCount + this.scrollOffset; ++k) {
                    if (k == this.selectedIndex && this.isFocused()) {
                        if (this.itemRect == null) {
                            this.itemRect = new Bounds(this.textX, this.textY, this.bounds.width, this.rowHeight);
                        }
                        else {
                            this.itemRect.set(this.textX, this.textY, this.bounds.width, this.rowHeight);
                        }
                        int n5;
                        if (this.textRenderer == null) {
                            graphics.setFont(UiResources.font);
                            graphics.setColor(16777215);
                            n5 = UiResources.font.stringWidth(this.items[k]);
                        }
                        else {
                            // The selected row in this style is measured and drawn in
                            // selectedFontStyle.
                            n5 = this.textRenderer.measureText(this.items[k], this.selectedFontStyle);
                        }
                        if (this.isFocused()) {
                            if (this.bottomImage != null) {
                                graphics.drawImage(this.bottomImage, this.bounds.posX, this.textY, 0);
                            }
                            else {
                                graphics.setColor(this.highlightColor);
                                if (this.roundStyle == 0) {
                                    // Centres the fill on the text. With rowHeight 20 and text
                                    // height 12, the fill starts at textY - 5.
                                    graphics.fillRect(this.bounds.posX, this.textY - 1 - (this.rowHeight - this.textHeight()) / 2, this.bounds.width, this.rowHeight);
                                }
                                else {
                                    graphics.fillRoundRect(this.bounds.posX, this.textY - 1 - (this.rowHeight - this.textHeight()) / 2, this.bounds.width, this.rowHeight, 20, 20);
                                }
                            }
                            // Indent shifts the selected text right; itemRect itself is moved, so
                            // a marquee started below begins at the indented x.
                            this.itemRect.posX += this.indent;
                        }
                        if (n5 <= this.itemRect.width - this.scrollBarWidth - this.indent) {
                            if (this.textRenderer == null) {
                                graphics.drawString(this.items[k], this.itemRect.posX, this.itemRect.posY + n3, 20);
                            }
                            else {
                                this.textRenderer.drawText(graphics, this.items[k], this.itemRect.posX, this.itemRect.posY + n3, this.selectedFontStyle, 0);
                            }
                        }
                        else {
                            // The rect is lowered by the centring offset before the marquee takes
                            // it, so marquee text lines up with where static text would sit.
                            this.itemRect.posY += n3;
                            if (this.isFocused()) {
                                this.scrollPending = true;
                                this.startMarquee(this.items[k], this.itemRect);
                            }
                            else {
                                this.textRenderer.drawText(graphics, this.items[k], this.textX, this.textY + n3, this.selectedFontStyle, 0);
                            }
                        }
                    }
                    else {
                        if (this.topImage != null) {
                            graphics.drawImage(this.topImage, this.bounds.posX, this.textY, 0);
                        }
                        if (this.textRenderer == null) {
                            graphics.setFont(UiResources.font);
                            graphics.setColor(0);
                            graphics.drawString(this.items[k], this.textX, this.textY + n3, 20);
                        }
                        else {
                            // Unselected rows use the indent only when drawn through the renderer.
                            this.textRenderer.drawText(graphics, this.items[k], this.textX + this.indent, this.textY + n3, this.fontStyle, 0);
                        }
                    }
                    if (this.icons != null) {
                        // Icons are indexed by absolute item index, so the array needs an entry
                        // for every item that can be shown.
                        graphics.drawImage(this.icons[k], this.bounds.posX + this.iconOffset, this.textY, 0);
                    }
                    this.textY += this.rowHeight;
                }
                this.resetTextY();
                break;
            }
            case 104: {
                for (int l = this.scrollOffset; l < this.visibleCount + this.scrollOffset; ++l) {
                    if (l == this.selectedIndex && this.isFocused()) {
                        if (this.itemRect == null) {
                            this.itemRect = new Bounds(this.textX, this.textY, this.bounds.width, this.rowHeight);
                        }
                        else {
                            this.itemRect.set(this.textX, this.textY, this.bounds.width, this.rowHeight);
                        }
                        int n6;
                        if (this.textRenderer == null) {
                            graphics.setFont(UiResources.font);
                            graphics.setColor(16777215);
                            n6 = UiResources.font.stringWidth(this.items[l]);
                        }
                        else {
                            n6 = this.textRenderer.measureText(this.items[l], this.fontStyle);
                        }
                        if (this.isFocused()) {
                            if (this.bottomImage != null) {
                                // The selection image is centred vertically on the text. Indent
                                // applies only on this branch, not with the plain fill.
                                graphics.drawImage(this.bottomImage, this.bounds.posX, this.textY - (this.bottomImage.getHeight() - this.textHeight()) / 2, 0);
                                this.itemRect.posX += this.indent;
                            }
                            else {
                                graphics.setColor(this.highlightColor);
                                graphics.fillRect(this.bounds.posX, this.textY - 1, this.bounds.width, this.rowHeight);
                            }
                        }
                        if (n6 <= this.itemRect.width - this.scrollBarWidth - this.indent) {
                            if (this.textRenderer == null) {
                                graphics.drawString(this.items[l], this.itemRect.posX, this.itemRect.posY, 20);
                            }
                            else {
                                this.textRenderer.drawText(graphics, this.items[l], this.itemRect.posX, this.itemRect.posY, this.selectedFontStyle, 0);
                            }
                        }
                        else if (this.isFocused()) {
                            this.scrollPending = true;
                            this.startMarquee(this.items[l], this.itemRect);
                        }
                        else {
                            this.textRenderer.drawText(graphics, this.items[l], this.textX, this.textY, this.fontStyle, 0);
                        }
                    }
                    else if (this.textRenderer == null) {
                        graphics.setFont(UiResources.font);
                        graphics.setColor(0);
                        graphics.drawString(this.items[l], this.textX, this.textY, 20);
                    }
                    else {
                        this.textRenderer.drawText(graphics, this.items[l], this.textX, this.textY, this.fontStyle, 0);
                    }
                    // This style reads icons without a null check, so setIcons must be called
                    // before it is painted.
                    if (this.icons[l] != null) {
                        // The icon is centred on the text; for example an icon of 16 with text of
                        // 12 is drawn at textY - 2.
                        graphics.drawImage(this.icons[l], this.bounds.posX, this.textY - (this.icons[l].getHeight() - this.textHeight()) / 2, 20);
                    }
                    this.textY += this.rowHeight;
                }
                this.resetTextY();
                break;
            }
        }
        // clipRect intersects the current clip with the marquee rect. Two copies of the text are
        // drawn, the second placed after the first, so the text can be shown as a repeating strip.
        if (this.pendingText != null) {
            graphics.clipRect(this.pendingRect.posX, this.pendingRect.posY, this.pendingRect.width, this.pendingRect.height);
            if (this.textRenderer != null) {
                this.textRenderer.drawText(graphics, this.marqueeText, this.marqueeX, this.pendingRect.posY, this.selectedFontStyle, 0);
                this.textRenderer.drawText(graphics, this.marqueeText, this.marqueeX2, this.pendingRect.posY, this.selectedFontStyle, 0);
            }
            else {
                graphics.setColor(16777215);
                graphics.drawString(this.marqueeText, this.marqueeX, this.pendingRect.posY, 20);
                graphics.drawString(this.marqueeText, this.marqueeX2, this.pendingRect.posY, 20);
            }
        }
        if (this.scrollable) {
            // Without the lock and once a bar exists, the clip is widened 10 px to the right
            // before the bar draws the window position.
            if (this.layoutLocked == 0 && this.scrollBar != null) {
                graphics.setClip(this.bounds.posX, clipY, this.bounds.width + 10, clipHeight);
                this.scrollBar.drawScrollBar(graphics, this.visibleCount, this.itemCount, this.scrollOffset);
            }
            else {
                graphics.setClip(this.bounds.posX, clipY, this.bounds.width, clipHeight);
                // The up arrow is drawn only when the window is not at the top. The down arrow is
                // drawn until the window reaches the last item.
                if (this.scrollOffset != 0) {
                    if (this.upArrowRect == null) {
                        // The arrow rectangles are built on first use and cached. They do not
                        // follow later changes to bounds, and pointerReleased hit-tests
                        // against them.
                        this.upArrowRect = new Bounds(this.bounds.posX + this.bounds.width / 2 - AppResources.getImage(12).getWidth(), this.bounds.posY - AppResources.getImage(12).getHeight() - 15, AppResources.getImage(12).getWidth(), AppResources.getImage(12).getHeight());
                    }
                    graphics.drawImage(AppResources.getImage(12), this.upArrowRect.posX, this.upArrowRect.posY, 0);
                }
                if (this.scrollOffset + this.visibleCount != this.itemCount) {
                    if (this.downArrowRect == null) {
                        // The down arrow sits 2 px below bounds; its x is the centre minus the
                        // full image width, as with the up arrow.
                        this.downArrowRect = new Bounds(this.bounds.posX + this.bounds.width / 2 - AppResources.getImage(13).getWidth(), this.bounds.posY + this.bounds.height + 2, AppResources.getImage(13).getWidth(), AppResources.getImage(13).getHeight());
                    }
                    graphics.drawImage(AppResources.getImage(13), this.downArrowRect.posX, this.downArrowRect.posY, 0);
                }
            }
        }
        // Restores the caller's clip so later drawing is not confined to the list.
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
    
    public final int getRowGap() {
        return this.rowGap;
    }
    
    /**
     * Row height becomes the larger of the top side and the bottom side plus gap; each side is its
     * image's height, or the renderer's text height when that image is absent. For example, with
     * no images, text 12 and gap 4, it is 16. If a side needs text height and no renderer is set,
     * the shared BitmapFont instance is installed, so later paints draw through it instead of the
     * phone font.
     */
    public final void setRowGap(final int rowGap) {
        this.rowGap = rowGap;
        int topRowHeight = 0;
        int bottomRowHeight = 0;
        if (this.bottomImage != null) {
            bottomRowHeight = this.bottomImage.getHeight() + this.rowGap;
        }
        else {
            if (this.textRenderer == null) {
                this.textRenderer = BitmapFont.getInstance();
            }
            bottomRowHeight = this.textRenderer.getCharWidth(this.fontStyle) + this.rowGap;
        }
        if (this.topImage != null) {
            topRowHeight = this.topImage.getHeight() + this.rowGap;
        }
        else {
            if (this.textRenderer == null) {
                this.textRenderer = BitmapFont.getInstance();
            }
            topRowHeight = this.textRenderer.getCharWidth(this.fontStyle) + this.rowGap;
        }
        if (bottomRowHeight > topRowHeight) {
            this.rowHeight = bottomRowHeight;
        }
        else {
            this.rowHeight = topRowHeight;
        }
        if (this.items != null) {
            final int length = this.items.length;
            final int abs = Math.abs(this.bounds.height) / this.rowHeight;
            int visibleCount;
            if (length > abs) {
                visibleCount = abs;
            }
            else {
                visibleCount = length;
            }
            this.visibleCount = visibleCount;
            if (this.visibleCount < length) {
                this.scrollable = true;
                if (this.layoutLocked == 0) {
                    this.updateScrollBar();
                }
            }
        }
    }
    
    /**
     * Needs bounds and a non-null array. scrollOffset goes back to 0 while selectedIndex keeps its
     * value, and this is the only place shown that sets scrollable, visibleCount and textX
     * together.
     */
    public final void setItems(final String[] items) {
        this.items = items;
        this.itemCount = items.length;
        this.scrollOffset = 0;
        switch (this.style) {
            case 102: {
                // Text starts 4 px past the check image. A new flag array is made each call, so
                // earlier checks are lost.
                this.textX = this.bounds.posX + 4 + AppResources.getImage(0).getWidth();
                this.checked = new boolean[items.length];
                break;
            }
            case 101: {
                this.textX = this.bounds.posX + 4 + AppResources.getImage(2).getWidth();
                this.marked = 0;
                break;
            }
            case 104: {
                if (this.icons != null) {
                    // Text clears the first icon's width, taken as representative of all icons.
                    this.textX = this.bounds.posX + 4 + this.icons[0].getWidth();
                    break;
                }
                this.textX = this.bounds.posX + 4;
                break;
            }
            case 103:
            case 106: {
                this.textX = this.bounds.posX + 4;
                break;
            }
            default: {
                this.textX = this.bounds.posX + 4;
                this.rowHeight = UiResources.font.getHeight();
                break;
            }
        }
        // Text height takes priority: renderer first, then the top image, then the phone font,
        // each plus rowGap. For example, a renderer height of 12 and gap 2 give 14.
        if (this.textRenderer != null) {
            this.rowHeight = this.textRenderer.getCharWidth(this.fontStyle) + this.rowGap;
        }
        else if (this.topImage != null) {
            this.rowHeight = this.topImage.getHeight() + this.rowGap;
        }
        else {
            this.rowHeight = UiResources.font.getHeight() + this.rowGap;
        }
        // A first icon taller than the row raises rowHeight to its height with no gap added; for
        // example an icon of 16 turns 14 into 16.
        if (this.icons != null && this.rowHeight < this.icons[0].getHeight()) {
            this.rowHeight = this.icons[0].getHeight();
        }
        // Styles 101 and 102 need room for image 0, which is taken as the size of their marker
        // images.
        if ((this.style == 101 || this.style == 102) && this.rowHeight < AppResources.getImage(0).getHeight()) {
            this.rowHeight = AppResources.getImage(0).getHeight();
        }
        // rowHeight must be positive here or the integer division throws.
        final int abs = Math.abs(this.bounds.height) / this.rowHeight;
        int visibleCount;
        if (this.itemCount > abs) {
            visibleCount = abs;
        }
        else {
            visibleCount = this.itemCount;
        }
        this.visibleCount = visibleCount;
        if (this.visibleCount < this.itemCount) {
            this.scrollable = true;
            if (this.layoutLocked == 0) {
                this.updateScrollBar();
            }
        }
        // Puts the paint cursor on the first row for the new layout.
        this.textY = this.bounds.posY;
    }
    
    /**
     * Reuses an existing Bounds object in place rather than replacing it, so every holder of that
     * object sees the new values.
     */
    public final void setBounds(final int posX, final int posY, final int width, final int height) {
        if (this.bounds == null) {
            this.bounds = new Bounds(posX, posY, width, height);
        }
        else {
            this.bounds.set(posX, posY, width, height);
        }
        if (this.items != null) {
            this.setItems(this.items);
        }
    }
    
    /**
     * Once this is called, setItems and setRowGap stop updating the scroll bar, and paint
     * draws arrows instead. The flag is never cleared.
     */
    public final void lockLayout(final int n) {
        this.layoutLocked = 1;
    }
    
    /**
     * Valid only for style 102 after setItems, with n inside the items range; the same holds for
     * isChecked.
     */
    public final void setChecked(final int n, final boolean b) {
        this.checked[n] = b;
    }
    
    public final boolean isChecked(final int n) {
        return this.checked[n];
    }
    
    public final void setTextRenderer(final TextRenderer textRenderer) {
        this.textRenderer = textRenderer;
    }
    
    public final void setStyle(final int style) {
        this.style = style;
    }
    
    /**
     * Moves the mark back to the first item whatever the argument.
     */
    public final void clearMarked(final int n) {
        this.marked = 0;
    }
    
    public final int getSelectedIndex() {
        return this.selectedIndex;
    }
    
    public final String[] getItems() {
        return this.items;
    }
    
    public final int getItemCount() {
        return this.items.length;
    }
    
    public final void setSelectedIndex(final int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
    
    public final String getItem(final int n) {
        // An empty list yields a placeholder string instead of indexing; otherwise n must be in
        // range.
        if (this.items.length == 0) {
            return "No Elements";
        }
        return this.items[n];
    }
    
    /**
     * Moves the window to the top whatever the argument; the selection is untouched.
     */
    public final void resetScroll(final int n) {
        this.scrollOffset = 0;
    }
    
    /**
     * Re-running setItems makes textX and rowHeight account for the icons, but it also resets
     * scrolling and, for style 102, the checked flags.
     */
    public final void setIcons(final Image[] icons) {
        this.icons = icons;
        if (this.items != null) {
            this.setItems(this.items);
        }
    }
    
    /**
     * The bar fills a strip scrollBarWidth wide along the right edge inside bounds, the same strip
     * paint subtracts from the text space.
     */
    private void updateScrollBar() {
        if (this.scrollBar == null) {
            this.scrollBar = new ScrollBar();
        }
        this.scrollBar.setBounds(new Bounds(this.bounds.posX + this.bounds.width - this.scrollBarWidth, this.bounds.posY, this.scrollBarWidth, this.bounds.height));
    }
    
    /**
     * While a task exists, this returns without changes, so the first long row to reach it keeps
     * the marquee until stopMarquee runs.
     */
    private void startMarquee(final String pendingText, final Bounds pendingRect) {
        if (this.scrollTimer == null) {
            this.scrollTimer = new Timer();
        }
        if (this.scrollTask == null) {
            this.pendingText = pendingText;
            this.pendingRect = pendingRect;
            this.scrollTask = new PollTask2(this);
            this.marqueeText = this.pendingText;
            this.marqueeX = this.pendingRect.posX;
            if (this.textRenderer != null) {
                this.marqueeWidth = this.textRenderer.measureText(this.pendingText, this.fontStyle);
            }
            else {
                this.marqueeWidth = UiResources.font.stringWidth(this.pendingText);
            }
            // The second copy follows the first after the text width plus 10 px; for example posX
            // 10 and width 150 give 170.
            this.marqueeX2 = this.marqueeX + this.marqueeWidth + 10;
            // The task first runs after 1000 ms and then every 80 ms on the timer's own thread.
            this.scrollTimer.schedule(this.scrollTask, 1000L, 80L);
        }
    }
    
    /**
     * Cancels both the task and the timer and clears the pending text. This stops paint from
     * drawing the marquee, and the next long focused row can then start a new one.
     */
    private void stopMarquee() {
        if (this.scrollTask != null) {
            this.scrollTask.cancel();
        }
        this.scrollTask = null;
        if (this.scrollTimer != null) {
            this.scrollTimer.cancel();
        }
        // A cancelled java.util.Timer cannot take new tasks, so the field is cleared and
        // startMarquee builds a fresh timer.
        this.scrollTimer = null;
        this.pendingText = null;
    }
    
    /**
     * Losing focus ends the marquee. Gaining focus does not start one; the next paint does, if the
     * selected row is too wide.
     */
    public final void setFocused(final boolean focused) {
        this.focused = focused;
        if (!focused) {
            this.stopMarquee();
        }
    }
    
    /**
     * Static accessors let code holding a list reference, such as the task built with this list,
     * read and update the private marquee state.
     */
    static boolean isMarqueeDone(final OptionList list) {
        return list.marqueeDone;
    }
    
    static int advanceMarqueeX(final OptionList list, final int n) {
        // Moves the first copy left by n and returns the new x; for example 10 with n = 2 gives 8.
        return list.marqueeX -= n;
    }
    
    static int getMarqueeGap(final OptionList list) {
        return list.marqueeGap;
    }
    
    static int getMarqueeX(final OptionList list) {
        return list.marqueeX;
    }
    
    static int getMarqueeWidth(final OptionList list) {
        return list.marqueeWidth;
    }
    
    static Bounds getPendingRect(final OptionList list) {
        return list.pendingRect;
    }
    
    static int setMarqueeX(final OptionList list, final int marqueeX) {
        // Returns the stored value, so a caller can assign and test in one expression.
        return list.marqueeX = marqueeX;
    }
    
    static boolean setMarqueeDone(final OptionList list, final boolean marqueeDone) {
        return list.marqueeDone = marqueeDone;
    }
    
    static long setMarqueeTime(final OptionList list, final long marqueeTime) {
        return list.marqueeTime = marqueeTime;
    }
    
    static int setMarqueeX2(final OptionList list, final int marqueeX2) {
        // Repositions the second copy, which paint draws at marqueeX2.
        return list.marqueeX2 = marqueeX2;
    }
    
    static long getMarqueeTime(final OptionList list) {
        return list.marqueeTime;
    }
}
