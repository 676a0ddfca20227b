/*
 * Builds a scrolling page of titled text panels for screen 193, and a title-only page with its own
 * background for screen 194. updateState creates each panel once, stacking each below the previous
 * one's bottom, adds them all to the scrollable list and sums their heights into contentHeight.
 * paintContent uses that total to decide whether to draw the up and down arrow images. Keys go to
 * the list for scrolling, taps on the arrows are turned into key presses through handleKey, and
 * cleanup drops the list so the next updateState builds a new one.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Screen listing the descriptions of the route options.
 */
public final class RouteOptionsScreen extends BaseScreen{

    /**
     * Built only on the first updateState(193) and kept across calls; the order of building fixes
     * their vertical order, since each is placed from the one before.
     */
    private TextItem noticePanel;
    private TextItem headerPanel;
    private TextItem originPanel;
    private TextItem destinationPanel;
    private TextItem timePanel;
    private TextItem modePanel;
    private TextItem avoidPanel;
    private TextItem footerPanel;
    private TextItem unitsPanel;
    private TextItem routePanel;
    private TextItem costPanel;
    private TextItem viaPanel;
    /**
     * Created lazily by getInstance and reused.
     */
    private static RouteOptionsScreen instance;
    private int pageIndex = 0;
    private AppContext app = null;
    /**
     * Tap areas matching where paintContent draws the arrow images; set on each updateState(193).
     */
    private Bounds upArrowRect;
    private Bounds downArrowRect;
    /**
     * Sum of panel heights and gaps, added to only while panels are first built, so repeated
     * updateState(193) calls keep the same total.
     */
    private int contentHeight = 0;
    /**
     * Pointer press, drag and error events are left unhandled here.
     */
    public final boolean onErrorKey(int keyCode, int errorCode) {
        return false;
    }

    public final boolean onPointerDragged(int x, int y) {
        return false;
    }

    public final boolean onPointerPressed(int x, int y) {
        return false;
    }

    public final boolean onPointerReleased(int x, int y) {

        // Taps on the up and down arrow images are turned into key codes -1 and -2.
        switch(screenId) {
        // Up is tested first, so a point inside both areas scrolls up.
        case 193:
            if(Component.contains(x,y,upArrowRect)) {
                handleKey(-1, 0);
            } else if(Component.contains(x,y,downArrowRect)) {
                handleKey(-2, 0);
            }
            break;
        default:break;
        }
        return false;
    }

    public final void locationUpdate(Location2 location) {
    }

    public final void onDataTransferComplete(byte[] data) {
    }

    /**
     * Returns the single shared screen, creating it on the first call.
     */
    public static RouteOptionsScreen getInstance() {
        if (instance == null) {
            instance = new RouteOptionsScreen();
        }
        return instance;
    }

    /**
     * Sets the shared text renderer only when none is set yet.
     */
    public RouteOptionsScreen() {
        app = AppContext.getInstance();
        if (textRenderer == null) {
            textRenderer = BitmapFont.getInstance();
        }
    }

