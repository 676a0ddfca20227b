/*
 * Shows an array of MenuEntry rows. Each row holds a name and label line, up to two wrapped value
 * lines, and an optional icon with a hint. layout derives one shared row height from font metrics
 * and the first entry, then counts the rows that fit and adds a scroll bar at the right screen
 * edge if not all of them fit. Key and pointer handlers move three linked pieces of state:
 * selectedIndex, topIndex (the first row as the scroll bar sees it) and scrollOffset (the pixel
 * shift paint applies). Bounds must be set before elements, because every element change relays
 * out.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* A list that supports both focus and nonfocus text rendering.
 * Uses the helper class BitmapFont for text rendering.
 */




public final class ListBox extends Component {

    /**
     * Leaves elements null, so paint, layout and key handling need setElements before they can be
     * used.
     */
    public ListBox() {
        selectedIndex = 0;
        scrollOffset = 0;
        painter = null;
        scrollable = false;
        topIndex = 0;
        scrollBarWidth = 7;
        itemRect = null;
    }

    /**
     * Layout is redone against the current bounds, so bounds must already be set and the array
     * must be non-null and non-empty. A selection past the new end goes back to the top row.
     */
    public final void setElements(MenuEntry[] elements) {
        this.elements = elements;
        // Only the selection is checked: selection 5 with a new 3-entry array resets all three
        // positions to 0, while selection 1 keeps topIndex and scrollOffset as they were.
        if (selectedIndex >= elements.length) {
            selectedIndex = 0;
            topIndex = 0;
            scrollOffset = 0;
        }
        layout(bounds);
    }

    public ListBox(MenuEntry as[], Bounds bounds1) {
        selectedIndex = 0;
        scrollOffset = 0;
        painter = null;
        scrollable = false;
        topIndex = 0;
        scrollBarWidth = 7;
        itemRect = null;

        // Only the array is checked here; a null bounds1 is stored and fails once layout reads
        // bounds.height.
        if (as == null) {
            throw new NullPointerException("listElements and bounds cannot be empty");
        } else {
            initialized = true;
            elements = as;
            bounds = bounds1;
            layout(bounds1);
            return;
        }
    }

    public final void setListener(ListListener2 ListListener2) {
        this.listener = ListListener2;
    }

    /**
     * Out-of-range indexes are ignored without error, and scrolling is not adjusted, so a valid
     * new row can stay off screen until a key or tap scrolls.
     */
    public final void setSelectedIndex(int selectedIndex) {
        if (elements == null) {
            return;
        }

        if ((selectedIndex >= 0)
                && (selectedIndex < elements.length)) {

            this.selectedIndex = selectedIndex;
        }
    }

