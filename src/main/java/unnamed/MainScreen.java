/*
 * Drives one screen through numbered states: updateState stores the state in screenId and sets up
 * a splash, the main menu grid, a reverse-geocoding wait, a saved-location load or a cell-id
 * lookup. Replies come back later through onDataTransferComplete, locationUpdate, onException,
 * onError and onLocationException. Each of these switches on whatever screenId holds when the
 * reply arrives, writes results into the shared AppContext.locationData and then asks the
 * controller for the next state. Key and pointer input pass through handleKey and
 * onPointerReleased, and onErrorKey handles the buttons that the error handlers set up. The static
 * helpers at the end give LoadTimeoutTask and DialerTask access to the timers, the alert card and
 * the input block that this screen keeps.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class MainScreen extends BaseScreen {

    /**
     * Controller instance for navigation operations
     */
    private AppContext controller = null;

    /**
     * Created by updateState(0) so that LoadTimeoutTask runs 3000 ms later; cancelTimers cancels
     * it early when a key is pressed on the splash.
     */
    private Timer splashTimer;
    private TimerTask splashTask;

    /**
     * Non-null only after the third menu row has been chosen; paintContent draws it over the menu
     * in state 1, and updateState or clearAlert drops it.
     */
    private AlertCard alertDialog;

    private static int cnt = 1;

    /**
     * Focus images are loaded lazily on the first visit to state 1 and then kept, so later visits
     * reuse them; each is paired with an unfocused image when menuGrid is built.
     */
    private Image menuFocusImg = null;
    private Image menuFocusImgB = null;
    private Image menuFocusImgC = null;
    private Image menuFocusImgD = null;
    private Image menuFocusImgE = null;
    private Image mainUnFocusImgA = null;
    private Image mainUnFocusImgB = null;
    private Image mainUnFocusImgC = null;
    private Image mainUnFocusImgD = null;
    private Image mainUnFocusImgE = null;

    /**
     * Built once with five image pairs and the value 2 passed to ImageGrid; handleKey reads its
     * selected row (0 to 2) and column (0 or 1) to pick a destination.
     */
    private ImageGrid menuGrid;

    /**
     * Scheduled when the alert card is shown; DialerTask reaches them through getAlertTimer,
     * getAlertTask and the matching clear helpers.
     */
    private Timer alertTimer;
    private TimerTask alertTask;
    private int backNavigationCnt = 0;

    /**
     * Value 1 marks normal input handling; handleKey ignores every key while inputState is 0, which
     * is set while the alert card is showing.
     */
    private int INITIAL = 1;
    private int inputState = INITIAL;

    /**
     * Main View instance for display operations
     */
    private static MainScreen view;

    /**
     * Loaded only in state 0 and released by cancelTimers, by a key press on the splash, or by
     * clearSplashImage.
     */
    private Image mainSplashImg;
    /**
     * Reset to true by updateState; in state 149, while it is false, a key or tap that is not
     * otherwise handled sets it back to true and the handler returns true.
     */
    private boolean repaint = true;

    /**
     * Gets the singleton instance of this View class.
     * @return The view instance
     */
    public static MainScreen getInstance() {
        // Created lazily on the first call, so later calls return the same screen and its cached
        // images and grid.
        if (view == null) {
            view = new MainScreen();
        }
        return view;
    }

    /**
     * Gets the controller instance for navigation.
     */
    public MainScreen() {
        // Keeps the shared AppContext so navigation calls below don't have to fetch it again.
        controller = AppContext.getInstance();
    }

    /**
     * Updates the screen state and configure appropriate UI elements.
     * This is the core method that adapts the screen based on current state.
     *
     * @param newState The new screen state constant
     */
    public final void updateState(int newState) {
        // The reset order matters: inputState goes back to INITIAL so handleKey accepts keys again,
        // and the alert from a previous state is dropped so it is no longer painted.
        this.screenId = newState;
        inputState = INITIAL;
        repaint = true;
        if (alertDialog != null) {
            alertDialog = null;
        }
        try {
            // The bitmap font is fetched once and kept; if fetching throws, the exception is
            // swallowed and textRenderer stays null.
            if (textRenderer == null) {
                textRenderer = BitmapFont.getInstance();
            }
        } catch (Exception e) {
        }

        // Each case prepares one screen; a state that is not listed here only updates screenId and
        // the reset fields above.
        switch (newState) {
            case 0:
                try {
                    // If the image fails to load, mainSplashImg stays null and the splash paints
                    // no image.
                    mainSplashImg = Image.createImage("/Samsung_Slpash.png");
                } catch (Exception e) {
                }
                // LoadTimeoutTask runs once after 3000 ms. If a key is pressed first, handleKey
                // cancels this timer and moves to state 149 at once.
                splashTimer = new Timer();
                splashTask = new LoadTimeoutTask(this);
                splashTimer.schedule(splashTask, 3000L);
                return;

            case 1:
                // Every visit to the main menu clears the searching and navigating flags, so the
                // menu never shows a route as still running.
                AppContext.locationData.isSearching = false;

                if (AppContext.locationData.isNavigating) {
                    AppContext.locationData.isNavigating = false;
                }

                // With no known source point, a fresh LocationFetcher is started with this screen
                // as its listener, and locationUpdate or onLocationException reports back later.
                // When LocationFetcher.hasError is set after resetCriteria, string 233 is shown
                // and the fetcher is dropped instead.
                if (AppContext.locationData.sourcePoint == null) {
                    if (AppContext.locationData.sourcePoint == null && LocationSupport.isLocationSupported()) {
                        try {
                            setMessage(AppResources.getString(228));
                            AppContext.locationData.locationFetcher = null;
                            AppContext.locationData.locationFetcher = new LocationFetcher();
                            AppContext.locationData.locationFetcher.setListener(this);
                            AppContext.locationData.locationFetcher.resetCriteria();
                            if (!LocationFetcher.hasError) {
                                AppContext.locationData.locationFetcher.startLocating();
                            } else {
                                setMessage(AppResources.getString(233));
                                AppContext.locationData.locationFetcher = null;
                            }
                        } catch (Error e) {
                            // An Error thrown while creating or starting the fetcher ends in the
                            // same message as a device without location support.
                            setMessage(AppResources.getString(233));
                        }
                    } else {
                        setMessage(AppResources.getString(233));
                    }
                } else {
                    // The point is known but has no address yet, so its coordinates are shown
                    // right away and a reverse-geocode request is started to fetch the address.
                    if (AppContext.locationData.sourcePoint.getAdd() == null) {
                        Location2 l = AppContext.locationData.sourcePoint;

                        StringBuffer r = new StringBuffer();
                        if (l.getAdd() == null) {
                            r.append("(");
                            try {
                                String latAdd = l.getLat();
                                // Keeps four digits after the point: for "12.3456789", indexOf
                                // gives 2, so substring(0, 7) gives "12.3456". For "12.34" the end
                                // index 7 passes the length 5 and throws, and the catch below uses
                                // the full strings.
                                r.append(latAdd.substring(0, latAdd.indexOf(".") + 5));
                                r.append(" , ");
                                r.append(l.getLongi().substring(0, l.getLongi().indexOf(".") + 5));
                            } catch (StringIndexOutOfBoundsException sie) {
                                // The buffer is emptied first because the latitude may already
                                // have been added when the longitude part throws.
                                r.delete(0, r.length());
                                r.append("(");
                                r.append(l.getLat());
                                r.append(" , ");
                                r.append(l.getLongi());
                            }
                            r.append(") Getting address....");

                            // Base URL, then the reverse-geocode query with raw lat and lon, then
                            // whatever getSessionId returns, added with no separator of its own.
                            final StringBuffer netUrl = new StringBuffer(AppResources.getString(AppResources.baseUrl));
                            netUrl.append("serviceReverseGeocode?lat=");
                            netUrl.append(l.getLat());
                            netUrl.append("&lon=");
                            netUrl.append(l.getLongi());
                            netUrl.append(LocationScreen.getSessionId());

                            // The reply goes to onDataTransferComplete, which handles it under
                            // case 1 only while screenId is still 1 and the source point still has
                            // no address.
                            HttpRequest request = new HttpRequest(netUrl.toString(), null, "GET", this);
                            request.start(0L);
                        }
                        setMessage(r.toString());
                    } else {
                        setMessage(AppContext.locationData.sourcePoint.getAdd());
                    }
                }

                // Background 6 and the three soft-button labels are set on each visit, after the
                // status message.
                setBackground(6);
                setButtonLabels(new String[]{AppResources.getString(12),
                        AppResources.getString(0),
                        AppResources.getString(1)});
                // Each image is fetched only while its field is null, so a second visit reuses the
                // first load.
                if (mainUnFocusImgA == null) {
                    mainUnFocusImgA = AppResources.getImage(107);
                }
                if (mainUnFocusImgB == null) {
                    mainUnFocusImgB = AppResources.getImage(109);
                }
                if (mainUnFocusImgD == null) {
                    mainUnFocusImgD = AppResources.getImage(108);
                }
                if (mainUnFocusImgC == null) {
                    mainUnFocusImgC = AppResources.getImage(110);
                }
                if (mainUnFocusImgE == null) {
                    mainUnFocusImgE = AppResources.getImage(106);
                }
                if (menuFocusImgE == null) {
                    menuFocusImgE = AppResources.getImage(111);
                }
                if (menuFocusImg == null) {
                    menuFocusImg = AppResources.getImage(76);
                }
                if (menuFocusImgB == null) {
                    menuFocusImgB = AppResources.getImage(78);
                }
                if (menuFocusImgD == null) {
                    menuFocusImgD = AppResources.getImage(77);
                }
                if (menuFocusImgC == null) {
                    menuFocusImgC = AppResources.getImage(79);
                }

                // The router covers the full 240 by 400 area; on later visits it is cleared and
                // the same grid is added again below.
                if (inputRouter == null) {
                    inputRouter = new ScrollableItemList(new Bounds(0, 0, 240, 400));
                } else {
                    inputRouter.clear();
                }
                // The grid is filled in the order A, D, B, C, E and laid out only once; later
                // visits reuse the same object and keep its selection.
                if (menuGrid == null) {
                    menuGrid = new ImageGrid(new Bounds(0, 25, 240, 351), 2);
                    menuGrid.addItem(mainUnFocusImgA, menuFocusImg);
                    menuGrid.addItem(mainUnFocusImgD, menuFocusImgD);
                    menuGrid.addItem(mainUnFocusImgB, menuFocusImgB);
                    menuGrid.addItem(mainUnFocusImgC, menuFocusImgC);
                    menuGrid.addItem(mainUnFocusImgE, menuFocusImgE);
                    menuGrid.layout();
                }
                inputRouter.addItem(menuGrid);
                return;

            // These five states all reverse-geocode lastPoint the same way; they differ only in
            // where onDataTransferComplete stores the address and which state comes next.
            case 83:
            case 85:
            case 100:
            case 101:
            case 129: {
                setBackground(6);
                setButtonLabels(new String[]{null, null, AppResources.getString(3)});
                setMessage(null);
                showMessagePanels(AppResources.getString(147));
                // lastPoint must be set before entering these states; a null value throws here.
                Location2 lastLocObj = AppContext.locationData.lastPoint;
                startFormattedRequest(new StringBuffer().append(AppResources.getString(AppResources.baseUrl))
                        .append("serviceReverseGeocode?lat=").append(lastLocObj.getLat())
                        .append("&lon=").append(lastLocObj.getLongi()).toString(), null, 2);
                break;
            }

            // Loads saved locations from the record store and then always moves on to the main
            // menu, whether the load worked or not.
            case 149:
                try {
                    // Opening with false does not create the store, so on a first run the open
                    // fails and the catch clears markers.
                    RecordStore r = RecordStore.openRecordStore("LOCATION_STORE", false);
                    // markers is replaced only when the store holds records, so an existing but
                    // empty store leaves the previous markers array in place.
                    if (r.getNumRecords() > 0) {
                        // Retrieves data from record store
                        final int size = r.getNumRecords();
                        AppContext.locationData.markers = new SavedLocation[size];
                        loadLocations(r);
                    }
                } catch (Exception e) {
                    AppContext.locationData.markers = null;
                }
                // Runs after both a successful load and the catch, so a missing store never blocks
                // startup.
                controller.setNextState(1);
                return;

            case 176:
                setBackground(6);
                // Starts the cell-id lookup; when cellInfo is null nothing is requested and the
                // screen stays in state 176.
                requestCellLocation(AppContext.locationData.cellInfo);
                return;

            default:
                break;
        }
    }

    /**
     * Responsible for cleanup of resources.
     */
    public final void cleanup() {
    }

    /**
     * Handles a server response for the current screenId; each case writes the result into
     * AppContext.locationData and then moves to the next screen.
     */
    public final void onDataTransferComplete(final byte[] dataBuffer) {
        // A reply that arrives after screenId has changed is handled under the new state's case,
        // or ignored if that case does nothing.
        switch (screenId) {
            case 1:
                // Handled only while the source address is still missing, so a second reply for a
                // point that already has an address falls to break and is dropped.
                if (AppContext.locationData.sourcePoint != null && AppContext.locationData.sourcePoint.getAdd() == null) {
                    TagExtractor parser = new TagExtractor(new String(dataBuffer));
                    // The address is the trimmed text of the tag named by key 17, counted from
                    // position 0 in the reply.
                    String address = parser.extractTag(AppResources.getKey(17), 0).trim();
                    AppContext.locationData.sourcePoint.setAdd(address);
                    setMessage(address);
                    // The whole canvas is repainted because the new message replaces the
                    // coordinates shown earlier.
                    controller.repaintCanvas();
                    return;
                }
                break;

            case 83:
            case 85: {
                // The reply text becomes the address of lastPoint; state 85 then goes to 35 and
                // state 83 goes to 82.
                String strAddress = LocationData.extractString(dataBuffer);
                Location2 l = AppContext.locationData.lastPoint;
                l.setAdd(strAddress);
                // The last of these assignments puts back the same object, so lastPoint ends up
                // as l with its new address.
                AppContext.locationData.lastPoint = null;
                AppContext.locationData.lastPoint = new Location2();
                AppContext.locationData.lastPoint = l;
                if (screenId == 85) {
                    // When entered from state 219, one state object is dropped, then ids are
                    // popped, each with its object, until 218 comes out. 218 becomes the current
                    // state before the move to 35.
                    if (controller.previousStateId == 219) {
                        controller.popStateObject();
                        // Unwind the history back to screen 218
                        int screen;
                        for (screen = controller.popStateId(); screen != 218; screen = controller.popStateId()) {
                            controller.popStateObject();
                        }
                        controller.currentStateId = screen;
                        controller.setNextState(35);
                        return;
                    }
                    controller.setNextState(35);
                    return;
                }
                if (screenId == 83) {
                    controller.setNextState(82);
                    return;
                }
                break;
            }

            case 100:
            case 101: {
                String strAddress2 = LocationData.extractString(dataBuffer);
                // targetPoint (state 100) or midPoint (state 101) becomes the same object as
                // lastPoint, not a copy, before state 2 is entered.
                Location2 l2 = AppContext.locationData.lastPoint;
                l2.setAdd(strAddress2);
                if (screenId == 100) {
                    AppContext.locationData.targetPoint = l2;
                } else {
                    AppContext.locationData.midPoint = l2;
                }
                controller.setNextState(2);
                return;
            }

            case 129: {
                String strAddress3 = LocationData.extractString(dataBuffer);
                // The address is written into lastPoint itself, then the screen moves to state
                // 130.
                AppContext.locationData.lastPoint.setAdd(strAddress3);
                controller.setNextState(130);
                break;
            }

            // A reply during the saved-location load is ignored; that state reaches the menu by
            // itself.
            case 149:
                return;

            case 176: {
                // The cell-id reply gives lat (key 39), lon (key 40) and address (key 17). They
                // are written into sourcePoint, which is created only if missing; an existing
                // object is overwritten in place.
                String response = new String(dataBuffer);
                TagExtractor parser = new TagExtractor(response);
                String lat = parser.extractTag(AppResources.getKey(39), 0);
                String lon = parser.extractTag(AppResources.getKey(40), 0);
                String address = parser.extractTag(AppResources.getKey(17), 0);
                if (AppContext.locationData.sourcePoint == null) {
                    AppContext.locationData.sourcePoint = new Location2();
                }
                AppContext.locationData.sourcePoint.setLat(lat);
                AppContext.locationData.sourcePoint.setLongi(lon);
                AppContext.locationData.sourcePoint.setAdd(address);
                // Back on the menu, state 1 finds a source point with an address and shows that
                // address, without starting a new location fetch.
                controller.setNextState(1);
                return;
            }

            default:
                break;
        }
    }

    public final void showMessage(String message) {
    }

    public final void paintContent(final Graphics g) {
        switch (screenId) {
            case 0:
                // Drawn at the origin with anchor 0; if the image failed to load or was released,
                // the splash area stays as painted by the base class.
                if (mainSplashImg != null) {
                    g.drawImage(mainSplashImg, 0, 0, 0);
                }
                return;

            case 1:
                if (inputRouter != null) {
                    inputRouter.paint(g);
                    // The alert is painted after the router, so it covers the menu grid until
                    // DialerTask clears it.
                    if (alertDialog != null) {
                        alertDialog.paint(g);
                        return;
                    }
                }
                break;

            case 83:
            case 85:
            case 100:
            case 101:
            case 129:
                // Paints the panel behind the wait message for the reverse-geocode states, then
                // the router on top of it.
                g.setColor(0x005AC7);
                g.drawRoundRect(10, 35, 220, 330, 10, 10);

                g.setColor(0x8E2323);
                g.fillRoundRect(10, 35, 220, 330, 10, 10);

                if (inputRouter != null) {
                    inputRouter.paint(g);
                }
                break;

            case 149:
                // In state 149 the router is painted whenever one exists.
                if (inputRouter != null) {
                    inputRouter.paint(g);
                    if (!repaint) {
                        return;
                    }
                }
                break;

            default:
                break;
        }
    }

    public final boolean handleKey(final int keyCode, final int gameAction) {
        // The alert card sets inputState to 0, so every key is ignored until DialerTask
        // changes the state.
        if (inputState == 0) {
            // false tells the caller the key was not consumed.
            return false;
        }
        // The router, and through it the grid, sees the key first, so the selection read below
        // already reflects the arrow key or tap.
        if (inputRouter != null) {
            inputRouter.handleKey(keyCode, gameAction);
        }

        switch (screenId) {
            case 0:
                // Any key skips the splash: the timeout is cancelled and state 149 starts at once
                // rather than after LoadTimeoutTask fires.
                cancelTimers();
                mainSplashImg = null;
                AppContext.getInstance().setNextState(149);
                break;

            case 1:
                switch (keyCode) {
                    case -7:
                        // A pending sub state 2 from the base class is cleared before leaving the
                        // menu for state 54.
                        if (getSubState() == 2) {
                            resetState();
                        }
                        cancelTimers();
                        controller.navigateTo(54);
                        break;

                    case -6:
                        cancelTimers();
                        controller.navigateTo(192);
                        break;

                    case -5: {
                        cancelTimers();
                        // With no grid the row stays -1, so no menu destination is chosen.
                        int row = -1;
                        int col = 0;
                        if (menuGrid != null) {
                            row = menuGrid.getSelectedRow();
                            col = menuGrid.getSelectedColumn();
                            System.out.println(new StringBuffer().append(" Men Screen KeyPressed Row = ").append(row)
                                    .append(" Col = ").append(col).toString());
                        }
                        switch (row) {
                            case 0:
                                switch (col) {
                                    case 0:
                                        // The first menu cell needs a known location, so it goes
                                        // to 201 when sourcePoint is null.
                                        if (AppContext.locationData.sourcePoint == null) {
                                            controller.navigateTo(201);
                                            break;
                                        }
                                        controller.navigateTo(13);
                                        break;
                                    case 1:
                                        controller.navigateTo(102);
                                        break;
                                    default:
                                        break;
                                }
                                break;

                            case 1:
                                switch (col) {
                                    case 0:
                                        // Uses the current location as both target and mid point
                                        // before opening state 2; both fields may become null when
                                        // no source point is known.
                                        AppContext.locationData.targetPoint = AppContext.locationData.sourcePoint;
                                        AppContext.locationData.midPoint = AppContext.locationData.sourcePoint;
                                        controller.navigateTo(2);
                                        break;
                                    case 1:
                                        // This cell goes to 218 instead of 35 when no source point
                                        // is known yet.
                                        if (AppContext.locationData.sourcePoint == null) {
                                            controller.navigateTo(218);
                                            break;
                                        }
                                        controller.navigateTo(35);
                                        break;
                                    default:
                                        break;
                                }
                                break;

                            case 2:
                                switch (col) {
                                    case 0:
                                        // Shows an alert, blocks input by setting inputState to 0,
                                        // hides the buttons, and schedules DialerTask after
                                        // 3000 ms.
                                        alertDialog = new AlertCard(AppResources.getString(266), 2, null);
                                        inputState = 0;
                                        setButtonLabels(new String[]{null, null, null});
                                        alertTimer = new Timer();
                                        alertTask = new DialerTask(this);
                                        alertTimer.schedule(alertTask, 3000L);
                                        break;
                                    default:
                                        break;
                                }
                                break;

                            default:
                                break;
                        }
                        break;
                    }

                    default:
                        break;
                }
                break;

            case 83:
            case 85:
            case 100:
            case 101:
            case 129:
                // While a reverse-geocode request is pending, a key returns to the previous screen
                // only when the sub state is 2; other keys are ignored.
                if (getSubState() == 2) {
                    resetState();
                    controller.goBack();
                    return true;
                }
                break;

            case 149:
                // The router is handed the key here as well before the key code is checked.
                if (inputRouter != null) {
                    inputRouter.handleKey(keyCode, gameAction);
                }
                switch (keyCode) {
                    case -7:
                        if (getSubState() == 2) {
                            setSubState(-1);
                            resetState();
                        }
                        controller.navigateTo(54);
                        break;
                    case -6:
                    case -5:
                        break;
                    default:
                        // Keys that are not handled elsewhere only restore the repaint flag, and
                        // report the key as consumed when they do so.
                        if (!repaint) {
                            repaint = true;
                            return true;
                        }
                        break;
                }
                break;

            case 176:
                switch (keyCode) {
                    case -7:
                        // The lookup is abandoned only when the sub state is 2; it then goes to
                        // state 54.
                        if (getSubState() == 2) {
                            resetState();
                            controller.setNextState(54);
                        }
                        break;
                    default:
                        break;
                }
                break;

            default:
                break;
        }
        // Every path that does not return earlier reports the key as not consumed.
        return false;
    }

    public final boolean onPointerPressed(final int pX, final int pY) {
        // Presses are ignored; taps are handled on release.
        return false;
    }

    public final boolean onPointerReleased(final int pX, final int pY) {
        switch (screenId) {
            case 1:
                // A tap that the router reports as a hit is replayed as key -5, so the grid cell
                // chosen by the tap runs through the same menu logic as a key press.
                if (inputRouter != null && inputRouter.pointerReleased(pX, pY)) {
                    return handleKey(-5, 0);
                }
                break;

            case 83:
            case 85:
            case 100:
            case 101:
            case 129:
                // Mirrors the key handling for these states: a tap goes back only while the sub
                // state is 2.
                if (getSubState() == 2) {
                    resetState();
                    controller.goBack();
                    return true;
                }
                break;

            case 149:
                if (inputRouter != null) {
                    inputRouter.pointerReleased(pX, pY);
                }
                // A tap on OK does nothing; a tap on Cancel goes to state 54; any other tap only
                // restores the repaint flag.
                if (!isOkHit(pX, pY)) {
                    if (isCancelHit(pX, pY)) {
                        if (getSubState() == 2) {
                            setSubState(-1);
                            resetState();
                        }
                        controller.navigateTo(54);
                        break;
                    }
                    if (!repaint) {
                        repaint = true;
                        return true;
                    }
                }
                break;

            case 176:
                // Only a Cancel tap with sub state 2 leaves the lookup, going to state 54 as the
                // key handler does.
                if (isCancelHit(pX, pY) && getSubState() == 2) {
                    resetState();
                    controller.setNextState(54);
                }
                break;

            default:
                break;
        }
        return false;
    }

    public final boolean onPointerDragged(final int x, final int y) {
        // Drags are not handled on this screen.
        return false;
    }

    public final void locationUpdate(final Location2 loc) {
        switch (screenId) {
            case 1:
                // The fetcher is dropped on every update in state 1, so it delivers at most one
                // location per fetch.
                AppContext.locationData.locationFetcher = null;
                // A null location shows string 230 below. A non-null location is used only when no
                // source point exists yet; otherwise it is ignored.
                if (loc != null) {
                    if (AppContext.locationData.sourcePoint == null) {
                        // The value "2.0" is replaced with the cached coordinates, so currentPoint
                        // must be set whenever this value can arrive. Both sides of this check are
                        // the same.
                        if (loc.getLat().equals("2.0") || loc.getLat().equals("2.0")) {
                            loc.setLat(AppContext.locationData.currentPoint.getLat());
                            loc.setLongi(AppContext.locationData.currentPoint.getLongi());
                        }
                        AppContext.locationData.sourcePoint = loc;
                        // New source points from a fetch carry the tag "-16".
                        AppContext.locationData.sourcePoint.setTag(String.valueOf(-16));

                        StringBuffer r = new StringBuffer();
                        r.append("(");
                        try {
                            String latAdd = loc.getLat();
                            r.append(latAdd.substring(0, latAdd.indexOf(".") + 5));
                            r.append(" , ");
                            r.append(loc.getLongi().substring(0, loc.getLongi().indexOf(".") + 5));
                        } catch (StringIndexOutOfBoundsException sie) {
                            r.delete(0, r.length());
                            r.append("(");
                            r.append(loc.getLat());
                            r.append(" , ");
                            r.append(loc.getLongi());
                        }
                        r.append(") Getting address....");

                        final StringBuffer netUrl = new StringBuffer(AppResources.getString(AppResources.baseUrl));
                        netUrl.append("serviceReverseGeocode?lat=");
                        netUrl.append(loc.getLat());
                        netUrl.append("&lon=");
                        netUrl.append(loc.getLongi());
                        netUrl.append(LocationScreen.getSessionId());

                        // The same reverse-geocode request as in updateState; since the new source
                        // point has no address, onDataTransferComplete case 1 fills it in.
                        HttpRequest request = new HttpRequest(netUrl.toString(), null, "GET", this);
                        request.start(0L);
                        setMessage(r.toString());
                        // Only the top 25-pixel strip is repainted; the menu grid starts at y 25,
                        // so it is not redrawn.
                        controller.repaintArea(0, 0, 240, 25);
                        return;
                    }
                    break;
                }
                setMessage(AppResources.getString(230));
                controller.repaintArea(0, 0, 240, 25);
                return;

            case 149:
                if (loc != null) {
                    // On the saved-location screen any non-null fix becomes the source point and
                    // the menu is opened.
                    AppContext.locationData.sourcePoint = new Location2();
                    // The new Location2 is replaced straight away, so sourcePoint becomes the
                    // location that was passed in.
                    AppContext.locationData.sourcePoint = loc;
                    controller.setNextState(1);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Maps network failure codes to a message and button labels. The onErrorKey errorCode cases 0,
     * 1, 2 and 7 handle the buttons these set up.
     */
    public final void onException(final String info, final int reason) {
        // Network failures in state 1 are not listed, so a failed reverse-geocode on the menu
        // leaves the coordinate message in place.
        switch (screenId) {
            case 83:
            case 85:
            case 100:
            case 101:
            case 129:
            case 176:
                // Reasons 0 and 1 offer Retry and Cancel, 2 offers Ok and Exit with fixed text, 4
                // shows a message with no buttons, and 7 offers Ok. onErrorKey acts on these
                // buttons using the same reason code.
                switch (reason) {
                    case 0:
                        setMessage("GPRS not available");
                        setButtonLabels(new String[]{"Retry", null, "Cancel"});
                        super.onError(info, reason);
                        return;

                    case 1:
                        setMessage("Server problem");
                        setButtonLabels(new String[]{"Retry", null, "Cancel"});
                        super.onError(info, reason);
                        return;

                    case 2:
                        setMessage("Access denied");
                        setBackground(6);
                        setButtonLabels(new String[]{"Ok", null, "Exit"});
                        super.onError("You denied network connection.\n"
                                + "For further network activity you need to restart this application.", reason);
                        return;

                    case 4:
                        setMessage("Server Problem");
                        super.showMessage("Server responded abruptly. Retrying may solve this.");
                        return;

                    case 7:
                        setMessage("Service Unavailable");
                        setButtonLabels(new String[]{"Ok", null, null});
                        super.onError(info, reason);
                        return;

                    default:
                        // An unknown reason during the cell-id lookup skips the message and goes
                        // straight to state 75 with the sub state cleared.
                        if (screenId == 176) {
                            controller.setNextState(75);
                            setSubState(-1);
                            return;
                        }
                        setMessage("Error");
                        setBackground(6);
                        setButtonLabels(new String[]{"Ok", null, null});
                        super.onError(info, reason);
                        return;
                }

            case 149:
                switch (reason) {
                    // During the saved-location load only reason -10 leads somewhere (state 189);
                    // every other reason is ignored.
                    case -10:
                        controller.navigateTo(189);
                        return;
                    default:
                        return;
                }

            default:
                break;
        }
    }

    public final void onError(final String info, final int errorCode) {
        // Maps server error replies to a message and one button; code 400 picks string 241 in
        // place of string 238 for the base-class error text.
        switch (screenId) {
            case 83:
            case 129:
                setMessage(AppResources.getString(154));
                setButtonLabels(new String[]{AppResources.getString(6), null, null});
                if (errorCode != 400) {
                    super.onError(AppResources.getString(238), errorCode);
                    return;
                }
                super.onError(AppResources.getString(241), errorCode);
                break;

            case 85:
            case 100:
            case 101:
                setMessage(AppResources.getString(125));
                setButtonLabels(new String[]{AppResources.getString(6), null, null});
                if (errorCode != 400) {
                    super.onError(AppResources.getString(238), errorCode);
                    return;
                }
                super.onError(AppResources.getString(241), errorCode);
                return;

            case 149:
            // For the saved-location load and the cell-id lookup no message is shown; the screen
            // moves to state 75 and the sub state is cleared.
            case 176:
                controller.navigateTo(75);
                setSubState(-1);
                return;

            default:
                break;
        }
    }

    /**
     * errorCode is the reason set in onException or onLocationException; -6 and -5 retry
     * requestUrl after a network error. Always returns true.
     */
    public final boolean onErrorKey(final int keyCode, final int errorCode) {
        // State 176 is not listed, so error keys there do nothing and are still reported as
        // consumed.
        switch (screenId) {
            case 1:
            case 83:
            case 85:
            case 100:
            case 101:
            case 129:
            case 149:
                switch (errorCode) {
                    // Reasons 0 and 1 act the same: one key returns to the previous screen, the
                    // other clears the message, restores the single Cancel label and sends
                    // requestUrl again.
                    case 0:
                        switch (keyCode) {
                            case -7:
                                controller.goBack();
                                break;
                            case -6:
                            case -5:
                                setMessage("");
                                setButtonLabels(new String[]{null, null, AppResources.getString(3)});
                                startRequest(requestUrl, null);
                                break;
                            default:
                                break;
                        }
                        break;

                    case 1:
                        switch (keyCode) {
                            case -7:
                                controller.goBack();
                                break;
                            case -6:
                            case -5:
                                setMessage("");
                                setButtonLabels(new String[]{null, null, AppResources.getString(3)});
                                startRequest(requestUrl, null);
                                break;
                            default:
                                break;
                        }
                        break;

                    // For a denied connection the app is destroyed with true, and any exception
                    // from that call is swallowed; the other key goes back.
                    case 2:
                        switch (keyCode) {
                            case -7:
                                try {
                                    controller.getMidlet().destroyApp(true);
                                } catch (Exception ex) {
                                }
                                break;
                            case -6:
                            case -5:
                                controller.goBack();
                                break;
                            default:
                                break;
                        }
                        break;

                    case 7:
                        switch (keyCode) {
                            case -6:
                            case -5:
                                setSubState(-1);
                                controller.goBack();
                                break;
                            default:
                                break;
                        }
                        break;

                    // Reason 115 only acts in state 149, where it goes to state 75.
                    case 115:
                        switch (keyCode) {
                            case -6:
                                if (screenId == 149) {
                                    controller.navigateTo(75);
                                }
                                break;
                            default:
                                break;
                        }
                        break;

                    // One key ends the app, the other calls startLoading to try again.
                    case 116:
                        switch (keyCode) {
                            case -7:
                                controller.getMidlet().notifyDestroyed();
                                break;
                            case -6:
                            case -5:
                                startLoading();
                                break;
                            default:
                                break;
                        }
                        break;

                    // In state 149 these reasons go to state 75. In state 1 the fetcher is dropped
                    // and the menu message, background and labels are restored, so the menu stays
                    // usable without a location.
                    case 117:
                    case 118:
                        switch (keyCode) {
                            case -7:
                                controller.getMidlet().notifyDestroyed();
                                break;
                            case -6:
                                if (screenId == 149) {
                                    controller.navigateTo(75);
                                    break;
                                }
                                if (screenId == 1) {
                                    AppContext.locationData.locationFetcher = null;
                                    setMessage(AppResources.getString(233));
                                    setBackground(6);
                                    setButtonLabels(new String[]{AppResources.getString(12),
                                            AppResources.getString(0),
                                            AppResources.getString(1)});
                                    setSubState(-1);
                                }
                                break;
                            default:
                                break;
                        }
                        break;

                    default:
                        switch (keyCode) {
                            case -6:
                            case -5:
                                // A generic error during the saved-location load re-enters state
                                // 149 and runs the load again; in the other states it returns to
                                // the previous screen.
                                if (screenId == 149) {
                                    controller.setNextState(149);
                                    break;
                                }
                                controller.goBack();
                                break;
                            default:
                                break;
                        }
                        break;
                }
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Cancels any active timers.
     */
    private void cancelTimers() {
        // The splash image is released together with the timer, so a later paint of screen 0 draws
        // no image.
        mainSplashImg = null;
        // Both the Timer and its TimerTask are cancelled and set to null, so a second call does
        // nothing and LoadTimeoutTask cannot fire afterwards.
        if (splashTimer != null) {
            splashTimer.cancel();
            splashTimer = null;
        }
        if (splashTask != null) {
            splashTask.cancel();
            splashTask = null;
        }
    }

    /**
     * Reads records into markers from the highest id down to 1, so the newest record comes
     * first. Ids are assumed to run from 1 up to getNumRecords with no gaps; a missing id throws,
     * and the loop then stops with the array only partly filled.
     */
    private static void loadLocations(RecordStore r) {
        try {
            // One 512-byte buffer is reused for every record; getRecord copies into it, and a
            // record that does not fit makes getRecord throw.
            final byte[] locationStorage = new byte[512];
            final ByteArrayInputStream input = new ByteArrayInputStream(locationStorage);
            final DataInputStream recordsStream = new DataInputStream(input);
            int index = 0;
            // With three records the ids are read as 3, 2, 1 and stored in markers[0], markers[1]
            // and markers[2].
            for (int recordID = r.getNumRecords(); recordID >= 1; recordID--) {
                r.getRecord(recordID, locationStorage, 0);
                // Each record holds five UTF strings in this order: latitude, longitude, tag,
                // address and last stop.
                String latitude = recordsStream.readUTF();
                String longitude = recordsStream.readUTF();
                String tag = recordsStream.readUTF();
                String address = recordsStream.readUTF();
                String lastStop = recordsStream.readUTF();
                AppContext.locationData.markers[index] = new SavedLocation(latitude, longitude, tag, address, lastStop);
                index++;
                // Rewinds the stream to the start of the buffer so the next record is read from
                // offset 0.
                input.reset();
            }
            input.close();
            recordsStream.close();
            r.closeRecordStore();
            return;
        } catch (Exception ex) {
            // On failure the store is closed, and markers keeps the entries filled so far; the
            // rest stay null.
            try {
                if (r != null) {
                    r.closeRecordStore();
                }
                return;
            } catch (Exception e2) {
                e2.printStackTrace();
                return;
            }
        }
    }

    public final void onLocationException(String message, int errorStatus) {
        switch (screenId) {
            case 1:
                // For errors 115 to 117 on the menu, the fetch is abandoned with message 233 and
                // both flags end false, and only the message strip is repainted.
                switch (errorStatus) {
                    case 115:
                    case 116:
                    case 117:
                        setMessage(AppResources.getString(233));
                        AppContext.locationData.locationFetcher = null;
                        AppContext.locationData.isNavigating = true;
                        AppContext.locationData.isPaused = true;
                        AppContext.locationData.isNavigating = false;
                        AppContext.locationData.isPaused = false;
                        controller.repaintArea(0, 0, 240, 25);
                        return;
                    case 118:
                        // Error 118 opens the base-class error with two buttons only while the
                        // controller is on state 1; onErrorKey case 118 handles those keys.
                        if (controller.currentStateId == 1) {
                            setBackground(6);
                            setMessage(AppResources.getString(197));
                            setButtonLabels(new String[]{AppResources.getString(6), null, AppResources.getString(1)});
                            super.onLocationException(AppResources.getString(195), errorStatus);
                        }
                        break;
                    default:
                        break;
                }
                return;

            case 149:
                // Any location error during the saved-location load goes to state 75.
                controller.navigateTo(75);
                break;

            default:
                break;
        }
    }

    /**
     * Builds a cell id query; a null field is sent as an empty value. phNo and errorMgr are always
     * sent empty. Nothing is requested when cellInfo is null.
     */
    private void requestCellLocation(CellInfo cellInfo) {
        if (cellInfo != null) {
            final StringBuffer buffer = new StringBuffer();
            buffer.append("getCellIdLocation?");

            // For mcc "404" and a null mnc the query starts "getCellIdLocation?mcc=404&mnc=&lac=".
            buffer.append("mcc=");
            String strData = cellInfo.getMobileCountryCode();
            if (strData == null)
                buffer.append("");
            else
                buffer.append(cellInfo.getMobileCountryCode());

            buffer.append("&mnc=");
            strData = cellInfo.getMobileNetworkCode();
            if (strData == null)
                buffer.append("");
            else
                buffer.append(cellInfo.getMobileNetworkCode());

            buffer.append("&lac=");
            strData = cellInfo.getLocationAreaCode();
            if (strData == null)
                buffer.append("");
            else
                buffer.append(cellInfo.getLocationAreaCode());

            buffer.append("&ci=");
            strData = cellInfo.getCellId();
            if (strData == null)
                buffer.append("");
            else
                buffer.append(cellInfo.getCellId());

            buffer.append("&phNo=");
            buffer.append("&errorMgr=");

            // The wait message is shown before the request; the reply goes to
            // onDataTransferComplete case 176 and a failure goes to onException or onError.
            showMessagePanels(AppResources.getString(161));
            String url = AppResources.getString(AppResources.baseUrl);
            startRequest(url + buffer.toString(), null);
            // Only one label is set, so the user can leave the lookup while the request is
            // running.
            setButtonLabels(new String[]{null, null, AppResources.getString(1)});
        }
    }

    static Timer getSplashTimer(MainScreen screen) {
        // These static helpers give the timer tasks access to private fields. Each clear helper
        // ignores its second argument, sets its field to null and returns null.
        return screen.splashTimer;
    }

    static TimerTask getSplashTask(MainScreen screen) {
        return screen.splashTask;
    }

    static TimerTask clearSplashTask(MainScreen screen, TimerTask task) {
        screen.splashTask = null;
        return null;
    }

    static Timer clearSplashTimer(MainScreen screen, Timer timer) {
        screen.splashTimer = null;
        return null;
    }

    static int getScreenId(MainScreen screen) {
        return screen.screenId;
    }

    static Image clearSplashImage(MainScreen screen, Image image) {
        screen.mainSplashImg = null;
        return null;
    }

    static Timer getAlertTimer(MainScreen screen) {
        return screen.alertTimer;
    }

    static TimerTask getAlertTask(MainScreen screen) {
        return screen.alertTask;
    }

    static Timer clearAlertTimer(MainScreen screen, Timer timer) {
        screen.alertTimer = null;
        return null;
    }

    static TimerTask clearAlertTask(MainScreen screen, TimerTask task) {
        screen.alertTask = null;
        return null;
    }

    static int getCurrentScreenId(MainScreen screen) {
        return screen.screenId;
    }

    static AlertCard clearAlert(MainScreen screen, AlertCard alert) {
        // Removes the alert so paintContent in state 1 shows only the menu again.
        screen.alertDialog = null;
        return null;
    }

    /**
     * Returns the state that was set; DialerTask uses it to end the input block.
     */
    static int setInputState(MainScreen screen, int state) {
        screen.inputState = state;
        return state;
    }

    static int getInitialState(MainScreen screen) {
        // Returns INITIAL, which DialerTask can pass to setInputState so keys are accepted again.
        return screen.INITIAL;
    }

    static AppContext getController(MainScreen screen) {
        // Gives the timer tasks the same controller that this screen uses for navigation.
        return screen.controller;
    }
}