    /**
     * Populate the screen for the given screen id.
     * @param newScreenId
     */
    public final void updateState(int newScreenId) {
        screenId = newScreenId;
        Vector vector;
        // Every screen id gets the same single third button label, from resource 13.
        setButtonLabels(new String[]{null, null, AppResources.getString(13)});
        // The list is created once with bounds (0, 45, 240, 313) and emptied on later calls, so
        // the panels below are re-added without duplicates and screen 194 shows an empty list.
        if (inputRouter == null) {
            inputRouter = new ScrollableItemList(new Bounds(0, 45, 240, 313));
        }
        else {
            inputRouter.clear();
        }
        switch(screenId) {
            case 193:
                setMessage(AppResources.getString(5));
                setBackground(6);
                // Each panel is 210 pixels wide at x 15 and as tall as its wrapped body text.
                int delta = 5;
                int width = 210;
                int depth = 0;
                String text = null;

                if (headerPanel == null) {
                    text = AppResources.getString(200);
                    vector = TextWrapper.wrap(text, width, FontFactory.getFont(8));
                    // Height is the line count times the font height, plus 2 pixels per line and 5
                    // more: 3 lines at 14 pixels give 42 + 6 + 5 = 53. The header adds no gap to
                    // contentHeight, unlike the panels after it.
                    depth = vector.size()*FontFactory.getFont(8).getHeight() + (vector.size() << 1) + delta;
                    contentHeight += depth;
                    headerPanel = new TextItem(AppResources.getString(105),text,null,20,(byte) 1,15,45,210,depth,(byte) 0);
                    headerPanel.setTitleFontSize(32);
                    headerPanel.setTitleColor(0x000000);
                    headerPanel.setFontSize(8);
                    headerPanel.setBodyColor(0xFFFFFF);
                }
                if(originPanel==null){
                     text = AppResources.getString(201);
                     vector = TextWrapper.wrap(text, width, FontFactory.getFont(8));
                     depth = vector.size()*FontFactory.getFont(8).getHeight() + (vector.size() << 1) + delta;
                     // Each later panel adds its height plus the 10-pixel gap that separates it
                     // from the one above.
                     contentHeight += depth+10;
                     // Starts 10 pixels below the header's bottom, so this block needs the header
                     // built first.
                     originPanel = new TextItem(AppResources.getString(91),text,null,20,(byte) 1,15,headerPanel.getBounds().posY+headerPanel.getBounds().height+10,210,depth,(byte) 0);
                     originPanel.setTitleFontSize(32);
                     originPanel.setTitleColor(0x000000);
                     originPanel.setFontSize(8);
                     originPanel.setBodyColor(0xFFFFFF);
                }
                if(destinationPanel==null){
                     text = AppResources.getString(202);
                     vector = TextWrapper.wrap(text, width, FontFactory.getFont(8));
                     depth = vector.size()*FontFactory.getFont(8).getHeight() + (vector.size() << 1) + delta;
                     contentHeight += depth+10;
                     destinationPanel = new TextItem(AppResources.getString(104),text,null,20,(byte) 1,15,originPanel.getBounds().posY+originPanel.getBounds().height+10,210,depth,(byte) 0);
                     destinationPanel.setTitleFontSize(32);
                     destinationPanel.setTitleColor(0x000000);
                     destinationPanel.setFontSize(8);
                     destinationPanel.setBodyColor(0xFFFFFF);
                }
                if(viaPanel==null){
                     text = AppResources.getString(220);
                     vector = TextWrapper.wrap(text, width, FontFactory.getFont(8));
                     depth = vector.size()*FontFactory.getFont(8).getHeight() + (vector.size() << 1) + delta;
                     contentHeight += depth+10;
                     // The body is left empty, and the height is sized from the title string 220
                     // instead.
                     viaPanel = new TextItem(AppResources.getString(220),"",null,20,(byte) 1,15,destinationPanel.getBounds().posY+destinationPanel.getBounds().height+10,210,depth,(byte) 0);
                     viaPanel.setTitleFontSize(32);
                     viaPanel.setTitleColor(0x000000);
                }
                 if(timePanel==null){
                     text = AppResources.getString(206);
                     vector = TextWrapper.wrap(text, width, FontFactory.getFont(8));
                     depth = vector.size()*FontFactory.getFont(8).getHeight() + (vector.size() << 1) + delta;
                     contentHeight += depth+10;
                     // Sits only 2 pixels below the via panel, though contentHeight still counts a
                     // 10-pixel gap for it.
                     timePanel = new TextItem(AppResources.getString(205),text,null,20,(byte) 1,15,viaPanel.getBounds().posY+viaPanel.getBounds().height+2,210,depth,(byte) 0);
                     timePanel.setTitleFontSize(32);
                     timePanel.setTitleColor(0x000000);
                     timePanel.setFontSize(8);
                     timePanel.setBodyColor(0xFFFFFF);
                }
                if(modePanel==null){
                     text = AppResources.getString(204);
                     vector = TextWrapper.wrap(text, width, FontFactory.getFont(8));
                     depth = vector.size()*FontFactory.getFont(8).getHeight() + (vector.size() << 1) + delta;
                     contentHeight += depth+10;
                     modePanel = new TextItem(AppResources.getString(203),text,null,20,(byte) 1,15,timePanel.getBounds().posY+timePanel.getBounds().height+10,210,depth,(byte) 0);
                     modePanel.setTitleFontSize(32);
                     modePanel.setTitleColor(0x000000);
                     modePanel.setFontSize(8);
                     modePanel.setBodyColor(0xFFFFFF);
                }
                if(unitsPanel==null){
                     text = AppResources.getString(208);
                     vector = TextWrapper.wrap(text, width, FontFactory.getFont(8));
                     depth = vector.size()*FontFactory.getFont(8).getHeight() + (vector.size() << 1) + delta;
                     contentHeight += depth+10;
                     unitsPanel = new TextItem(AppResources.getString(207),text,null,20,(byte) 1,15,modePanel.getBounds().posY+modePanel.getBounds().height+10,210,depth,(byte) 0);
                     unitsPanel.setTitleFontSize(32);
                     unitsPanel.setTitleColor(0x000000);
                     unitsPanel.setFontSize(8);
                     unitsPanel.setBodyColor(0xFFFFFF);
                }
                if(routePanel==null){
                     text = AppResources.getString(210);
                     vector = TextWrapper.wrap(text, width, FontFactory.getFont(8));
                     depth = vector.size()*FontFactory.getFont(8).getHeight() + (vector.size() << 1) + delta;
                     contentHeight += depth+10;
                     routePanel = new TextItem(AppResources.getString(209),text,null,20,(byte) 1,15,unitsPanel.getBounds().posY+unitsPanel.getBounds().height+10,210,depth,(byte) 0);
                     routePanel.setTitleFontSize(32);
                     routePanel.setTitleColor(0x000000);
                     routePanel.setFontSize(8);
                     routePanel.setBodyColor(0xFFFFFF);
                }
                if(avoidPanel==null){
                     text = AppResources.getString(211);
                     vector = TextWrapper.wrap(text, width, FontFactory.getFont(8));
                     depth = vector.size()*FontFactory.getFont(8).getHeight() + (vector.size() << 1) + delta;
                     contentHeight += depth+10;
                     avoidPanel = new TextItem(AppResources.getString(106),text,null,20,(byte) 1,15,routePanel.getBounds().posY+routePanel.getBounds().height+10,210,depth,(byte) 0);
                     avoidPanel.setTitleFontSize(32);
                     avoidPanel.setTitleColor(0x000000);
                     avoidPanel.setFontSize(8);
                     avoidPanel.setBodyColor(0xFFFFFF);
                }
                if(costPanel==null){
                     text = AppResources.getString(268);
                     vector = TextWrapper.wrap(text, width, FontFactory.getFont(8));
                     depth = vector.size()*FontFactory.getFont(8).getHeight() + (vector.size() << 1) + delta;
                     contentHeight += depth+10;
                     costPanel = new TextItem(AppResources.getString(267),text,null,20,(byte) 1,15,avoidPanel.getBounds().posY+avoidPanel.getBounds().height+10,210,depth,(byte) 0);
                     costPanel.setTitleFontSize(32);
                     costPanel.setTitleColor(0x000000);
                     costPanel.setFontSize(8);
                     costPanel.setBodyColor(0xFFFFFF);
                }
                if(noticePanel==null){
                    text = AppResources.getString(213)+"\n"+AppResources.getString(214)+"\n"+AppResources.getString(215);
                    vector = TextWrapper.wrap(text, width, FontFactory.getFont(8));
                    // Three extra lines leave room for the final notice line.
                    depth = (vector.size()+3)*FontFactory.getFont(8).getHeight() + (vector.size() << 1) + 10;
                    // Example: 4 wrapped lines at 14 pixels give (4 + 3) * 14 + 4 * 2 + 10 = 116,
                    // so contentHeight grows by 126.
                    contentHeight += depth+10;
                    noticePanel = new TextItem(AppResources.getString(212),AppResources.getString(213)+"\n"+AppResources.getString(214)+"\n"+AppResources.getString(215)+"\n"+AppResources.getString(219),null,20,(byte) 1,15,costPanel.getBounds().posY+costPanel.getBounds().height+10,210,depth,(byte) 0);
                    noticePanel.setTitleFontSize(32);
                    noticePanel.setTitleColor(0x000000);
                    noticePanel.setFontSize(8);
                    noticePanel.setBodyColor(0xFFFFFF);
                }
                 if(footerPanel==null){
                     text = AppResources.getString(217);
                     vector = TextWrapper.wrap(text, width, FontFactory.getFont(8));
                     // One extra font-height line is reserved beyond the wrapped text: 2 lines at
                     // 14 pixels give 3 * 14 + 4 + 5 = 51.
                     depth = (vector.size()+1)*FontFactory.getFont(8).getHeight() + (vector.size() << 1) + delta;
                     contentHeight += depth+10;
                     footerPanel = new TextItem(AppResources.getString(216),text,null,20,(byte) 1,15,noticePanel.getBounds().posY+noticePanel.getBounds().height+10,210,depth,(byte) 0);
                     footerPanel.setTitleFontSize(32);
                     footerPanel.setTitleColor(0x000000);
                     footerPanel.setFontSize(8);
                     footerPanel.setBodyColor(0xFFFFFF);
                }
                if(downArrowRect==null) {
                   // Centred on x 120 with its bottom 2 pixels above y 400: a 20 by 10 image gives
                   // (110, 388, 20, 10). Recomputed on every call, so a reused object gets the
                   // same values.
                   downArrowRect = new Bounds(120-AppResources.getImage(13).getWidth()/2,400-AppResources.getImage(13).getHeight()-2,AppResources.getImage(13).getWidth(),AppResources.getImage(13).getHeight());
                } else {
                   downArrowRect.set(120-AppResources.getImage(13).getWidth()/2,400-AppResources.getImage(13).getHeight()-2,AppResources.getImage(13).getWidth(),AppResources.getImage(13).getHeight());
                }
                if(upArrowRect==null) {
                   // Centred on x 120 with its top at y 380, whatever the image height.
                   upArrowRect = new Bounds(120-AppResources.getImage(12).getWidth()/2,380,AppResources.getImage(12).getWidth(),AppResources.getImage(12).getHeight());
                } else {
                   upArrowRect.set(120-AppResources.getImage(12).getWidth()/2,380,AppResources.getImage(12).getWidth(),AppResources.getImage(12).getHeight());
                 }
                // Added in the order they are stacked, into the list emptied above.
                inputRouter.addItem(headerPanel);
                inputRouter.addItem(originPanel);
                inputRouter.addItem(destinationPanel);
                inputRouter.addItem(viaPanel);
                inputRouter.addItem(timePanel);
                inputRouter.addItem(modePanel);
                inputRouter.addItem(unitsPanel);
                inputRouter.addItem(routePanel);
                inputRouter.addItem(avoidPanel);
                inputRouter.addItem(costPanel);
                inputRouter.addItem(noticePanel);
                inputRouter.addItem(footerPanel);
                break;
            // Only the title and background change, and the list stays empty.
            case 194:
                 setMessage(AppResources.getString(198));
                 setBackground(90);
                break;

            default:break;
        }
    }

