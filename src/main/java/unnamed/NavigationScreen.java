/*
 * Drives a group of message, confirmation and detail screens through one reused instance.
 * updateState fills the shared message panel, title, background and button labels for a given
 * screen id. handleKey then reacts to keys for whichever id was set last, and paintContent draws
 * the panels that id uses, so updateState must run before keys or painting make sense for a new
 * id. Key handling ends in navigation calls on AppContext or in asking the midlet to shut down.
 * Screen 143 instead either moves straight on or starts a background thread.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Message, confirmation and detail screens.
 */
public final class NavigationScreen extends BaseScreen {

    /**
     * Created lazily by getInstance and then reused; nothing here resets it.
     */
    private static NavigationScreen instance;
    /**
     * Fetched once when the screen is built; every navigation call below goes through this
     * reference.
     */
    AppContext app = AppContext.getInstance();
    /**
     * Holds the status line for screen 143 and the title under the details for screen 187;
     * updateState builds a new item each time either screen is set up.
     */
    private TextItem progressPanel;
    /**
     * Main text panel shared by most screen ids; created on first use in updateState and only
     * re-bounded and re-texted after that.
     */
    private TextItem messagePanel2;

    /**
     * Pointer and error callbacks are not used by these screens; returning false leaves each event
     * unhandled.
     */
    public final boolean onErrorKey(int keyCode, int errorCode) {
        return false;
    }

    public final boolean onPointerDragged(int x, int y) {
        return false;
    }

    public final boolean onPointerReleased(int x, int y) {
        return false;
    }

    public final boolean onPointerPressed(int x, int y) {
        return false;
    }

    /**
     * Data and location callbacks have nothing to update on these screens.
     */
    public final void onDataTransferComplete(byte[] data) {
    }

    public final void locationUpdate(Location2 location) {
    }

    /**
     * Returns the single shared screen, creating it on the first call.
     */
    public static NavigationScreen getInstance() {
        if (instance == null) {
            instance = new NavigationScreen();
        }
        return instance;
    }

    /**
     * Sets the shared text renderer only when none is set yet, so an existing one is kept.
     */
    public NavigationScreen() {
        if (textRenderer == null) {
            textRenderer = BitmapFont.getInstance();
        }
    }

