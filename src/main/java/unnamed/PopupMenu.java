package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PopupMenu
{
  /**
   * MapMarker item (point) that was selected, information about which is
   * displayed in a balloon
   **/
  private int selectedIndex;
  
  /** List of selectable points **/
  private Vector items;

  /** A listener that handles item selection events **/
  private ListListener2 selectionListener;
  
  /** View whose soft key labels are swapped while a balloon is open **/
  private MapView mapView;

  /** Fields/sets of information that are rendered in balloon **/
  private Vector balloons;

  /**
   * Whether the balloon of the selected point is open. When open, its
   * scrollable list of fields is shown and receives key and pointer events.
   **/
  public boolean open = false;

  /**
   * Whether the balloon of the selected point is painted and can be opened
   * with the select key.
   **/
  public boolean balloonEnabled = false;

  /** Fill color for balloons (white). **/
  private static int fillColor = 0x00ffffff;

  private static int reserved = 0;

  /**
   * The maximum height of an opened balloon. Taller content keeps the default
   * bounds and gets scroll arrows in its {@link ScrollableItemList}.
   **/
  private static int maxBalloonHeight = 340;

  /** Default size of balloon + (Bounds offset) **/
  private static Bounds defaultBalloonBounds = new Bounds(12, 12, 240 - 24,
      maxBalloonHeight);

  /** Soft key labels that were shown before the balloon was opened. **/
  private String[] savedCommands;

  /** Popup menu (balloon) associated commands/labels. **/
  private String[] balloonCommands = { AppResources.getString(0), null,
                                       AppResources.getString(3) };

  /** Space between each item of balloon. **/
  private int balloonGap = 5;

  /** Left edge of the balloon rectangle **/
  private int scrollX = 0;

  /** Top edge of the balloon rectangle **/
  private int scrollY = 0;

  /** Bounds of the closed balloon of the selected item **/
  private Bounds bounds;

  private int tipX;

  private int tipY;

  private int tipLeftX;

  private int tipLeftY;

  /** The corner radius of balloon. **/
  private static int cornerRadius = 10;

  public PopupMenu() { }
  
  /**
   * The selected index starts at 0, so updateBounds reads the first item here and the list must
   * already hold at least one marker.
   */
  public PopupMenu(Vector items, BaseScreen screen, MapView mapView) {
    this.items = items;
    BitmapFont.getInstance();
    this.mapView = mapView;
    updateBounds();
  }

  /**
   * Returns number of items in the vector
   * 
   * @return number of items, or -1 if there is no item list
   */
  public final int size() {
    if (items != null) {
      return items.size();
    }
    return -1;
  }

  /**
   * Adds new item (point) and the balloon built from its information to popup
   * menu. If info is <code>null</code> only the point is added.
   * 
   * @param info
   *          item/row
   */
  public final void addItem(MapMarker point, Component[] info) {
    if (items != null) {
      items.addElement(point);
    }

    if (info == null) {
      return;
    }
    if (balloons == null) {
      balloons = new Vector();
    }
    // Each balloon gets its own list sized to the default bounds, 216 pixels wide at x = 12.
    ScrollableItemList sil = null;
    if (balloons != null) {
      sil = new ScrollableItemList(defaultBalloonBounds);
      sil.expand(true);
    }

    for (int i = 0; i < info.length; i++) {
      sil.addItem(info[i]);
    }

    // Content shorter than maxBalloonHeight is rebuilt in a list exactly as tall as its content
    // and centred on y = 200; for example, contentHeight 100 gives a top of 150. Taller content
    // keeps the default bounds and shows scroll arrows instead.
    if (sil.isExpanded()) {
      if (sil.contentHeight < maxBalloonHeight) {
        // The list is cleared and refilled because its bounds change; items added before setBounds
        // were laid out for the default bounds.
        sil.clear();
        sil.expand(true);
        sil.setBounds(new Bounds(defaultBalloonBounds.posX, 200
            - (sil.contentHeight / 2), defaultBalloonBounds.width,
            sil.contentHeight));
        for (int i = 0; i < info.length; i++) {
          sil.addItem(info[i]);
        }
      }
      else {
        sil.layoutArrows(true);
      }
    }
    balloons.addElement(sil);
  }

  /**
   * Clears all items from vector
   */
  public final void clear() {
    if (balloons != null) {
      balloons.removeAllElements();
    }
    if (items != null) {
      items.removeAllElements();
    }
    selectedIndex = -1;
  }

  /**
   * Returns item/point at index
   * 
   * @param pointIndex
   *          point index in <code>Vector</code>
   * @return {@link MapMarker} item
   */
  public final MapMarker getItem(int pointIndex) {
    if (pointIndex >= 0 && pointIndex < items.size()) {
      return (MapMarker) items.elementAt(pointIndex);
    }
    return null;
  }

  /**
   * Sets item/point selection listener. This listener is notified when the item
   * selection is made.
   * 
   * @param listener
   */
  public final void setListener(ListListener2 listener) {
    this.selectionListener = listener;
  }

  /**
   * Adds array of components (an information row) into popup menu. The row is
   * always added to the balloon of the first item.
   * 
   * @param info
   *          Array of {@link Component}s to display for item
   * @param pointIndex
   *          not used
   */
  public final void addComponents(Component[] info, int pointIndex) {
    if (info == null) {
      throw new NullPointerException("Component array cannot be null");
    }
    // Requires at least one marker before any balloon rows can be added.
    if (0 >= items.size()) {
      throw new IllegalArgumentException("PointIndex range must be from 0-"
          + (items.size() - 1));
    }

    if (balloons == null) {
      balloons = new Vector();
    }

    ScrollableItemList sil = null;
    // An empty balloons vector throws here, and that case falls through to creating a new list.
    try {
      sil = (ScrollableItemList) balloons.elementAt(0);
    }
    catch (ArrayIndexOutOfBoundsException e) {
    }

    if (sil == null) {
      sil = new ScrollableItemList(defaultBalloonBounds);
      sil.expand(true);
    }

    for (int i = 0; i < info.length; i++) {
      sil.addItem(info[i]);
    }

    if (sil.isExpanded()) {
      if (sil.contentHeight < maxBalloonHeight) {
        sil.clear();
        sil.expand(true);
        sil.setBounds(new Bounds(defaultBalloonBounds.posX, 200
            - (sil.contentHeight / 2), defaultBalloonBounds.width,
            sil.contentHeight));
        for (int i = 0; i < info.length; i++) {
          sil.addItem(info[i]);
        }
      }
      else {
        sil.layoutArrows(true);
      }
    }
    // The list is appended even when it came from index 0, so the same list can appear more than
    // once in balloons.
    balloons.addElement(sil);
  }

  /**
   * Returns index of selected element
   * 
   * @return index
   */
  public final int getSelectedIndex() {
    return selectedIndex;
  }

  /**
   * Sets index of the selected item
   * 
   * @param pointIndex
   *          point selected
   */
  public final void setSelectedIndex(int pointIndex) {
    selectedIndex = pointIndex;
  }

  /**
   * Returns array of all {@link MapMarker} items
   * 
   * @return array of {@link MapMarker}
   */
  public final MapMarker[] getItems() {
    // Returns a new array, so changes to it do not alter the item list; returns null when there is
    // no list.
    if (items != null) {
      MapMarker[] its = new MapMarker[items.size()];
      items.copyInto(its);
      return its;
    }
    return null;
  }

  /**
   * Handles the key pressed event. Moves focus of current selected point fields
   * up/down/open/close and go back
   * 
   * @param keyCode
   *          code
   * @param keyAction
   *          value
   * @return <code>true</code> if processed this event
   */
  public final boolean handleKey(int keyCode, int keyAction) {
    ScrollableItemList sil;
    switch (keyCode) {
      // This key only closes an open balloon and restores the soft key labels saved when it
      // opened.
      case -7:
        if (open) {
          open = false;
          mapView.setSoftKeyLabels(savedCommands);
          return true;
        }
        return false;

      case -6:
      case -5:
        if (balloons != null && selectedIndex >= 0 && selectedIndex < balloons.size()) {
          sil = (ScrollableItemList) balloons.elementAt(selectedIndex);
          // When the balloon is open, either key closes it and reports the visible field to the
          // listener. The event counts as handled only if a listener is set.
          if (open) {
            open = false;
            mapView.setSoftKeyLabels(savedCommands);
            if (selectionListener != null) {
              selectionListener.onSelect(sil.findVisibleItem());
              return true;
            }
            return false;
          }
          else if (keyCode == -5 && balloonEnabled && sil != null) { // Do Point menu cmds
            open = true;
            savedCommands = mapView.getSoftKeyLabels();
            mapView.setSoftKeyLabels(balloonCommands);
            return true;
          }
        }
        return false;

      // Up and down codes reach the balloon's list only while it is open; otherwise the caller
      // handles them.
      case -2:
        if (open) {
          sil = (ScrollableItemList) balloons.elementAt(selectedIndex);
          return sil.handleKey(keyCode, keyAction);
        }
        return false;

      case -1:
        if (open) {
          sil = (ScrollableItemList) balloons.elementAt(selectedIndex);
          return sil.handleKey(keyCode, keyAction);
        }
        return false;
    }

    return false;
  }

  /**
   * Computes the size of the selected item's balloon from its fields and
   * places it at the item's position.
   */
  private void updateBounds() {
    // Requires a valid selectedIndex; clear() sets it to -1, so this must not run until an index
    // is set again.
    MapMarker listitem = (MapMarker) items.elementAt(selectedIndex);
    TextItem[] fields = listitem.getMenuItems();
    int height = 0;
    int w = 0;
    int maxw = 0;
    new Vector();
    // w ends as the widest field, because each pass keeps the larger of its own width and the
    // previous one.
    for (int i = 0; i < fields.length; i++) {
      int prevMaxW = 0;
      prevMaxW = w;
      TextItem field = fields[i];
      TextRenderer fontHolder;
      if ((fontHolder = field.renderer) != null) {
        // Text wraps at 240 - 34 = 206 pixels, which leaves room for the balloon padding inside
        // the 240-pixel screen width.
        int nRows = TextWrapper2.wrap(field.getText(), fontHolder,
            field.fontSize, 240 - 34).length;
        height += fontHolder.getCharWidth(field.fontSize) * nRows + 5;
        w = fontHolder.measureText(field.getText(), field.fontSize) + 10;
      } else {
        final Font font = FontFactory.getFont(field.fontSize);
        int betweenItemSpace = font.getHeight();
        int nRows = TextWrapper2.wrap(field.getText(), font, field.fontSize,
            240 - 34).length;
        height += betweenItemSpace * nRows  + 3;
        w = FontFactory.getFont(field.fontSize).stringWidth(field.getText()) + 10;
      }
      if (w < prevMaxW)
        w = prevMaxW;
    }

    // Caps the balloon at the default balloon width of 240 - 24 = 216 pixels.
    if (w > 216)
      w = 216;

    // bottom padding
    height += 15;
    if (bounds == null) {
      bounds = new Bounds(listitem.getX(), listitem.getY(),
          w, height);
    } else {
      bounds.set(listitem.getX(), listitem.getY(), w,
          height);
    }
  }

  /**
   * Paints popup menu and its items: point information screen and image
   * 
   * @param g
   *          graphics
   */
  public final void paint(Graphics g) {
    if (open) {
      ScrollableItemList sil = (ScrollableItemList) balloons
          .elementAt(selectedIndex);
      Bounds b = sil.getBounds();
      // Clip Rectangle
      g.setClip(b.posX - 3, b.posY - 5, b.width + 7, b.height + 10);
      g.setColor(0x00ffffff);
      g.fillRoundRect(b.posX - 3, b.posY - 5, b.width + 6, b.height + 9,
              cornerRadius, cornerRadius);
      g.setColor(0x00000000);
      g.drawRoundRect(b.posX - 3, b.posY - 5, b.width + 6, b.height + 9,
              cornerRadius, cornerRadius);
      g.setClip(b.posX, b.posY, b.width, b.height);
      // Paint the clipped area
      if (sil != null) {
        sil.paint(g);
      }
      // Resets the clip to the full 240 x 400 screen so later painting is not cut off.
      g.setClip(0, 0, 240, 400);
    }
    else if (this.balloonEnabled == true) {
      if (selectedIndex < 0) {
        return;
      }
      MapMarker item = null;
      item = (MapMarker) items.elementAt(selectedIndex);
      int x = item.getX();
      int y = item.getY();
      // Only paint the balloon for items inside the screen
      if (x <= 0 || x >= 240 || y <= 0 || y >= 400) {
        return;
      }
      // Bounds are recomputed from the marker's current position on every paint, so the balloon
      // follows the marker.
      updateBounds();
      item = (MapMarker) items.elementAt(selectedIndex);
      // Balloon formatting

      scrollX = bounds.posX - (bounds.width / 2);
      scrollY = 0;
      int balloonTailX = bounds.posX;
      int balloonTailY = 0;
      // With an image, the tail starts at the image's top, since markers are drawn with their
      // bottom edge at the point.
      if (item.getImage() != null) {
        // Tail points at the top of the item image
        balloonTailY = bounds.posY - item.getImage().getHeight();
      } else {
        balloonTailY = bounds.posY;
      }
      tipX = balloonTailX + 5;
      tipY = balloonTailY - 10;
      tipLeftX = balloonTailX - 5;
      tipLeftY = balloonTailY - 10;
      // Fill the balloon color
      g.setColor(fillColor);
      // Without room above (tail y less than height + 10), the tail flips down and the body is
      // drawn 10 pixels below the tail. For example, height 80 and tail y 60 give a body top of
      // 70. Otherwise the body sits 10 pixels above the tail.
      if (balloonTailY < bounds.height + 10) {
        tipY = balloonTailY + 10;
        tipLeftY = balloonTailY + 10;
        scrollY = balloonTailY + 10; // Bottom View
      }
      else {
        scrollY = balloonTailY - bounds.height - 10; // Top View
      }
      g.fillTriangle(balloonTailX, balloonTailY, tipX, tipY, tipLeftX, tipLeftY);
      g.fillRoundRect(scrollX, scrollY, bounds.width, bounds.height, cornerRadius, cornerRadius);
      // Draw the balloon - Lines and border
      g.setColor(0x00000000);
      g.drawLine(balloonTailX, balloonTailY, tipX, tipY);
      g.drawLine(balloonTailX, balloonTailY, tipLeftX, tipLeftY);

      g.drawRoundRect(scrollX, scrollY, bounds.width, bounds.height, cornerRadius, cornerRadius);
      // Drawing in the fill colour erases the border across the tail's base, so the tail and body
      // read as one shape.
      g.setColor(fillColor);
      // Draw a line to join the tip with the balloon body
      g.drawLine(tipX, tipY, tipLeftX, tipLeftY);
      if (bounds == null) {
        bounds = new Bounds(scrollX, scrollY, bounds.width, bounds.height);
      }
      else {
        // Bounds now hold the drawn body position, which the field layout below uses.
        bounds.set(scrollX, scrollY, bounds.width, bounds.height);
      }

      int top = bounds.posY + balloonGap;
      TextItem[] fields = item.getMenuItems();
      for (int i = 0; i < fields.length; i++) {
        TextItem fieldItem = fields[i];
        TextRenderer fontHolder;
        int height;
        if ((fontHolder = fieldItem.renderer) != null) {
          int nRows = TextWrapper2.wrap(fieldItem.getText(), fontHolder,
              fieldItem.fontSize, bounds.width - 10).length;
          height = fontHolder.getCharWidth(fieldItem.fontSize) * nRows + 5;
        } else {
          final Font font = FontFactory.getFont(fieldItem.fontSize);
          int betweenItemSpace = font.getHeight();
          int nRows = TextWrapper2.wrap(fieldItem.getText(), font, fieldItem.fontSize,
              240 - 34).length;
          height = betweenItemSpace * nRows  + 3;
        }
        // Fields are inset 5 pixels on each side and stacked from balloonGap below the body's top
        // edge.
        fieldItem.setBounds(bounds.posX + 5, top, bounds.width - 10, height);
        fieldItem.paint(g);
        top += height;
      }
    }
  }

  /**
   * @see ScrollableItemList#pointerPressed(int, int)
   * @param x
   *          screen x pixel
   * @param y
   *          screen y pixel
   * @return <code>true</code> if event was processed
   */
  public final boolean pointerPressed(int x, int y) {
    if (open) {
      ScrollableItemList positionedMenu;
      if ((positionedMenu = (ScrollableItemList) balloons
          .elementAt(selectedIndex)) != null) {
        if (positionedMenu.pointerPressed(x, y)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * @see ScrollableItemList#pointerReleased(int, int)
   * @param x
   *          screen x pixel
   * @param y
   *          screen y pixel
   * @return <code>true</code> if event was processed
   */
  public final boolean pointerReleased(int x, int y) {
    if (open) {
      ScrollableItemList positionedMenu = (ScrollableItemList) balloons
          .elementAt(selectedIndex);
      if (positionedMenu.pointerReleased(x, y)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Paints point images to screen
   * 
   * @param g
   */
  public final void paintItems(Graphics g) {
    MapMarker listitem;
    Image image;
    int size = size();
    for (int i = 0; i < size; i++) {
      listitem = getItem(i);
      if ((image = listitem.getImage()) != null) {
        // Each image is drawn bottom-centred on the marker point; for example, a 16x16 image at
        // (100, 50) is drawn at (92, 34).
        g.drawImage(image, listitem.getX() - (image.getWidth() / 2), listitem
            .getY()
            - image.getHeight(), 0);
      }
      if ((image = null) != null) {
        g.drawImage(image, listitem.getX() - (image.getWidth() / 2), listitem
            .getY()
            - image.getHeight() / 2, 0);
      }
    }
  }

  /**
   * Stores the first item back at its place; the arguments are not used.
   * 
   * @param fields
   *          items
   */
  public final void refresh(TextItem[] fields, String[] options, int selPos) {
    // The arguments are ignored, and the first item must exist.
    MapMarker pi = (MapMarker) items.elementAt(0);
    items.setElementAt(pi, 0);
  }
  
  
  
  
  public void addItemWithOptions(MapMarker marker, TextItem[] info, String[] options)
  {
	 // Only the marker is stored; the info and options are not used.
	 if (items != null)
		 items.addElement(marker);
  }
}
