/*
 * Shows a map screen whose content is picked by the screen id passed to updateState: the current
 * position (13), a list of found places (25, 127), a route (40), or a place or point to confirm
 * (91, 95, 114, 119, 134, 135, 175). updateState either builds a MapView and its markers from the
 * shared AppContext.locationData or reattaches the MapView it already holds. handleKey and the
 * pointer handlers turn cursor picks into lastPoint or sourcePoint and move to other states.
 * startLocationRequest starts a LocationFetcher whose fixes come back through locationUpdate.
 * getAddressText asks for a missing address over HTTP, and onDataTransferComplete rebuilds markers
 * from the coordinate and address tags in received data.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One screen object serves many screen ids; each callback switches on screenId. Marker building
 * follows one order throughout: when a source point exists, its marker is added first at index 0
 * and the other markers follow. Selection indexes, the prev/next keys and the pointer messages all
 * depend on that order.
 */
public final class LocationMapScreen extends BaseScreen {

    /**
     * Application context used for navigation (goBack, navigateTo, popToState), repaints and for
     * reading previousStateId, which decides titles and where screen 175 returns to.
     */
    private AppContext app = null;
    /**
     * Map currently shown. updateState reuses it only when its ownerScreenId matches the requested
     * screen. Exits through key -7 set it to null so the next visit builds a new map.
     */
    private MapView mapComponent = null;
    /**
     * Scratch option list. Each marker's menu is built into this field, passed to addMarker inside
     * a component array, and then the field is set back to null. It also holds whatever
     * setInfoPanel stores.
     */
    private OptionList infoPanel;
    /**
     * Only the value 1 changes behaviour here. On screens 13 and 40, paintContent then draws
     * alertPanel instead of the map, and on screen 40 handleKey uses its second key table.
     * Pressing -6 or -5 in that table sets the field to -1.
     */
    private int subMode = 0;
    /**
     * Route data read by screen 40 from locationData.route. Its segments supply the overlay
     * points.
     */
    private PointCollection pointCollection;
    /**
     * Marker for the source point, rebuilt by buildLocationMarker. It is static, so every instance
     * shares it. locationUpdate, onLocationException and startLocationRequest re-centre the map on
     * it.
     */
    private static MapMarker currentMarker = null;
    /**
     * Static flag for the "locating" bubble. It is set true only in startLocationRequest, which
     * fills bubbleBounds at the same time, and is cleared by the data, error and location
     * callbacks. paintBottomBar draws the bubble while it is true.
     */
    private static boolean bubbleVisible = false;
    /**
     * Zoom level passed to each new MapView. It is worked out per screen from a point's tag via
     * MapView.parseZoomCode, from the stored view's zoomLevel, or from MapView.getMaxZoom.
     */
    private int mapType = MapView.getMaxZoom();
    /**
     * Height of one line in font 32. Multiplied by a wrapped line count, it sizes the titles of
     * the detail items. The wrap width 192 used with it equals the width the items are drawn at.
     */
    public static final int itemHeight = FontFactory.getFont(32).getHeight();
    /**
     * Height of one line in font 5, used the same way for the body text under each title.
     */
    private static int smallItemHeight = FontFactory.getFont(5).getHeight();
    /**
     * Point whose coordinates buildLocationMarker uses. getAddressText sets it to sourcePoint as a
     * side effect, so that call (or a direct assignment) has to happen before buildLocationMarker.
     */
    private Location2 currentLocation = null;
    /**
     * Place being confirmed on screens 95, 114, 119, 134, 135 and 175. When it has no latitude, it
     * is given lastPoint's coordinates in place.
     */
    private Location2 selectedLocation = null;
    /**
     * Entries of the option list most recently attached to a marker. The field is reassigned per
     * marker, so it ends up holding the last one's entries.
     */
    private String[] softKeyLabels;
    /**
     * Balloon text for the source marker. It is created once and then only retargeted with
     * setText, so every marker made by buildLocationMarker shares this same item.
     */
    private TextItem addressItem;
    /**
     * Hint line shown under place headers on screens 25 and 127. It is created once on first need
     * and shared by all those markers.
     */
    private TextItem hintItem;
    /**
     * Header text item for the balloon of the marker being built. Depending on the screen, it is
     * either replaced or retargeted with setText.
     */
    private TextItem headerItem;
    /**
     * Balloon items from the latest buildLocationMarker call: the address item, plus the hint on
     * screens 25 and 127. The data callbacks set it back to null after rebuilding.
     */
    private TextItem[] markerItems = null;
    /**
     * Balloon items for the point or place marker currently being built.
     */
    private TextItem[] detailItems = null;
    /**
     * previousStateId recorded when screens 25 and 127 finish building, readable through
     * getOpenerStateId.
     */
    private int openerStateId = -1;
    /**
     * Screen rectangle of the "locating" text, computed in startLocationRequest and read by
     * paintBottomBar.
     */
    private Bounds bubbleBounds = null;
    /**
     * Rectangle given to every MapView. It starts at y 25, below the message strip that the data
     * callbacks redraw with repaintArea(0, 0, 240, 25). Screens 25 and 127 use 375 as the last
     * value and the other screens use 353.
     */
    private Bounds mapArea = null;
    /**
     * Set by keys 48 and 109 on screens 25 and 127 before a location request. When data then
     * arrives, only the source marker is rebuilt, the source tag is rewritten, and the flag is
     * cleared.
     */
    private boolean pendingRefresh = false;
    /**
     * Instance returned by getInstance.
     */
    private static LocationMapScreen instance;

    /**
     * Creates the instance on first call with no locking. The constructor is public, so other
     * instances can exist, but they all share the static marker and bubble fields.
     */
    public static LocationMapScreen getInstance() {
        if (instance == null) {
            instance = new LocationMapScreen();
        }
        return instance;
    }

    /**
     * Takes the application context singleton. All map state is built later by updateState.
     */
    public LocationMapScreen() {
        app = AppContext.getInstance();
    }

