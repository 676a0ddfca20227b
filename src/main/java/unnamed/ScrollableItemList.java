/*
 * Keeps a vertical list of Components inside a container rectangle, tracks the selected one and
 * scrolls so it stays visible. addItem stacks items one under another and, once expand() has been
 * called, resizes them to fit their text. paint picks the item to show, through findVisibleItem or
 * selectedIndex, and computes a vertical scroll. It records the resulting translation in
 * clipOffset, which the pointer handlers add back to pointer y before hit-testing with findItemAt.
 * Keys go to the selected item first; up and down codes it does not consume move the selection,
 * and the up keys never move it off anchorIndex.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollableItemList {

    /**
     * Components in display order; selectedIndex and anchorIndex are indices into this vector.
     */
    private final Vector items = new Vector();
    /**
     * Running height of the stacked expanded items, each adding its height plus itemSpacing; it
     * starts at 10 when the first item is pulled into the container.
     */
    public int contentHeight;
    /**
     * Paint treats 0 as "not chosen yet" and lets findVisibleItem pick the item, which can change
     * this value.
     */
    public int selectedIndex = 0;

    private Bounds containerBounds;
    /* the item focused when the screen loads up */
    private int anchorIndex = 0;
    /* the gap of dead space between items */
    private int itemSpacing = 2;

    private boolean expandItems = false;
    /**
     * Scratch bounds that paint reuses for the selected item and then for each item it loops over.
     */
    private Bounds selectedItemBounds;

    /**
     * Vertical translation used by paint: positive moves content down, negative moves it up. It
     * carries over between paints when the selection is already inside the container.
     */
    private int scrollY;
    /**
     * Gets contentHeight as it stood after each addItem call, one entry per call; it is created on
     * the first add.
     */
    private Vector itemYOffsets;
    private int itemYPos = 0;
    /**
     * Hit areas for the scroll arrows, set by layoutArrows; while they are null the pointer
     * handlers skip the arrow checks.
     */
    private Bounds upArrowBounds,  downArrowBounds;

    public ScrollableItemList(Bounds bounds) {
        containerBounds = bounds;
        contentHeight = 0;
    }

    public final void setBounds(Bounds bounds) {
        containerBounds = bounds;
        selectedIndex = 0;
    }

    public final Bounds getBounds() {
        return containerBounds;
    }

    /**
     * Sizes both arrows from image 72 and puts them at the container's right edge, 3 px in from
     * it. The up arrow sits 3 px above the container and the down arrow 3 px below it.
     */
    public final void layoutArrows(boolean fromRight) {
        int upHeight = AppResources.getImage(72).getHeight();
        int upWidth = AppResources.getImage(72).getWidth();
        upArrowBounds = new Bounds(containerBounds.posX + containerBounds.width - upWidth - 3,
                containerBounds.posY - upHeight - 3, upWidth, upHeight);
        downArrowBounds = new Bounds(upArrowBounds.posX, containerBounds.posY + containerBounds.height + 3, upWidth, upHeight);
    }

    /**
     * Draws the items clipped to the container and paints the selected one last, so it lies over
     * any neighbour that overlaps it.
     */
    public final void paint(Graphics g) {
        //draw only the visible items, optimisation
        g.setClip(containerBounds.posX, containerBounds.posY, containerBounds.width, containerBounds.height);
        g.setColor(255, 0, 0);

        if (items.size() > 0) {
            Component toDraw = null;
            // With index 0, findVisibleItem chooses the focused item that fits, and may also move
            // selectedIndex and anchorIndex.
            if (selectedIndex == 0) {
                toDraw = findVisibleItem();
            } else if (selectedIndex > 0){
               toDraw = (Component) items.elementAt(selectedIndex);
            }
            toDraw.setFocused(true);
            selectedItemBounds = toDraw.getBounds();

            //if selected item is off visible screen scroll up/down
            if (selectedItemBounds.posY < containerBounds.posY) {
                // Example: container top 50 and item top 30 give scrollY 30, which puts the item
                // 10 px below the top edge.
                scrollY = containerBounds.posY - selectedItemBounds.posY + 10;
            }
            // Example: container 50..250 and item 240..270 give 250 - (270 + 2) = -22, leaving the
            // item's bottom 2 px above the container bottom.
            if (selectedItemBounds.posY + selectedItemBounds.height > containerBounds.posY + containerBounds.height){
                scrollY = containerBounds.posY + containerBounds.height -
                                ( (selectedItemBounds.posY + selectedItemBounds.height) + itemSpacing);
             }

            // The anchor item is always drawn unscrolled, overriding both adjustments above.
            if (selectedIndex == anchorIndex) {
                scrollY = 0;
                selectedIndex = anchorIndex;
            }
            g.translate(0, scrollY);
            for (int i = 0; i < items.size(); i++) {
                //selected item is always painted last
                if (i == selectedIndex) continue;
                Component itemToDraw = (Component) items.elementAt(i);
                selectedItemBounds = itemToDraw.getBounds();
                // Skips items whose scrolled top is at or below the container bottom; items above
                // the top are still painted and cut off by the clip.
                if (selectedItemBounds.posY + scrollY < containerBounds.posY + containerBounds.height) {
                    itemToDraw.paint(g);
                }
            }
            toDraw.paint(g); //paint the item on top always
            // Sets a full 240x400 clip for anything drawn after the list; the translation is left
            // applied.
            g.setClip(0, 0, 240, 400);
        }
        // Example: with scrollY -22 on an untranslated Graphics, clipOffset becomes -23, which the
        // press and release handlers turn into 23 and add to the pointer y.
        clipOffset = g.getTranslateY() - 1;
    }
    private int clipOffset = 0;

    /**
     * Every item gets the repeat, not only the selected one, and the list always reports it as
     * unhandled.
     */
    public final boolean keyRepeated(int keyCode, int gameAction) {
        for (int i = 0; i < items.size(); i++) {
            Component itm = (Component) items.elementAt(i);
            itm.keyRepeated(keyCode, gameAction);
        }
        return false;
    }

    /**
     * The selected item gets the key first; if it consumes it, the selection does not move.
     */
    public final boolean handleKey(int keyCode, int gameAction) {
        boolean handled = false;
        if (items.size() > 0) {
            Component item = (Component) items.elementAt(selectedIndex);
            if(item.handleKey(keyCode,gameAction)){
                return true;
            }
            switch (keyCode) {
                // Codes 40 and -2 move the selection down one item; at the last item nothing
                // changes and false is returned.
                case 40:
               case -2:
                    if (selectedIndex < items.size() - 1) {
                    item.setFocused(false);
                    selectedIndex++;
                    item = (Component) items.elementAt(selectedIndex);
                    item.setFocused(true);
                    handled = true;
                }
                break;
                case 38:
                   case -1:

                    // Up at the anchor keeps selectedIndex but still refocuses the same item and
                    // reports the key as handled.
                    if (selectedIndex > 0) {

                    item.setFocused(false);
                    if (selectedIndex != anchorIndex) {
                        selectedIndex--;
                    }
                    item = (Component) items.elementAt(selectedIndex);
                    item.setFocused(true);
                    handled = true;
                }
                break;
            }
        }
        return handled;
    }

    public final void activateSelected(int alignment, int altAlign) {
        if (items.size() > 0) {
            // Activates the selected item; an empty list does nothing.
            Component item = (Component) items.elementAt(selectedIndex);
            item.activate();
        }
    }

    /* add an item to the list */
    public final void addItem(Component item) {
        // Sizing and stacking happen only after expand(); otherwise items keep the bounds they
        // were added with and contentHeight does not change.
        if (expandItems) {
            int itemHeight = 0;
            if (item instanceof OptionList) {
                OptionList list = (OptionList) item;
                // Each option counts the bitmap character width of the list's font style plus its
                // row gap; 4 options, width 12 and gap 3 give 48 + 12 = 60.
                itemHeight = list.getItems().length * BitmapFont.getInstance().getCharWidth(list.getFontStyle()) + (list.getItems().length * list.getRowGap());
                Bounds bnds = item.getBounds();
                item.setBounds( new Bounds(bnds.posX, bnds.posY, bnds.width, itemHeight));
            }
            if (item instanceof TextItem) {
                TextItem textItem = (TextItem) item;
                textItem.setNeedsLayout(expandItems);
                Bounds tb = item.getBounds();
                // Built-in fonts give wrapped lines times font height plus 2 px per line; 3 lines
                // of a 14-px font give 42 + 6 = 48.
                if (textItem.usesBuiltInFont) {
                    if (textItem.getText() != null) {
                        Font f = FontFactory.getFont(textItem.fontSize);
                        Vector lines = new Vector();
                        Vector words = null;

                        lines = TextWrapper.wrap(textItem.getText(), tb.width, f);
                        itemHeight = lines.size() * f.getHeight() + (lines.size() * 2);
                    }
                    if (textItem.getTitle() != null) {
                        Font f = FontFactory.getFont(textItem.titleFontSize);
                        Vector lines = new Vector();
                        lines = TextWrapper.wrap(textItem.getTitle(), tb.width, f);
                        // The title adds a single font height however many lines it wraps to;
                        // without text the height starts from 0.
                        itemHeight += f.getHeight();
                    }
                } else {
                    if (textItem.getText() != null) {
                        // Bitmap text gives wrapped lines times the BitmapFont character width
                        // plus 2 px per line; the wrap is run twice, once for each term.
                        itemHeight = TextWrapper2.wrap(textItem.getText(),
                                textItem.renderer,
                                textItem.fontSize,
                                tb.width).length * BitmapFont.getInstance().getCharWidth(textItem.fontSize) +
                                (TextWrapper2.wrap(textItem.getText(),
                                textItem.renderer, textItem.fontSize, tb.width).length << 1);
                    }if (textItem.getTitle() != null) {
                       
                        // The title adds 2 pixels per wrapped title line, as the body does.
                        itemHeight += (TextWrapper2.wrap(textItem.getTitle(),
                                textItem.renderer,
                                textItem.titleFontSize,
                                tb.width).length *  textItem.renderer.getCharWidth(textItem.titleFontSize ) +
                                (TextWrapper2.wrap(textItem.getTitle(), textItem.renderer, textItem.titleFontSize, tb.width).length << 1 ));
                    }
                }
                item.setBounds(new Bounds(tb.posX, tb.posY, tb.width, itemHeight));
            }
            //If there is just one, it should be first element
            if (items.size() == 0 ) {
                Bounds bnds = item.getBounds();
                // A first item lying above the container top is moved 10 px inside it, and
                // contentHeight starts from that 10.
                if ( bnds.posY < containerBounds.posY ){
                    bnds.posY = containerBounds.posY + 10;
                    contentHeight = 10;
                }
                    item.setBounds(bnds);
                } else {
                    //Look for previous Component
                    Component last = (Component) items.elementAt(items.size() - 1);
                    Bounds bnds = last.getBounds();
                    // Every later item goes directly under the previous one, itemSpacing apart,
                    // whatever Y it was added with.
                    int rightYbound = bnds.posY + bnds.height + itemSpacing;
                    bnds = item.getBounds();
                        bnds.posY =rightYbound;
                    item.setBounds(bnds);
            }
            contentHeight += (item.getBounds().height + itemSpacing);
        }
        if (itemYOffsets == null)
                itemYOffsets = new Vector();
            // Records the running height after this add, including non-expanded adds, where it is
            // unchanged.
            itemYOffsets.addElement( new Integer( contentHeight ));
        items.addElement(item);
        // In expanded mode the first item gets focus; otherwise selection and anchor are reset to
        // 0 and focus is left as it is.
        if (items.size() == 1) {
            if (expandItems) {
                item.setFocused(true);
            } else {
                selectedIndex = 0;
                anchorIndex = 0;
            }
        }
    }

    /* finds the focused item among those fitting in the container and
     * moves the selection so that it stays visible */
    public final Component findVisibleItem() {

        // Walks from selectedIndex, adding each item's height plus spacing until the total reaches
        // the container height, and returns the first focused item it meets.
        int compHeight = 0;
        Component visibleItem = null;
        Bounds b = null;

        for (int i = selectedIndex; i < items.size(); i++) {
            if (compHeight < containerBounds.height) {
                visibleItem = (Component) items.elementAt(i);
                b = visibleItem.getBounds();
                if (visibleItem.isFocused()) {
                    if (selectedIndex == 0) {

                        // The focused item becomes both selection and anchor only when its bottom
                        // fits inside the container.
                        if (b.posY + b.height <= containerBounds.posY + containerBounds.height) {

                            anchorIndex = i;
                            selectedIndex = i;
                        } else {
                            // A focused item that overruns the bottom edge is replaced by the one
                            // before it; at index 0 it stays.
                            anchorIndex = Math.max(i -1, 0);
                            selectedIndex = Math.max(i -1, 0);
                        }
                    }
                    if (items.size() <= selectedIndex) {
                        visibleItem = (Component) items.elementAt(selectedIndex);
                    }
                    return visibleItem;
                }
                compHeight += b.height + itemSpacing;
            } else {
                // When the heights run out before a focused item is found, the last item checked
                // is selected if it ends above the container bottom, otherwise the one before it.
                // Example: height 100 and items 40 high with spacing 2 give sums 42, 84, 126,
                // stopping at index 3, so selectedIndex becomes 2 or 1.
                if (b.posY + b.height < containerBounds.posY + containerBounds.height) {
                    selectedIndex = i - 1;
                } else {
                    selectedIndex = i - 2;
                }
                break;
            }
        }
        // The chosen index also becomes the anchor; if the heights never ran out and no item was
        // focused, this is the starting selectedIndex.
        Component itm = (Component) items.elementAt(selectedIndex);
       anchorIndex = selectedIndex;
        return itm;
    }

    public final void setSelectedIndex(int id) {
        // Clears focus on every item first; an id from 0 to items.size() replaces the selection,
        // and any other id leaves it unchanged.
        clearFocus();
        if (id >= 0 && id <= items.size()) {
            selectedIndex = id;
        }
    }

    public final void expand(boolean allTabsLocal) {
        // Applies only to items added after this call; items already in the list are not resized
        // or restacked.
        expandItems = true;
    }

    public final boolean isExpanded() {
        return expandItems;
    }

    public final void clearFocus() {
        for (int i = 0; i < items.size(); i++) {
            Component item = (Component) items.elementAt(i);
            item.setFocused(false);
        }
    }

    /**
     * Empties the list, resets the selection and turns expansion off; contentHeight, anchorIndex,
     * itemYOffsets and the arrow bounds keep their values.
     */
    public final void clear() {
        if (items != null) {
            items.removeAllElements();
        }
        selectedIndex = 0;
        expandItems = false;
    }

    //Item is addressed based on its Y position
    private Component findItemAt(int x, int y) {
       // Checks items in order. A scrollable OptionList claims the point when it falls on its
       // arrow rectangles; any other item claims it when it lies inside its bounds, edges
       // included. Items passed over lose focus, the claiming item is selected and focused, and
       // the items after it are left as they are. Null comes back when nothing claims the point.
       Component newItem = null;
       Bounds bnds = null;
       int itemCount = 0;
       if (items != null && (itemCount = items.size()) > 0 ) {
            for (int i = 0; i < itemCount; i++) {
                Component comp = (Component) items.elementAt(i);
                 if ( comp instanceof OptionList ) {
                     OptionList list = (OptionList) comp;
                     if ( list.scrollable ) {
                        if ( list.upArrowRect != null && Component.contains(x, y, list.upArrowRect)) {
                            selectedIndex = i;
                            comp.setFocused(true);
                            newItem = comp;
                            break;
                        } else if ( list.downArrowRect != null && Component.contains(x, y, list.downArrowRect)) {
                            selectedIndex = i;
                            comp.setFocused(true);
                            newItem = comp;
                            break;
                        }
                     }
                 }
                bnds = comp.getBounds();
                if (x >= bnds.posX && y >= bnds.posY &&
                        x <= bnds.posX + bnds.width &&
                        y <= bnds.posY + bnds.height) {
                    selectedIndex = i;
                    newItem = comp;
                    comp.setFocused(true);
                    break;
                }
                comp.setFocused(false);
            }

       }
        return newItem;
    }

    public final boolean pointerPressed(int x, int y) {
        // A press on a scroll arrow is not passed on; the matching release does the scrolling.
        if ( upArrowBounds != null && Component.contains(x, y, upArrowBounds) ) {
            return false;
        } else
            if (downArrowBounds != null && Component.contains(x, y, downArrowBounds)) {
            return false;
        }
        // Makes clipOffset non-negative so that adding it to y turns screen coordinates into item
        // coordinates.
        if ( clipOffset < 0 ) {
            clipOffset = clipOffset * -1;
        }
        Component newItem = findItemAt(x, y+clipOffset);
        if (newItem != null) {
            // Only the item that was hit keeps focus; findItemAt has already made it the
            // selection.
            for (int i = 0; i < items.size(); i++) {
                Component comp = (Component) items.elementAt(i);
                if (i !=  selectedIndex) {
                comp.setFocused(false);
                }
            }
            return newItem.pointerPressed(x, y+clipOffset);
        }
        return false;
    }

    public final boolean pointerReleased(int x, int y) {
        if ( clipOffset < 0 ) {
            clipOffset = clipOffset * -1;
        }
        if ( upArrowBounds != null && Component.contains(x, y, upArrowBounds) ) {
            // A release on an arrow steps the selection like the up (-1) or down (-2) key and is
            // reported as unhandled.
            handleKey(-1, 0);
            return false;
        } else
            if (downArrowBounds != null && Component.contains(x, y, downArrowBounds)) {
            handleKey(-2, 0);
            return false;
        }
        Component newItem = findItemAt(x, y+clipOffset);
        if (newItem != null) {
            for (int i = 0; i < items.size(); i++) {
                Component comp = (Component) items.elementAt(i);
                if (i !=  selectedIndex) {
                comp.setFocused(false);
                }
            }
            return newItem.pointerReleased(x, y+clipOffset);
        }
        return false;
    }

    public final boolean pointerDragged(int x, int y) {
        // Passes the drag to whichever item lies under the shifted point, without clearing focus
        // on the others.
        Component newItem = findItemAt(x, y + clipOffset);
        if (newItem != null)
            return newItem.pointerDragged(x, y + clipOffset);
        return false;
    }
}