    /**
     * Populate the screen for the given screen id.
     */
    public final void updateState(int newScreenId) {
        // Label strings for the three-entry button array; each screen fills only the entries it
        // needs and passes null for the rest.
        String labelStr = null;
        String labelStr1 = null;
        String labelStr2 = null;
        int yPosition = 0;
        // Stored first, so handleKey and paintContent follow the new id even when the switch below
        // has no case for it.
        screenId = newScreenId;

        // The panel is built once and reused across screen ids; later cases change its text and
        // sometimes its bounds, so each screen starts from the built bounds.
        if (this.messagePanel2 == null)
        {
           this.messagePanel2 = new TextItem(null,"",null,20,(byte) 1,15,45,210,150,(byte) 0);
           messagePanel2.setFontSize(8);
           messagePanel2.setBodyColor(0xFFFFFF);
        }
        messagePanel2.setBounds(15,45,210,150);
        // Ids not listed here leave the screen contents as they were, apart from the new screenId
        // and the panel's bounds.
        switch (screenId) {
            // Two-button confirmation using the first and third entries; handleKey goes back on
            // key -7 and shuts the application on -6 or -5.
            case 54:
                setMessage(AppResources.getString(235));
                setBackground(6);
                messagePanel2.setText(AppResources.getString(79));
                labelStr1 = AppResources.getString(94);
                labelStr2 = AppResources.getString(95);
                setButtonLabels(new String[]{labelStr1, null, labelStr2});
                break;
            // Four ids share this layout and its single first button; only the panel text and
            // title differ, and 139 and 162 use the same strings.
            case 139:
            case 162:
            case 183:
            case 184:
                setBackground(6);
                if (screenId == 183)
                {
                   messagePanel2.setText(AppResources.getString(174));
                   setMessage(AppResources.getString(171));
                } else if (screenId == 184)
                {
                  messagePanel2.setText(AppResources.getString(177));
                  setMessage(AppResources.getString(173));
                } else {
                   messagePanel2.setText(AppResources.getString(118));
                   setMessage(AppResources.getString(154));
                }
                labelStr = AppResources.getString(6);
                setButtonLabels(new String[]{labelStr, null, null});
                break;
            case 143:
                // The status text is fixed here rather than taken from the resources.
                String loadingStr = "Saving Maps and settings. Please wait....";
                int fontHeight = FontFactory.getFont(8).getHeight();
                // Centres the status line on y 389: with font 8 at 14 pixels high, the item starts
                // at 389 - 7 = 382 and is 14 pixels high.
                yPosition = 389 - fontHeight / 2;

                progressPanel = new TextItem(null,loadingStr,null,17,(byte) 2,5,yPosition,230,fontHeight,(byte) 0);
                progressPanel.setFontSize(8);
                progressPanel.setBodyColor(0xFFFFFF);
                // With no cached map, AppExitTask runs on a new thread; with a cached map that
                // differs, AppExitRunner runs instead. Both receive this screen, and updateState
                // returns without waiting for either.
                if (MapView.hasCachedMapData()) {
                    // The cache holds text: entry 0 is compared with the zoom level, and entries 1
                    // and 2 with the centre latitude and longitude in degrees. A malformed number
                    // throws out of updateState.
                    String[] mapData = MapView.loadCachedMapData();
                    // The cached map already matches the current zoom and position.
                    if (AppContext.locationData.mapView.zoomLevel == MapView.getMaxZoom() && Integer.parseInt(mapData[0]) == AppContext.locationData.mapView.zoomLevel && Double.parseDouble(mapData[1]) == AppContext.locationData.mapView.getCenterLatDeg() && Double.parseDouble(mapData[2]) == AppContext.locationData.mapView.getCenterLonDeg()) {
                        // Reached only when the current zoom also equals the maximum zoom;
                        // latitude and longitude are compared as exact doubles, so any difference
                        // takes the thread path instead.
                        app.setNextState(54);
                    } else {
                        Thread t = new Thread(new AppExitRunner(this));
                        t.start();
                    }
                } else {
                    Thread t = new Thread(new AppExitTask(this));
                    t.start();
                }
                break;
            // Builds a new scrollable list on every call, replacing any earlier inputRouter, and
            // puts one text item in it; paintContent draws only that list for this id.
            case 145:
                setMessage(AppResources.getString(132));
                setBackground(6);
                labelStr = AppResources.getString(6);
                setButtonLabels(new String[]{labelStr, null, null});
                inputRouter = new ScrollableItemList(new Bounds(0, 25, 240, 353));
                TextItem mapMessage = new TextItem(null,AppResources.getString(184),null,20,(byte) 1,15,45,210,150,(byte) 0);
                mapMessage.setFontSize(8);
                mapMessage.setBodyColor(0xFFFFFF);
                inputRouter.addItem(mapMessage);
                break;
            // Six ids share this confirmation layout and its strings; they differ only in the
            // state handleKey moves to on -6 or -5.
            case 146:
            case 205:
            case 206:
            case 211:
            case 212:
            case 217:
                setMessage(AppResources.getString(228));
                setBackground(6);
                messagePanel2.setText(AppResources.getString(234));
                messagePanel2.setBodyFontSize(8);
                labelStr1 = AppResources.getString(94);
                labelStr2 = AppResources.getString(95);
                setButtonLabels(new String[]{labelStr1, null, labelStr2});
                break;
            // Detail view of the selected marker: name and address go into the resized shared
            // panel, with the resource 178 title placed 10 pixels below it.
            case 187:
                int descHeight = 0;
                int delta = 5;
                int tabWidth = 200;
                Vector vector1;
                StringBuffer buf = new StringBuffer();
                Vector vector2;
                int titleHeight = 0;

                // Index into the markers array; a value outside the array throws here.
                int selectedOption = AppContext.locationData.selectedIndex;

                String detailTitle = AppResources.getString(139);
                setMessage(detailTitle);

                labelStr1 = AppResources.getString(6);

                setButtonLabels(new String[]{labelStr1, null, null});
                setBackground(6);
                String name = "Name : " + AppContext.locationData.markers[selectedOption].getName();
                Vector vector = TextWrapper.wrap(name, tabWidth, FontFactory.getFont(8));
                // Each wrapped line takes the font height plus 5 pixels: a name wrapping to 2
                // lines with a 14-pixel font adds 2*14 + 2*5 = 38.
                descHeight = vector.size() * FontFactory.getFont(8).getHeight() + delta * vector.size();
                buf.append(name);
                buf.append("\n");
                String addressDetails = "Address : " + AppContext.locationData.markers[selectedOption].getAddress();
                vector2 = TextWrapper.wrap(addressDetails, tabWidth, FontFactory.getFont(8));
                descHeight += vector2.size() * FontFactory.getFont(8).getHeight() + delta * vector2.size();
                buf.append(addressDetails);
                // Name and address are joined by a line break into one body text.
                String helpText = buf.toString();
                // Resizes the shared panel to fit the name and address, for this screen only.
                messagePanel2.setBounds(20,60,200,descHeight);
                messagePanel2.setText(helpText);
                buf.delete(0, buf.length());

                String title = AppResources.getString(178);
                vector1 = TextWrapper.wrap(title, tabWidth, FontFactory.getFont(8));
                // Title lines take the font height plus 2 pixels each, so one line at 14 pixels
                // gives 16.
                titleHeight = vector1.size() * FontFactory.getFont(8).getHeight() + (vector1.size() << 1);
                // Placed 10 pixels under the panel's bottom: with descHeight 38, the title starts
                // at 60 + 38 + 10 = 108.
                yPosition = messagePanel2.getBounds().posY + descHeight + 10;
                progressPanel = new TextItem(title,null,20,(byte) 1,20,yPosition,tabWidth,titleHeight);
                progressPanel.setFontSize(8);
                progressPanel.setBodyColor(0xFFFFFF);
                break;
            // Full-height panel from y 27 to 380 with only the third button; handleKey shuts the
            // application on key -7 or -5.
            case 189:
                setMessage(AppResources.getString(127));
                setBackground(6);
                labelStr2 = AppResources.getString(1);
                setButtonLabels(new String[]{null, null, labelStr2});
                messagePanel2.setBounds(5,27,230,353);
                messagePanel2.setText(AppResources.getString(194));
                messagePanel2.setBodyFontSize(8);
                break;
            // Shows the text form of the location data's cellInfo; handleKey shuts the application
            // on key -7 and moves to state 149 on -6 or -5.
            case 190:
                setMessage(AppResources.getString(127));
                setBackground(6);
                messagePanel2.setBounds(5,27,230,353);
                messagePanel2.setText(AppContext.locationData.cellInfo.toString());
                messagePanel2.setBodyFontSize(8);
                labelStr1 = AppResources.getString(4);
                labelStr2 = AppResources.getString(1);
                setButtonLabels(new String[]{labelStr1, null, labelStr2});
                break;
            // Uses fixed error text instead of a resource string; key -6 or -5 goes back.
            case 191:
                setMessage(AppResources.getString(127));
                setBackground(6);
                messagePanel2.setBounds(5,27,230,353);
                messagePanel2.setText("Sorry, Direction information is not available for given origin and destination.");
                messagePanel2.setBodyFontSize(8);
                labelStr1 = AppResources.getString(6);
                setButtonLabels(new String[]{labelStr1, null, null});
                break;
            // On -6 or -5, handleKey chooses the next state from the state the application came
            // from.
            case 220:
                setMessage(AppResources.getString(230));
                setBackground(6);
                messagePanel2.setText(AppResources.getString(237));
                messagePanel2.setBodyFontSize(8);
                labelStr1 = AppResources.getString(94);
                labelStr2 = AppResources.getString(95);
                setButtonLabels(new String[]{labelStr1, null, labelStr2});
                break;
            default:
                break;
        }
    }