    /**
     * Builds the screen for screenId. Most cases run the same steps: set the button labels, size
     * the input router and map area, and reattach an existing map owned by this screen id.
     * Otherwise they pick a zoom and centre, with the stored locationData.mapView taking
     * precedence, create the MapView, add markers (source first), select and centre one, and add
     * the map to the router. Ids with no case leave the screen unchanged.
     */
    public final void updateState(int screenId) {
        this.screenId = screenId;
        // Fetches the bitmap font once. If it fails, the exception is dropped and textRenderer
        // stays null for the option lists built below.
        try {
            if (textRenderer == null) {
                textRenderer = BitmapFont.getInstance();
            }
        } catch (Exception e) {}

        switch (screenId) {
            case 13: {
                // Labels are set before the reuse check, so a reattached map also gets them.
                setButtonLabels(new String[] { AppResources.getString(12), null, AppResources.getString(13) });
                // A map already built for screen 13 is put back into the cleared router without
                // rebuilding markers or sending a new address request.
                if (mapComponent != null && mapComponent.ownerScreenId == 13) {
                    inputRouter.clear();
                    inputRouter.addItem(mapComponent);
                    return;
                }
                if (inputRouter == null) {
                    // The router covers the whole 240 by 400 canvas and receives key and pointer
                    // input before this screen does. It is created once and only cleared and
                    // resized afterwards.
                    inputRouter = new ScrollableItemList(new Bounds(0, 0, 240, 400));
                } else {
                    inputRouter.clear();
                    inputRouter.setBounds(new Bounds(0, 0, 240, 400));
                }
                // getAddressText makes sourcePoint the currentLocation. If there is no address, it
                // also starts an address request and returns the coordinates as text. sourcePoint
                // must not be null here.
                String addressText = getAddressText();
                setMessage(addressText);
                if (mapArea == null) {
                    mapArea = new Bounds(0, 25, 240, 353);
                } else {
                    mapArea.set(0, 25, 240, 353);
                }
                // Relies on currentLocation from the call above and refills markerItems, which is
                // then used as the marker's menu below.
                currentMarker = buildLocationMarker(addressText);
                // Zoom order: lastPoint's tag, overridden by a stored view's zoom when one exists.
                // Without lastPoint, sourcePoint's tag is used, and without either the maximum
                // zoom.
                if (AppContext.locationData.lastPoint != null) {
                    mapType = MapView.parseZoomCode(AppContext.locationData.lastPoint.getTag());
                    if (AppContext.locationData.mapView != null) {
                        mapType = AppContext.locationData.mapView.zoomLevel;
                    }
                } else if (AppContext.locationData.sourcePoint != null) {
                    mapType = MapView.parseZoomCode(AppContext.locationData.sourcePoint.getTag());
                } else {
                    mapType = MapView.getMaxZoom();
                }
                // Centre order: the stored view's centre, else sourcePoint, else
                // locationData.currentPoint. Coordinates are strings parsed with
                // Double.parseDouble, which throws on null or non-numeric text.
                if (AppContext.locationData.mapView != null) {
                    mapComponent = new MapView(AppContext.locationData.mapView.getCenterLatDeg(),
                            AppContext.locationData.mapView.getCenterLonDeg(), mapArea, this, mapType);
                    mapComponent.addMarkerWithMenu(currentMarker, markerItems, null);
                    mapComponent.centerOnMarker(currentMarker);
                } else {
                    if (AppContext.locationData.sourcePoint == null) {
                        mapComponent = new MapView(Double.parseDouble(AppContext.locationData.currentPoint.getLat()),
                                Double.parseDouble(AppContext.locationData.currentPoint.getLongi()), mapArea, this, mapType);
                    } else {
                        mapComponent = new MapView(Double.parseDouble(AppContext.locationData.sourcePoint.getLat()),
                                Double.parseDouble(AppContext.locationData.sourcePoint.getLongi()), mapArea, this, mapType);
                    }
                    mapComponent.addMarkerWithMenu(currentMarker, markerItems, null);
                }
                mapComponent.centerOnMarker(currentMarker);
                // Command id 48 matches the key handleKey treats as a location request.
                // onPointerReleased also maps a tap on the map's info rectangle with key 48 to
                // that same call.
                mapComponent.addCommand(AppResources.getImage(84), 48);
                inputRouter.addItem(mapComponent);
                return;
            }
            case 25:
            case 127: {
                if (inputRouter == null) {
                    inputRouter = new ScrollableItemList(new Bounds(0, 0, 240, 400));
                } else {
                    inputRouter.clear();
                    inputRouter.setBounds(new Bounds(0, 0, 240, 400));
                }
                if (mapArea == null) {
                    mapArea = new Bounds(0, 25, 240, 375);
                } else {
                    mapArea.set(0, 25, 240, 375);
                }
                // The map area is reset to the taller 375 size before reuse, so a reattached map
                // keeps the same rectangle object with new values.
                if (mapComponent != null && (mapComponent.ownerScreenId == 127 || mapComponent.ownerScreenId == 25)) {
                    inputRouter.clear();
                    inputRouter.addItem(mapComponent);
                    return;
                }
                LocationQuery[] placesRef = AppContext.locationData.places;
                int pageIdx = AppContext.locationData.placeIndex;
                int placesLen = placesRef.length;
                // These screens start at maximum zoom and ignore the stored view's zoom, although
                // its centre is still used.
                mapType = MapView.getMaxZoom();
                // A stored view is set by handleKey when a soft key is pressed, so coming back
                // restores the centre the user left.
                if (AppContext.locationData.mapView != null) {
                    mapComponent = new MapView(AppContext.locationData.mapView.getCenterLatDeg(),
                            AppContext.locationData.mapView.getCenterLonDeg(), mapArea, this, mapType);
                } else {
                    // With no stored view, the map centers on the place at placeIndex. placeIndex
                    // must be a valid index into places.
                    mapComponent = new MapView(Double.parseDouble(placesRef[AppContext.locationData.placeIndex].getLocation().getLat()),
                            Double.parseDouble(placesRef[AppContext.locationData.placeIndex].getLocation().getLongi()), mapArea, this, mapType);
                }
                // The title is the name of the place at placeIndex. The same index is later used
                // to select and centre that place's marker.
                setMessage(placesRef[AppContext.locationData.placeIndex].getName());

                // The hint must exist before buildLocationMarker runs below, because on screens 25
                // and 127 that method puts hintItem into markerItems.
                if (hintItem == null) {
                    hintItem = new TextItem(null, AppResources.getString(46), null, 20, (byte) 1, 24, 0, 192, 0, (byte) 0);
                    hintItem.setBodyColor(0);
                }
                infoPanel = null;
                infoPanel = new OptionList();
                infoPanel.setBounds(24, 0, 192, 353);
                infoPanel.setTextRenderer(textRenderer);
                infoPanel.disableWrap(false);
                infoPanel.setStyle(103);
                infoPanel.setFontStyle(4);
                infoPanel.setSelectedFontStyle(1);
                infoPanel.setBottomImage(AppContext.locationData.getEmptyImage());
                infoPanel.setRowGap(8);
                infoPanel.setBottomImage(AppContext.locationData.getEmptyImage());

                String displayText;
                // On screen states 125 and 48, the title comes from the selected stop's name.
                // Otherwise it comes from the normalized search text. Any failure, such as a
                // missing stop or null text, falls back to the name of the current place.
                try {
                    if (app.previousStateId != 125 && app.previousStateId != 48) {
                        displayText = TextWrapper.capitalizeWords(AppContext.locationData.searchText);
                    } else {
                        displayText = AppContext.locationData.subCategories[AppContext.locationData.subCategoryIndex].name;
                    }
                } catch (Exception e) {
                    displayText = placesRef[AppContext.locationData.placeIndex].getName();
                }

                Vector wrappedText;
                // Height is lines times itemHeight, plus 2 per gap between lines. With 3 wrapped
                // lines and an itemHeight of 16 this is 48 + 4 = 52. The shift binds after the
                // subtraction, so (size - 1 << 1) equals (size - 1) * 2.
                int textHeight = (wrappedText = TextWrapper.wrap(displayText + " name :", 192, FontFactory.getFont(32))).size() * itemHeight
                        + (wrappedText.size() - 1 << 1);
                TextItem titleItem;
                (titleItem = new TextItem(null, displayText + " name :", null, 20, (byte) 1, 24, 0, 192, textHeight, (byte) 0)).setFontSize(32);
                titleItem.setBodyColor(16744512);

                // Added before any place, so the source marker gets index 0 and places start at
                // index 1.
                if (AppContext.locationData.sourcePoint != null) {
                    Location2 source = AppContext.locationData.sourcePoint;
                    currentLocation = AppContext.locationData.sourcePoint;
                    String locationName;
                    if ((locationName = source.getAdd()) == null) {
                        locationName = getAddressText();
                    }
                    // currentLocation was just set to the source, so the marker sits at the source
                    // coordinates. A null source address falls back to getAddressText, which may
                    // start an address request.
                    currentMarker = buildLocationMarker(locationName);
                    Vector labelLines;
                    // Title part: wrapped title lines in font 32 plus gaps plus 5 padding. Body
                    // part: wrapped body lines in font 5 plus gaps. With 1 title line (itemHeight
                    // 16) and 2 body lines (smallItemHeight 12) the total is (16 + 0 + 5) + (24 +
                    // 2) = 47.
                    int labelHeight = (labelLines = TextWrapper.wrap(AppResources.getString(183) + " : ", 192,
                            FontFactory.getFont(32))).size() * itemHeight + (labelLines.size() - 1 << 1) + 5;
                    Vector nameLines = TextWrapper.wrap(locationName, 192, FontFactory.getFont(5));
                    int totalHeight = labelHeight + nameLines.size() * smallItemHeight + (nameLines.size() - 1 << 1);
                    TextItem labelItem;
                    (labelItem = new TextItem(AppResources.getString(183) + " : ", locationName, null, 20,
                            (byte) 1, 24, 0, 192, totalHeight, (byte) 0)).setTitleFontSize(32);
                    labelItem.setTitleColor(16744512);
                    labelItem.setFontSize(5);
                    labelItem.setBodyColor(0);
                    // Each marker gets its own option list with a 120-high menu area. Only the
                    // place panels differ, by using resource image 17 as the bottom image.
                    infoPanel = new OptionList();
                    infoPanel.setBounds(24, 0, 192, 120);
                    infoPanel.setTextRenderer(textRenderer);
                    infoPanel.disableWrap(false);
                    infoPanel.setStyle(103);
                    infoPanel.setFontStyle(4);
                    infoPanel.setSelectedFontStyle(1);
                    infoPanel.setRowGap(8);
                    infoPanel.setBottomImage(AppContext.locationData.getEmptyImage());
                    softKeyLabels = new String[] { AppResources.getString(104), AppResources.getString(125), AppResources.getString(154) };
                    infoPanel.setItems(softKeyLabels);
                    // The component array is the marker's detail view: the labelled address, then
                    // its menu.
                    mapComponent.addMarker(currentMarker, new Component[] { labelItem, infoPanel });
                    // Clearing the field after handing the list to the map keeps the next marker
                    // from reusing this panel.
                    infoPanel = null;
                }

                // Adds one marker per entry of places, in array order. With a source marker, place
                // i ends up at marker index i + 1.
                for (int i = 0; i < placesLen; i++) {
                    // Only the first wrapped line of the address is used as the balloon header, so
                    // wrap must return at least one line.
                    Vector headerLines = TextWrapper.wrap(placesRef[i].getLocation().getAdd(), 192, FontFactory.getFont(32));
                    headerItem = null;
                    headerItem = new TextItem(null, (String) headerLines.elementAt(0), null, 20, (byte) 1, 20, 20, 192, itemHeight + 5);
                    headerItem.setBodyColor(16744512);
                    detailItems = null;
                    // Balloon content for the place: its short header plus the shared hint.
                    detailItems = new TextItem[] { headerItem, hintItem };
                    // Place coordinates are strings parsed with Double.parseDouble. A null value
                    // throws NullPointerException and non-numeric text throws
                    // NumberFormatException, either of which ends updateState.
                    MapMarker placeMarker = new MapMarker(Double.parseDouble(placesRef[i].getLocation().getLat()),
                            Double.parseDouble(placesRef[i].getLocation().getLongi()), AppResources.getImage(58), detailItems);
                    String phone;
                    // An empty phone number is replaced by resource string 163 for display. The
                    // original empty value is still tested below to choose the menu.
                    if ((phone = placesRef[i].getPhone()).equals("")) {
                        phone = AppResources.getString(163);
                    }
                    StringBuffer placeLabel;
                    (placeLabel = new StringBuffer()).append(placesRef[i].getName());
                    placeLabel.append(" ( ");
                    placeLabel.append(displayText);
                    placeLabel.append(" )");

                    Vector lines;
                    // Name section: the display text as title over the place name as body, sized
                    // with the same title-plus-body formula as the source label.
                    int nameHeight = (lines = TextWrapper.wrap(displayText, 192, FontFactory.getFont(32))).size() * itemHeight
                            + (lines.size() - 1 << 1) + 5;
                    Vector bodyLines = TextWrapper.wrap(placesRef[i].getName(), 192, FontFactory.getFont(5));
                    int nameTotal = nameHeight + bodyLines.size() * smallItemHeight + (bodyLines.size() - 1 << 1);
                    TextItem nameItem;
                    (nameItem = new TextItem(displayText, placesRef[i].getName(), null, 20, (byte) 1, 24, 0, 192, nameTotal, (byte) 0)).setTitleFontSize(32);
                    nameItem.setTitleColor(16744512);
                    nameItem.setFontSize(5);
                    nameItem.setBodyColor(0);

                    // Address section, sized the same way. The address is read through
                    // getPlace(i), which here stands for the same place as places[i].
                    int addressHeight = (lines = TextWrapper.wrap("Address : ", 192, FontFactory.getFont(32))).size() * itemHeight
                            + (lines.size() - 1 << 1) + 5;
                    bodyLines = TextWrapper.wrap(AppContext.locationData.getPlace(i).getLocation().getAdd(), 192, FontFactory.getFont(5));
                    int addressTotal = addressHeight + bodyLines.size() * smallItemHeight + (bodyLines.size() - 1 << 1);
                    TextItem addressDetail;
                    (addressDetail = new TextItem("Address : ", AppContext.locationData.getPlace(i).getLocation().getAdd(), null, 20,
                            (byte) 1, 24, 0, 192, addressTotal, (byte) 0)).setTitleFontSize(32);
                    addressDetail.setTitleColor(16744512);
                    addressDetail.setFontSize(5);
                    addressDetail.setBodyColor(0);

                    // Detail section titled by resource string 51, with the place's detail text as
                    // body.
                    int areaHeight = (lines = TextWrapper.wrap(AppResources.getString(51), 192, FontFactory.getFont(32))).size() * itemHeight
                            + (lines.size() - 1 << 1) + 5;
                    bodyLines = TextWrapper.wrap(placesRef[i].getDetail(), 192, FontFactory.getFont(5));
                    int areaTotal = areaHeight + bodyLines.size() * smallItemHeight + (bodyLines.size() - 1 << 1);
                    TextItem areaItem;
                    (areaItem = new TextItem(AppResources.getString(51), placesRef[i].getDetail(), null, 20, (byte) 1, 24, 0, 192, areaTotal, (byte) 0)).setTitleFontSize(32);
                    areaItem.setTitleColor(16744512);
                    areaItem.setFontSize(5);
                    areaItem.setBodyColor(0);

                    // Phone section titled by resource string 92. Its body is the phone number, or
                    // the replacement text when the number is empty.
                    int networkHeight = (lines = TextWrapper.wrap(AppResources.getString(92), 192, FontFactory.getFont(32))).size() * itemHeight
                            + (lines.size() - 1 << 1) + 5;
                    bodyLines = TextWrapper.wrap(phone, 192, FontFactory.getFont(5));
                    int networkTotal = networkHeight + bodyLines.size() * smallItemHeight + (bodyLines.size() - 1 << 1);
                    TextItem networkItem;
                    (networkItem = new TextItem(AppResources.getString(92), phone, null, 20, (byte) 1, 24, 0, 192, networkTotal, (byte) 0)).setTitleFontSize(32);
                    networkItem.setTitleColor(16744512);
                    networkItem.setFontSize(5);
                    networkItem.setBodyColor(0);

                    infoPanel = null;
                    infoPanel = new OptionList();
                    infoPanel.setBounds(24, 0, 192, 120);
                    infoPanel.setTextRenderer(textRenderer);
                    infoPanel.disableWrap(false);
                    infoPanel.setStyle(103);
                    infoPanel.setFontStyle(4);
                    infoPanel.setSelectedFontStyle(1);
                    infoPanel.setRowGap(8);
                    infoPanel.setBottomImage(AppResources.getImage(17));
                    // Places with a phone number get a fourth menu entry (string 77). Both
                    // branches for an empty code give the same three entries.
                    if (placesRef[i].getPhone().equals("")) {
                        if (screenId == 127) {
                            softKeyLabels = new String[] { AppResources.getString(104), AppResources.getString(125), AppResources.getString(154) };
                        } else {
                            softKeyLabels = new String[] { AppResources.getString(104), AppResources.getString(125), AppResources.getString(154) };
                        }
                    } else {
                        softKeyLabels = new String[] { AppResources.getString(104), AppResources.getString(125), AppResources.getString(154), AppResources.getString(77) };
                    }
                    infoPanel.setItems(softKeyLabels);
                    // Detail view order for a place: name, address, detail, phone, then the menu.
                    mapComponent.addMarker(placeMarker, new Component[] { nameItem, addressDetail, areaItem, networkItem, infoPanel });
                    infoPanel = null;
                }
                // Three-entry menu handed to the map through showMenu after all markers exist.
                String[] menuLabels = { AppResources.getString(104), AppResources.getString(125), AppResources.getString(154) };
                // The selected marker is shifted by one when the source marker sits at index 0.
                // For example, with a source and placeIndex 2, marker 3 is selected and centred.
                if (AppContext.locationData.sourcePoint != null) {
                    mapComponent.getMarkers().setSelectedIndex(pageIdx + 1);
                    DebugLog.log("Before Move to Point");
                    // Logs and continues if centring fails, so the navigation buttons, menu,
                    // listener and router setup below still run.
                    try {
                        mapComponent.centerOnMarker(mapComponent.getMarkers().getItem(pageIdx + 1));
                    } catch (Exception e) {
                        DebugLog.log("Exception " + e.toString());
                    } catch (Error e) {
                        DebugLog.log("Error " + e.toString());
                    }
                    // Called only in the source-marker layout, with 1 as the first argument.
                    mapComponent.resetMarkerRange(1, -1);
                } else {
                    mapComponent.getMarkers().setSelectedIndex(pageIdx);
                    mapComponent.centerOnMarker(mapComponent.getMarkers().getItem(pageIdx));
                }
                DebugLog.log("Move to Point");
                // Refreshes the prev/next controls after the selection changes. onPointerReleased
                // uses the same controls through getPrevRect and getNextRect.
                mapComponent.updateNavButtons();
                DebugLog.log("initalizePointCollectionInfoImage");
                mapComponent.showMenu(menuLabels);
                // Map commands go to a MapCommandListener bound to this screen.
                mapComponent.setListener(new MapCommandListener(this));
                mapComponent.setSoftKeyLabels(new String[] { null, null, AppResources.getString(13) });
                inputRouter.addItem(mapComponent);
                DebugLog.log("Map Component Appended");
                // Remembers which state opened the list. It is available through getOpenerStateId
                // after the screen is built.
                openerStateId = app.previousStateId;
                return;
            }
            case 40: {
                if (inputRouter == null) {
                    inputRouter = new ScrollableItemList(new Bounds(0, 0, 240, 400));
                } else {
                    inputRouter.clear();
                    inputRouter.setBounds(new Bounds(0, 0, 240, 400));
                }
                if (mapArea == null) {
                    mapArea = new Bounds(0, 25, 240, 353);
                } else {
                    mapArea.set(0, 25, 240, 353);
                }
                // Only the third button is labelled on the route screen.
                setButtonLabels(new String[] { null, null, AppResources.getString(13) });
                if (mapComponent != null && mapComponent.ownerScreenId == 40) {
                    inputRouter.clear();
                    inputRouter.addItem(mapComponent);
                    return;
                }
                pointCollection = AppContext.locationData.route;
                // Segments are read before compact() is called. The arrays below are sized by the
                // point count after it.
                PathSegment[] pathSegments = pointCollection.getSegments();
                pointCollection.compact();
                MapMarker[] markers = new MapMarker[pointCollection.getPointCount()];
                double[] lats = new double[pointCollection.getPointCount()];
                double[] lons = new double[pointCollection.getPointCount()];

                int j = 0;
                // Each segment holds getType() points, written at the running offset idx, which
                // then advances by that count. With segment types 2 and 3, the first fills slots 0
                // and 1, and the second fills slots 2, 3 and 4.
                for (int idx = 0; j < pathSegments.length || idx < pointCollection.getPointCount(); idx += pathSegments[j].getType(), j++) {
                    for (int k = 0; k < pathSegments[j].getType(); k++) {
                        // Segment keys hold latitudes and values hold longitudes, as strings. Each
                        // point also becomes a marker with no image or balloon.
                        lats[k + idx] = Double.parseDouble(pathSegments[j].getKey(k));
                        lons[k + idx] = Double.parseDouble(pathSegments[j].getValue(k));
                        markers[k + idx] = new MapMarker(lats[k + idx], lons[k + idx], null, null);
                    }
                }
                setMessage(AppResources.getString(54));
                mapType = MapView.getMaxZoom();
                if (AppContext.locationData.mapView != null) {
                    mapComponent = new MapView(AppContext.locationData.mapView.getCenterLatDeg(),
                            AppContext.locationData.mapView.getCenterLonDeg(), mapArea, this, mapType);
                } else {
                    // Without a stored view, the map opens on the first route point, so the route
                    // must hold at least one point.
                    mapComponent = new MapView(lats[0], lons[0], mapArea, this, mapType);
                }
                mapComponent.centerOnMarker(new MapMarker(lats[0], lons[0], null, null));
                // Route points are drawn as an overlay, not as selectable markers.
                mapComponent.setOverlayPoints(markers);
                inputRouter.addItem(mapComponent);
                return;
            }
            case 91:
                // The message prefix text depends on locationData.loaded.
                if (AppContext.locationData.loaded) {
                    setMessage("Set " + AppResources.getString(7));
                } else {
                    setMessage("Set " + AppResources.getString(8));
                }
                if (inputRouter == null) {
                    inputRouter = new ScrollableItemList(new Bounds(0, 0, 240, 400));
                } else {
                    inputRouter.clear();
                    inputRouter.setBounds(new Bounds(0, 0, 240, 400));
                }
                if (mapArea == null) {
                    mapArea = new Bounds(0, 25, 240, 353);
                } else {
                    mapArea.set(0, 25, 240, 353);
                }
                setButtonLabels(new String[] { AppResources.getString(12), null, AppResources.getString(13) });
                if (mapComponent != null && mapComponent.ownerScreenId == 91) {
                    inputRouter.clear();
                    inputRouter.addItem(mapComponent);
                    return;
                }
                // The zoom comes from the code -12 through parseZoomCode unless a source point
                // exists, in which case the maximum zoom is used.
                mapType = MapView.parseZoomCode(String.valueOf(-12));
                if (AppContext.locationData.sourcePoint != null) {
                    mapType = MapView.getMaxZoom();
                }
                if (AppContext.locationData.mapView != null) {
                    mapComponent = new MapView(AppContext.locationData.mapView.getCenterLatDeg(),
                            AppContext.locationData.mapView.getCenterLonDeg(), mapArea, this, mapType);
                } else if (AppContext.locationData.sourcePoint != null) {
                    mapComponent = new MapView(Double.parseDouble(AppContext.locationData.sourcePoint.getLat()),
                            Double.parseDouble(AppContext.locationData.sourcePoint.getLongi()), mapArea, this, mapType);
                } else {
                    mapComponent = new MapView(Double.parseDouble(AppContext.locationData.currentPoint.getLat()),
                            Double.parseDouble(AppContext.locationData.currentPoint.getLongi()), mapArea, this, mapType);
                }
                // Only with a source point does this screen show the source marker and the
                // location command.
                if (AppContext.locationData.sourcePoint != null) {
                    currentMarker = buildLocationMarker(getAddressText());
                    mapComponent.addCommand(AppResources.getImage(84), 48);
                    mapComponent.addMarkerWithMenu(currentMarker, currentMarker.getMenuItems(), null);
                }
                inputRouter.addItem(mapComponent);
                return;
            case 95:
            case 175: {
                if (inputRouter == null) {
                    inputRouter = new ScrollableItemList(new Bounds(0, 0, 240, 400));
                } else {
                    inputRouter.clear();
                    inputRouter.setBounds(new Bounds(0, 0, 240, 400));
                }
                if (mapArea == null) {
                    mapArea = new Bounds(0, 25, 240, 353);
                } else {
                    mapArea.set(0, 25, 240, 353);
                }
                setButtonLabels(new String[] { AppResources.getString(105), null, AppResources.getString(13) });
                // Only a map owned by screen 175 is reattached here.
                if (mapComponent != null && mapComponent.ownerScreenId == 175) {
                    inputRouter.clear();
                    inputRouter.addItem(mapComponent);
                    return;
                }
                // The place picked in the parsed response. If it has no latitude, it takes
                // lastPoint's coordinates, which changes the parsed object itself.
                selectedLocation = AppContext.locationData.responseParser.getPlace(AppContext.locationData.selectedIndex);
                if (selectedLocation.getLat() == null || selectedLocation.getLat().equals("")) {
                    selectedLocation.setLat(AppContext.locationData.lastPoint.getLat());
                    selectedLocation.setLongi(AppContext.locationData.lastPoint.getLongi());
                }
                // Zoom comes from the place's tag, replaced by the stored view's zoom when one
                // exists.
                mapType = MapView.parseZoomCode(selectedLocation.getTag());
                if (AppContext.locationData.mapView != null) {
                    mapType = AppContext.locationData.mapView.zoomLevel;
                }
                if (AppContext.locationData.mapView != null) {
                    mapComponent = new MapView(AppContext.locationData.mapView.getCenterLatDeg(),
                            AppContext.locationData.mapView.getCenterLonDeg(), mapArea, this, mapType);
                } else {
                    mapComponent = new MapView(Double.parseDouble(AppContext.locationData.lastPoint.getLat()),
                            Double.parseDouble(AppContext.locationData.lastPoint.getLongi()), mapArea, this, mapType);
                }
                setMessage(selectedLocation.getAdd());
                // The header is created on the first visit and retargeted with setText afterwards,
                // so any marker still holding it shows the new address.
                if (headerItem == null) {
                    headerItem = new TextItem(null, selectedLocation.getAdd(), null, 20, (byte) 1, 24, 0, 192, 0, (byte) 0);
                    headerItem.setBodyFontSize(5);
                    headerItem.setBodyColor(16744512);
                } else {
                    headerItem.setText(selectedLocation.getAdd());
                }
                detailItems = null;
                detailItems = new TextItem[] { headerItem };
                // On these screens the marker is drawn at lastPoint, not at the selected place's
                // own coordinates.
                MapMarker pointMarker = new MapMarker(Double.parseDouble(AppContext.locationData.lastPoint.getLat()),
                        Double.parseDouble(AppContext.locationData.lastPoint.getLongi()), AppResources.getImage(58), detailItems);
                mapComponent.addMarkerWithMenu(pointMarker, detailItems, null);
                setMessage(selectedLocation.getAdd());
                mapComponent.centerOnMarker(pointMarker);
                inputRouter.addItem(mapComponent);
                return;
            }
            case 114: {
                if (inputRouter == null) {
                    inputRouter = new ScrollableItemList(new Bounds(0, 0, 240, 400));
                } else {
                    inputRouter.clear();
                    inputRouter.setBounds(new Bounds(0, 0, 240, 400));
                }
                if (mapArea == null) {
                    mapArea = new Bounds(0, 25, 240, 353);
                } else {
                    mapArea.set(0, 25, 240, 353);
                }
                setButtonLabels(new String[] { AppResources.getString(12), null, AppResources.getString(13) });
                if (mapComponent != null && mapComponent.ownerScreenId == 114) {
                    inputRouter.clear();
                    inputRouter.addItem(mapComponent);
                    return;
                }
                // The place comes from locationData.markers at selectedIndex and is filled from
                // lastPoint when it has no latitude, as on the other confirm screens.
                selectedLocation = AppContext.locationData.markers[AppContext.locationData.selectedIndex].getLocation();
                if (selectedLocation.getLat() == null || selectedLocation.getLat().equals("")) {
                    selectedLocation.setLat(AppContext.locationData.lastPoint.getLat());
                    selectedLocation.setLongi(AppContext.locationData.lastPoint.getLongi());
                }
                setMessage(selectedLocation.getName());
                // Unlike screens 95 and 175, the tag's zoom is not replaced by the stored view's
                // zoom here.
                mapType = MapView.parseZoomCode(selectedLocation.getTag());
                if (AppContext.locationData.mapView != null) {
                    mapComponent = new MapView(AppContext.locationData.mapView.getCenterLatDeg(),
                            AppContext.locationData.mapView.getCenterLonDeg(), mapArea, this, mapType);
                } else {
                    mapComponent = new MapView(Double.parseDouble(AppContext.locationData.lastPoint.getLat()),
                            Double.parseDouble(AppContext.locationData.lastPoint.getLongi()), mapArea, this, mapType);
                }
                headerItem = null;
                // The balloon reads "name, address". A new header item is created on every build
                // of this screen.
                headerItem = new TextItem(null, selectedLocation.getName() + ", " + selectedLocation.getAdd(), null,
                        20, (byte) 1, 24, 0, 192, 0, (byte) 0);
                headerItem.setBodyColor(16744512);
                detailItems = null;
                detailItems = new TextItem[] { headerItem };
                MapMarker pointMarker = new MapMarker(Double.parseDouble(selectedLocation.getLat()),
                        Double.parseDouble(selectedLocation.getLongi()), AppResources.getImage(58), detailItems);
                // The source marker is added first. buildLocationMarker(getAddressText())
                // evaluates getAddressText before the call, so currentLocation is set in time.
                if (AppContext.locationData.sourcePoint != null) {
                    currentMarker = buildLocationMarker(getAddressText());
                    mapComponent.addMarkerWithMenu(currentMarker, currentMarker.getMenuItems(), null);
                }
                // The point marker's menu is markerItems, as left by the most recent
                // buildLocationMarker call.
                mapComponent.addMarkerWithMenu(pointMarker, markerItems, null);
                detailItems = null;
                // With a source, the point marker is at index 1, so it is selected. Without one,
                // it is the only marker at index 0.
                if (AppContext.locationData.sourcePoint != null) {
                    mapComponent.getMarkers().setSelectedIndex(1);
                    mapComponent.resetMarkerRange(1, -1);
                    mapComponent.updateNavButtons();
                    mapComponent.addCommand(AppResources.getImage(84), 48);
                } else {
                    mapComponent.getMarkers().setSelectedIndex(0);
                }
                mapComponent.centerOnMarker(pointMarker);
                inputRouter.addItem(mapComponent);
                return;
            }
            case 119: {
                if (inputRouter == null) {
                    inputRouter = new ScrollableItemList(new Bounds(0, 0, 240, 400));
                } else {
                    inputRouter.clear();
                    inputRouter.setBounds(new Bounds(0, 0, 240, 400));
                }
                if (mapArea == null) {
                    mapArea = new Bounds(0, 25, 240, 353);
                } else {
                    mapArea.set(0, 25, 240, 353);
                }
                setButtonLabels(new String[] { AppResources.getString(12), null, AppResources.getString(13) });
                if (mapComponent != null && mapComponent.ownerScreenId == 119) {
                    inputRouter.clear();
                    inputRouter.addItem(mapComponent);
                    return;
                }
                selectedLocation = AppContext.locationData.responseParser.getPlace(AppContext.locationData.selectedIndex);
                if (selectedLocation.getLat() == null || selectedLocation.getLat().equals("")) {
                    selectedLocation.setLat(AppContext.locationData.lastPoint.getLat());
                    selectedLocation.setLongi(AppContext.locationData.lastPoint.getLongi());
                }
                mapType = MapView.parseZoomCode(selectedLocation.getTag());
                if (AppContext.locationData.mapView != null) {
                    mapComponent = new MapView(AppContext.locationData.mapView.getCenterLatDeg(),
                            AppContext.locationData.mapView.getCenterLonDeg(), mapArea, this, mapType);
                } else {
                    mapComponent = new MapView(Double.parseDouble(AppContext.locationData.lastPoint.getLat()),
                            Double.parseDouble(AppContext.locationData.lastPoint.getLongi()), mapArea, this, mapType);
                }
                // The title is lastPoint's address, while the balloon shows the selected place's
                // address.
                setMessage(AppContext.locationData.lastPoint.getAdd());
                if (headerItem == null) {
                    headerItem = new TextItem(null, selectedLocation.getAdd(), null, 20, (byte) 1, 24, 0, 192, 0, (byte) 0);
                    headerItem.setBodyFontSize(5);
                    headerItem.setBodyColor(16744512);
                } else {
                    headerItem.setText(selectedLocation.getAdd());
                }
                new MapMarker(Double.parseDouble(selectedLocation.getLat()), Double.parseDouble(selectedLocation.getLongi()),
                        AppResources.getImage(58), new TextItem[] { headerItem });
                detailItems = new TextItem[] { headerItem };
                // The marker stands at lastPoint's coordinates.
                MapMarker pointMarker = new MapMarker(Double.parseDouble(AppContext.locationData.lastPoint.getLat()),
                        Double.parseDouble(AppContext.locationData.lastPoint.getLongi()), AppResources.getImage(58), detailItems);
                if (AppContext.locationData.sourcePoint != null) {
                    currentMarker = buildLocationMarker(getAddressText());
                    mapComponent.addMarkerWithMenu(currentMarker, markerItems, null);
                }
                mapComponent.addMarkerWithMenu(pointMarker, detailItems, null);
                // With a source, the target is taken from the map's marker list at index 1, which
                // is the point marker just added. Without a source, the local reference is used.
                MapMarker target;
                if (AppContext.locationData.sourcePoint != null) {
                    mapComponent.getMarkers().setSelectedIndex(1);
                    mapComponent.resetMarkerRange(1, -1);
                    target = mapComponent.getMarkers().getItem(1);
                    mapComponent.updateNavButtons();
                    mapComponent.addCommand(AppResources.getImage(84), 48);
                } else {
                    mapComponent.getMarkers().setSelectedIndex(0);
                    target = pointMarker;
                }
                mapComponent.centerOnMarker(target);
                inputRouter.addItem(mapComponent);
                // break here ends the method just as return does in the other cases.
                break;
            }
            case 134: {
                // Labels come first here, before the router and area are set up.
                setButtonLabels(new String[] { AppResources.getString(12), null, AppResources.getString(13) });
                if (inputRouter == null) {
                    inputRouter = new ScrollableItemList(new Bounds(0, 0, 240, 400));
                } else {
                    inputRouter.clear();
                    inputRouter.setBounds(new Bounds(0, 0, 240, 400));
                }
                if (mapArea == null) {
                    mapArea = new Bounds(0, 25, 240, 353);
                } else {
                    mapArea.set(0, 25, 240, 353);
                }
                if (mapComponent != null && mapComponent.ownerScreenId == 134) {
                    inputRouter.clear();
                    inputRouter.addItem(mapComponent);
                    return;
                }
                selectedLocation = AppContext.locationData.responseParser.getPlace(AppContext.locationData.selectedIndex);
                if (selectedLocation.getLat() == null || selectedLocation.getLat().equals("")) {
                    selectedLocation.setLat(AppContext.locationData.lastPoint.getLat());
                    selectedLocation.setLongi(AppContext.locationData.lastPoint.getLongi());
                }
                // Zoom comes only from the place's tag. A stored view still supplies the centre.
                mapType = MapView.parseZoomCode(selectedLocation.getTag());
                setMessage(selectedLocation.getAdd());
                if (AppContext.locationData.mapView != null) {
                    mapComponent = null;
                    mapComponent = new MapView(AppContext.locationData.mapView.getCenterLatDeg(),
                            AppContext.locationData.mapView.getCenterLonDeg(), mapArea, this, mapType);
                } else {
                    mapComponent = null;
                    mapComponent = new MapView(Double.parseDouble(AppContext.locationData.lastPoint.getLat()),
                            Double.parseDouble(AppContext.locationData.lastPoint.getLongi()), mapArea, this, mapType);
                }
                if (headerItem == null) {
                    headerItem = new TextItem(null, selectedLocation.getAdd(), null, 20, (byte) 1, 24, 0, 192, 0, (byte) 0);
                    headerItem.setBodyFontSize(5);
                    headerItem.setBodyColor(16744512);
                } else {
                    headerItem.setText(selectedLocation.getAdd());
                }
                detailItems = null;
                detailItems = new TextItem[] { headerItem };
                // The marker uses the selected place's own coordinates, which were filled from
                // lastPoint above if its latitude was missing.
                MapMarker pointMarker = new MapMarker(Double.parseDouble(selectedLocation.getLat()),
                        Double.parseDouble(selectedLocation.getLongi()), AppResources.getImage(58), detailItems);
                if (AppContext.locationData.sourcePoint != null) {
                    currentMarker = buildLocationMarker(getAddressText());
                    mapComponent.addMarkerWithMenu(currentMarker, markerItems, null);
                }
                mapComponent.addMarkerWithMenu(pointMarker, detailItems, null);
                if (AppContext.locationData.sourcePoint != null) {
                    mapComponent.getMarkers().setSelectedIndex(1);
                    mapComponent.resetMarkerRange(1, -1);
                    mapComponent.updateNavButtons();
                    mapComponent.addCommand(AppResources.getImage(84), 48);
                } else {
                    mapComponent.getMarkers().setSelectedIndex(0);
                }
                mapComponent.centerOnMarker(pointMarker);
                inputRouter.addItem(mapComponent);
                return;
            }
            case 135: {
                if (inputRouter == null) {
                    inputRouter = new ScrollableItemList(new Bounds(0, 0, 240, 400));
                } else {
                    inputRouter.clear();
                    inputRouter.setBounds(new Bounds(0, 0, 240, 400));
                }
                if (mapArea == null) {
                    mapArea = new Bounds(0, 25, 240, 353);
                } else {
                    mapArea.set(0, 25, 240, 353);
                }
                setButtonLabels(new String[] { AppResources.getString(12), null, AppResources.getString(13) });
                if (mapComponent != null && mapComponent.ownerScreenId == 135) {
                    inputRouter.clear();
                    inputRouter.addItem(mapComponent);
                    return;
                }
                // Same place source as screen 114, read from locationData.markers at
                // selectedIndex.
                selectedLocation = AppContext.locationData.markers[AppContext.locationData.selectedIndex].getLocation();
                if (selectedLocation.getLat() == null || selectedLocation.getLat().equals("")) {
                    selectedLocation.setLat(AppContext.locationData.lastPoint.getLat());
                    selectedLocation.setLongi(AppContext.locationData.lastPoint.getLongi());
                }
                mapType = MapView.parseZoomCode(selectedLocation.getTag());
                if (AppContext.locationData.mapView != null) {
                    mapComponent = new MapView(AppContext.locationData.mapView.getCenterLatDeg(),
                            AppContext.locationData.mapView.getCenterLonDeg(), mapArea, this, mapType);
                } else {
                    mapComponent = new MapView(Double.parseDouble(AppContext.locationData.lastPoint.getLat()),
                            Double.parseDouble(AppContext.locationData.lastPoint.getLongi()), mapArea, this, mapType);
                }
                setMessage(selectedLocation.getName());
                // The header is reused if one exists, with its text set to "name, address".
                if (headerItem == null) {
                    headerItem = new TextItem(null, selectedLocation.getName() + ", " + selectedLocation.getAdd(),
                            null, 20, (byte) 1, 24, 0, 192, 0, (byte) 0);
                    headerItem.setBodyColor(16744512);
                } else {
                    headerItem.setText(selectedLocation.getName() + ", " + selectedLocation.getAdd());
                }
                MapMarker pointMarker = new MapMarker(Double.parseDouble(selectedLocation.getLat()),
                        Double.parseDouble(selectedLocation.getLongi()), AppResources.getImage(58), new TextItem[] { headerItem });
                detailItems = null;
                detailItems = new TextItem[] { headerItem };
                if (AppContext.locationData.sourcePoint != null) {
                    currentMarker = buildLocationMarker(getAddressText());
                    mapComponent.addMarkerWithMenu(currentMarker, markerItems, null);
                }
                mapComponent.addMarkerWithMenu(pointMarker, detailItems, null);
                MapMarker target;
                // With a source, the point marker at index 1 is selected and centred. Otherwise
                // index 0.
                if (AppContext.locationData.sourcePoint != null) {
                    mapComponent.getMarkers().setSelectedIndex(1);
                    target = mapComponent.getMarkers().getItem(1);
                    mapComponent.resetMarkerRange(1, -1);
                    mapComponent.updateNavButtons();
                    mapComponent.addCommand(AppResources.getImage(84), 48);
                } else {
                    mapComponent.getMarkers().setSelectedIndex(0);
                    target = pointMarker;
                }
                mapComponent.centerOnMarker(target);
                inputRouter.addItem(mapComponent);
                return;
            }
            default:
                break;
        }
    }