    public final void layout(Bounds Bounds1) {
        painter = BitmapFont.getInstance();

        // Heights come from getCharWidth of each font slot: j1 for the name line, l for the label
        // line, and k1 defaults to two value lines plus a padding gap.
        int j1 = painter.getCharWidth(FONT_TYPE[0]);
        int k1 = 2 * painter.getCharWidth(FONT_TYPE[2]) + padding;
        int l = painter.getCharWidth(FONT_TYPE[1]);

        // The first entry that has an icon, anywhere in the array, replaces the value-area
        // estimate with that icon's height for every row.
        for (int i = 0; i < elements.length; i++) {
            if (elements[i].icon != null) {
                k1 = (elements[i].icon).getHeight();
                break;
            }
        }

        // Only entry 0 decides whether hint and value space is reserved, so every row gets the
        // same height whatever its own content.
        String s = elements[0].value;
        String s1 = elements[0].hint;
        int k2 = 0;

        if (s1 != null) {
            k2 = painter.getCharWidth(FONT_TYPE[3]);
        }

        if (elements[0].icon != null) {
            k2 = k1;
        }

        // Two padding gaps are always counted, plus one each when entry 0 has a value and a hint.
        int j3 = 2;

        if (s != null) {
            j3++;
        }

        if (s1 != null) {
            j3++;
        }

        int l2 = j3 * padding;
        // Example with metrics 12 (name), 10 (label), 10 (value and hint), padding 4, and entry 0
        // having a value and a hint but no icons: k1 = 24, k2 = 10, gaps = 16, so itemHeight =
        // 12+16+24+10+10+1 = 73; a 300-pixel list then shows 4 rows.
        itemHeight = j1 + l2 + k1 + k2 + l + 1;
        // Integer division drops a partly visible last row.
        visibleCount = bounds.height / itemHeight;
        scrollable = false;

        if (visibleCount < elements.length) {
            scrollable = true;

            if (scrollBar == null) {
                scrollBar = new ScrollBar();
            }

            // The bar is placed against a 240-pixel-wide screen rather than the list's own x: x =
            // 240 - 8 = 232, width 7, full list height.
            Bounds bounds2 = new Bounds((240 - (scrollBarWidth + 1)), bounds.posY, scrollBarWidth, bounds.height);
            scrollBar.setBounds(bounds2);
        }
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Moves scrollOffset one pixel at a time. The first loop scrolls down until the selected row's
     * bottom, (selectedIndex+1)*itemHeight + posY - offset, is within the list bottom. The second
     * scrolls up until the row's top is not above posY. Example: posY 40, height 300, itemHeight
     * 73, selection 4: the bottom is 405, so the offset rises to 65, where 405 - 65 = 340; the
     * top, 267, is fine.
     */
    private void ensureSelectedVisible() {
        for (int i = selectedIndex + 1; Math.abs((i * itemHeight + bounds.posY) - scrollOffset) > bounds.posY + bounds.height; scrollOffset = scrollOffset + 1) ;

        for (int k = selectedIndex + 1; (Math.abs((k * itemHeight + bounds.posY) - scrollOffset) - itemHeight) < bounds.posY; scrollOffset = scrollOffset - 1) ;
    }

    /**
     * Every row is drawn, starting scrollOffset pixels above the list top. The clip set here hides
     * rows outside the bounds.
     */
    public final void paint(Graphics g) {
        g.setClip(bounds.posX, bounds.posY, bounds.width, bounds.height);
        ListBox listbox = this;

        int itemTop = bounds.posY - listbox.scrollOffset;
        int k;

        int i = listbox.elements.length;
        String as[] = null;
        for (int l = 0; l < i; l++) {
            int i1 = itemTop;

            // One Bounds is reused across rows and paints rather than allocating per row; only its
            // posY is read later.
            if (listbox.itemRect == null) {
                listbox.itemRect = new Bounds(listbox.bounds.posX, i1, listbox.bounds.width, listbox.itemHeight);
            } else {
                listbox.itemRect.set(listbox.bounds.posX, i1, listbox.bounds.width, listbox.itemHeight);
            }

            // The outline uses whatever colour is current. The fill comes before the text, so the
            // text of the focused selected row sits on top of the highlight.
            if ((l == listbox.selectedIndex) && listbox.isFocused()) {
                g.drawRect(listbox.bounds.posX, i1, listbox.bounds.width, listbox.itemHeight);
                g.setColor(23239);

                g.fillRect(listbox.bounds.posX, i1, listbox.bounds.width, listbox.itemHeight);
            }

            i1 = listbox.bounds.posX + padding;
            int j = listbox.itemRect.posY + padding;
            String s = listbox.elements[l].label;
            // The name is shortened when name plus label exceed the space from the label's start
            // to the 240-pixel edge. Example: posX 0, label 50, name 200 gives 250 > 190, so the
            // name is wrapped at 70% of the width and only its first line is shown, followed by
            // "....".
            int k1 = listbox.painter.measureText(s, FONT_TYPE[0]);
            int i2 = listbox.painter.measureText(listbox.elements[l].name, FONT_TYPE[0]);
            k = i2 + k1;
            int k2 = 240 - (listbox.bounds.posX + k1);

            if (k > k2) {
                as = TextWrapper2.wrap(listbox.elements[l].name, listbox.painter,
                        FONT_TYPE[0], ((listbox.bounds.width * 70) / 100));
                as[0] = new StringBuffer().append(as[0]).append("....").toString();
            } else {
                as = new String[1];
                as[0] = listbox.elements[l].name;
            }

            if (listbox.elements[l].name != null) {
                if (listbox.painter == null) {
                    g.setFont(UiResources.font);
                    g.setColor(0);
                    g.drawString(as[0], i1, j, 20);
                } else if (l == listbox.selectedIndex) {
                    listbox.painter.drawText(g, as[0], i1, j,
                            SEL_FONT_TYPE[0], 0);
                } else {
                    listbox.painter.drawText(g, as[0], i1, j,
                            FONT_TYPE[0], 0);
                }
            }

            int j1;

            // The label starts one padding gap after the drawn (possibly shortened) name, measured
            // in the font the name was drawn in.
            if (l == listbox.selectedIndex) {
                j1 = i1 + listbox.painter.measureText(as[0], SEL_FONT_TYPE[0]) + padding;
            } else {
                j1 = i1 + listbox.painter.measureText(as[0], FONT_TYPE[0]) + padding;
            }

            String s3 = listbox.elements[l].label;
            i1 = j;

            // The label is shifted down by half the metric difference between the name and label
            // fonts, so with 12 and 10 it sits 1 pixel lower.
            if (listbox.painter != null) {
                if (l == listbox.selectedIndex) {
                    i1 = j + (listbox.painter.getCharWidth(SEL_FONT_TYPE[0]) - listbox.painter.getCharWidth(SEL_FONT_TYPE[1])) / 2;
                } else {
                    i1 = j + (listbox.painter.getCharWidth(FONT_TYPE[0]) - listbox.painter.getCharWidth(FONT_TYPE[1])) / 2;
                }
            }

            if (s3 != null) {
                if (listbox.painter == null) {
                    g.setFont(UiResources.font);
                    g.setColor(0);
                    g.drawString(s3, j1, i1, 20);
                } else if (l == listbox.selectedIndex) {
                    listbox.painter.drawText(g, s3, j1, i1,
                            SEL_FONT_TYPE[1], 0);
                } else {
                    listbox.painter.drawText(g, s3, j1, i1,
                            FONT_TYPE[1], 0);
                }
            }

            // The second line starts back at the left padding and one label-line height plus
            // padding below the first line.
            i1 = listbox.bounds.posX + padding;
            j = j + listbox.painter.getCharWidth(FONT_TYPE[1]) + padding;
            Image image = (listbox.elements[l]).icon;
            // Value text wraps to the full width less the left padding.
            k2 = (listbox.bounds.width - (i1 - listbox.bounds.posX)) + 0;
            String as1[] = null;
            if (listbox.elements[l].value != null) {
                as1 = TextWrapper2.wrap(listbox.elements[l].value, listbox.painter,
                        FONT_TYPE[2], k2);
            }

            if (as1 != null) {
                if (listbox.painter == null) {
                    g.setFont(UiResources.font);
                    g.setColor(0);
                    g.drawString(as1[0], i1, j, 20);
                } else {
                    // An empty wrap result is shown as "No Data". At most the first two wrapped
                    // lines are drawn and any further lines are dropped; the second sits 4 pixels
                    // below the advanced y.
                    if (as1.length == 0) {
                        as1 = new String[1];
                        as1[0] = "No Data";
                    }

                    if (as1.length == 1) {
                        if (l == listbox.selectedIndex) {
                            listbox.painter.drawText(g, as1[0], i1, j,
                                    SEL_FONT_TYPE[2], 0);
                            j += 3 + listbox.painter.getCharWidth(SEL_FONT_TYPE[2]);
                        } else {
                            listbox.painter.drawText(g, as1[0], i1, j,
                                    FONT_TYPE[2], 0);
                            j += 3 + listbox.painter.getCharWidth(FONT_TYPE[2]);
                        }
                    } else if (l == listbox.selectedIndex) {
                        listbox.painter.drawText(g, as1[0], i1, j,
                                SEL_FONT_TYPE[2], 0);
                        j += 2 + listbox.painter.getCharWidth(FONT_TYPE[2]);
                        listbox.painter.drawText(g, as1[1], i1, j + 2,
                                SEL_FONT_TYPE[2], 0);
                        j += 2 + listbox.painter.getCharWidth(SEL_FONT_TYPE[2]);
                    } else {
                        listbox.painter.drawText(g, as1[0], i1, j,
                                FONT_TYPE[2], 0);
                        j += 2 + listbox.painter.getCharWidth(FONT_TYPE[2]);
                        listbox.painter.drawText(g, as1[1], i1, j + 2,
                                FONT_TYPE[2], 0);
                        j += 2 + listbox.painter.getCharWidth(FONT_TYPE[2]);
                    }
                }
            }

            String s1 = listbox.elements[l].hint;
            // The icon and hint block starts 7 pixels below the value lines; with an icon, the
            // hint moves right by the icon width plus 4 and down 2.
            j += 7;

            if (image != null) {
                g.drawImage(image, i1, j, 20);
                i1 = i1 + image.getWidth() + 4;
                j += 2;
            }

            if (s1 != null) {
                if (listbox.painter == null) {
                    g.setFont(UiResources.font);
                    g.setColor(0);
                    g.drawString(s1, i1, j, 20);
                } else if (l == listbox.selectedIndex) {
                    listbox.painter.drawText(g, s1, i1, j,
                            SEL_FONT_TYPE[3], 0);
                } else {
                    listbox.painter.drawText(g, s1, i1, j,
                            FONT_TYPE[3], 0);
                }
            }

            // A white separator is drawn along the bottom edge of each row.
            g.setColor(0xffffff);
            g.drawLine(listbox.bounds.posX,
                    listbox.itemRect.posY + listbox.itemHeight, listbox.bounds.posX + listbox.bounds.width,
                    listbox.itemRect.posY + listbox.itemHeight);

            itemTop += listbox.itemHeight;
        }

        if (scrollable) {
            // The bar is fed topIndex and the count of whole visible rows, not the pixel offset.
            scrollBar.drawScrollBar(g, visibleCount, elements.length, topIndex);
        }

        // The clip is reset to the full 240x400 screen so later painting is not limited to this
        // list.
        g.setClip(0, 0, 240, 400);
    }

    /**
     * Codes -2/40 move down and -1/38 up; the second argument is ignored. The result is true only
     * when the selection moved, and false at either end or for other keys, leaving state
     * unchanged.
     */
    public final boolean handleKey(int i, int j) {
        if (i == -5) {
            return false;
        }

        switch (i) {
            default:
                return false;

            // down
            case -2:
            case 40:
                if (selectedIndex >= (elements.length - 1)) {
                    return false;
                }

                // topIndex advances once the selection is on the last visible slot. Example:
                // visibleCount 4, topIndex 0, selection 3 gives 3 >= 3, so topIndex becomes 1 and
                // the selection 4.
                j = selectedIndex - topIndex;

                if (j >= (visibleCount - 1)) {
                    topIndex = topIndex + 1;
                }

                selectedIndex = selectedIndex + 1;
                ensureSelectedVisible();
                break;

            // up
            case -1:
            case 38:
                if (selectedIndex <= 0) {
                    return false;
                }

                // Moving up from the top visible row shifts the window up by one row.
                if (selectedIndex == topIndex) {
                    topIndex = topIndex - 1;
                }

                selectedIndex = selectedIndex - 1;
                ensureSelectedVisible();
                break;
        }

        return true;
    }

    /**
     * Repeats arrow-key movement while a key is held. Left and right codes are forwarded but are
     * ignored by handleKey. This handler always reports the key as not consumed.
     */
    public final boolean keyRepeated(int i, int j) {
        switch (i) {
            default:
                return false;

            case -1:
            case -2:
            case -3:
            case -4:
            case 37:
            case 38:
            case 39:
            case 40:
                handleKey(i, j);
                break;
        }

        return false;
    }

    /**
     * Always reports not consumed. Taps on the scroll bar arrows are left for pointerReleased; any
     * other tap selects the row under it, with scrollOffset added to turn screen y into list
     * content y.
     */
    public final boolean pointerPressed(int i, int j) {
        if (!scrollable) {
            if (elements != null) {
                if (elements.length <= 0) {
                    return false;
                }

                j += scrollOffset;
                i = itemIndexAt(i, j);

                if (i != -1) {
                    setFocused(true);
                    setSelectedIndex(i);
                }
            }

            return false;
        }

        if (Component.contains(i, j, scrollBar.downArrow)) {
            return false;
        }

        if (Component.contains(i, j, scrollBar.upArrow)) {
            return false;
        }

        if (elements != null) {
            if (elements.length <= 0) {
                return false;
            }

            j += scrollOffset;
            i = itemIndexAt(i, j);

            if (i != -1) {
                setFocused(true);
                setSelectedIndex(i);
            }
        }

        return false;
    }

    /**
     * Walks the rows from bounds.posY in itemHeight steps, and expects y already in content
     * coordinates. Edges are inclusive, so a y on a shared border matches the upper row. Example:
     * posY 40, itemHeight 73, y 120 gives row 1 (113..186). Past the last row the result is -1.
     */
    private int itemIndexAt(int i, int j) {
        int k = 0;
        int l = elements.length;

        Bounds bounds1 = new Bounds(0, 0, 0, 0);
        bounds1.posX = bounds.posX;
        bounds1.posY = bounds.posY;
        bounds1.width = bounds.width;
        bounds1.height = itemHeight;

        do {
            if (k >= l) {
                return -1;
            }

            if (i >= bounds1.posX && j >= bounds1.posY
                    && i <= bounds1.posX + bounds1.width && j <= bounds1.posY + bounds1.height) {
                return k;
            }

            bounds1.posY += itemHeight;
            k++;
        } while (true);
    }

    /**
     * Arrow taps scroll by one whole row and move the selection with it, keeping it within the
     * list. Any other tap outside the bar selects the row under it and reports it as consumed.
     */
    public final boolean pointerReleased(int i, int j) {
        if (scrollable && Component.contains(i, j, scrollBar.getBounds())) {
            int k = topIndex;

            // The up arrow only acts when topIndex is above 0. It scrolls one whole row and the
            // selection follows, and ensureSelectedVisible may then correct the pixel offset. It
            // still reports not consumed.
            if (k != 0 && Component.contains(i, j, scrollBar.upArrow)) {
                topIndex = topIndex - 1;
                scrollOffset -= itemHeight;
                selectedIndex = Math.max(selectedIndex - 1, 0);
                ensureSelectedVisible();
                return false;
            }

            k = topIndex;

            // Scrolling down is allowed only while the window has not reached the end.
            if ((k + visibleCount) != elements.length && Component.contains(i, j, scrollBar.downArrow)) {
                topIndex = topIndex + 1;
                scrollOffset += itemHeight;
                selectedIndex = Math.min(selectedIndex + 1, elements.length - 1);
                ensureSelectedVisible();
                return false;
            }
        } else {
            if (elements != null) {
                if (elements.length <= 0) {
                    return false;
                }

                // Screen y is shifted by scrollOffset into content coordinates before the hit
                // test.
                j += scrollOffset;
                i = itemIndexAt(i, j);

                if (i != -1) {
                    setFocused(true);
                    setSelectedIndex(i);

                    // Only a scrolling list needs its offset corrected, so that a partly hidden
                    // tapped row is brought fully into view.
                    if (scrollable) {
                        ensureSelectedVisible();
                    }

                    return true;
                }
            }

            return false;
        }

        // Reached for a tap on the bar that hits no active arrow, for example the up arrow while
        // topIndex is 0.
        return false;
    }

    /**
     * Dragging is not handled; it never scrolls or selects.
     */
    public final boolean pointerDragged(int i, int j) {
        return false;
    }
    /**
     * Index into elements of the highlighted row; setters and handlers keep it within the array
     * bounds.
     */
    private int selectedIndex = 0;
    private MenuEntry[] elements;
    /**
     * Pixels the content is shifted up; paint subtracts it from posY and hit tests add it back.
     */
    private int scrollOffset = 0;
    /**
     * Set by layout; paint and layout depend on it.
     */
    private BitmapFont painter = null;
    private boolean scrollable = false;
    /**
     * Shared height of every row, recomputed by layout.
     */
    private int itemHeight;
    /**
     * Number of whole rows that fit in bounds.height, from integer division.
     */
    private int visibleCount;
    /**
     * First row in the scroll window, tracked in whole rows separately from scrollOffset and
     * passed to the scroll bar.
     */
    private int topIndex = 0;
    /**
     * Static and not final, so a change affects every ListBox at its next layout or paint.
     */
    private static int padding = 4;
    /**
     * Font slots by part: 0 name, 1 label, 2 value lines, 3 hint.
     */
    private static final int FONT_TYPE[] = {
        2, 1, 3, 3
    };
    /**
     * Slots used for the selected row; they hold the same values as FONT_TYPE, so selection
     * currently changes only the highlight, not the fonts.
     */
    private static final int SEL_FONT_TYPE[] = {
        2, 1, 3, 3
    };
    private ListListener2 listener;
    private int scrollBarWidth = 7;
    private ScrollBar scrollBar;
    /**
     * Created on the first paint and then reused for every row.
     */
    private Bounds itemRect = null;

    
}