    /**
     * Handle key commands for the screen
     *
     * @param keyCode
     * @param gameAction
     */
    public final boolean handleKey(int keyCode, int gameAction) {

         // Every key reaches the shared panel first, whatever the screen id, before the
         // id-specific handling below.
         if (this.messagePanel2 != null)
             this.messagePanel2.handleKey(keyCode, gameAction);
            // Ids with no case here, and keys with no case under their id, are ignored; the method
            // returns false in every case.
            switch (screenId) {
                case 54:
                    switch (keyCode) {
                        case -7:
                            app.goBack();
                            break;
                        case -6:
                        case -5:
                            // Errors from destroyApp are swallowed, so a failed shutdown leaves
                            // the screen as it was.
                            try {
                               app.getMidlet().destroyApp(true);
                            } catch (Exception ex) {
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 139:
                case 162:
                       // inputRouter is whatever list was last set on this screen, since
                       // updateState does not set it for these ids.
                       if (inputRouter != null) {
                             inputRouter.handleKey(keyCode, gameAction);
                       }
                    switch (keyCode) {
                        case -6:
                        case -5:
                            app.goBack();
                            break;
                        default:
                            break;
                    }
                    break;
                case 143:
                    switch (keyCode) {
                        // The record store is deleted before destroyApp runs; if the delete
                        // throws, destroyApp is skipped because both share one try block.
                        case -8:
                          try {
                                MapView.deleteRecordStore("MAP_IMAGE_DATA");
                                app.getMidlet().destroyApp(true);
                            } catch (Exception ex) {
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                // Every listed key goes back; the two groups do the same thing.
                case 145:
                    switch (keyCode) {
                        case -16:
                        case -8:
                        case -7:
                            app.goBack();
                            break;
                        case -6:
                        case -5:
                            app.goBack();
                            break;
                        default:
                            break;
                    }
                    break;
                case 146:
                case 205:
                case 206:
                case 211:
                case 212:
                case 217:
                    switch (keyCode) {
                        case -7:
                            app.goBack();
                            break;
                        case -6:
                        case -5:
                            // Confirmed: go on to the follow-up screen.
                            AppContext.locationData.isNavigating = true;
                            // The navigation flag is set before the next state is chosen; 206 is
                            // the only listed id without its own branch and moves to 208.
                            if (screenId == 146) {
                                app.setNextState(201);
                            } else if (screenId == 205) {
                                app.setNextState(207);
                            } else if (screenId == 211) {
                                app.setNextState(213);
                            } else if (screenId == 212) {
                                app.setNextState(214);
                            } else if (screenId == 217) {
                                app.setNextState(218);
                            } else {
                                app.setNextState(208);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 183:
                case 184:
                      if (inputRouter != null) {
                            inputRouter.handleKey(keyCode, gameAction);
                      }
                    switch (keyCode) {
                        case -6:
                        case -5:
                            // Pops back to state 112 rather than going back one step.
                            app.popToState(112);
                            break;
                        default:
                            break;
                    }
                    break;
                 // updateState has no case for 185, so the panel keeps the previous screen's text;
                 // the inner switch on the same id always takes its 185 branch.
                 case 185:
                      if (inputRouter != null) {
                            inputRouter.handleKey(keyCode, gameAction);
                      }
                        switch (screenId) {
                            case 185:
                                switch (keyCode) {
                                    case -6:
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
                    break;
                case 187:
                      if (inputRouter != null) {
                            inputRouter.handleKey(keyCode, gameAction);
                      }
                    switch (keyCode) {
                        case -6:
                        case -5:
                            app.goBack();
                            break;
                        default:
                            break;
                    }
                    break;
                case 189:
                    switch (keyCode) {
                        case -7:
                        case -5:
                            // Button labels are cleared before the shutdown request, so even a
                            // failed destroyApp leaves the screen without labels.
                            setButtonLabels(new String[]{null, null, null});
                            try {
                               app.getMidlet().destroyApp(true);
                            } catch (Exception ex) {
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 190:
                     switch (keyCode) {
                        case -7:
                            try {
                               app.getMidlet().destroyApp(true);
                            } catch (Exception ex) {
                            }
                            break;
                        case -6:
                        case -5:
                            // Here -6 and -5 move on to state 149, while -7 shuts the application.
                            app.setNextState(149);
                            break;
                        default:
                            break;
                    }
                    break;
                case 191:
                     switch (keyCode) {
                        case -6:
                        case -5:
                            app.goBack();
                            break;
                        default:
                            break;
                    }
                    break;
                case 220:
                      switch (keyCode) {
                        case -7:
                            app.goBack();
                            break;
                        case -6:
                        case -5:
                            // A previous state of 13 leads to state 222; any other previous state
                            // leads to 221.
                            if (app.previousStateId == 13)
                                app.setNextState(222);
                            else
                                app.setNextState(221);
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

    /**
     * Paint the content for the screen
     *
     * @param g
     */
    protected final void paintContent(Graphics g) {
        // Ids without a case draw nothing here; most listed ids draw only the shared panel when it
        // exists.
        switch (screenId) {
            case 54:
            case 146:
            case 205:
            case 206:
            case 211:
            case 212:
            case 217:
            case 220:
                if (messagePanel2 != null) {
                    messagePanel2.paint(g);
                }
                break;
            case 139:
            case 162:
            case 183:
            case 184:
            case 191:
                if (messagePanel2 != null) {
                    messagePanel2.paint(g);
                }
                break;
             // Requires updateState(143) to have run, since progressPanel is painted without a
             // null check.
             case 143:
                  progressPanel.paint(g);
                    break;
            case 145:
                 if (inputRouter != null) {
                    inputRouter.paint(g);
                }
                 break;
            case 185:
            case 189:
            case 190:
                    if (messagePanel2 != null) {
                       messagePanel2.paint(g);
                    }
                    break;
            // Draws the title, then the details panel, then a rounded frame 5 pixels wider on each
            // side and starting 10 pixels higher. Bounds (20, 60, 200, 38) give a frame at (15,
            // 50, 210, 48) with corner arcs of 20.
            case 187:
                    if (progressPanel != null) {
                           progressPanel.paint(g);
                    }
                    g.setColor(16744512);

                    if (messagePanel2 != null) {
                            messagePanel2.paint(g);
                            g.setColor(23239);
                            g.drawRoundRect(messagePanel2.getBounds().posX-5,messagePanel2.getBounds().posY-10,messagePanel2.getBounds().width+10,messagePanel2.getBounds().height+10,20,20);
                    }
                    break;
                default:
                    break;
        }
    }

}