    /**
     * Handle a key click event for the screen
     *
     * @param keyCode
     * @param gameAction
     *
     * @return
     */
    public final boolean handleKey(int keyCode, int gameAction) {
        // Switch on the screen id and handle accordingly
        switch(screenId) {
        // Keys go to the list first; -7 or -5 then also go back, and the result is always false.
        case 193:
        case 194:
            if (inputRouter != null) {
                inputRouter.handleKey(keyCode, gameAction);
             }
            switch (keyCode) {
                case -7:
                case -5:
                    app.goBack();
                    break;
                default:
                    break;
            }
            break;
        default:
            break;
        }
        return false;
    }

   protected final void paintContent(Graphics graphics) {
        switch(screenId) {
        case 193:
            // The up and down arrow images are drawn only when the content is taller than 308 pixels.
            if(contentHeight>308) {
               // The arrow areas come from updateState(193), so it must run before this paint.
               graphics.drawImage(AppResources.getImage(13),downArrowRect.posX,downArrowRect.posY,0);
               graphics.drawImage(AppResources.getImage(12),upArrowRect.posX,upArrowRect.posY,0);
            }
            if (inputRouter != null) {
                inputRouter.paint(graphics);
            }
            break;
        default:break;
        }
    }

    /**
     * Clean up the screen and drop its container.
     */
    public final void cleanup() {
        // Dropping the list after the base cleanup makes the next updateState create a fresh one.
        super.cleanup();
        inputRouter = null;
    }

}