    /**
     * Draws the router's content, which holds the map, then the "locating" bubble where
     * applicable. Screens 13 and 40 draw alertPanel instead while subMode is 1. Screen 40 never
     * draws the bubble.
     */
    public final void paintContent(Graphics g) {
        switch (screenId) {
            case 13:
                // alertPanel comes from the base screen. It is drawn alone, without the map or the
                // bubble.
                if (subMode == 1) {
                    if (alertPanel != null) {
                        alertPanel.paint(g);
                    }
                } else if (inputRouter != null) {
                    inputRouter.paint(g);
                    paintBottomBar(g);
                }
                break;
            case 25:
            case 119:
            case 127:
            case 135:
                if (inputRouter != null) {
                    inputRouter.paint(g);
                    paintBottomBar(g);
                }
                break;
            case 40:
                if (subMode == 1) {
                    if (alertPanel != null) {
                        alertPanel.paint(g);
                    }
                } else if (inputRouter != null) {
                    inputRouter.paint(g);
                }
                break;
            case 91:
                if (inputRouter != null) {
                    inputRouter.paint(g);
                    paintBottomBar(g);
                }
                break;
            case 95:
            case 114:
            case 134:
            case 175:
                if (inputRouter != null) {
                    inputRouter.paint(g);
                    paintBottomBar(g);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles received text as tagged data. It reads LAT, then LONG (or LON), then an address
     * under resource key 17 (or ADDRESS), and treats the text notag as a missing tag. If a
     * position or an address was found, the markers are cleared and rebuilt around sourcePoint
     * with the new address. Otherwise nothing changes. Every path that rebuilds also hides the
     * bubble and clears markerItems.
     */
    public final void onDataTransferComplete(byte[] data) {
        switch (this.screenId) {
            case 13: {
                TagExtractor tags;
                // new String(data) decodes with the platform's default charset.
                String lat = (tags = new TagExtractor(new String(data))).extractTag("LAT", 0).trim();
                String lon = tags.extractTag("LONG", 0).trim();
                String address = tags.extractTag(AppResources.getKey(17), 0).trim();
                if (lon.toLowerCase().equals("notag")) {
                    lon = tags.extractTag("LON", 0).trim();
                }
                if (address.toLowerCase().equals("notag")) {
                    address = tags.extractTag("ADDRESS", 0).trim();
                }
                // && binds tighter than ||, so the test is (lat and lon present) or (address
                // present). For example, a missing LAT with an address present still rebuilds, and
                // an address of notag with both coordinates present also rebuilds.
                if (!lat.toLowerCase().equals("notag") && !lon.toLowerCase().equals("notag")
                        || !address.toLowerCase().equals("notag")) {
                    if (mapComponent != null) {
                        mapComponent.clearMarkers();
                    }
                    // sourcePoint must be set here. The new address is written into it, and it
                    // becomes the point buildLocationMarker places the marker at.
                    currentLocation = AppContext.locationData.sourcePoint;
                    AppContext.locationData.sourcePoint.setAdd(address);
                    currentLocation.setAdd(address);
                    setMessage(address);
                    // Redraws just the message strip above the map area so the new address shows
                    // without a full repaint.
                    app.repaintArea(0, 0, 240, 25);
                    // Built even when no map exists, so currentMarker and markerItems are ready
                    // for the next updateState.
                    currentMarker = buildLocationMarker(address);
                    if (mapComponent != null) {
                        mapComponent.addMarkerWithMenu(currentMarker, currentMarker.getMenuItems(), null);
                        mapComponent.centerOnMarker(currentMarker);
                        app.repaintCanvas();
                        // The location command is added again because clearMarkers ran first.
                        mapComponent.addCommand(AppResources.getImage(84), 48);
                    }
                    bubbleVisible = false;
                    markerItems = null;
                }
                break;
            }
            case 25:
            case 127: {
                TagExtractor tags;
                String lat = (tags = new TagExtractor(new String(data))).extractTag("LAT", 0).trim();
                String lon;
                if ((lon = tags.extractTag("LONG", 0).trim()).toLowerCase().equals("notag")) {
                    lon = tags.extractTag("LON", 0).trim();
                }
                String address;
                if ((address = tags.extractTag(AppResources.getKey(17), 0).trim()).toLowerCase().equals("notag")) {
                    address = tags.extractTag("ADDRESS", 0).trim();
                }
                if (!lat.toLowerCase().equals("notag") && !lon.toLowerCase().equals("notag")
                        || !address.toLowerCase().equals("notag")) {
                    if (mapComponent != null) {
                        mapComponent.clearMarkers();
                    }
                    currentLocation = AppContext.locationData.sourcePoint;
                    AppContext.locationData.sourcePoint.setAdd(address);
                    // The tag is rewritten only when this data follows a key-48 or key-109 request
                    // on this screen. The value -16 is passed on to parseZoomCode on later builds.
                    if (pendingRefresh) {
                        AppContext.locationData.sourcePoint.setTag(String.valueOf(-16));
                    }
                    if (mapComponent != null) {
                        // After a location request, only the source marker is rebuilt and centred.
                        // Otherwise the whole place list is rebuilt below.
                        if (pendingRefresh) {
                            Location2 source = AppContext.locationData.sourcePoint;
                            currentLocation = AppContext.locationData.sourcePoint;
                            String locationName = source.getAdd();
                            setMessage(locationName);
                            if (locationName == null) {
                                locationName = getAddressText();
                            }
                            currentMarker = buildLocationMarker(locationName);
                            Vector labelLines;
                            int labelHeight = (labelLines = TextWrapper.wrap(AppResources.getString(183) + " : ",
                                    192, FontFactory.getFont(32))).size() * itemHeight + (labelLines.size() - 1 << 1) + 5;
                            Vector nameLines = TextWrapper.wrap(locationName, 192, FontFactory.getFont(5));
                            int totalHeight = labelHeight + nameLines.size() * smallItemHeight + (nameLines.size() - 1 << 1);
                            TextItem labelItem;
                            (labelItem = new TextItem(AppResources.getString(183) + " : ", locationName, null,
                                    20, (byte) 1, 24, 0, 192, totalHeight, (byte) 0)).setTitleFontSize(32);
                            labelItem.setTitleColor(16744512);
                            labelItem.setFontSize(5);
                            labelItem.setBodyColor(0);
                            infoPanel = new OptionList();
                            infoPanel.setBounds(24, 0, 192, 120);
                            infoPanel.setTextRenderer(textRenderer);
                            infoPanel.disableWrap(false);
                            infoPanel.setStyle(103);
                            infoPanel.setFontStyle(4);
                            infoPanel.setSelectedFontStyle(1);
                            infoPanel.setRowGap(8);
                            infoPanel.setBottomImage(AppContext.locationData.getEmptyImage());
                            softKeyLabels = new String[]{AppResources.getString(104), AppResources.getString(125), AppResources.getString(154)};
                            infoPanel.setItems(softKeyLabels);
                            mapComponent.addMarker(currentMarker, new Component[]{labelItem, infoPanel});
                            mapComponent.centerOnMarker(currentMarker);
                            infoPanel = null;
                            // Clearing the flag makes the next data arrival rebuild the full place
                            // list again.
                            pendingRefresh = false;
                        } else {
                            // Rebuilds the same markers as updateState does for screens 25 and
                            // 127: the source marker first, then one marker per place with its
                            // detail sections and menu.
                            LocationQuery[] places = AppContext.locationData.places;
                            int pageIdx = AppContext.locationData.placeIndex;
                            int placesLen = places.length;
                            setMessage(places[AppContext.locationData.placeIndex].getName());
                            if (hintItem == null) {
                                hintItem = new TextItem(null, AppResources.getString(46), null, 20, (byte) 1, 24, 0, 192, 0, (byte) 0);
                                hintItem.setBodyColor(0);
                            }
                            infoPanel = new OptionList();
                            infoPanel.setBounds(24, 0, 192, 353);
                            infoPanel.setTextRenderer(textRenderer);
                            infoPanel.disableWrap(false);
                            infoPanel.setStyle(103);
                            infoPanel.setFontStyle(4);
                            infoPanel.setSelectedFontStyle(1);
                            infoPanel.setBottomImage(AppContext.locationData.getEmptyImage());
                            infoPanel.setRowGap(8);
                            infoPanel.setBottomImage(AppContext.locationData.getEmptyImage());

                            String displayText;
                            try {
                                if (app.previousStateId != 125 && app.previousStateId != 48) {
                                    displayText = TextWrapper.capitalizeWords(AppContext.locationData.searchText);
                                } else {
                                    displayText = AppContext.locationData.subCategories[AppContext.locationData.subCategoryIndex].name;
                                }
                            } catch (Exception e) {
                                displayText = places[AppContext.locationData.placeIndex].getName();
                            }

                            Vector wrappedText;
                            int textHeight = (wrappedText = TextWrapper.wrap(displayText + " name :", 192,
                                    FontFactory.getFont(32))).size() * itemHeight + (wrappedText.size() - 1 << 1);
                            TextItem titleItem;
                            (titleItem = new TextItem(null, displayText + " name :", null, 20, (byte) 1, 24, 0, 192, textHeight, (byte) 0)).setFontSize(32);
                            titleItem.setBodyColor(16744512);
                            if (AppContext.locationData.sourcePoint != null) {
                                Location2 source = AppContext.locationData.sourcePoint;
                                currentLocation = AppContext.locationData.sourcePoint;
                                String locationName;
                                if ((locationName = source.getAdd()) == null) {
                                    locationName = getAddressText();
                                }
                                currentMarker = buildLocationMarker(locationName);
                                Vector labelLines;
                                int labelHeight = (labelLines = TextWrapper.wrap(AppResources.getString(183) + " : ",
                                        192, FontFactory.getFont(32))).size() * itemHeight + (labelLines.size() - 1 << 1) + 5;
                                Vector nameLines = TextWrapper.wrap(locationName, 192, FontFactory.getFont(5));
                                int totalHeight = labelHeight + nameLines.size() * smallItemHeight + (nameLines.size() - 1 << 1);
                                TextItem labelItem;
                                (labelItem = new TextItem(AppResources.getString(183) + " : ", locationName,
                                        null, 20, (byte) 1, 24, 0, 192, totalHeight, (byte) 0)).setTitleFontSize(32);
                                labelItem.setTitleColor(16744512);
                                labelItem.setFontSize(5);
                                labelItem.setBodyColor(0);
                                infoPanel = new OptionList();
                                infoPanel.setBounds(24, 0, 192, 120);
                                infoPanel.setTextRenderer(textRenderer);
                                infoPanel.disableWrap(false);
                                infoPanel.setStyle(103);
                                infoPanel.setFontStyle(4);
                                infoPanel.setSelectedFontStyle(1);
                                infoPanel.setRowGap(8);
                                infoPanel.setBottomImage(AppContext.locationData.getEmptyImage());
                                softKeyLabels = new String[]{AppResources.getString(104), AppResources.getString(125), AppResources.getString(154)};
                                infoPanel.setItems(softKeyLabels);
                                mapComponent.addMarker(currentMarker, new Component[]{labelItem, infoPanel});
                                infoPanel = null;
                            }
                            for (int i = 0; i < placesLen; i++) {
                                Vector headerLines = TextWrapper.wrap(places[i].getLocation().getAdd(), 192, FontFactory.getFont(32));
                                // Here one headerItem is reused through setText for every place,
                                // so all balloon arrays built in this loop share that single item.
                                if (headerItem == null) {
                                    headerItem = new TextItem(null, (String) headerLines.elementAt(0), null, 20, (byte) 1, 20, 20,
                                            192, itemHeight + 5);
                                    headerItem.setBodyColor(16744512);
                                } else {
                                    headerItem.setText((String) headerLines.elementAt(0));
                                }
                                detailItems = null;
                                detailItems = new TextItem[]{headerItem, hintItem};
                                MapMarker placeMarker = new MapMarker(Double.parseDouble(places[i].getLocation().getLat()),
                                        Double.parseDouble(places[i].getLocation().getLongi()), AppResources.getImage(58), detailItems);
                                String phone;
                                if ((phone = places[i].getPhone()).equals("")) {
                                    phone = AppResources.getString(163);
                                }
                                StringBuffer placeLabel;
                                (placeLabel = new StringBuffer()).append(places[i].getName());
                                placeLabel.append(" ( ");
                                placeLabel.append(displayText);
                                placeLabel.append(" )");

                                Vector lines;
                                int nameHeight = (lines = TextWrapper.wrap(displayText, 192, FontFactory.getFont(32))).size() * itemHeight
                                        + (lines.size() - 1 << 1) + 5;
                                Vector bodyLines = TextWrapper.wrap(places[i].getName(), 192, FontFactory.getFont(5));
                                int nameTotal = nameHeight + bodyLines.size() * smallItemHeight + (bodyLines.size() - 1 << 1);
                                TextItem nameItem;
                                (nameItem = new TextItem(displayText, places[i].getName(), null, 20, (byte) 1, 24, 0, 192, nameTotal, (byte) 0)).setTitleFontSize(32);
                                nameItem.setTitleColor(16744512);
                                nameItem.setFontSize(5);
                                nameItem.setBodyColor(0);

                                int addressHeight = (lines = TextWrapper.wrap("Address : ", 192, FontFactory.getFont(32))).size() * itemHeight
                                        + (lines.size() - 1 << 1) + 5;
                                bodyLines = TextWrapper.wrap(AppContext.locationData.getPlace(i).getLocation().getAdd(), 192, FontFactory.getFont(5));
                                int addressTotal = addressHeight + bodyLines.size() * smallItemHeight + (bodyLines.size() - 1 << 1);
                                TextItem addressDetail;
                                (addressDetail = new TextItem("Address : ", AppContext.locationData.getPlace(i).getLocation().getAdd(), null, 20, (byte) 1, 24, 0, 192,
                                        addressTotal, (byte) 0)).setTitleFontSize(32);
                                addressDetail.setTitleColor(16744512);
                                addressDetail.setFontSize(5);
                                addressDetail.setBodyColor(0);

                                int areaHeight = (lines = TextWrapper.wrap(AppResources.getString(51), 192, FontFactory.getFont(32))).size() * itemHeight
                                        + (lines.size() - 1 << 1) + 5;
                                bodyLines = TextWrapper.wrap(places[i].getDetail(), 192, FontFactory.getFont(5));
                                int areaTotal = areaHeight + bodyLines.size() * smallItemHeight + (bodyLines.size() - 1 << 1);
                                TextItem areaItem;
                                (areaItem = new TextItem(AppResources.getString(51), places[i].getDetail(), null, 20, (byte) 1, 24, 0, 192, areaTotal, (byte) 0))
                                        .setTitleFontSize(32);
                                areaItem.setTitleColor(16744512);
                                areaItem.setFontSize(5);
                                areaItem.setBodyColor(0);

                                int networkHeight = (lines = TextWrapper.wrap(AppResources.getString(92), 192, FontFactory.getFont(32))).size() * itemHeight
                                        + (lines.size() - 1 << 1) + 5;
                                bodyLines = TextWrapper.wrap(phone, 192, FontFactory.getFont(5));
                                int networkTotal = networkHeight + bodyLines.size() * smallItemHeight + (bodyLines.size() - 1 << 1);
                                TextItem networkItem;
                                (networkItem = new TextItem(AppResources.getString(92), phone, null, 20, (byte) 1, 24, 0, 192, networkTotal, (byte) 0)).setTitleFontSize(32);
                                networkItem.setTitleColor(16744512);
                                networkItem.setFontSize(5);
                                networkItem.setBodyColor(0);

                                infoPanel = new OptionList();
                                infoPanel.setBounds(24, 0, 192, 120);
                                infoPanel.setTextRenderer(textRenderer);
                                infoPanel.disableWrap(false);
                                infoPanel.setStyle(103);
                                infoPanel.setFontStyle(4);
                                infoPanel.setSelectedFontStyle(1);
                                infoPanel.setRowGap(8);
                                infoPanel.setBottomImage(AppResources.getImage(17));
                                if (places[i].getPhone().equals("")) {
                                    if (this.screenId == 127) {
                                        softKeyLabels = new String[]{AppResources.getString(104), AppResources.getString(125), AppResources.getString(154)};
                                    } else {
                                        softKeyLabels = new String[]{AppResources.getString(104), AppResources.getString(125), AppResources.getString(154)};
                                    }
                                } else {
                                    softKeyLabels = new String[]{AppResources.getString(104), AppResources.getString(125), AppResources.getString(154), AppResources.getString(77)};
                                }
                                infoPanel.setItems(softKeyLabels);
                                mapComponent.addMarker(placeMarker, new Component[]{nameItem, addressDetail, areaItem, networkItem, infoPanel});
                                infoPanel = null;
                            }
                            // The selection gets the same source offset as in updateState:
                            // placeIndex + 1 with a source, placeIndex without one.
                            String[] menuLabels = {AppResources.getString(104), AppResources.getString(125), AppResources.getString(154)};
                            if (AppContext.locationData.sourcePoint != null) {
                                mapComponent.getMarkers().setSelectedIndex(pageIdx + 1);
                                mapComponent.centerOnMarker(mapComponent.getMarkers().getItem(pageIdx + 1));
                                mapComponent.resetMarkerRange(1, -1);
                            } else {
                                mapComponent.getMarkers().setSelectedIndex(pageIdx);
                                mapComponent.centerOnMarker(mapComponent.getMarkers().getItem(pageIdx));
                            }
                            mapComponent.updateNavButtons();
                            mapComponent.showMenu(menuLabels);
                        }
                    }
                    // Reached on every path where data was accepted, even if mapComponent was
                    // null.
                    bubbleVisible = false;
                    markerItems = null;
                    return;
                }
                break;
            }
            case 40:
            case 91:
            case 99:
            case 114:
            case 119:
            case 134:
            case 135:
            // Confirm and route screens share one handler. Every accepted reply also sets the
            // source tag to -16 and re-adds the location command.
            case 154: {
                TagExtractor tags;
                String lat = (tags = new TagExtractor(new String(data))).extractTag("LAT", 0).trim();
                String lon;
                if ((lon = tags.extractTag("LONG", 0).trim()).toLowerCase().equals("notag")) {
                    lon = tags.extractTag("LON", 0).trim();
                }
                String address;
                if ((address = tags.extractTag(AppResources.getKey(17), 0).trim()).toLowerCase().equals("notag")) {
                    address = tags.extractTag("ADDRESS", 0).trim();
                }
                if (!lat.toLowerCase().equals("notag") && !lon.toLowerCase().equals("notag")
                        || !address.toLowerCase().equals("notag")) {
                    if (mapComponent != null) {
                        mapComponent.clearMarkers();
                    }
                    currentLocation = AppContext.locationData.sourcePoint;
                    AppContext.locationData.sourcePoint.setAdd(address);
                    AppContext.locationData.sourcePoint.setTag(String.valueOf(-16));
                    currentLocation.setAdd(address);
                    setMessage(address);
                    app.repaintArea(0, 0, 240, 25);
                    currentMarker = buildLocationMarker(address);
                    if (mapComponent != null) {
                        mapComponent.addMarkerWithMenu(currentMarker, currentMarker.getMenuItems(), null);
                        mapComponent.centerOnMarker(currentMarker);
                        mapComponent.addCommand(AppResources.getImage(84), 48);
                    }
                    bubbleVisible = false;
                    markerItems = null;
                    return;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Key repeats go to the router on every screen. The case for 40 does the same thing as the
     * default.
     */
    public final boolean onKeyRepeated(int keyCode, int gameAction) {
        switch (screenId) {
            case 40:
                if (inputRouter != null) {
                    inputRouter.keyRepeated(keyCode, gameAction);
                }
                break;
            default:
                if (inputRouter != null) {
                    inputRouter.keyRepeated(keyCode, gameAction);
                }
                break;
        }
        return true;
    }

    public final boolean handleKey(int key, int type) {
        // Remember the map view when leaving through a soft key
        if ((key == -6 || key == -5 || key == -7) && AppContext.locationData.mapView == null) {
            AppContext.locationData.mapView = mapComponent;
        }
        // The soft-key branch above runs before any screen handling, so a stored view exists
        // before goBack or navigateTo leaves the screen. handleKey returns true for every key
        // except where startLocationRequest's result is returned.
        switch (screenId) {
            case 13: {
                // Without a map, keys are swallowed and the router is not consulted.
                if (mapComponent == null) {
                    return true;
                }
                // The router, which holds the map, gets the key first. Anything it consumes ends
                // handling here.
                if (inputRouter != null && inputRouter.handleKey(key, type)) {
                    return true;
                }
                switch (key) {
                    case -7:
                        // Dropping the map makes the next updateState for screen 13 build a new
                        // one instead of reattaching.
                        mapComponent = null;
                        app.goBack();
                        break;
                    case -6:
                    case -5: {
                        // The cursor's position is copied before the conversion below, because the
                        // conversion overwrites the cursor's own values. The copy is what gets
                        // stored as lastPoint.
                        MapMarker cursor = mapComponent.getCursorGeo();
                        MapMarker rawCursor;
                        (rawCursor = new MapMarker()).setLat(cursor.getLat());
                        rawCursor.setLon(cursor.getLon());
                        // The converted values are used only for the marker hit test.
                        double snappedLat = GeoMath.latToY(cursor.getLat());
                        double snappedLon = GeoMath.lonToX(cursor.getLon());
                        cursor.setLat(snappedLat);
                        cursor.setLon(snappedLon);
                        int markerIndex = -1;
                        if (mapComponent.getMarkers() != null) {
                            // hitTestMarkers gets a tolerance of 20 and returns -1 when no marker
                            // is near.
                            markerIndex = mapComponent.hitTestMarkers(cursor, mapComponent.getMarkers().getItems(), 20);
                        }
                        // A miss stores the raw cursor position as lastPoint, with a null address
                        // for the next state to fill.
                        if (markerIndex == -1) {
                            AppContext.locationData.lastPoint = new Location2();
                            AppContext.locationData.lastPoint.setLat(String.valueOf(rawCursor.getLat()));
                            AppContext.locationData.lastPoint.setLongi(String.valueOf(rawCursor.getLon()));
                            AppContext.locationData.lastPoint.setAdd(null);
                        } else {
                            AppContext.locationData.lastPoint = new Location2();
                            // A hit on any marker makes lastPoint the source point itself, so
                            // later changes to one show in the other.
                            AppContext.locationData.lastPoint = AppContext.locationData.sourcePoint;
                        }
                        app.navigateTo(66);
                        break;
                    }
                    case 48:
                    case 109:
                        // Keys 48 and 109 request a location fix. The result tells the caller
                        // whether the request was handled.
                        return startLocationRequest();
                    default:
                        break;
                }
                break;
            }
            case 25:
            case 127: {
                if (inputRouter != null && inputRouter.handleKey(key, type)) {
                    return true;
                }
                LocationQuery[] places = AppContext.locationData.places;
                // The selected index counts the source marker when one exists, so it is one more
                // than the place index.
                int selected = mapComponent.getMarkers().getSelectedIndex();
                switch (key) {
                    case -7:
                        mapComponent = null;
                        app.goBack();
                        break;
                    case 48:
                    case 109: {
                        // Marks the next data arrival as a refresh of the source marker only.
                        pendingRefresh = true;
                        boolean result = startLocationRequest();
                        // The title follows the selected marker: the source address whenever a
                        // source exists, else the selected place's name.
                        if (selected == 0) {
                            if (AppContext.locationData.sourcePoint != null) {
                                setMessage(AppContext.locationData.sourcePoint.getAdd());
                            } else {
                                setMessage(places[selected].getName());
                            }
                        } else {
                            if (AppContext.locationData.sourcePoint != null) {
                                setMessage(AppContext.locationData.sourcePoint.getAdd());
                                return result;
                            }
                            setMessage(places[selected].getName());
                        }
                        return result;
                    }
                    case 52:
                    case 54:
                        // Keys 52 and 54 also arrive from onPointerReleased when the prev or next
                        // control is tapped. The title is updated for the selected marker.
                        if (selected == 0) {
                            if (AppContext.locationData.sourcePoint != null) {
                                setMessage(AppContext.locationData.sourcePoint.getAdd());
                                break;
                            }
                            setMessage(places[selected].getName());
                            break;
                        }
                        // Converts a marker index to a place index. With a source and marker 3
                        // selected, place 2's name is shown.
                        if (AppContext.locationData.sourcePoint != null) {
                            selected--;
                        }
                        setMessage(places[selected].getName());
                        break;
                    default:
                        break;
                }
                break;
            }
            case 40: {
                if (inputRouter != null && inputRouter.handleKey(key, type)) {
                    return true;
                }
                // subMode 0 only handles exit. subMode 1 is the alert mode drawn by paintContent.
                switch (subMode) {
                    case 0:
                        switch (key) {
                            case -7:
                                mapComponent = null;
                                app.goBack();
                                break;
                            default:
                                break;
                        }
                        break;
                    case 1:
                        switch (key) {
                            case -7:
                                // With one screen left there is nothing to go back to, so the
                                // application is destroyed instead. Failures while destroying are
                                // ignored.
                                if (AppContext.getInstance().getScreenCount() > 1) {
                                    AppContext.getInstance().goBack();
                                    break;
                                }
                                try {
                                    app.getMidlet().destroyApp(true);
                                    break;
                                } catch (Exception e) {
                                    break;
                                }
                            case -6:
                            case -5:
                                // Leaves alert mode. paintContent then draws the map again, and
                                // the third button is relabelled.
                                subMode = -1;
                                setButtonLabels(new String[]{null, null, AppResources.getString(1)});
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
            case 91: {
                if (inputRouter != null && inputRouter.handleKey(key, type)) {
                    return true;
                }
                switch (key) {
                    case -7:
                        mapComponent = null;
                        app.goBack();
                        break;
                    case -6:
                    case -5: {
                        MapMarker cursor = mapComponent.getCursorGeo();
                        MapMarker rawCursor;
                        (rawCursor = new MapMarker()).setLat(cursor.getLat());
                        rawCursor.setLon(cursor.getLon());
                        double snappedLat = GeoMath.latToY(cursor.getLat());
                        double snappedLon = GeoMath.lonToX(cursor.getLon());
                        cursor.setLat(snappedLat);
                        cursor.setLon(snappedLon);
                        int markerIndex = -1;
                        if (mapComponent.getMarkers() != null) {
                            markerIndex = mapComponent.hitTestMarkers(cursor, mapComponent.getMarkers().getItems(), 20);
                        }
                        if (markerIndex == -1) {
                            AppContext.locationData.lastPoint = new Location2();
                            AppContext.locationData.lastPoint.setLat(String.valueOf(rawCursor.getLat()));
                            AppContext.locationData.lastPoint.setLongi(String.valueOf(rawCursor.getLon()));
                            AppContext.locationData.lastPoint.setAdd(null);
                        } else if (AppContext.locationData.sourcePoint != null) {
                            AppContext.locationData.lastPoint = new Location2();
                            AppContext.locationData.lastPoint = AppContext.locationData.sourcePoint;
                        }
                        app.navigateTo(170);
                        break;
                    }
                    case 48:
                    case 109:
                        return startLocationRequest();
                    default:
                        break;
                }
                break;
            }
            case 95:
            case 175: {
                if (inputRouter != null && inputRouter.handleKey(key, type)) {
                    return true;
                }
                switch (key) {
                    case -7:
                        mapComponent = null;
                        app.goBack();
                        break;
                    case -6:
                    case -5: {
                        // Cancels and drops any running location fetch before the source point is
                        // replaced.
                        if (AppContext.locationData.locationFetcher != null) {
                            AppContext.locationData.locationFetcher.cancel();
                            AppContext.locationData.locationFetcher = null;
                        }
                        MapMarker cursor = mapComponent.getCursorGeo();
                        MapMarker rawCursor;
                        (rawCursor = new MapMarker()).setLat(cursor.getLat());
                        rawCursor.setLon(cursor.getLon());
                        double snappedLat = GeoMath.latToY(cursor.getLat());
                        double snappedLon = GeoMath.lonToX(cursor.getLon());
                        cursor.setLat(snappedLat);
                        cursor.setLon(snappedLon);
                        int markerIndex;
                        // A hit on any marker adopts lastPoint, the point shown on this screen, as
                        // the new source. A miss builds a new source from the raw cursor
                        // coordinates with no address.
                        if ((markerIndex = mapComponent.hitTestMarkers(cursor, mapComponent.getMarkers().getItems(), 20)) >= 0) {
                            AppContext.locationData.sourcePoint = AppContext.locationData.lastPoint;
                        } else {
                            AppContext.locationData.sourcePoint = new Location2("" + rawCursor.getLat(),
                                    "" + rawCursor.getLon(), null);
                        }
                        // The map is dropped before leaving, so the next visit rebuilds it around
                        // the new source.
                        mapComponent = null;
                        // On screen 175 the return path depends on previousStateId. Most branches
                        // pop state ids and objects until a given id is reached, make it the
                        // current state, and set the next state. For example, coming from 224,
                        // states are popped down to 221 and then state 2 follows.
                        if (screenId == 175) {
                            if (app.previousStateId == 197) {
                                mapComponent = null;
                                AppContext.locationData.responseParser = null;
                                app.popToState(13);
                                break;
                            }
                            if (app.previousStateId == 200) {
                                if (AppContext.locationData.loaded) {
                                    // Whether the new source goes into targetPoint or midPoint
                                    // depends on locationData.loaded.
                                    AppContext.locationData.targetPoint = AppContext.locationData.sourcePoint;
                                } else {
                                    AppContext.locationData.midPoint = AppContext.locationData.sourcePoint;
                                }
                                app.popToState(2);
                                break;
                            }
                            if (app.previousStateId == 224) {
                                // The loop stops at the first popped id equal to the target. The
                                // target id must be on the stack for the loop to end.
                                int state = app.popStateId();
                                app.popStateObject();
                                for (; state != 221; state = app.popStateId()) {
                                    app.popStateObject();
                                }
                                app.currentStateId = state;
                                if (AppContext.locationData.loaded) {
                                    AppContext.locationData.targetPoint = AppContext.locationData.sourcePoint;
                                } else {
                                    AppContext.locationData.midPoint = AppContext.locationData.sourcePoint;
                                }
                                app.setNextState(2);
                                break;
                            }
                            if (app.previousStateId == 223) {
                                int state = app.popStateId();
                                app.popStateObject();
                                for (; state != 13; state = app.popStateId()) {
                                    app.popStateObject();
                                }
                                app.currentStateId = state;
                                app.setNextState(13);
                                break;
                            }
                            if (app.previousStateId == 202) {
                                // Coming from 202, a pending search is cancelled and the next
                                // state is 1. Without one, the next state is 13. Both unwind to
                                // 201.
                                if (AppContext.locationData.isSearching) {
                                    AppContext.locationData.isSearching = false;
                                    int state = app.popStateId();
                                    app.popStateObject();
                                    for (; state != 201; state = app.popStateId()) {
                                        app.popStateObject();
                                    }
                                    app.currentStateId = state;
                                    app.setNextState(1);
                                    break;
                                }
                                int state = app.popStateId();
                                app.popStateObject();
                                for (; state != 201; state = app.popStateId()) {
                                    app.popStateObject();
                                }
                                app.currentStateId = state;
                                app.setNextState(13);
                                break;
                            }
                            if (app.previousStateId == 209) {
                                int state = app.popStateId();
                                app.popStateObject();
                                for (; state != 207; state = app.popStateId()) {
                                    app.popStateObject();
                                }
                                app.currentStateId = state;
                                app.setNextState(203);
                                break;
                            }
                            if (app.previousStateId == 210) {
                                int state = app.popStateId();
                                app.popStateObject();
                                for (; state != 208; state = app.popStateId()) {
                                    app.popStateObject();
                                }
                                app.currentStateId = state;
                                app.setNextState(46);
                                break;
                            }
                            if (app.previousStateId == 216) {
                                int state = app.popStateId();
                                app.popStateObject();
                                for (; state != 214; state = app.popStateId()) {
                                    app.popStateObject();
                                }
                                app.currentStateId = state;
                                app.setNextState(123);
                                break;
                            }
                            if (app.previousStateId == 215) {
                                int state = app.popStateId();
                                app.popStateObject();
                                for (; state != 213; state = app.popStateId()) {
                                    app.popStateObject();
                                }
                                app.currentStateId = state;
                                app.setNextState(163);
                                break;
                            }
                            if (app.previousStateId == 219) {
                                // Coming from 219, only a hit on marker 0 unwinds to 218. Any
                                // other result moves straight to state 85.
                                if (markerIndex == 0) {
                                    int state = app.popStateId();
                                    app.popStateObject();
                                    for (; state != 218; state = app.popStateId()) {
                                        app.popStateObject();
                                    }
                                    app.currentStateId = state;
                                    app.setNextState(35);
                                    break;
                                }
                                app.setNextState(85);
                                break;
                            }
                            // The fallback unwinds to 149 and opens state 1. This is the only
                            // unwind that catches exceptions, and if it fails it opens state 1
                            // directly.
                            mapComponent = null;
                            AppContext.locationData.responseParser = null;
                            try {
                                int state = app.popStateId();
                                app.popStateObject();
                                for (; state != 149; state = app.popStateId()) {
                                    app.popStateObject();
                                }
                                app.currentStateId = state;
                                app.setNextState(1);
                                break;
                            } catch (Exception e) {
                                app.setNextState(1);
                                break;
                            }
                        }
                        // Screen 95 drops the parsed response and opens screen 13 on the new
                        // source.
                        AppContext.locationData.responseParser = null;
                        app.navigateTo(13);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 114: {
                if (inputRouter != null && inputRouter.handleKey(key, type)) {
                    return true;
                }
                switch (key) {
                    case -7:
                        mapComponent = null;
                        app.goBack();
                        break;
                    case -6:
                    case -5: {
                        MapMarker cursor = mapComponent.getCursorGeo();
                        MapMarker rawCursor;
                        (rawCursor = new MapMarker()).setLat(cursor.getLat());
                        rawCursor.setLon(cursor.getLon());
                        double snappedLat = GeoMath.latToY(cursor.getLat());
                        double snappedLon = GeoMath.lonToX(cursor.getLon());
                        cursor.setLat(snappedLat);
                        cursor.setLon(snappedLon);
                        int markerIndex;
                        // A miss stores the raw cursor as lastPoint. A hit on marker 0 with a
                        // source takes the source. Other hits leave lastPoint, the point shown, as
                        // it is.
                        if ((markerIndex = mapComponent.hitTestMarkers(cursor, mapComponent.getMarkers().getItems(), 20)) == -1) {
                            AppContext.locationData.lastPoint = new Location2("" + rawCursor.getLat(),
                                    "" + rawCursor.getLon(), null);
                        } else if (markerIndex == 0 && AppContext.locationData.sourcePoint != null) {
                            AppContext.locationData.lastPoint = AppContext.locationData.sourcePoint;
                        }
                        app.navigateTo(172);
                        break;
                    }
                    case 48:
                    case 109:
                        // The title shows the source address before the location request starts.
                        if (AppContext.locationData.sourcePoint != null) {
                            setMessage(AppContext.locationData.sourcePoint.getAdd());
                        }
                        return startLocationRequest();
                    default:
                        break;
                }
                break;
            }
            case 119: {
                if (inputRouter != null && inputRouter.handleKey(key, type)) {
                    return true;
                }
                switch (key) {
                    case -7:
                        mapComponent = null;
                        app.goBack();
                        break;
                    case -6:
                    case -5: {
                        MapMarker cursor = mapComponent.getCursorGeo();
                        MapMarker rawCursor;
                        (rawCursor = new MapMarker()).setLat(cursor.getLat());
                        rawCursor.setLon(cursor.getLon());
                        double snappedLat = GeoMath.latToY(cursor.getLat());
                        double snappedLon = GeoMath.lonToX(cursor.getLon());
                        cursor.setLat(snappedLat);
                        cursor.setLon(snappedLon);
                        int markerIndex;
                        if ((markerIndex = mapComponent.hitTestMarkers(cursor, mapComponent.getMarkers().getItems(), 20)) == -1) {
                            AppContext.locationData.lastPoint = new Location2();
                            AppContext.locationData.lastPoint.setLat(String.valueOf(rawCursor.getLat()));
                            AppContext.locationData.lastPoint.setLongi(String.valueOf(rawCursor.getLon()));
                            AppContext.locationData.lastPoint.setAdd(null);
                        } else if (markerIndex == 0 && AppContext.locationData.sourcePoint != null) {
                            AppContext.locationData.lastPoint = AppContext.locationData.sourcePoint;
                        }
                        // The next state depends on locationData.loaded.
                        if (AppContext.locationData.loaded) {
                            app.navigateTo(157);
                            break;
                        }
                        app.navigateTo(159);
                        break;
                    }
                    case 48:
                    case 109:
                        if (AppContext.locationData.sourcePoint != null) {
                            setMessage(AppContext.locationData.sourcePoint.getAdd());
                        }
                        return startLocationRequest();
                    default:
                        break;
                }
                break;
            }
            case 134: {
                if (inputRouter != null && inputRouter.handleKey(key, type)) {
                    return true;
                }
                switch (key) {
                    case -7:
                        mapComponent = null;
                        app.goBack();
                        break;
                    case -6:
                    case -5: {
                        MapMarker cursor = mapComponent.getCursorGeo();
                        MapMarker rawCursor;
                        (rawCursor = new MapMarker()).setLat(cursor.getLat());
                        rawCursor.setLon(cursor.getLon());
                        double snappedLat = GeoMath.latToY(cursor.getLat());
                        double snappedLon = GeoMath.lonToX(cursor.getLon());
                        cursor.setLat(snappedLat);
                        cursor.setLon(snappedLon);
                        int markerIndex = -1;
                        if (mapComponent.getMarkers() != null) {
                            markerIndex = mapComponent.hitTestMarkers(cursor, mapComponent.getMarkers().getItems(), 20);
                        }
                        // A miss stores the raw cursor position. A hit on marker 0 takes the
                        // source if there is one. Any other hit, or marker 0 without a source,
                        // takes the parsed place at selectedIndex.
                        if (markerIndex == -1) {
                            AppContext.locationData.lastPoint = new Location2();
                            AppContext.locationData.lastPoint.setLat(String.valueOf(rawCursor.getLat()));
                            AppContext.locationData.lastPoint.setLongi(String.valueOf(rawCursor.getLon()));
                        } else if (markerIndex == 0) {
                            if (AppContext.locationData.sourcePoint != null) {
                                AppContext.locationData.lastPoint = AppContext.locationData.sourcePoint;
                            } else {
                                AppContext.locationData.lastPoint = AppContext.locationData.responseParser.getPlace(AppContext.locationData.selectedIndex);
                            }
                        } else {
                            AppContext.locationData.lastPoint = AppContext.locationData.responseParser.getPlace(AppContext.locationData.selectedIndex);
                        }
                        app.navigateTo(158);
                        break;
                    }
                    case 48:
                    case 109:
                        if (AppContext.locationData.sourcePoint != null) {
                            setMessage(AppContext.locationData.sourcePoint.getAdd());
                        }
                        return startLocationRequest();
                    default:
                        break;
                }
                break;
            }
            case 135: {
                if (inputRouter != null && inputRouter.handleKey(key, type)) {
                    return true;
                }
                switch (key) {
                    case -7:
                        // This screen's exit keeps mapComponent, so a later visit to screen 135
                        // reattaches the same map.
                        app.goBack();
                        break;
                    case -6:
                    case -5: {
                        MapMarker cursor = mapComponent.getCursorGeo();
                        MapMarker rawCursor;
                        (rawCursor = new MapMarker()).setLat(cursor.getLat());
                        rawCursor.setLon(cursor.getLon());
                        double snappedLat = GeoMath.latToY(cursor.getLat());
                        double snappedLon = GeoMath.lonToX(cursor.getLon());
                        cursor.setLat(snappedLat);
                        cursor.setLon(snappedLon);
                        // Starts at 0, so with no marker list the pick counts as a hit on marker
                        // 0.
                        int markerIndex = 0;
                        if (mapComponent.getMarkers() != null) {
                            markerIndex = mapComponent.hitTestMarkers(cursor, mapComponent.getMarkers().getItems(), 20);
                        }
                        if (markerIndex == -1) {
                            AppContext.locationData.lastPoint = new Location2();
                            AppContext.locationData.lastPoint.setLat(String.valueOf(rawCursor.getLat()));
                            AppContext.locationData.lastPoint.setLongi(String.valueOf(rawCursor.getLon()));
                            AppContext.locationData.lastPoint.setAdd(null);
                        } else if (markerIndex == 0 && AppContext.locationData.sourcePoint != null) {
                            AppContext.locationData.lastPoint = AppContext.locationData.sourcePoint;
                        }
                        app.navigateTo(160);
                        break;
                    }
                    case 48:
                    case 109:
                        if (AppContext.locationData.sourcePoint != null) {
                            setMessage(AppContext.locationData.sourcePoint.getAdd());
                        }
                        return startLocationRequest();
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
        return true;
    }

    // Messages are not shown on the map screen.
    public final void showMessage(String message) {
    }

    /**
     * Hides the bubble. Screen 13 ignores errors. The listed screens show resource string 2 as the
     * title and a single first button, then pass the error to the base handler. Other ids only
     * show the message.
     */
    public final void onError(String msg, int code) {
        bubbleVisible = false;
        switch (this.screenId) {
            case 13:
                return;
            case 25:
            case 40:
            case 73:
            case 91:
            case 95:
            case 114:
            case 119:
            case 125:
            case 127:
            case 134:
            case 135:
            case 138:
            case 175:
                setMessage(AppResources.getString(2));
                setButtonLabels(new String[]{AppResources.getString(6), null, null});
                super.onError(msg, code);
                return;
            default:
                // Calls the base showMessage directly, because this class's own showMessage
                // override does nothing.
                super.showMessage(msg);
                return;
        }
    }

    /**
     * Hides the bubble and, on the listed screens, turns code into a title, button labels and an
     * error passed to the base handler. Codes 0 to 5 and 7 have their own texts. Any other code
     * shows a generic error. Unlisted screens do nothing.
     */
    public final void onException(String msg, int code) {
        bubbleVisible = false;
        switch (this.screenId) {
            case 13:
            case 25:
            case 40:
            case 73:
            case 91:
            case 95:
            case 114:
            case 119:
            case 125:
            case 127:
            case 134:
            case 135:
            case 138:
            case 175:
                switch (code) {
                    case 0:
                        setMessage("GPRS not availabe");
                        // Screen 13 offers only an exit, while the others offer retry and cancel.
                        if (screenId == 13) {
                            setButtonLabels(new String[]{null, null, "Exit"});
                        } else {
                            setButtonLabels(new String[]{"Retry", null, "Cancel"});
                        }
                        super.onError(msg, code);
                        return;
                    case 1:
                        setMessage("Server problem");
                        setButtonLabels(new String[]{"Retry", null, "Cancel"});
                        super.onError(msg, code);
                        return;
                    case 2:
                        setMessage("Access Denied");
                        setBackground(6);
                        // With one screen left, only exit is offered, because there is nothing to
                        // go back to.
                        if (app.getScreenCount() <= 1) {
                            setButtonLabels(new String[]{null, null, "Exit"});
                        } else {
                            setButtonLabels(new String[]{"Ok", null, "Exit"});
                        }
                        super.onError("You denied network connection.\nFor further network activity you need to restart this application.", code);
                        return;
                    case 3:
                        setMessage("Sorry");
                        setBackground(6);
                        setButtonLabels(new String[]{"Ok", null, null});
                        super.onError("Map for your location is not available.\n You can update your location for you region from 'Update Location' feature.", code);
                        return;
                    case 4:
                        setMessage("Sorry");
                        setButtonLabels(new String[]{"Ok", null, null});
                        super.onError("Map for your location is not available.\n You can update your location for you region from 'Update Location' feature.", code);
                        return;
                    case 5:
                        setMessage("Sorry");
                        setBackground(6);
                        setButtonLabels(new String[]{"Ok", null, null});
                        super.onError("Map for your location is not available.\n You can update your location for you region from 'Update Location' feature.", code);
                        return;
                    case 7:
                        setMessage("Service Unavailable");
                        setButtonLabels(new String[]{"Ok", null, null});
                        super.onError(msg, code);
                        return;
                    default:
                        setMessage("Error");
                        super.onError("Some unexpected condition occured.", code);
                        // Screen 13 puts the exit label on the first button. Other screens show
                        // Ok.
                        if (screenId == 13) {
                            setButtonLabels(new String[]{"Exit", null, null});
                            return;
                        }
                        setButtonLabels(new String[]{"Ok", null, null});
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Handles a location fix on the listed screens. If the fix matches the current source, the map
     * re-centres on the source marker and the balloon is enabled. A different fix replaces
     * sourcePoint and refreshes the title from its address.
     */
    public final void locationUpdate(Location2 location) {
        switch (screenId) {
            case 13:
            case 25:
            case 40:
            case 91:
            case 99:
            case 114:
            case 119:
            case 127:
            case 134:
            case 135:
            case 154: {
                // Both the fix and the source must exist. mapComponent is used without a null
                // check on this path.
                if (location != null && AppContext.locationData.sourcePoint != null) {
                    if (location.sameLocation(AppContext.locationData.sourcePoint)) {
                        bubbleVisible = false;
                        mapComponent.centerOnMarker(currentMarker);
                        mapComponent.getMarkers().balloonEnabled = true;
                        mapComponent.clearNavImages(null, null);
                        return;
                    }
                    AppContext.locationData.sourcePoint = location;
                    // getAddressText makes the new source the currentLocation. If the fix has no
                    // address, it also starts an address request whose data rebuilds the markers.
                    setMessage(getAddressText());
                    mapComponent.clearNavImages(null, null);
                    mapComponent.addCommand(AppResources.getImage(84), 48);
                    return;
                }
                PopupMenu menu;
                if (location != null && AppContext.locationData.sourcePoint != null && mapComponent != null
                        && (menu = mapComponent.getMarkers()) != null && menu.size() > 0) {
                    menu.setSelectedIndex(0);
                    mapComponent.getMarkers().setSelectedIndex(0);
                    mapComponent.centerOnMarker(currentMarker);
                    mapComponent.clearNavImages(null, null);
                    mapComponent.addCommand(AppResources.getImage(84), 48);
                }
                // Reached when the fix or the source is null. It only hides the bubble.
                bubbleVisible = false;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Handles keys while an error is shown. The state argument picks the key table, and key -7 or
     * keys -6 and -5 decide between going back, retrying and exiting. On screen 13, most exits
     * destroy the application, because there is no earlier screen to return to. Every key is
     * reported as handled.
     */
    public final boolean onErrorKey(int key, int state) {
        switch (this.screenId) {
            case 13:
            case 25:
            case 40:
            case 73:
            case 91:
            case 95:
            case 114:
            case 119:
            case 125:
            case 127:
            case 134:
            case 135:
            case 138:
            case 175:
                switch (state) {
                    case 0:
                        switch (key) {
                            case -7:
                                if (screenId == 13) {
                                    try {
                                        app.getMidlet().destroyApp(true);
                                        break;
                                    } catch (Exception e) {
                                        break;
                                    }
                                }
                                app.goBack();
                                break;
                            case -6:
                            case -5:
                                if (screenId == 13) {
                                    try {
                                        app.getMidlet().destroyApp(true);
                                        break;
                                    } catch (Exception e) {
                                        break;
                                    }
                                }
                                // Retry clears the title, shows a single third button and sends
                                // requestUrl again through the base startRequest.
                                setMessage("");
                                setButtonLabels(new String[]{null, null, AppResources.getString(3)});
                                startRequest(requestUrl, null);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 1:
                        switch (key) {
                            case -6:
                            case -5:
                                app.goBack();
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (key) {
                            case -7:
                                try {
                                    app.getMidlet().destroyApp(true);
                                    break;
                                } catch (Exception e) {
                                    break;
                                }
                            case -6:
                            case -5:
                                // Goes back only when another screen exists. Otherwise the key
                                // does nothing.
                                if (app.getScreenCount() > 1) {
                                    app.goBack();
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3:
                        switch (key) {
                            case -6:
                            case -5:
                                app.goBack();
                                break;
                            default:
                                break;
                        }
                        break;
                    case 5:
                        switch (key) {
                            case -6:
                            case -5:
                                app.goBack();
                                break;
                            default:
                                break;
                        }
                        break;
                    case 7:
                        switch (key) {
                            case -6:
                            case -5:
                                // Resets the sub-state before going back.
                                setSubState(-1);
                                app.goBack();
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        switch (key) {
                            case -6:
                            case -5:
                                if (screenId == 13) {
                                    try {
                                        app.getMidlet().destroyApp(true);
                                        break;
                                    } catch (Exception e) {
                                        break;
                                    }
                                }
                                app.goBack();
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
     * Handles a failed location fix on the listed screens. If a source point and a map exist, the
     * map selects and centres the source marker, re-adds the location command and repaints. The
     * bubble is hidden in every case.
     */
    public final void onLocationException(String msg, int code) {
        switch (this.screenId) {
            case 13:
            case 25:
            case 40:
            case 91:
            case 99:
            case 114:
            case 119:
            case 127:
            case 134:
            case 135:
            case 154:
                if (AppContext.locationData.sourcePoint != null && this.mapComponent != null) {
                    PopupMenu menu;
                    if ((menu = this.mapComponent.getMarkers()) != null && menu.size() > 0) {
                        menu.setSelectedIndex(0);
                        this.mapComponent.getMarkers().setSelectedIndex(0);
                        this.mapComponent.centerOnMarker(currentMarker);
                        this.mapComponent.clearNavImages(null, null);
                        this.mapComponent.addCommand(AppResources.getImage(84), 48);
                    }
                    this.app.repaintCanvas();
                }
                bubbleVisible = false;
                break;
            default:
                break;
        }
    }

    /**
     * Builds the marker for currentLocation with the given address in its balloon. It refills
     * markerItems, which callers pass on as the marker's menu items. currentLocation must be set
     * beforehand, which getAddressText or a direct assignment does.
     */
    private MapMarker buildLocationMarker(String address) {
        // The address item is created once and then only retargeted, so every source marker made
        // here shows the latest address.
        if (this.addressItem == null) {
            this.addressItem = new TextItem(null, address, null, 20, (byte) 3, 24, 0, 192, 0, (byte) 0);
            this.addressItem.setBodyFontSize(5);
            this.addressItem.setBodyColor(16744512);
        } else {
            this.addressItem.setText(address);
        }

        Vector labelLines;
        // Sized with the same title-plus-body formula as the place sections. With 1 title line and
        // 3 address lines, this gives itemHeight + 5 + 3 * smallItemHeight + 4.
        int labelHeight = (labelLines = TextWrapper.wrap(AppResources.getString(183) + " : ", 192, FontFactory.getFont(32))).size()
                * itemHeight + (labelLines.size() - 1 << 1) + 5;
        Vector addressLines = TextWrapper.wrap(address, 192, FontFactory.getFont(5));
        int totalHeight = labelHeight + addressLines.size() * smallItemHeight + (addressLines.size() - 1 << 1);
        TextItem labelItem;
        (labelItem = new TextItem(AppResources.getString(183) + " : ", address, null, 20, (byte) 1, 24, 0, 192,
                totalHeight, (byte) 0)).setTitleFontSize(32);
        labelItem.setTitleColor(16744512);
        labelItem.setFontSize(5);
        labelItem.setBodyColor(0);
        this.markerItems = null;
        // On screens 25 and 127 the hint follows the address. Those screens create hintItem before
        // calling here, so it is not null.
        if (this.screenId != 25 && this.screenId != 127) {
            this.markerItems = new TextItem[]{this.addressItem};
        } else {
            this.markerItems = new TextItem[]{this.addressItem, this.hintItem};
        }

        // currentLocation's coordinates must be numeric strings. The marker gets two images,
        // resources 54 and 80, and markerItems as its balloon.
        MapMarker marker = new MapMarker(Double.parseDouble(this.currentLocation.getLat()), Double.parseDouble(this.currentLocation.getLongi()),
                AppResources.getImage(54), AppResources.getImage(80), this.markerItems);
        if (this.screenId == 25 || this.screenId == 127) {
            (new TextItem[1])[0] = labelItem;
        }
        return marker;
    }

    /**
     * Returns the source point's address. When the source has no address, it returns "(lat , lon)
     * " followed by resource string 147 and starts a GET request for the address, with this screen
     * as the request's listener. The method also makes sourcePoint the currentLocation, which
     * buildLocationMarker relies on.
     */
    private String getAddressText() {
        this.currentLocation = AppContext.locationData.sourcePoint;
        StringBuffer buffer = new StringBuffer();
        if (this.currentLocation.getAdd() == null) {
            try {
                buffer.append("(");
                // Keeps four digits after the decimal point. For "12.3456789", indexOf is 2, so
                // substring(0, 7) gives "12.3456".
                buffer.append(this.currentLocation.getLat().substring(0, this.currentLocation.getLat().indexOf(".") + 5));
                buffer.append(" , ");
                buffer.append(this.currentLocation.getLongi().substring(0, this.currentLocation.getLongi().indexOf(".") + 5));
            } catch (StringIndexOutOfBoundsException e) {
                buffer.delete(0, buffer.length());
                buffer.append("(");
                buffer.append(this.currentLocation.getLat());
                buffer.append(" , ");
                buffer.append(this.currentLocation.getLongi());
            }
            buffer.append(") ");
            buffer.append(AppResources.getString(147));
            // Ask the server for the address of these coordinates
            HttpRequest request;
            (request = new HttpRequest(AppResources.getString(AppResources.baseUrl) + "serviceReverseGeocode?lat="
                    + this.currentLocation.getLat() + "&lon=" + this.currentLocation.getLongi(), null, "GET", this, false)).start(0L);
        } else {
            buffer.append(this.currentLocation.getAdd());
        }
        return buffer.toString();
    }

    /**
     * Passes presses to the router and leaves the event unconsumed.
     */
    public final boolean onPointerPressed(int x, int y) {
        if (this.inputRouter != null) {
            this.inputRouter.pointerPressed(x, y);
        }
        return false;
    }

    /**
     * After the router handles the release, the screen updates the title from the selected marker
     * and turns taps on map controls into key presses. It returns false except where handleKey's
     * result is returned.
     */
    public final boolean onPointerReleased(int x, int y) {
        if (this.inputRouter != null) {
            this.inputRouter.pointerReleased(x, y);
        }

        // A tap inside the info rectangle, while its key is 48, acts like pressing key 48 and
        // starts a location request.
        if (this.mapComponent != null && this.mapComponent.getInfoImage() != null && this.mapComponent.getInfoRect() != null
                && this.mapComponent.getInfoKey() == 48 && Component.contains(x, y, this.mapComponent.getInfoRect())) {
            return this.handleKey(48, 0);
        }

        switch (this.screenId) {
            case 25:
            case 127:
                if (this.mapComponent != null && this.mapComponent.getMarkers() != null) {
                    // When a source point exists, it is marker 0 and the places follow it;
                    // without one, marker i is place i.
                    int firstPlace = AppContext.locationData.sourcePoint != null ? 1 : 0;
                    if (this.mapComponent.getMarkers().getSelectedIndex() >= firstPlace) {
                        // With a source and marker 3 selected, firstPlace is 1, so place 2's name
                        // and address are shown.
                        LocationQuery place = AppContext.locationData.getPlace(this.mapComponent.getMarkers().getSelectedIndex() - firstPlace);
                        setMessage(new StringBuffer().append(place.getName()).append(", ").append(place.getLocation().getAdd()).toString());
                    } else if (this.mapComponent.getMarkers().getSelectedIndex() == 0 && AppContext.locationData.sourcePoint != null
                            && AppContext.locationData.sourcePoint.getAdd() != null) {
                        setMessage(AppContext.locationData.sourcePoint.getAdd());
                    }
                    // The prev and next controls only act when there is more than one marker. They
                    // go through handleKey as keys 52 and 54 so the title updates the same way.
                    if (this.mapComponent.getMarkers().size() > 1) {
                        if (this.mapComponent.getPrevRect() != null && Component.contains(x, y, this.mapComponent.getPrevRect())) {
                            return this.handleKey(52, 0);
                        }
                        if (this.mapComponent.getNextRect() != null && Component.contains(x, y, this.mapComponent.getNextRect())) {
                            return this.handleKey(54, 0);
                        }
                        return false;
                    }
                }
                return false;
            case 114:
            case 135:
                // With a source: marker 1 shows lastPoint's name, or its address when it has no
                // name, and marker 0 shows the source address. Without a source and without a
                // name, this falls through to show lastPoint's address.
                if (this.mapComponent.getMarkers() != null) {
                    if (AppContext.locationData.sourcePoint != null) {
                        if (this.mapComponent.getMarkers().getSelectedIndex() == 1) {
                            if (AppContext.locationData.lastPoint.getName() != null) {
                                setMessage(AppContext.locationData.lastPoint.getName());
                                return false;
                            }
                            setMessage(AppContext.locationData.lastPoint.getAdd());
                            return false;
                        }
                        if (this.mapComponent.getMarkers().getSelectedIndex() == 0 && AppContext.locationData.sourcePoint.getAdd() != null) {
                            setMessage(AppContext.locationData.sourcePoint.getAdd());
                        }
                        return false;
                    }
                    if (AppContext.locationData.lastPoint.getName() != null) {
                        setMessage(AppContext.locationData.lastPoint.getName());
                        return false;
                    }
                    break;
                }
                return false;
            case 119:
            case 134:
                // With a source, marker 1 falls through to lastPoint's address and marker 0 shows
                // the source address. Without a source, lastPoint's address is shown directly.
                if (this.mapComponent.getMarkers() != null) {
                    if (AppContext.locationData.sourcePoint != null) {
                        if (this.mapComponent.getMarkers().getSelectedIndex() != 1) {
                            if (this.mapComponent.getMarkers().getSelectedIndex() == 0 && AppContext.locationData.sourcePoint.getAdd() != null) {
                                setMessage(AppContext.locationData.sourcePoint.getAdd());
                            }
                            return false;
                        }
                        break;
                    }
                    setMessage(AppContext.locationData.lastPoint.getAdd());
                }
                return false;
            default:
                return false;
        }
        // Reached through the break statements above, for screens 114, 119, 134 and 135.
        setMessage(AppContext.locationData.lastPoint.getAdd());
        return false;
    }

    /**
     * Passes drags to the router, which pans the map, and leaves the event unconsumed.
     */
    public final boolean onPointerDragged(int x, int y) {
        if (this.inputRouter != null) {
            this.inputRouter.pointerDragged(x, y);
        }
        return false;
    }

    /**
     * Starts locating if the device supports it. With a source point it shows the bubble and
     * starts a LocationFetcher that reports back to this screen. It returns true when location is
     * supported, even without a source. Without support, it re-centres on the source marker and
     * returns true if a source exists, else false.
     */
    private boolean startLocationRequest() {
        if (LocationSupport.isLocationSupported()) {
            if (AppContext.locationData.sourcePoint != null) {
                bubbleVisible = true;
                locationFetcher = new LocationFetcher();
                locationFetcher.setListener(this);
                // The timer switch is a static field on LocationFetcher, so it affects every
                // fetcher.
                LocationFetcher.timerEnabled = true;
                locationFetcher.startLocating();

                Font bubbleFont;
                // The bubble is right-aligned with a 10-pixel margin, at the height of the map's
                // loading rectangle. With a map width of 240 and a text width of 100, posX is 240
                // - 100 - 10 = 130.
                int bubbleTextWidth = (bubbleFont = FontFactory.getFont(29)).stringWidth(AppResources.getString(169));
                bubbleBounds = new Bounds();
                bubbleBounds.posX = mapComponent.getBounds().width - bubbleTextWidth - 10;
                bubbleBounds.posY = mapComponent.getLoadingRect().posY;
                bubbleBounds.width = bubbleTextWidth;
                bubbleBounds.height = bubbleFont.getHeight();
            }
            return true;
        }
        // Without location support, the map only re-selects and centres the source marker and
        // re-adds the location command.
        if (AppContext.locationData.sourcePoint != null) {
            PopupMenu menu;
            if ((menu = mapComponent.getMarkers()) != null && menu.size() > 0) {
                menu.setSelectedIndex(0);
                mapComponent.getMarkers().setSelectedIndex(0);
                mapComponent.centerOnMarker(currentMarker);
                mapComponent.addCommand(AppResources.getImage(84), 48);
            }
            return true;
        }
        return false;
    }

    /**
     * Draws the bubble as a rounded box 5 pixels larger than the text on each side. With posX 130
     * and width 100, the box spans x 125 to 235. bubbleBounds is filled before bubbleVisible
     * becomes true.
     */
    private void paintBottomBar(Graphics g) {
        if (bubbleVisible) {
            g.setFont(FontFactory.getFont(29));
            g.setColor(0);
            g.fillRoundRect(bubbleBounds.posX - 5, bubbleBounds.posY - 5, bubbleBounds.width + 10, bubbleBounds.height + 10, 10, 10);
            g.setColor(16777215);
            g.drawString(AppResources.getString(169), bubbleBounds.posX, bubbleBounds.posY, 0);
        }
    }

    public final void onKeyReleased(int keyCode, int gameAction) {
        super.onKeyReleased(keyCode, gameAction);
    }

    /**
     * These package-level static accessors let other classes in the package reach this screen's
     * private state. Several of them return the same screenId.
     */
    static int getState2(LocationMapScreen screen) {
        return screen.screenId;
    }

    static MapView getMapComponent(LocationMapScreen screen) {
        return screen.mapComponent;
    }

    /**
     * Stores the panel as the scratch infoPanel and returns it, so the assignment can be used
     * inside an expression.
     */
    static OptionList setInfoPanel(LocationMapScreen screen, OptionList panel) {
        screen.infoPanel = panel;
        return panel;
    }

    static OptionList getInfoPanel(LocationMapScreen screen) {
        return screen.infoPanel;
    }

    static AppContext getApp(LocationMapScreen screen) {
        return screen.app;
    }

    static void touch(LocationMapScreen screen) {
    }

    static int getViewState(LocationMapScreen screen) {
        return screen.screenId;
    }

    /**
     * Sets mapComponent to null, so the next updateState builds a new map instead of reattaching,
     * and returns null.
     */
    static MapView clearMapComponent(LocationMapScreen screen, MapView mapView) {
        screen.mapComponent = null;
        return null;
    }

    static int getScreenState(LocationMapScreen screen) {
        return screen.screenId;
    }

    /**
     * Returns the state recorded when screens 25 and 127 finished building, or -1 if they have not
     * been built.
     */
    static int getOpenerStateId(LocationMapScreen screen) {
        return screen.openerStateId;
    }

    static int getLayoutState(LocationMapScreen screen) {
        return screen.screenId;
    }

    static int getPageState(LocationMapScreen screen) {
        return screen.screenId;
    }
}
