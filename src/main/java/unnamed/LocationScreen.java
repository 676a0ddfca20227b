/*
 * Drives a family of location-picking screens on one reusable instance. updateState builds the
 * widgets for the current numeric state, paintContent draws them, handleKey and the pointer
 * callbacks act on input, and the network, error and location callbacks move on to the next state
 * through the AppContext navigator. The screens read and write shared points in
 * AppContext.locationData (sourcePoint, targetPoint, midPoint, lastPoint) and its result parser,
 * so each state works with what an earlier one stored. Addresses and coordinates are exchanged
 * through geocode, reverse-geocode, cell-id and POI requests whose URLs are built here and whose
 * replies are handled in onDataTransferComplete, which switches on screenId. A second level,
 * subState2, tracks whether a form, a message or a popup is showing within a state and is reset to
 * 1 on every updateState. Saved places live both in the markers array, newest first, and in the
 * LOCATION_STORE record store, one record of five UTF strings per place.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Extends BaseScreen, whose setBackground, setButtonLabels, showMessagePanels, startRequest,
 * startFormattedRequest and onError it calls; screenId, inputRouter, textRenderer and requestUrl
 * are inherited fields that this class reads and sets per state.
 */
public final class LocationScreen extends BaseScreen {
    /**
     * Confirm panel shown under the two-row list in state 2. It is built only when null, with its
     * y taken from the list's bounds at that moment, and cleanup sets it back to null so the next
     * visit builds it again.
     */
    private ActionPanel actionPanel;

    /**
     * Alert card for a failed form check such as an empty street or a taken name. While it is set
     * the form states hold subState2 at 3, or 2 for a taken name, and paintContent draws it over
     * the form.
     */
    private AlertCard busyPopup;

    /**
     * Result list shared by every address-choice state. It is created on the first showAddressList
     * call and then kept, so the states reset its selection to 0 rather than building a new one.
     */
    private OptionList addressChoice;

    /**
     * Labels copied from the last result set. showAddressList passes new items to the list only
     * when this is null, so it is set back to null before a new result list is shown; otherwise
     * the earlier labels stay in the list.
     */
    private String[] addressLabels;

    /**
     * The AppContext singleton, used for every state change, the back stack and repaint requests.
     */
    private AppContext navigator;

    /**
     * Text shown in state 2 when subState2 is 2, and the body of showMessage in the save, rename
     * and delete states.
     */
    private TextItem messageBox;

    /**
     * The two rows of the state-2 list: index 0 always describes targetPoint and index 1 midPoint.
     * The array is replaced on each state-2 visit and its rows are rewritten by the
     * reverse-geocode reply and failure paths.
     */
    private MenuEntry[] addressItems;

    /**
     * ListBox over addressItems. The row chosen in it sets AppContext.locationData.loaded, true
     * for row 0, which later states read to decide whether targetPoint or midPoint receives a new
     * point.
     */
    private ListBox addressList;

    /**
     * Text block of the current state. updateState sets it to null first, so a state that builds
     * none draws none.
     */
    private TextItem infoBox;

    /**
     * Five-item menu of state 117, rebuilt on each entry; handleKey matches the chosen item by its
     * text rather than its index.
     */
    private OptionList menuList;

    /**
     * First field of the address forms, and the only one the forms add to inputRouter, so key and
     * pointer input in those forms goes to it.
     */
    private TextInputField streetField;

    /**
     * Second field of the address forms; the save and rename states reuse the same object as the
     * name field, relabelled with string 113.
     */
    private TextInputField cityField;

    /**
     * Third field of the address forms.
     */
    private TextInputField countryField;

    /**
     * Handle to LOCATION_STORE, set by openStore and released by closeStore around each write.
     */
    private RecordStore recordStore;

    private TextItem popupBox;

    /**
     * Note shown under the place summary in the delete state 182; it is created only when null.
     */
    private TextItem detailBox;

    /**
     * Single instance handed out by getInstance.
     */
    private static LocationScreen instance;

    /**
     * Second-level state within one screen: 1 shows the form or list, 2 a message or the
     * name-taken alert, 3 a popup that any key other than -5, -6 or -7 closes. updateState sets it
     * back to 1 on every entry.
     */
    private int subState2;

    private ListBox listPanel;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static LocationScreen getInstance() {
        if (instance == null) {
            instance = new LocationScreen();
        }
        return instance;
    }

    /**
     * Leaves every widget null; each is built on demand by updateState for the first state that
     * needs it.
     */
    public LocationScreen() {
        this.navigator = null;
        this.listPanel = null;
        this.addressList = null;
        this.subState2 = 1;
        this.addressLabels = null;
        this.navigator = AppContext.getInstance();
    }

    /**
     * Enters state currentState: clears what the last visit left, then builds the widgets, title
     * and soft-key labels for that state, or starts its network or location request. Some states
     * build no screen and pass straight to another state through navigator. Widgets are reused
     * across visits: where one exists its bounds and label are reset, otherwise it is created.
     */
    public final void updateState(final int currentState) {
        this.screenId = currentState;
        // Each entry starts in subState2 1 with no info box and no popup left from the previous
        // state.
        this.subState2 = 1;
        this.infoBox = null;
        if (this.busyPopup != null) {
            this.busyPopup = null;
        }
        try {
            // The bitmap font is fetched once; any failure is swallowed and the renderer stays
            // null.
            if (this.textRenderer == null) {
                this.textRenderer = BitmapFont.getInstance();
            }
        }
        catch (Exception e) {}
        switch (currentState) {
            // State 2 lists the two route ends and a confirm panel. An end that is still empty
            // takes the current source point, so with a known source both rows are filled before
            // they are drawn.
            case 2: {
                // Each visit clears viaPointSet; state 107 reads it later to choose how far to
                // unwind the back stack.
                AppContext.locationData.viaPointSet = false;
                if (AppContext.locationData.targetPoint == null && AppContext.locationData.sourcePoint != null) {
                    AppContext.locationData.targetPoint = AppContext.locationData.sourcePoint;
                }
                if (AppContext.locationData.midPoint == null && AppContext.locationData.sourcePoint != null) {
                    AppContext.locationData.midPoint = AppContext.locationData.sourcePoint;
                }
                this.setBackground(6);
                // The router covers the full 240 by 400 canvas and is cleared and refilled on
                // later visits.
                if (this.inputRouter == null) {
                    this.inputRouter = new ScrollableItemList(new Bounds(0, 0, 240, 400));
                }
                else {
                    this.inputRouter.clear();
                }
                // A new two-row array on each visit; row 0 is targetPoint and row 1 midPoint.
                this.addressItems = new MenuEntry[2];
                if (AppContext.locationData.targetPoint != null) {
                    // With no address yet, the row shows the coordinates while a reverse geocode
                    // runs; its reply is handled in onDataTransferComplete case 2 and its failure
                    // in onError case 2.
                    String text = AppContext.locationData.targetPoint.getAdd();
                    if (text == null) {
                        final StringBuffer sb = new StringBuffer();
                        sb.append("Getting address.");
                        try {
                            sb.append(" (");
                            // Keeps four decimals: for "12.9715987" indexOf gives 2, so
                            // substring(0, 7) yields "12.9715". A shorter value such as "12.97"
                            // makes substring throw, and the catch below prints the full values
                            // instead.
                            sb.append(AppContext.locationData.targetPoint.getLat().substring(0, AppContext.locationData.targetPoint.getLat().indexOf(".") + 5));
                            sb.append(" , ");
                            sb.append(AppContext.locationData.targetPoint.getLongi().substring(0, AppContext.locationData.targetPoint.getLongi().indexOf(".") + 5));
                        }
                        catch (StringIndexOutOfBoundsException ex) {
                            // Throws away the partial text so the fallback starts again from the
                            // opening parenthesis.
                            sb.delete(0, sb.length());
                            sb.append("(");
                            sb.append(AppContext.locationData.targetPoint.getLat());
                            sb.append(" , ");
                            sb.append(AppContext.locationData.targetPoint.getLongi());
                        }
                        sb.append(")");
                        text = sb.toString();
                        // The request for targetPoint starts at once; the one for midPoint waits,
                        // as the comment further down explains.
                        this.requestReverseGeocode(AppContext.locationData.targetPoint);
                    }
                    // A named point shows "name , address." instead, replacing the coordinate text
                    // built above.
                    if (AppContext.locationData.targetPoint.getName() != null) {
                        final StringBuffer nameText = new StringBuffer();
                        nameText.append(AppContext.locationData.targetPoint.getName());
                        nameText.append(" , ");
                        nameText.append(AppContext.locationData.targetPoint.getAdd());
                        nameText.append(".");
                        text = nameText.toString();
                    }
                    // A row whose point is at the same location as the source point shows fixed
                    // string 48 instead of its address text.
                    if (AppContext.locationData.sourcePoint != null) {
                        if (AppContext.locationData.targetPoint.sameLocation(AppContext.locationData.sourcePoint)) {
                            this.addressItems[0] = new MenuEntry(AppResources.getString(7), null, null, AppResources.getString(48), null);
                        }
                        else {
                            this.addressItems[0] = new MenuEntry(AppResources.getString(7), null, null, text, null);
                        }
                    }
                    else if (AppContext.locationData.targetPoint != null) {
                        this.addressItems[0] = new MenuEntry(AppResources.getString(7), null, null, text, null);
                    }
                    else {
                        this.addressItems[0] = new MenuEntry(AppResources.getString(7), null, null, AppResources.getString(231), null);
                    }
                }
                else if (AppContext.locationData.sourcePoint != null) {
                    this.addressItems[0] = new MenuEntry(AppResources.getString(7), null, null, AppResources.getString(48), null);
                }
                else {
                    this.addressItems[0] = new MenuEntry(AppResources.getString(7), null, null, AppResources.getString(231), null);
                }
                // Row 1 repeats the row 0 logic for midPoint, with strings 8, 49 and 232 in place
                // of 7, 48 and 231.
                if (AppContext.locationData.midPoint != null) {
                    String text = AppContext.locationData.midPoint.getAdd();
                    if (text == null) {
                        final StringBuffer sb = new StringBuffer();
                        sb.append("Getting address.");
                        try {
                            sb.append(" (");
                            sb.append(AppContext.locationData.midPoint.getLat().substring(0, AppContext.locationData.midPoint.getLat().indexOf(".") + 5));
                            sb.append(" , ");
                            sb.append(AppContext.locationData.midPoint.getLongi().substring(0, AppContext.locationData.midPoint.getLongi().indexOf(".") + 5));
                        }
                        catch (StringIndexOutOfBoundsException ex) {
                            sb.delete(0, sb.length());
                            sb.append("(");
                            sb.append(AppContext.locationData.midPoint.getLat());
                            sb.append(" , ");
                            sb.append(AppContext.locationData.midPoint.getLongi());
                        }
                        sb.append(")");
                        text = sb.toString();
                        // A reply names no point, so the second end is asked for once the first has its address.
                        if (AppContext.locationData.targetPoint == null || AppContext.locationData.targetPoint.getAdd() != null) {
                            this.requestReverseGeocode(AppContext.locationData.midPoint);
                        }
                    }
                    if (AppContext.locationData.midPoint.getName() != null) {
                        final StringBuffer nameText = new StringBuffer();
                        nameText.append(AppContext.locationData.midPoint.getName());
                        nameText.append(" , ");
                        nameText.append(AppContext.locationData.midPoint.getAdd());
                        nameText.append(".");
                        text = nameText.toString();
                    }
                    if (AppContext.locationData.sourcePoint != null) {
                        // The same-location test against the source point gives string 49 for row
                        // 1.
                        if (AppContext.locationData.midPoint.sameLocation(AppContext.locationData.sourcePoint)) {
                            this.addressItems[1] = new MenuEntry(AppResources.getString(8), null, null, AppResources.getString(49), null);
                        }
                        else {
                            this.addressItems[1] = new MenuEntry(AppResources.getString(8), null, null, text, null);
                        }
                    }
                    else if (AppContext.locationData.midPoint != null) {
                        this.addressItems[1] = new MenuEntry(AppResources.getString(8), null, null, text, null);
                    }
                    else {
                        this.addressItems[1] = new MenuEntry(AppResources.getString(8), null, null, AppResources.getString(232), null);
                    }
                }
                else if (AppContext.locationData.sourcePoint != null) {
                    this.addressItems[1] = new MenuEntry(AppResources.getString(8), null, null, AppResources.getString(49), null);
                }
                else {
                    this.addressItems[1] = new MenuEntry(AppResources.getString(8), null, null, AppResources.getString(232), null);
                }
                // Title string 104 for the route screen.
                this.setText(AppResources.getString(104));
                if (this.addressList == null) {
                    // The list sits at y 30 and is 144 high; the action panel below is placed
                    // relative to these bounds.
                    this.addressList = new ListBox(this.addressItems, new Bounds(0, 30, 240, 144));
                }
                else {
                    this.addressList.setElements(this.addressItems);
                }
                // A new listener is attached on each visit, given this screen.
                this.addressList.setListener(new ListListener(this));
                this.inputRouter.addItem(this.addressList);
                if (this.actionPanel == null) {
                    // Created only when absent, at x 35 and y 30 + 144 + 10 = 184, just under the
                    // list.
                    this.actionPanel = new ActionPanel(AppResources.getString(104), AppContext.locationData.getHighlightImage(), AppContext.locationData.getBorderedImage(), 35, this.addressList.getBounds().posY + this.addressList.getBounds().height + 10, this.textRenderer);
                }
                this.actionPanel.setStyle(4);
                this.actionPanel.setTextStyle(1);
                this.inputRouter.addItem(this.actionPanel);
                // Initial focus: with both ends set the action panel, router item 1, is selected
                // so the route can be confirmed; otherwise the list selects the missing end, row 1
                // when only targetPoint is set and row 0 when only midPoint is.
                if (AppContext.locationData.targetPoint != null && AppContext.locationData.midPoint != null) {
                    this.inputRouter.setSelectedIndex(1);
                }
                else if (AppContext.locationData.targetPoint != null) {
                    this.addressList.setSelectedIndex(1);
                }
                else if (AppContext.locationData.midPoint != null) {
                    this.addressList.setSelectedIndex(0);
                }
                // The left label follows focus: string 12 while the list has it, string 104 while
                // the panel has it. handleKey and the reverse-geocode reply repeat this choice.
                if (this.inputRouter.selectedIndex == 0) {
                    this.setButtonLabels(new String[] { AppResources.getString(12), null, AppResources.getString(13) });
                    return;
                }
                this.setButtonLabels(new String[] { AppResources.getString(104), null, AppResources.getString(13) });
                return;
            }
            // States 6 and 11 show the free-text address form; a successful reply moves them on to
            // 7 and 12.
            case 6:
            case 11: {
                // Resets the shared result list so the next result screen shows fresh labels from
                // its first row.
                if (this.addressChoice != null) {
                    this.addressChoice.setSelectedIndex(0);
                    if (this.addressLabels != null) {
                        this.addressLabels = null;
                    }
                }
                this.setText(AppResources.getString(39));
                this.setBackground(6);
                this.setButtonLabels(new String[] { AppResources.getString(26), null, AppResources.getString(13) });
                if (this.inputRouter == null) {
                    this.inputRouter = new ScrollableItemList(new Bounds(0, 0, 240, 400));
                }
                else {
                    this.inputRouter.setBounds(new Bounds(0, 0, 240, 400));
                    this.inputRouter.clear();
                }
                TextWrapper.wrap(AppResources.getString(145), 210, FontFactory.getFont(32)).size();
                // The three fields stack downward: street at y 60, city at 60 + 20 + 25 = 105,
                // country at 105 + 20 + 25 = 150, each 210 wide and 20 high.
                if (this.streetField == null) {
                    this.streetField = new TextInputField(AppResources.getString(146), " ", " ", new Bounds(10, 60, 210, 20), 40, 0, this.textRenderer);
                    this.streetField.setFontSize(5);
                    this.streetField.setLabelLayout(16);
                }
                else {
                    this.streetField.setBounds(new Bounds(10, 60, 210, 20));
                    this.streetField.setLabel(AppResources.getString(146));
                }
                this.streetField.setHintFontSize(1);
                this.streetField.setFocused(true);
                // The street label is then set to string 258, replacing the 146 given at
                // construction or on reuse.
                this.streetField.setLabel(AppResources.getString(258));
                if (this.cityField == null) {
                    this.cityField = new TextInputField(AppResources.getString(23), " ", " ", new Bounds(10, this.streetField.getBounds().posY + this.streetField.getBounds().height + 25, 210, 20), 32, 0, this.textRenderer);
                    this.cityField.setFontSize(5);
                    this.cityField.setLabelLayout(16);
                    this.cityField.setHintFontSize(1);
                }
                else {
                    this.cityField.setBounds(new Bounds(10, this.streetField.getBounds().posY + this.streetField.getBounds().height + 25, 210, 20));
                    this.cityField.setLabel(AppResources.getString(23));
                }
                if (this.countryField == null) {
                    this.countryField = new TextInputField(AppResources.getString(24), " ", " ", new Bounds(10, this.cityField.getBounds().posY + this.cityField.getBounds().height + 25, 210, 20), 32, 0, this.textRenderer);
                    this.countryField.setFontSize(5);
                    this.countryField.setLabelLayout(16);
                    this.countryField.setHintFontSize(1);
                }
                else {
                    this.countryField.setBounds(new Bounds(10, this.cityField.getBounds().posY + this.cityField.getBounds().height + 25, 210, 20));
                    this.countryField.setLabel(AppResources.getString(24));
                }
                this.inputRouter.addItem(this.streetField);
                return;
            }
            // Result-list states: the parsed geocode reply is shown as a list of addresses with
            // select and back labels.
            case 7:
            case 12:
            case 78:
            case 87:
            case 103: {
                this.setBackground(6);
                this.setText(AppResources.getString(165));
                this.showAddressList();
                this.setButtonLabels(new String[] { AppResources.getString(12), null, AppResources.getString(13) });
                return;
            }
            // Geocode states: the address stored in lastPoint is url-encoded and sent, with
            // progress string 27; onDataTransferComplete then decides per state which shared point
            // receives the coordinates.
            case 68:
            case 69:
            case 70:
            case 77:
            case 80:
            case 81:
            case 94:
            case 106:
            case 107:
            case 108:
            case 118:
            case 144:
            case 173:
            case 174: {
                this.requestGeocode(urlEncode(AppContext.locationData.lastPoint.getAdd()), AppResources.getString(27), false);
                return;
            }
            // States 71 to 73 try a device position fix; without location support they go to the
            // manual entry states instead.
            case 71:
            case 72:
            case 73: {
                this.setText(null);
                this.setBackground(6);
                if (currentState == 73) {
                    this.showMessagePanels(AppResources.getString(169));
                }
                else {
                    this.showMessagePanels(AppResources.getString(161));
                }
                this.setButtonLabels(new String[] { null, null, AppResources.getString(3) });
                this.setBackground(6);
                this.setButtonLabels(new String[] { null, null, AppResources.getString(1) });
                this.showMessagePanels(AppResources.getString(161));
                // With location support the fix is started by startLoading, and the method returns
                // with the progress panel showing.
                if (LocationSupport.isLocationSupported()) {
                    try {
                        this.startLoading();
                        return;
                    }
                    catch (Error err) {
                        // Catches Error rather than Exception; the fetcher is dropped and the
                        // animation stopped before moving to state 220.
                        AppContext.locationData.locationFetcher = null;
                        this.stopAnimation();
                        this.navigator.setNextState(220);
                        return;
                    }
                }
                // Without location support, 71 goes to 198, 72 to 199 and 73 to 196, the same
                // mapping that onLocationException code 119 and onErrorKey use.
                switch (currentState) {
                    case 71: {
                        this.navigator.setNextState(198);
                        return;
                    }
                    case 72: {
                        this.navigator.setNextState(199);
                        break;
                    }
                    case 73: {
                        this.navigator.setNextState(196);
                        return;
                    }
                }
                return;
            }
            // Address forms with an explanatory text above the fields. The text depends on the
            // state, on isNavigating and on the previous state, and some entries redirect at once
            // without building the form.
            case 75:
            case 196:
            case 198:
            case 199:
            case 201:
            case 207:
            case 208:
            case 213:
            case 214:
            case 218:
            case 221:
            case 222: {
                // Resets the shared result list, as in states 6 and 11.
                if (this.addressChoice != null) {
                    this.addressChoice.setSelectedIndex(0);
                    if (this.addressLabels != null) {
                        this.addressLabels = null;
                    }
                }
                this.setText(AppResources.getString(105));
                this.setBackground(6);
                String text = "";
                // Extra pixels added under the wrapped text: 2 on the isNavigating branch below,
                // 10 in every other case.
                int extraHeight = 10;
                // State 75 shows string 155 when not navigating and location is supported, else
                // string 236 with isNavigating cleared; its back label is string 1 instead of 13.
                if (currentState == 75) {
                    if (!AppContext.locationData.isNavigating && LocationSupport.isLocationSupported()) {
                        text = AppResources.getString(155);
                    }
                    else {
                        text = AppResources.getString(236);
                        AppContext.locationData.isNavigating = false;
                    }
                    this.setButtonLabels(new String[] { AppResources.getString(105), null, AppResources.getString(1) });
                }
                else if (currentState != 222 && currentState != 221) {
                    this.setButtonLabels(new String[] { AppResources.getString(105), null, AppResources.getString(13) });
                    // isNavigating is consumed once: it picks the text for this visit and is then
                    // cleared.
                    if (AppContext.locationData.isNavigating) {
                        AppContext.locationData.isNavigating = false;
                        // Coming from any state but 1, 102 and 2, the text is 226 when a source
                        // point exists and 155 when not; from those three, state 201 shows 236 and
                        // the rest show 257.
                        if (this.navigator.previousStateId != 1 && this.navigator.previousStateId != 102 && this.navigator.previousStateId != 2) {
                            if (AppContext.locationData.sourcePoint != null) {
                                text = AppResources.getString(226);
                            }
                            else {
                                text = AppResources.getString(155);
                            }
                        }
                        else if (currentState == 201) {
                            text = AppResources.getString(236);
                        }
                        else {
                            text = AppResources.getString(257);
                        }
                        extraHeight = 2;
                    }
                    else if (AppContext.locationData.locationFetcher != null) {
                        if (this.navigator.previousStateId == 1) {
                            switch (currentState) {
                                case 201: {
                                    this.navigator.setNextState(146);
                                    return;
                                }
                                case 218: {
                                    this.navigator.setNextState(217);
                                    break;
                                }
                            }
                            return;
                        }
                        if (this.navigator.previousStateId == 2) {
                            switch (currentState) {
                                case 207: {
                                    this.navigator.setNextState(205);
                                    return;
                                }
                                case 208: {
                                    this.navigator.setNextState(206);
                                    break;
                                }
                            }
                            return;
                        }
                        if (this.navigator.previousStateId == 102) {
                            switch (currentState) {
                                case 213: {
                                    this.navigator.setNextState(211);
                                    return;
                                }
                                case 214: {
                                    this.navigator.setNextState(212);
                                    break;
                                }
                            }
                            return;
                        }
                    }
                    else if ((AppContext.locationData.sourcePoint == null && !AppContext.locationData.isNavigating) || !LocationSupport.isLocationSupported()) {
                        if (this.screenId != 198 && this.screenId != 199) {
                            text = AppResources.getString(155);
                        }
                        else {
                            text = AppResources.getString(237);
                        }
                    }
                    else {
                        // Otherwise, a source point exists or navigation is on with location
                        // support, and the text is string 236.
                        text = AppResources.getString(236);
                    }
                }
                else {
                    text = AppResources.getString(226);
                    this.setButtonLabels(new String[] { AppResources.getString(105), null, AppResources.getString(13) });
                }
                // The router starts 25 pixels down, under the title.
                if (this.inputRouter == null) {
                    this.inputRouter = new ScrollableItemList(new Bounds(0, 25, 240, 400));
                }
                else {
                    this.inputRouter.setBounds(new Bounds(0, 25, 240, 400));
                    this.inputRouter.clear();
                }
                // Text is wrapped to 210 pixels in font 8. For example, three lines at a font
                // height of 16 give 3 * 16 + 10 = 58, so the box spans y 35 to 93, the street
                // field sits at 35 + 58 + 10 = 103, the city at 103 + 20 + 25 = 148 and the
                // country at 193.
                final String[] splitLines = TextWrapper2.wrap(text, FontFactory.getFont(8), 8, 210);
                final int boxHeight = splitLines.length * FontFactory.getFont(8).getHeight() + extraHeight;
                this.infoBox = new TextItem(text, null, 20, (byte)1, 10, 35, 210, boxHeight);
                this.infoBox.setBodyFontSize(8);
                // A new street field here gets no label, since the info text stands above it; a
                // reused one has its label cleared.
                if (this.streetField == null) {
                    this.streetField = new TextInputField(null, " ", " ", new Bounds(10, this.infoBox.getBounds().posY + this.infoBox.getBounds().height + 10, 210, 20), 40, 0, this.textRenderer);
                    this.streetField.setFontSize(5);
                    this.streetField.setLabelLayout(16);
                    this.streetField.setHintFontSize(1);
                    this.streetField.setFocused(true);
                }
                else {
                    this.streetField.setBounds(new Bounds(10, this.infoBox.getBounds().posY + this.infoBox.getBounds().height + 10, 210, 20));
                    this.streetField.setLabel(null);
                }
                if (this.cityField == null) {
                    this.cityField = new TextInputField(AppResources.getString(23), " ", " ", new Bounds(10, this.streetField.getBounds().posY + this.streetField.getBounds().height + 25, 210, 20), 32, 0, this.textRenderer);
                    this.cityField.setFontSize(5);
                    this.cityField.setLabelLayout(16);
                    this.cityField.setHintFontSize(1);
                }
                else {
                    this.cityField.setBounds(new Bounds(10, this.streetField.getBounds().posY + this.streetField.getBounds().height + 25, 210, 20));
                    this.cityField.setLabel(AppResources.getString(23));
                }
                if (this.countryField == null) {
                    this.countryField = new TextInputField(AppResources.getString(24), " ", " ", new Bounds(10, this.cityField.getBounds().posY + this.cityField.getBounds().height + 25, 210, 20), 32, 0, this.textRenderer);
                    this.countryField.setFontSize(5);
                    this.countryField.setLabelLayout(16);
                    this.countryField.setHintFontSize(1);
                }
                else {
                    this.countryField.setBounds(new Bounds(10, this.cityField.getBounds().posY + this.cityField.getBounds().height + 25, 210, 20));
                    this.countryField.setLabel(AppResources.getString(24));
                }
                this.inputRouter.addItem(this.streetField);
                return;
            }
            // Result lists for the address forms above; choosing a row stores the place and opens
            // state 86.
            case 76:
            case 197:
            case 200:
            case 202:
            case 209:
            case 210:
            case 215:
            case 216:
            case 219:
            case 223:
            case 224: {
                this.setBackground(6);
                this.setText(AppResources.getString(165));
                this.showAddressList();
                this.setButtonLabels(new String[] { AppResources.getString(12), null, AppResources.getString(13) });
                return;
            }
            // Save-place form: a name field and a box showing the place. A place already saved
            // skips straight to state 187, with selectedIndex left pointing at the match by
            // isAlreadySaved.
            case 82:
            case 128:
            case 130: {
                if (isAlreadySaved()) {
                    this.navigator.setNextState(187);
                    return;
                }
                this.setText(AppResources.getString(154));
                this.setButtonLabels(new String[] { AppResources.getString(114), null, AppResources.getString(13) });
                this.setBackground(6);
                if (this.inputRouter == null) {
                    this.inputRouter = new ScrollableItemList(new Bounds(0, 0, 240, 400));
                }
                else {
                    this.inputRouter.setBounds(new Bounds(0, 0, 240, 400));
                    this.inputRouter.clear();
                }
                if (this.cityField == null) {
                    // The name field sits at (20, 60), 200 wide, and is prefilled with lastPoint's
                    // name when it has one, whether it is new or reused.
                    this.cityField = new TextInputField(AppResources.getString(113), " ", " ", new Bounds(20, 60, 200, 20), 32, 0, this.textRenderer);
                    if (AppContext.locationData.lastPoint.getName() != null) {
                        this.cityField.setText(AppContext.locationData.lastPoint.getName());
                    }
                    this.cityField.setFontSize(5);
                    this.cityField.setLabelLayout(16);
                    this.cityField.setHintFontSize(1);
                }
                else {
                    this.cityField.setBounds(new Bounds(20, 60, 200, 20));
                    this.cityField.setLabel(AppResources.getString(113));
                    if (AppContext.locationData.lastPoint.getName() != null) {
                        this.cityField.setText(AppContext.locationData.lastPoint.getName());
                    }
                }
                // Box text is "name, address" when lastPoint has a name, otherwise just the
                // address.
                final StringBuffer sb7 = new StringBuffer();
                if (AppContext.locationData.lastPoint.getName() != null) {
                    sb7.append(AppContext.locationData.lastPoint.getName());
                    sb7.append(", ");
                }
                sb7.append(AppContext.locationData.lastPoint.getAdd());
                final String text = sb7.toString();
                final String[] splitLines = TextWrapper2.wrap(text, FontFactory.getFont(8), 8, 200);
                final int length = splitLines.length;
                // Height adds 2 pixels per wrapped line: two lines at a font height of 16 give 2 *
                // 16 + 4 = 36.
                final int boxHeight = length * FontFactory.getFont(8).getHeight() + (length << 1);
                // Box at x 20, y 105, 200 wide; paintContent frames it with a rounded rectangle 5
                // pixels wider on each side and 10 pixels beyond its top and bottom.
                this.infoBox = new TextItem(text, null, 20, (byte)1, 20, 105, 200, boxHeight);
                this.infoBox.setFontSize(8);
                this.infoBox.setBodyColor(16777215);
                sb7.delete(0, sb7.length());
                // Only the name field is routed, so keys and taps edit the name.
                this.inputRouter.addItem(this.cityField);
                return;
            }
            // Menu of ways to set a point. The title depends on loaded, and handleKey maps each
            // item to a state, with two items going to different states for each value of loaded.
            case 117: {
                if (AppContext.locationData.loaded) {
                    this.setText("Set Origin");
                }
                else {
                    this.setText("Set Destination");
                }
                // A new list on each visit, placed at (30, 100) and 180 by 200, with five texts
                // and five icons in matching order.
                this.menuList = new OptionList();
                this.menuList.setBounds(new Bounds(30, 100, 180, 200));
                this.menuList.setStyle(104);
                this.menuList.setItems(new String[] { AppResources.getString(64), AppResources.getString(17), AppResources.getString(50), AppResources.getString(109), AppResources.getString(120) });
                this.menuList.setIcons(new Image[] { AppResources.getImage(64), AppResources.getImage(66), AppResources.getImage(65), AppResources.getImage(67), AppResources.getImage(68) });
                this.menuList.setSelectedFontStyle(3);
                this.menuList.setFontStyle(5);
                this.menuList.setBottomImage(AppResources.getImage(17));
                this.menuList.setRowGap(15);
                this.menuList.setIconOffset(10);
                this.menuList.setFocused(true);
                this.setButtonLabels(new String[] { AppResources.getString(6), null, AppResources.getString(13) });
                return;
            }
            // Reverse-geocodes lastPoint with progress string 147; the reply sets its address and
            // makes it the source point.
            case 138: {
                this.setText(null);
                this.setBackground(6);
                this.showMessagePanels(AppResources.getString(147));
                this.setButtonLabels(new String[] { null, null, AppResources.getString(3) });
                // URL: the base string, then serviceReverseGeocode?lat=<lat>&lon=<lon>; for lat
                // 12.97 and lon 77.59 it ends in serviceReverseGeocode?lat=12.97&lon=77.59.
                final StringBuffer sb14 = new StringBuffer(AppResources.getString(AppResources.baseUrl));
                sb14.append("serviceReverseGeocode?lat=");
                sb14.append(AppContext.locationData.lastPoint.getLat());
                sb14.append("&lon=");
                sb14.append(AppContext.locationData.lastPoint.getLongi());
                this.startFormattedRequest(sb14.toString(), null, 2);
                return;
            }
            // Copies only the address and coordinates of lastPoint into a new point, so name and
            // tag are not carried over, makes it the source point and returns to state 13.
            case 153: {
                final Location2 point = new Location2();
                point.setAdd(AppContext.locationData.lastPoint.getAdd());
                point.setLat(AppContext.locationData.lastPoint.getLat());
                point.setLongi(AppContext.locationData.lastPoint.getLongi());
                AppContext.locationData.lastPoint = point;
                AppContext.locationData.sourcePoint = AppContext.locationData.lastPoint;
                this.navigator.popToState(13);
                return;
            }
            // Cell-based position: the request is built from the stored cell info, and nothing is
            // sent when that is null.
            case 178:
            case 179:
            case 180: {
                this.setBackground(6);
                this.requestCellIdLocation(AppContext.locationData.cellInfo);
                break;
            }
            // Rename form, laid out like the save form but with 5 pixels per wrapped line: two
            // lines at a font height of 16 give 2 * 16 + 2 * 5 = 42.
            case 181: {
                this.setText(AppResources.getString(171));
                this.setButtonLabels(new String[] { AppResources.getString(171), null, AppResources.getString(13) });
                this.setBackground(6);
                if (this.inputRouter == null) {
                    this.inputRouter = new ScrollableItemList(new Bounds(0, 0, 240, 400));
                }
                else {
                    this.inputRouter.setBounds(new Bounds(0, 0, 240, 400));
                    this.inputRouter.clear();
                }
                if (this.cityField == null) {
                    this.cityField = new TextInputField(AppResources.getString(113), " ", " ", new Bounds(20, 60, 200, 20), 32, 0, this.textRenderer);
                    this.cityField.setFontSize(5);
                    this.cityField.setLabelLayout(16);
                    this.cityField.setHintFontSize(1);
                }
                else {
                    this.cityField.setBounds(new Bounds(20, 60, 200, 20));
                    this.cityField.setLabel(AppResources.getString(113));
                }
                // The name field is prefilled after the create-or-reuse step, so a reused field
                // also shows the current name.
                if (AppContext.locationData.lastPoint.getName() != null) {
                    this.cityField.setText(AppContext.locationData.lastPoint.getName());
                }
                final StringBuffer sb8 = new StringBuffer();
                sb8.append(AppContext.locationData.lastPoint.getAdd());
                final String string3 = sb8.toString();
                final Vector wrapped = TextWrapper.wrap(string3, 200, FontFactory.getFont(8));
                final int boxHeight = wrapped.size() * FontFactory.getFont(8).getHeight() + wrapped.size() * 5;
                this.infoBox = new TextItem(string3, null, 20, (byte)1, 20, 105, 200, boxHeight);
                this.infoBox.setFontSize(8);
                this.infoBox.setBodyColor(16777215);
                sb8.delete(0, sb8.length());
                this.inputRouter.addItem(this.cityField);
                return;
            }
            // Delete confirmation: shows the name and address of markers[selectedIndex] in a
            // framed box with a note below it. Only the note is added to the router.
            case 182: {
                final int index = AppContext.locationData.selectedIndex;
                this.setText(AppResources.getString(173));
                this.setButtonLabels(new String[] { AppResources.getString(94), null, AppResources.getString(95) });
                // A new router on every entry, unlike the other states, which reuse theirs.
                this.inputRouter = new ScrollableItemList(new Bounds(0, 0, 240, 400));
                this.setBackground(6);
                final StringBuffer sb = new StringBuffer();
                final String nameLine = "Name : " + AppContext.locationData.markers[index].getName();
                final Vector nameLines = TextWrapper.wrap(nameLine, 200, FontFactory.getFont(8));
                // Each wrapped line counts the font height plus 5 pixels; the heights of the name
                // and address parts are summed for the box, e.g. 1 and 2 lines at height 16 give
                // 21 + 42 = 63.
                final int nameHeight = nameLines.size() * FontFactory.getFont(8).getHeight() + nameLines.size() * 5;
                sb.append(nameLine);
                sb.append("\n");
                final String addressLine = "Address : " + AppContext.locationData.markers[index].getAddress();
                final Vector addressLines = TextWrapper.wrap(addressLine, 200, FontFactory.getFont(8));
                final int totalHeight = nameHeight + (addressLines.size() * FontFactory.getFont(8).getHeight() + addressLines.size() * 5);
                sb.append(addressLine);
                final String s2 = sb.toString();
                this.infoBox = new TextItem(s2, null, 20, (byte)1, 20, 60, 200, totalHeight);
                this.infoBox.setFontSize(8);
                this.infoBox.setBodyColor(16777215);
                sb.delete(0, sb.length());
                final Vector noteLines = TextWrapper.wrap(AppResources.getString(176), 200, FontFactory.getFont(8));
                final int noteHeight = noteLines.size() * FontFactory.getFont(8).getHeight() + noteLines.size() * 5;
                if (this.detailBox == null) {
                    // The note sits 10 pixels below the box: y = 60 + totalHeight + 10.
                    this.detailBox = new TextItem(AppResources.getString(176), null, 20, (byte)1, 20, this.infoBox.getBounds().posY + totalHeight + 10, 200, noteHeight);
                    this.detailBox.setFontSize(8);
                    this.detailBox.setBodyColor(16777215);
                }
                this.inputRouter.addItem(this.detailBox);
                return;
            }
            // POI step over the parsed geocode reply. One location is used directly, none leaves
            // the screen as it is, and several are listed for the user to choose.
            case 235: {
                final Location2[] locations = AppContext.locationData.responseParser.getLocations();
                if (locations.length == 1) {
                    AppContext.locationData.lastPoint = null;
                    AppContext.locationData.lastPoint = locations[0];
                    // The single result becomes both lastPoint and targetPoint.
                    AppContext.locationData.targetPoint = locations[0];
                    // isReady sends the result on to state 230 instead of searching around it.
                    if (AppContext.locationData.isReady) {
                        this.navigator.setNextState(230);
                        return;
                    }
                    this.setBackground(6);
                    this.setButtonLabels(new String[] { null, null, AppResources.getString(3) });
                    final String searchText = AppContext.locationData.searchText;
                    // Searches around the result for searchText; the progress text is string 170,
                    // a space, searchText trimmed and passed through TextWrapper.capitalizeWords,
                    // then "...".
                    this.searchPoiAny(searchText, locations[0], AppResources.getString(170) + " " + TextWrapper.capitalizeWords(searchText.trim()) + "...");
                    return;
                }
                if (locations.length == 0) {
                    return;
                }
                this.setBackground(6);
                this.setText(AppResources.getString(165));
                this.showAddressList();
                this.setButtonLabels(new String[] { AppResources.getString(0), null, AppResources.getString(13) });
                return;
            }
            // Geocodes lastPoint's address with a fixed progress text; the reply opens either 230
            // or 237.
            case 236: {
                this.setBackground(6);
                this.requestGeocode(urlEncode(AppContext.locationData.lastPoint.getAdd()), "Determining location...", false);
                return;
            }
        }
    }

    /**
     * Asks the server for a position from cell data. Each missing part is sent empty, so with only
     * mcc 404 and ci 123 the query reads
     * getCellIdLocation?mcc=404&mnc=&lac=&ci=123&phNo=&errorMgr=, prefixed with the base string.
     * The reply is handled in onDataTransferComplete for states 178 to 180.
     */
    private void requestCellIdLocation(final CellInfo cellInfo) {
        if (cellInfo != null) {
            final StringBuffer sb = new StringBuffer();
            sb.append("getCellIdLocation?");
            sb.append("mcc=");
            if (cellInfo.getMobileCountryCode() == null) {
                sb.append("");
            }
            else {
                sb.append(cellInfo.getMobileCountryCode());
            }
            sb.append("&mnc=");
            if (cellInfo.getMobileNetworkCode() == null) {
                sb.append("");
            }
            else {
                sb.append(cellInfo.getMobileNetworkCode());
            }
            sb.append("&lac=");
            if (cellInfo.getLocationAreaCode() == null) {
                sb.append("");
            }
            else {
                sb.append(cellInfo.getLocationAreaCode());
            }
            sb.append("&ci=");
            if (cellInfo.getCellId() == null) {
                sb.append("");
            }
            else {
                sb.append(cellInfo.getCellId());
            }
            sb.append("&phNo=");
            sb.append("&errorMgr=");
            // Progress message 161 is shown before the request starts, and the cancel label is set
            // after.
            this.showMessagePanels(AppResources.getString(161));
            this.startRequest(AppResources.getString(AppResources.baseUrl) + sb.toString(), null);
            this.setButtonLabels(new String[] { null, null, AppResources.getString(3) });
        }
    }

    /**
     * Sends a reverse-geocode GET on its own HttpRequest with keep-alive and this screen passed as
     * listener, without the progress panel that requestGeocode shows, so the state-2 list stays
     * visible while it runs.
     */
    private void requestReverseGeocode(final Location2 location2) {
        final StringBuffer sb = new StringBuffer(AppResources.getString(AppResources.baseUrl));
        sb.append("serviceReverseGeocode?lat=");
        sb.append(location2.getLat());
        sb.append("&lon=");
        sb.append(location2.getLongi());
        final HttpRequest httpRequest = new HttpRequest(sb.toString(), null, "GET", this, 2);
        httpRequest.enableKeepAlive();
        httpRequest.start(0L);
    }

    /**
     * Draws whatever updateState built for the current state; widgets not built are skipped by the
     * null checks, and states not listed draw nothing here.
     */
    public final void paintContent(final Graphics graphics) {
        switch (this.screenId) {
            case 2: {
                // In state 2, subState2 1 shows the list and panel, and 2 replaces them with the
                // message box.
                switch (this.subState2) {
                    case 1: {
                        if (this.inputRouter != null) {
                            this.inputRouter.paint(graphics);
                        }
                        break;
                    }
                    case 2: {
                        if (this.messageBox != null) {
                            this.messageBox.paint(graphics);
                        }
                        break;
                    }
                }
                return;
            }
            case 6:
            case 11: {
                // Form states draw the router, then the popup over it, then the info box last.
                switch (this.subState2) {
                    case 1:
                    case 3: {
                        if (this.inputRouter != null) {
                            this.inputRouter.paint(graphics);
                        }
                        if (this.busyPopup != null) {
                            this.busyPopup.paint(graphics);
                        }
                        if (this.infoBox != null) {
                            this.infoBox.paint(graphics);
                        }
                        break;
                    }
                    case 2: {
                        if (this.messageBox != null) {
                            this.messageBox.paint(graphics);
                        }
                        break;
                    }
                }
                return;
            }
            case 7:
            case 12:
            case 76:
            case 78:
            case 87:
            case 103:
            case 197:
            case 200:
            case 202:
            case 209:
            case 210:
            case 215:
            case 216:
            case 219:
            case 223:
            case 224:
            case 235: {
                if (this.inputRouter != null) {
                    this.inputRouter.paint(graphics);
                }
                break;
            }
            // Geocode states draw their router only while subState2 is 2; in sub-state 1 this
            // method draws nothing for them.
            case 68:
            case 69:
            case 70:
            case 77:
            case 80:
            case 81:
            case 94:
            case 106:
            case 107:
            case 108:
            case 118:
            case 144:
            case 173:
            case 174: {
                if (this.subState2 == 2 && this.inputRouter != null) {
                    this.inputRouter.paint(graphics);
                }
                break;
            }
            // Address forms draw the router, the popup and then the info box holding the
            // explanatory text.
            case 75:
            case 196:
            case 198:
            case 199:
            case 201:
            case 207:
            case 208:
            case 213:
            case 214:
            case 218:
            case 221:
            case 222: {
                if (this.inputRouter != null) {
                    this.inputRouter.paint(graphics);
                }
                if (this.busyPopup != null) {
                    this.busyPopup.paint(graphics);
                }
                if (this.infoBox != null) {
                    this.infoBox.paint(graphics);
                }
                break;
            }
            // Save and rename states draw the router, then the info box and its rounded frame,
            // then the popup last so it stays on top.
            case 82:
            case 128:
            case 130:
            case 181: {
                if (this.inputRouter != null) {
                    this.inputRouter.paint(graphics);
                }
                graphics.setColor(16744512);
                if (this.infoBox != null) {
                    this.infoBox.paint(graphics);
                    graphics.setColor(23239);
                    graphics.drawRoundRect(this.infoBox.getBounds().posX - 5, this.infoBox.getBounds().posY - 10, this.infoBox.getBounds().width + 10, this.infoBox.getBounds().height + 20, 20, 20);
                }
                if (this.busyPopup != null) {
                    this.busyPopup.paint(graphics);
                }
                break;
            }
            // A white rounded panel behind the menu, 10 pixels wider on each side and starting 20
            // pixels above it.
            case 117: {
                graphics.setColor(255, 255, 255);
                graphics.fillRoundRect(this.menuList.getBounds().posX - 10, this.menuList.getBounds().posY - 20, this.menuList.getBounds().width + 20, this.menuList.getBounds().height + 20, 10, 10);
                graphics.setColor(0, 0, 0);
                if (this.menuList != null) {
                    this.menuList.paint(graphics);
                }
                break;
            }
            // The delete state frames the summary box 5 pixels out on each side, starting 10
            // pixels above it; adding 10 to the height makes the frame end at the box's bottom
            // edge.
            case 182: {
                if (this.inputRouter != null) {
                    this.inputRouter.paint(graphics);
                }
                graphics.setColor(23239);
                if (this.infoBox != null) {
                    this.infoBox.paint(graphics);
                    graphics.setColor(23239);
                    graphics.drawRoundRect(this.infoBox.getBounds().posX - 5, this.infoBox.getBounds().posY - 10, this.infoBox.getBounds().width + 10, this.infoBox.getBounds().height + 10, 20, 20);
                }
                return;
            }
        }
    }

    /**
     * Handles a successful network reply, switching on the state that sent the request.
     */
    public final void onDataTransferComplete(final byte[] array) {
        switch (this.screenId) {
            case 2: {
                // State 2: reply to a reverse geocode. A null result takes the else branch below,
                // which shows coordinates instead of an address.
                final String address = LocationData.extractString(array);
                if (address != null) {
                    // The reply fills targetPoint first when it still lacks an address, and the
                    // same string object is compared below.
                    if (AppContext.locationData.targetPoint != null) {
                        if (AppContext.locationData.targetPoint.getAdd() == null) {
                            AppContext.locationData.targetPoint.setAdd(address);
                            this.addressItems[0] = new MenuEntry(AppResources.getString(7), null, null, address, null);
                        }
                        if (AppContext.locationData.sourcePoint != null && AppContext.locationData.targetPoint.sameLocation(AppContext.locationData.sourcePoint)) {
                            this.addressItems[0] = new MenuEntry(AppResources.getString(7), null, null, AppResources.getString(48), null);
                        }
                    }
                    if (AppContext.locationData.midPoint != null) {
                        // The == is an identity test: it holds only when targetPoint was just
                        // given this very string object, which marks the reply as targetPoint's
                        // rather than midPoint's.
                        if (AppContext.locationData.midPoint.getAdd() == null && AppContext.locationData.targetPoint != null && AppContext.locationData.targetPoint.getAdd() == address) {
                            // This reply was the first end's: now ask for the second end's own.
                            this.requestReverseGeocode(AppContext.locationData.midPoint);
                        }
                        else if (AppContext.locationData.midPoint.getAdd() == null) {
                            // Otherwise the reply belongs to midPoint, which takes it and rewrites
                            // row 1.
                            AppContext.locationData.midPoint.setAdd(address);
                            this.addressItems[1] = new MenuEntry(AppResources.getString(8), null, null, address, null);
                        }
                        // A row whose end is at the source point's location keeps its fixed
                        // string, 48 or 49, whatever address arrived.
                        if (AppContext.locationData.sourcePoint != null && AppContext.locationData.midPoint.sameLocation(AppContext.locationData.sourcePoint)) {
                            this.addressItems[1] = new MenuEntry(AppResources.getString(8), null, null, AppResources.getString(49), null);
                        }
                    }
                }
                else {
                    // No address in the reply: each end still lacking one shows string 129 with
                    // two-decimal coordinates, e.g. "12.9715987" becomes "12.97" because indexOf
                    // gives 2 and substring ends at 5.
                    if (AppContext.locationData.targetPoint != null && AppContext.locationData.targetPoint.getAdd() == null) {
                        AppContext.locationData.targetPoint.setAdd(address);
                        final StringBuffer sb = new StringBuffer();
                        sb.append(AppResources.getString(129));
                        sb.append(" (");
                        sb.append(AppContext.locationData.targetPoint.getLat().substring(0, AppContext.locationData.targetPoint.getLat().indexOf(".") + 3));
                        sb.append(" , ");
                        sb.append(AppContext.locationData.targetPoint.getLongi().substring(0, AppContext.locationData.targetPoint.getLongi().indexOf(".") + 3));
                        sb.append(").");
                        this.addressItems[0] = new MenuEntry(AppResources.getString(7), null, null, sb.toString(), null);
                    }
                    if (AppContext.locationData.midPoint != null && AppContext.locationData.midPoint.getAdd() == null) {
                        AppContext.locationData.midPoint.setAdd(address);
                        final StringBuffer sb = new StringBuffer();
                        sb.append(AppResources.getString(129));
                        sb.append(" (");
                        sb.append(AppContext.locationData.midPoint.getLat().substring(0, AppContext.locationData.midPoint.getLat().indexOf(".") + 3));
                        sb.append(" , ");
                        sb.append(AppContext.locationData.midPoint.getLongi().substring(0, AppContext.locationData.midPoint.getLongi().indexOf(".") + 3));
                        sb.append(").");
                        this.addressItems[1] = new MenuEntry(AppResources.getString(8), null, null, sb.toString(), null);
                    }
                }
                // Pushes the updated rows into the list, refreshes the left label to match focus
                // and repaints.
                this.addressList.setElements(this.addressItems);
                if (this.inputRouter.selectedIndex == 0) {
                    this.setButtonLabels(new String[] { AppResources.getString(12), null, AppResources.getString(13) });
                }
                else {
                    this.setButtonLabels(new String[] { AppResources.getString(104), null, AppResources.getString(13) });
                }
                this.navigator.repaintCanvas();
                return;
            }
            // Address forms: the reply is passed to the parser and the paired result state opens:
            // 6 to 7, 11 to 12, 75 to 76, 196 to 197, 198 and 199 to 200, 201 to 202, 207 to 209,
            // 208 to 210, 213 to 215, 214 to 216, 218 to 219, 221 to 224, 222 to 223.
            case 6:
            case 11:
            case 75:
            case 196:
            case 198:
            case 199:
            case 201:
            case 207:
            case 208:
            case 213:
            case 214:
            case 218:
            case 221:
            case 222: {
                AppContext.locationData.startResponseParse(array);
                switch (this.screenId) {
                    case 6: {
                        this.navigator.navigateTo(7);
                        break;
                    }
                    case 11: {
                        this.navigator.navigateTo(12);
                        break;
                    }
                    case 75: {
                        this.navigator.navigateTo(76);
                        break;
                    }
                    case 196: {
                        this.navigator.navigateTo(197);
                        break;
                    }
                    case 198:
                    case 199: {
                        this.navigator.navigateTo(200);
                        break;
                    }
                    case 201: {
                        this.navigator.navigateTo(202);
                        break;
                    }
                    case 207: {
                        this.navigator.navigateTo(209);
                        break;
                    }
                    case 208: {
                        this.navigator.navigateTo(210);
                        break;
                    }
                    case 213: {
                        this.navigator.navigateTo(215);
                        break;
                    }
                    case 214: {
                        this.navigator.navigateTo(216);
                        break;
                    }
                    case 218: {
                        this.navigator.navigateTo(219);
                        break;
                    }
                    case 221: {
                        this.navigator.navigateTo(224);
                        break;
                    }
                    case 222: {
                        this.navigator.navigateTo(223);
                        break;
                    }
                }
                return;
            }
            // Geocode replies: the first result's tag, latitude and longitude go into a new point
            // that keeps lastPoint's address; what happens to that point depends on the state.
            case 68:
            case 69:
            case 70:
            case 77:
            case 80:
            case 81:
            case 94:
            case 106:
            case 107:
            case 108:
            case 118:
            case 144:
            case 173:
            case 174:
            case 236: {
                final String s = new String(array);
                final Location2 point = new Location2();
                try {
                    final JsonObject jsonObject = new JsonObject(s);
                    // The result array is reached through resource keys 26 then 18, and only
                    // element 0 is used; a missing key or empty array throws into the catch below.
                    final JsonArray results = jsonObject.getObject(AppResources.getKey(26)).getArray(AppResources.getKey(18));
                    final JsonObject first = results.get(0);
                    first.getString(AppResources.getKey(17));
                    final String tag = first.getString(AppResources.getKey(47));
                    point.setAdd(AppContext.locationData.lastPoint.getAdd());
                    point.setTag(tag);
                    // The tag is also written into the current lastPoint before lastPoint may be
                    // replaced.
                    AppContext.locationData.lastPoint.setTag(tag);
                    point.setLat(first.getString(AppResources.getKey(6)));
                    point.setLongi(first.getString(AppResources.getKey(7)));
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    // No usable result: shown as the server's "not found", and no empty point is stored.
                    this.onError(null, 400);
                    return;
                }
                // State 236: isReady is consumed here and sends the point to 230; otherwise state
                // 237 opens.
                if (this.screenId == 236) {
                    AppContext.locationData.lastPoint = point;
                    if (AppContext.locationData.isReady) {
                        AppContext.locationData.isReady = false;
                        this.navigator.setNextState(230);
                        return;
                    }
                    this.navigator.setNextState(237);
                    return;
                }
                // State 68: lastPoint and the parser's entry at selectedIndex both get the point,
                // then state 119 opens.
                if (this.screenId == 68) {
                    AppContext.locationData.lastPoint = point;
                    AppContext.locationData.responseParser.setLocation(AppContext.locationData.selectedIndex, point);
                    this.navigator.setNextState(119);
                    return;
                }
                // State 118 keeps lastPoint's address on the point, makes it lastPoint and opens
                // the save form 128.
                if (this.screenId == 118) {
                    point.setAdd(AppContext.locationData.lastPoint.getAdd());
                    AppContext.locationData.lastPoint = point;
                    this.navigator.setNextState(128);
                    return;
                }
                // States 69 and 70 set targetPoint or midPoint, then pop the back stack, an id and
                // its screen object per step, down to state 2 and switch to that saved screen.
                if (this.screenId == 69) {
                    AppContext.locationData.targetPoint = point;
                    BaseScreen screen = this.navigator.popStateObject();
                    int stateId;
                    for (stateId = this.navigator.popStateId(); stateId != 2; stateId = this.navigator.popStateId()) {
                        screen = this.navigator.popStateObject();
                    }
                    this.navigator.switchState(stateId, screen);
                    return;
                }
                if (this.screenId == 70) {
                    AppContext.locationData.midPoint = point;
                    BaseScreen screen = this.navigator.popStateObject();
                    int stateId;
                    for (stateId = this.navigator.popStateId(); stateId != 2; stateId = this.navigator.popStateId()) {
                        screen = this.navigator.popStateObject();
                    }
                    this.navigator.switchState(stateId, screen);
                    return;
                }
                // State 77 makes the point the source point and returns to state 13.
                if (this.screenId == 77) {
                    point.setAdd(AppContext.locationData.lastPoint.getAdd());
                    AppContext.locationData.lastPoint = point;
                    AppContext.locationData.sourcePoint = AppContext.locationData.lastPoint;
                    this.navigator.popToState(13);
                    return;
                }
                // State 81: the current source point becomes targetPoint and the result midPoint,
                // then state 30 opens.
                if (this.screenId == 81) {
                    AppContext.locationData.targetPoint = AppContext.locationData.sourcePoint;
                    AppContext.locationData.midPoint = point;
                    this.navigator.setNextState(30);
                    return;
                }
                // State 94 makes the point the source point and opens state 95.
                if (this.screenId == 94) {
                    point.setAdd(AppContext.locationData.lastPoint.getAdd());
                    AppContext.locationData.lastPoint = point;
                    AppContext.locationData.sourcePoint = AppContext.locationData.lastPoint;
                    this.navigator.setNextState(95);
                    return;
                }
                // State 106: the result becomes midPoint and state 2 is rebuilt with it.
                if (this.screenId == 106) {
                    AppContext.locationData.midPoint = point;
                    this.navigator.setNextState(2);
                    return;
                }
                // State 107 unwinds to state 225 when a via point was set and to 102 otherwise;
                // that id then becomes currentStateId before state 2 opens.
                if (this.screenId == 107) {
                    point.setAdd(AppContext.locationData.lastPoint.getAdd());
                    AppContext.locationData.midPoint = point;
                    if (AppContext.locationData.viaPointSet) {
                        int stateId = this.navigator.popStateId();
                        this.navigator.popStateObject();
                        for (; stateId != 225; stateId = this.navigator.popStateId()) {
                            this.navigator.popStateObject();
                        }
                        this.navigator.currentStateId = stateId;
                    }
                    else {
                        int stateId = this.navigator.popStateId();
                        this.navigator.popStateObject();
                        for (; stateId != 102; stateId = this.navigator.popStateId()) {
                            this.navigator.popStateObject();
                        }
                        this.navigator.currentStateId = stateId;
                    }
                    this.navigator.setNextState(2);
                    return;
                }
                // State 108 passes the point to the save form, state 82.
                if (this.screenId == 108) {
                    AppContext.locationData.lastPoint = point;
                    this.navigator.setNextState(82);
                    return;
                }
                // State 144 works like 68 but opens state 134.
                if (this.screenId == 144) {
                    AppContext.locationData.lastPoint = point;
                    AppContext.locationData.responseParser.setLocation(AppContext.locationData.selectedIndex, point);
                    this.navigator.setNextState(134);
                    return;
                }
                // State 173 makes the point the source point with lastPoint's address, drops the
                // parser, and returns by a path chosen from the previous result-list state.
                if (this.screenId == 173) {
                    AppContext.locationData.sourcePoint = point;
                    AppContext.locationData.sourcePoint.setAdd(AppContext.locationData.lastPoint.getAdd());
                    AppContext.locationData.responseParser = null;
                    if (this.navigator.previousStateId == 197) {
                        this.navigator.popToState(13);
                        return;
                    }
                    // From 200, loaded picks which end also takes the point, as set when a row of
                    // state 2 was chosen, and the stack returns to 2.
                    if (this.navigator.previousStateId == 200) {
                        if (AppContext.locationData.loaded) {
                            AppContext.locationData.targetPoint = AppContext.locationData.sourcePoint;
                        }
                        else {
                            AppContext.locationData.midPoint = AppContext.locationData.sourcePoint;
                        }
                        this.navigator.popToState(2);
                        return;
                    }
                    // From 202 the stack is unwound to 201; isSearching, cleared here, chooses
                    // state 1 over state 13 as the next state.
                    if (this.navigator.previousStateId == 202) {
                        if (AppContext.locationData.isSearching) {
                            AppContext.locationData.isSearching = false;
                            int stateId = this.navigator.popStateId();
                            this.navigator.popStateObject();
                            for (; stateId != 201; stateId = this.navigator.popStateId()) {
                                this.navigator.popStateObject();
                            }
                            this.navigator.currentStateId = stateId;
                            this.navigator.setNextState(1);
                            return;
                        }
                        int stateId = this.navigator.popStateId();
                        this.navigator.popStateObject();
                        for (; stateId != 201; stateId = this.navigator.popStateId()) {
                            this.navigator.popStateObject();
                        }
                        this.navigator.currentStateId = stateId;
                        this.navigator.setNextState(13);
                        return;
                    }
                    if (this.navigator.previousStateId == 223) {
                        this.navigator.popToState(13);
                        return;
                    }
                    // From 224 the stack is unwound to 221 and the point also goes to the end
                    // chosen by loaded before state 2 opens.
                    if (this.navigator.previousStateId == 224) {
                        this.navigator.popStateObject();
                        int stateId;
                        for (stateId = this.navigator.popStateId(); stateId != 221; stateId = this.navigator.popStateId()) {
                            this.navigator.popStateObject();
                        }
                        if (AppContext.locationData.loaded) {
                            AppContext.locationData.targetPoint = AppContext.locationData.sourcePoint;
                        }
                        else {
                            AppContext.locationData.midPoint = AppContext.locationData.sourcePoint;
                        }
                        this.navigator.currentStateId = stateId;
                        this.navigator.setNextState(2);
                        return;
                    }
                    // From 209, 210, 216 and 215 the stack is unwound to the form that produced
                    // the list, 207, 208, 214 or 213, and the next state is 203, 46, 123 or 163 in
                    // that order.
                    if (this.navigator.previousStateId == 209) {
                        int stateId = this.navigator.popStateId();
                        this.navigator.popStateObject();
                        for (; stateId != 207; stateId = this.navigator.popStateId()) {
                            this.navigator.popStateObject();
                        }
                        this.navigator.currentStateId = stateId;
                        this.navigator.setNextState(203);
                        return;
                    }
                    if (this.navigator.previousStateId == 210) {
                        int stateId = this.navigator.popStateId();
                        this.navigator.popStateObject();
                        for (; stateId != 208; stateId = this.navigator.popStateId()) {
                            this.navigator.popStateObject();
                        }
                        this.navigator.currentStateId = stateId;
                        this.navigator.setNextState(46);
                        return;
                    }
                    if (this.navigator.previousStateId == 216) {
                        int stateId = this.navigator.popStateId();
                        this.navigator.popStateObject();
                        for (; stateId != 214; stateId = this.navigator.popStateId()) {
                            this.navigator.popStateObject();
                        }
                        this.navigator.currentStateId = stateId;
                        this.navigator.setNextState(123);
                        return;
                    }
                    if (this.navigator.previousStateId == 215) {
                        int stateId = this.navigator.popStateId();
                        this.navigator.popStateObject();
                        for (; stateId != 213; stateId = this.navigator.popStateId()) {
                            this.navigator.popStateObject();
                        }
                        this.navigator.currentStateId = stateId;
                        this.navigator.setNextState(163);
                        return;
                    }
                    // From 219 the point also becomes lastPoint before unwinding to 218 and
                    // opening 35.
                    if (this.navigator.previousStateId == 219) {
                        AppContext.locationData.lastPoint = point;
                        int stateId = this.navigator.popStateId();
                        this.navigator.popStateObject();
                        for (; stateId != 218; stateId = this.navigator.popStateId()) {
                            this.navigator.popStateObject();
                        }
                        this.navigator.currentStateId = stateId;
                        this.navigator.setNextState(35);
                        return;
                    }
                    // Any other previous state unwinds to 149 and opens 1; if popping throws,
                    // state 1 opens directly.
                    try {
                        int stateId = this.navigator.popStateId();
                        this.navigator.popStateObject();
                        for (; stateId != 149; stateId = this.navigator.popStateId()) {
                            this.navigator.popStateObject();
                        }
                        this.navigator.currentStateId = stateId;
                        this.navigator.setNextState(1);
                        return;
                    }
                    catch (Exception ex7) {
                        this.navigator.setNextState(1);
                        return;
                    }
                }
                // State 174 works like 118 but opens state 175.
                if (this.screenId == 174) {
                    point.setAdd(AppContext.locationData.lastPoint.getAdd());
                    AppContext.locationData.lastPoint = point;
                    this.navigator.setNextState(175);
                    return;
                }
                break;
            }
            // Reverse-geocode reply of state 138: the value under key 17 becomes lastPoint's
            // address, lastPoint becomes the source point and the stack returns to 13.
            case 138: {
                final TagExtractor tagExtractor = new TagExtractor(new String(array));
                final String tagValue = tagExtractor.extractTag(AppResources.getKey(17), 0);
                AppContext.locationData.lastPoint.setAdd(tagValue);
                AppContext.locationData.sourcePoint = AppContext.locationData.lastPoint;
                this.navigator.popToState(13);
                break;
            }
            case 178:
            case 179:
            case 180: {
                final String text = new String(array);
                final TagExtractor tagExtractor = new TagExtractor(text);
                final String lat = tagExtractor.extractTag(AppResources.getKey(39), 0);
                final String longi = tagExtractor.extractTag(AppResources.getKey(40), 0);
                final String add = tagExtractor.extractTag(AppResources.getKey(17), 0);
                // Builds the point from the reply's latitude, longitude and address tags and gives
                // it tag -15; locationUpdate uses -16 for device fixes.
                AppContext.locationData.lastPoint = new Location2(lat, longi, add);
                AppContext.locationData.lastPoint.setTag(String.valueOf(-15));
                // 178 sets the source point and returns to 13; 179 and 180 set targetPoint or
                // midPoint and return to 2.
                if (this.screenId == 178) {
                    AppContext.locationData.sourcePoint = AppContext.locationData.lastPoint;
                    this.navigator.popToState(13);
                    return;
                }
                if (this.screenId == 179) {
                    AppContext.locationData.targetPoint = AppContext.locationData.lastPoint;
                    this.navigator.popToState(2);
                    return;
                }
                if (this.screenId == 180) {
                    AppContext.locationData.midPoint = AppContext.locationData.lastPoint;
                    this.navigator.popToState(2);
                    return;
                }
                break;
            }
            // POI search reply, sent from state 235: parsed into locationData and shown in state
            // 164.
            case 235: {
                AppContext.locationData.parseResponse(array);
                this.navigator.setNextState(164);
                return;
            }
        }
    }

    /**
     * Handles a key for the current state. In most states inputRouter gets the key first and only
     * a key it leaves unhandled reaches the soft-key logic; the result is true only when the
     * router or the menu consumed the key.
     */
    public final boolean handleKey(final int n, final int state) {
        switch (this.screenId) {
            case 2: {
                if (this.inputRouter != null) {
                    // In state 2 the labels are refreshed after each router key, handled or not,
                    // so they follow focus between list and panel.
                    final boolean handled = this.inputRouter.handleKey(n, state);
                    if (this.subState2 == 1) {
                        if (this.inputRouter.selectedIndex == 0) {
                            this.setButtonLabels(new String[] { AppResources.getString(12), null, AppResources.getString(13) });
                        }
                        else {
                            this.setButtonLabels(new String[] { AppResources.getString(104), null, AppResources.getString(13) });
                        }
                    }
                    if (handled) {
                        return true;
                    }
                }
                switch (this.subState2) {
                    case 1: {
                        switch (n) {
                            // Key -7 clears both ends and unwinds the stack until state 1 or 13,
                            // whichever comes first, then switches to that state's screen.
                            case -7: {
                                AppContext.locationData.targetPoint = null;
                                AppContext.locationData.midPoint = null;
                                BaseScreen screen = this.navigator.popStateObject();
                                int stateId = this.navigator.popStateId();
                                while (stateId != 1 && stateId != 13) {
                                    stateId = this.navigator.popStateId();
                                    screen = this.navigator.popStateObject();
                                }
                                this.navigator.switchState(stateId, screen);
                                this.navigator.repaintCanvas();
                                break;
                            }
                            case -6:
                            case -5: {
                                // Confirm on the list records the chosen row in loaded, true for
                                // row 0 (targetPoint), and opens state 155.
                                if (this.addressList.isFocused()) {
                                    if (this.addressList.getSelectedIndex() == 0) {
                                        AppContext.locationData.loaded = true;
                                    }
                                    else {
                                        AppContext.locationData.loaded = false;
                                    }
                                    this.navigator.navigateTo(155);
                                    break;
                                }
                                // Confirm on the panel checks the ends first: missing ends with no
                                // source point, or two ends at the same location, show a message
                                // in subState2 2; only two set, distinct ends go on to state 30.
                                if (this.actionPanel.isFocused()) {
                                    if (AppContext.locationData.sourcePoint == null && (AppContext.locationData.targetPoint == null || AppContext.locationData.midPoint == null)) {
                                        this.subState2 = 2;
                                        this.messageBox = new TextItem(AppResources.getString(110), null, 20, (byte)1, 20, 55, 200, 290);
                                        this.messageBox.setFontSize(8);
                                        this.messageBox.setBodyColor(16777215);
                                        this.setBackground(6);
                                        this.setText(AppResources.getString(104));
                                        this.setButtonLabels(new String[] { AppResources.getString(6), null, null });
                                    }
                                    else if (AppContext.locationData.targetPoint.sameLocation(AppContext.locationData.midPoint)) {
                                        this.subState2 = 2;
                                        this.messageBox = new TextItem("Origin And Destination are same.", null, 20, (byte)1, 20, 55, 200, 290);
                                        this.messageBox.setFontSize(8);
                                        this.messageBox.setBodyColor(16777215);
                                        this.setBackground(6);
                                        this.setText(AppResources.getString(104));
                                        this.setButtonLabels(new String[] { AppResources.getString(6), null, null });
                                    }
                                    else if (AppContext.locationData.targetPoint != null && AppContext.locationData.midPoint != null) {
                                        this.navigator.navigateTo(30);
                                    }
                                    else {
                                        this.subState2 = 2;
                                        this.messageBox = new TextItem(AppResources.getString(110), null, 20, (byte)1, 20, 55, 200, 290);
                                        this.messageBox.setFontSize(8);
                                        this.messageBox.setBodyColor(16777215);
                                        this.setBackground(6);
                                        this.setText(AppResources.getString(104));
                                        this.setButtonLabels(new String[] { AppResources.getString(6), null, null });
                                    }
                                }
                                break;
                            }
                        }
                        break;
                    }
                    // Any confirm closes the message and restores the title and the label that
                    // matches focus.
                    case 2: {
                        switch (n) {
                            case -6:
                            case -5: {
                                this.subState2 = 1;
                                this.setText(AppResources.getString(104));
                                if (this.inputRouter.selectedIndex == 0) {
                                    this.setButtonLabels(new String[] { AppResources.getString(12), null, AppResources.getString(13) });
                                    break;
                                }
                                this.setButtonLabels(new String[] { AppResources.getString(104), null, AppResources.getString(13) });
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            // Free-text form of states 6 and 11.
            case 6:
            case 11: {
                switch (this.subState2) {
                    case 1: {
                        if (this.inputRouter != null && this.inputRouter.handleKey(n, state)) {
                            return true;
                        }
                        switch (n) {
                            case -7: {
                                // While the base screen is in sub-state 2, key -7 resets it and
                                // restores title 18 and the form labels; otherwise it goes back.
                                if (2 == this.getSubState()) {
                                    this.resetState();
                                    this.subState2 = 1;
                                    this.setText(AppResources.getString(18));
                                    this.setButtonLabels(new String[] { AppResources.getString(26), null, AppResources.getString(13) });
                                    break;
                                }
                                this.navigator.goBack();
                                break;
                            }
                            case -6:
                            case -5: {
                                // A street is required; city and country are appended when
                                // present, separated by spaces. For "MG Road", "Pune" and "" the
                                // query is "MG Road Pune", sent url-encoded as MG+Road+Pune.
                                final String street = this.streetField.getText().trim();
                                final String city = this.cityField.getText().trim();
                                final String country = this.countryField.getText().trim();
                                if (isNonEmpty(street)) {
                                    String query = null;
                                    if (street != null && !street.equals("")) {
                                        query = street;
                                    }
                                    if (city != null && !city.equals("")) {
                                        if (query == null) {
                                            query = city;
                                        }
                                        else {
                                            query = query + " " + city;
                                        }
                                    }
                                    if (country != null && !country.equals("")) {
                                        if (query == null) {
                                            query = country;
                                        }
                                        else {
                                            query = query + " " + country;
                                        }
                                    }
                                    this.requestGeocode(urlEncode(query), AppResources.getString(27), false);
                                    break;
                                }
                                // An empty street shows alert 130 and switches to subState2 3.
                                this.busyPopup = new AlertCard(AppResources.getString(130), null);
                                this.subState2 = 3;
                                break;
                            }
                        }
                        break;
                    }
                    // With the popup showing: -7 leaves, confirm keys do nothing, any other key
                    // closes it; the key is then also passed to the router.
                    case 3: {
                        switch (n) {
                            case -7: {
                                this.navigator.goBack();
                                break;
                            }
                            case -6:
                            case -5: {
                                break;
                            }
                            default: {
                                this.busyPopup = null;
                                this.subState2 = 1;
                                break;
                            }
                        }
                        if (this.inputRouter != null && this.inputRouter.handleKey(n, state)) {
                            return true;
                        }
                        break;
                    }
                }
                break;
            }
            // Result lists 7, 12 and 78: confirm stores the chosen row in selectedIndex and its
            // location in lastPoint, then opens 8, 67 or 79.
            case 7:
            case 12:
            case 78: {
                if (this.inputRouter != null && this.inputRouter.handleKey(n, state)) {
                    return true;
                }
                switch (n) {
                    case -7: {
                        // Back clears the cached labels so the next list fills itself from the new
                        // results.
                        this.clearAddressChoice();
                        this.navigator.goBack();
                        break;
                    }
                    case -6:
                    case -5: {
                        AppContext.locationData.selectedIndex = this.addressChoice.getSelectedIndex();
                        final Location2[] locations = AppContext.locationData.responseParser.getLocations();
                        AppContext.locationData.lastPoint = locations[this.addressChoice.getSelectedIndex()];
                        if (this.screenId == 7) {
                            this.navigator.navigateTo(8);
                            break;
                        }
                        if (this.screenId == 12) {
                            this.navigator.navigateTo(67);
                            break;
                        }
                        if (this.screenId == 78) {
                            this.navigator.setNextState(79);
                        }
                        break;
                    }
                }
                break;
            }
            // Geocode states handle only -7, and only while the base screen is in sub-state 2,
            // where it resets that state and goes back.
            case 68:
            case 69:
            case 70:
            case 77:
            case 80:
            case 81:
            case 94:
            case 106:
            case 107:
            case 108:
            case 118:
            case 144:
            case 173:
            case 174: {
                if (this.inputRouter != null && this.inputRouter.handleKey(n, state)) {
                    return true;
                }
                switch (n) {
                    case -7: {
                        if (2 == this.getSubState()) {
                            this.resetState();
                            this.navigator.goBack();
                        }
                        break;
                    }
                }
                break;
            }
            // Position-fix states: -7 resets the base screen and goes back when it is in sub-state
            // 1 or 2.
            case 71:
            case 72:
            case 73:
            case 178:
            case 179:
            case 180: {
                switch (n) {
                    case -7: {
                        if (2 == this.getSubState()) {
                            this.resetState();
                            this.navigator.goBack();
                            break;
                        }
                        if (1 == this.getSubState()) {
                            this.resetState();
                            this.navigator.goBack();
                        }
                        break;
                    }
                }
                break;
            }
            case 75:
            case 196:
            case 198:
            case 199:
            case 201:
            case 207:
            case 208:
            case 213:
            case 214:
            case 218:
            case 221:
            case 222: {
                // Address forms of the second group, with the same sub-states as states 6 and 11.
                switch (this.subState2) {
                    case 1: {
                        if (this.inputRouter != null && this.inputRouter.handleKey(n, state)) {
                            return true;
                        }
                        switch (n) {
                            case -7: {
                                // -7 while the base screen is in sub-state 2 sets it to -1 and
                                // restores the title and labels instead of leaving; otherwise
                                // state 75 goes to 54 and the rest clear isSearching and go back.
                                if (this.getSubState() == 2) {
                                    this.setSubState(-1);
                                    this.setText(AppResources.getString(105));
                                    if (this.screenId == 75) {
                                        this.setButtonLabels(new String[] { AppResources.getString(105), null, AppResources.getString(1) });
                                        break;
                                    }
                                    this.setButtonLabels(new String[] { AppResources.getString(105), null, AppResources.getString(13) });
                                    break;
                                }
                                if (this.screenId == 75) {
                                    this.navigator.navigateTo(54);
                                    break;
                                }
                                AppContext.locationData.isSearching = false;
                                this.navigator.goBack();
                                break;
                            }
                            case -6:
                            case -5: {
                                final String street = this.streetField.getText().trim();
                                final String city = this.cityField.getText().trim();
                                final String country = this.countryField.getText().trim();
                                // Non-empty parts are stored in labels 0, 1 and 2; an empty part
                                // leaves the earlier value there.
                                if (!street.equals("")) {
                                    AppContext.locationData.labels[0] = street;
                                }
                                if (!city.equals("")) {
                                    AppContext.locationData.labels[1] = city;
                                }
                                if (!country.equals("")) {
                                    AppContext.locationData.labels[2] = country;
                                }
                                // The query is built as in states 6 and 11: a street is required
                                // and the parts are joined with spaces.
                                if (isNonEmpty(street)) {
                                    String query = null;
                                    if (street != null && !street.equals("")) {
                                        query = street;
                                    }
                                    if (city != null && !city.equals("")) {
                                        if (query == null) {
                                            query = city;
                                        }
                                        else {
                                            query = query + " " + city;
                                        }
                                    }
                                    if (country != null && !country.equals("")) {
                                        if (query == null) {
                                            query = country;
                                        }
                                        else {
                                            query = query + " " + country;
                                        }
                                    }
                                    this.requestGeocode(urlEncode(query), AppResources.getString(27), false);
                                    break;
                                }
                                this.busyPopup = new AlertCard(AppResources.getString(130), null);
                                this.subState2 = 3;
                                break;
                            }
                        }
                        break;
                    }
                    // With the popup showing, -7 goes back, except in state 75 without location
                    // support, which opens 54; confirm keys do nothing and other keys close the
                    // popup.
                    case 3: {
                        switch (n) {
                            case -7: {
                                if (this.screenId != 138 && (this.screenId != 75 || LocationSupport.isLocationSupported())) {
                                    this.navigator.goBack();
                                    break;
                                }
                                this.navigator.navigateTo(54);
                                break;
                            }
                            case -6:
                            case -5: {
                                break;
                            }
                            default: {
                                this.busyPopup = null;
                                this.subState2 = 1;
                                break;
                            }
                        }
                        if (this.inputRouter != null && this.inputRouter.handleKey(n, state)) {
                            return true;
                        }
                        break;
                    }
                }
                break;
            }
            // Result lists of the address forms: confirm takes the place from getPlace, stores its
            // index and opens state 86.
            case 76:
            case 197:
            case 200:
            case 202:
            case 209:
            case 210:
            case 215:
            case 216:
            case 219:
            case 223:
            case 224: {
                if (this.inputRouter != null && this.inputRouter.handleKey(n, state)) {
                    return true;
                }
                switch (n) {
                    case -7: {
                        this.clearAddressChoice();
                        this.navigator.goBack();
                        break;
                    }
                    case -6:
                    case -5: {
                        AppContext.locationData.lastPoint = AppContext.locationData.responseParser.getPlace(this.addressChoice.getSelectedIndex());
                        AppContext.locationData.selectedIndex = this.addressChoice.getSelectedIndex();
                        this.navigator.navigateTo(86);
                        break;
                    }
                }
                break;
            }
            // Save form. The router takes the key first so the name field can be edited.
            case 82:
            case 128:
            case 130: {
                if (this.inputRouter != null && this.inputRouter.handleKey(n, state)) {
                    return true;
                }
                switch (this.subState2) {
                    case 1: {
                        switch (n) {
                            case -7: {
                                this.navigator.goBack();
                                break;
                            }
                            case -6:
                            case -5: {
                                // The name is trimmed; an empty name gives alert 115 in subState2
                                // 3, and a taken name alert 180 in subState2 2 with a single OK
                                // label.
                                final String name = this.cityField.getText().trim();
                                if (name.equals("")) {
                                    this.busyPopup = new AlertCard(AppResources.getString(115), null);
                                    this.subState2 = 3;
                                    break;
                                }
                                final String add = AppContext.locationData.lastPoint.getAdd();
                                final String lat = AppContext.locationData.lastPoint.getLat();
                                final String longi = AppContext.locationData.lastPoint.getLongi();
                                String tag = AppContext.locationData.lastPoint.getTag();
                                if (tag == null) {
                                    tag = "";
                                }
                                // Record field order: name, address, latitude, longitude, tag,
                                // with a missing tag stored as the empty string.
                                final String[] array = { name, add, lat, longi, tag };
                                if (isNameTaken(array)) {
                                    this.busyPopup = new AlertCard(AppResources.getString(180), null);
                                    this.setButtonLabels(new String[] { AppResources.getString(6), null, null });
                                    this.subState2 = 2;
                                    break;
                                }
                                // On success the place is put at markers[0] and older ones shift
                                // up by one, keeping newest first: [B, A] becomes [C, B, A]. Each
                                // entry is copied into a new SavedLocation.
                                if (this.saveLocationRecord(array)) {
                                    if (AppContext.locationData.markers != null) {
                                        final SavedLocation[] markers = AppContext.locationData.markers;
                                        AppContext.locationData.markers = null;
                                        AppContext.locationData.markers = new SavedLocation[markers.length + 1];
                                        AppContext.locationData.markers[0] = new SavedLocation(name, add, lat, longi, tag);
                                        for (int i = 0; i < markers.length; ++i) {
                                            AppContext.locationData.markers[i + 1] = new SavedLocation(markers[i].getName(), markers[i].getAddress(), markers[i].getLat(), markers[i].getLongi(), markers[i].getTag());
                                        }
                                    }
                                    else {
                                        AppContext.locationData.markers = new SavedLocation[1];
                                        AppContext.locationData.markers[0] = new SavedLocation(name, add, lat, longi, tag);
                                    }
                                    // States 128 and 130 go on to 139, state 82 to 162.
                                    if (this.screenId == 128) {
                                        this.navigator.setNextState(139);
                                        break;
                                    }
                                    if (this.screenId == 130) {
                                        this.navigator.setNextState(139);
                                        break;
                                    }
                                    this.navigator.setNextState(162);
                                    break;
                                }
                                // A failed write shows this message; a full store has also
                                // requested state 185 inside saveLocationRecord.
                                this.showMessage("Unable to Save Location.");
                                break;
                            }
                        }
                        break;
                    }
                    // Confirm after the name-taken alert clears the name field and returns to the
                    // form.
                    case 2: {
                        switch (n) {
                            case -6:
                            case -5: {
                                this.cityField.setText("");
                                this.busyPopup = null;
                                this.subState2 = 1;
                                this.setButtonLabels(new String[] { AppResources.getString(114), null, AppResources.getString(13) });
                                break;
                            }
                        }
                        break;
                    }
                    // With the empty-name popup showing: -7 leaves, confirm keys do nothing, other
                    // keys close it and restore the save label.
                    case 3: {
                        switch (n) {
                            case -7: {
                                this.subState2 = 1;
                                this.navigator.goBack();
                                break;
                            }
                            case -6:
                            case -5: {
                                break;
                            }
                            default: {
                                this.busyPopup = null;
                                this.subState2 = 1;
                                this.setButtonLabels(new String[] { AppResources.getString(114), null, AppResources.getString(13) });
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            // Result lists 87 and 103: confirm stores the index and the place, then opens 104 for
            // state 103 and 116 for state 87.
            case 87:
            case 103: {
                if (this.inputRouter != null && this.inputRouter.handleKey(n, state)) {
                    return true;
                }
                switch (n) {
                    case -7: {
                        this.clearAddressChoice();
                        this.navigator.goBack();
                        break;
                    }
                    case -6:
                    case -5: {
                        AppContext.locationData.selectedIndex = this.addressChoice.getSelectedIndex();
                        AppContext.locationData.lastPoint = AppContext.locationData.responseParser.getPlace(AppContext.locationData.selectedIndex);
                        if (this.screenId == 103) {
                            this.navigator.navigateTo(104);
                            break;
                        }
                        this.navigator.navigateTo(116);
                        break;
                    }
                }
                break;
            }
            // Point menu. The router is tried first, then the menu list, then the soft keys.
            case 117:
            case 131: {
                if (this.inputRouter != null && this.inputRouter.handleKey(n, state)) {
                    return true;
                }
                boolean handled = false;
                if (this.menuList != null) {
                    handled = this.menuList.handleKey(n, state);
                }
                if (handled) {
                    return true;
                }
                switch (n) {
                    case -7: {
                        this.navigator.goBack();
                        break;
                    }
                    case -6:
                    case -5: {
                        // The chosen item is matched by text. With loaded set, item 64 opens 6 and
                        // item 109 opens 71; otherwise they open 11 and 72. Items 17, 50 and 120
                        // open 91, 46 and 131 either way.
                        final String item = this.menuList.getItem(this.menuList.getSelectedIndex());
                        if (AppContext.locationData.loaded) {
                            if (item.equals(AppResources.getString(64))) {
                                this.navigator.setNextState(6);
                                break;
                            }
                            if (item.equals(AppResources.getString(17))) {
                                this.navigator.setNextState(91);
                                break;
                            }
                            if (item.equals(AppResources.getString(50))) {
                                this.navigator.setNextState(46);
                                break;
                            }
                            if (item.equals(AppResources.getString(109))) {
                                this.navigator.setNextState(71);
                                break;
                            }
                            if (item.equals(AppResources.getString(120))) {
                                this.navigator.setNextState(131);
                            }
                            break;
                        }
                        if (item.equals(AppResources.getString(64))) {
                            this.navigator.setNextState(11);
                            break;
                        }
                        if (item.equals(AppResources.getString(17))) {
                            this.navigator.setNextState(91);
                            break;
                        }
                        if (item.equals(AppResources.getString(50))) {
                            this.navigator.setNextState(46);
                            break;
                        }
                        if (item.equals(AppResources.getString(109))) {
                            this.navigator.setNextState(72);
                            break;
                        }
                        if (item.equals(AppResources.getString(120))) {
                            this.navigator.setNextState(131);
                        }
                        break;
                    }
                }
                break;
            }
            // Reverse-geocode state 138: in sub-state 1 only -7 acts, going back while the base
            // screen is in sub-state 2.
            case 138: {
                if (this.inputRouter != null && this.inputRouter.handleKey(n, state)) {
                    return true;
                }
                switch (this.subState2) {
                    case 1: {
                        switch (n) {
                            case -7: {
                                if (2 == this.getSubState()) {
                                    this.resetState();
                                    this.navigator.goBack();
                                }
                                break;
                            }
                        }
                        break;
                    }
                    case 2: {
                        switch (n) {
                            case -7: {
                                this.navigator.goBack();
                                break;
                            }
                            case -6:
                            case -5: {
                                if (this.screenId == 73) {
                                    this.navigator.setNextState(73);
                                    break;
                                }
                                if (this.screenId == 71) {
                                    this.navigator.setNextState(71);
                                    break;
                                }
                                if (this.screenId == 72) {
                                    this.navigator.setNextState(72);
                                    break;
                                }
                                if (this.screenId == 138) {
                                    this.navigator.setNextState(138);
                                }
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            // Rename form. The router sees every key, handled or not, before the soft-key logic.
            case 181: {
                if (this.inputRouter != null) {
                    this.inputRouter.handleKey(n, state);
                }
                switch (this.subState2) {
                    case 1: {
                        switch (n) {
                            case -7: {
                                this.navigator.goBack();
                                break;
                            }
                            case -6:
                            case -5: {
                                // An empty name gives alert 186, the current name alert 187, and a
                                // name used by any saved place alert 180 with subState2 2.
                                final String newName = this.cityField.getText().trim();
                                if (newName.equals("")) {
                                    this.busyPopup = new AlertCard(AppResources.getString(186), null);
                                    this.subState2 = 3;
                                    break;
                                }
                                if (newName.equals(AppContext.locationData.lastPoint.getName())) {
                                    this.busyPopup = new AlertCard(AppResources.getString(187), null);
                                    this.subState2 = 3;
                                    break;
                                }
                                final String add2 = AppContext.locationData.lastPoint.getAdd();
                                final String lat2 = AppContext.locationData.lastPoint.getLat();
                                final String longi2 = AppContext.locationData.lastPoint.getLongi();
                                String tag2 = AppContext.locationData.lastPoint.getTag();
                                if (tag2 == null) {
                                    tag2 = "";
                                }
                                final String[] args2 = { newName, add2, lat2, longi2, tag2 };
                                // Record ids run opposite to the array, since markers[0] is the
                                // newest record: with 5 places saved in order and selectedIndex 0
                                // the id is 5, and index 4 gives id 1.
                                final int recordId = AppContext.locationData.markers.length - AppContext.locationData.selectedIndex;
                                if (isNameTaken(args2)) {
                                    this.busyPopup = new AlertCard(AppResources.getString(180), null);
                                    this.setButtonLabels(new String[] { AppResources.getString(6), null, null });
                                    this.subState2 = 2;
                                    break;
                                }
                                // On success state 183 opens; on failure the rename message is
                                // shown.
                                if (this.updateLocationRecord(args2, recordId)) {
                                    this.navigator.navigateTo(183);
                                    break;
                                }
                                this.showMessage("Unable to Rename Location.");
                                break;
                            }
                        }
                        break;
                    }
                    case 2: {
                        switch (n) {
                            case -6:
                            case -5: {
                                this.busyPopup = null;
                                this.subState2 = 1;
                                this.setButtonLabels(new String[] { AppResources.getString(171), null, AppResources.getString(13) });
                                break;
                            }
                        }
                        break;
                    }
                    case 3: {
                        switch (n) {
                            case -7: {
                                this.subState2 = 1;
                                this.navigator.goBack();
                                break;
                            }
                            case -6:
                            case -5: {
                                break;
                            }
                            default: {
                                this.busyPopup = null;
                                this.subState2 = 1;
                                this.setButtonLabels(new String[] { AppResources.getString(171), null, AppResources.getString(13) });
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            // Delete confirmation: confirm deletes markers[selectedIndex] and opens 184; -7 goes
            // back.
            case 182: {
                switch (this.subState2) {
                    case 1: {
                        switch (n) {
                            case -7: {
                                this.navigator.goBack();
                                break;
                            }
                            case -6:
                            case -5: {
                                if (this.deleteSelectedLocation()) {
                                    this.navigator.navigateTo(184);
                                    break;
                                }
                                this.showMessage("Unable to Delete Location.");
                                break;
                            }
                        }
                        break;
                    }
                    case 2: {
                        switch (n) {
                            case -7: {
                                this.navigator.goBack();
                                break;
                            }
                            case -6:
                            case -5: {
                                break;
                            }
                            default: {
                                this.popupBox = null;
                                this.subState2 = 1;
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            // Result list of state 235, built when the geocode reply held more than one location.
            case 235: {
                if (this.inputRouter != null && this.inputRouter.handleKey(n, state)) {
                    return true;
                }
                switch (n) {
                    case -7: {
                        // -7 while the base screen is in sub-state 2 resets it and goes back;
                        // otherwise the cached labels are cleared before going back.
                        if (this.getSubState() == 2) {
                            this.resetState();
                            this.subState2 = 1;
                            this.navigator.goBack();
                            this.setText(AppResources.getString(247));
                            this.setButtonLabels(new String[] { AppResources.getString(26), null, AppResources.getString(13) });
                            break;
                        }
                        this.clearAddressChoice();
                        this.navigator.goBack();
                        break;
                    }
                    case -6:
                    case -5: {
                        AppContext.locationData.selectedIndex = this.addressChoice.getSelectedIndex();
                        AppContext.locationData.lastPoint = AppContext.locationData.responseParser.getPlace(this.addressChoice.getSelectedIndex());
                        final Location2 location2 = AppContext.locationData.lastPoint;
                        if (AppContext.locationData.isReady) {
                            // A row whose latitude or longitude is the string "0.0" is sent to
                            // state 236 to geocode its address first; otherwise isReady chooses
                            // between state 230 and a POI search around the row.
                            if (!AppContext.locationData.lastPoint.getLat().equals("0.0") && !AppContext.locationData.lastPoint.getLongi().equals("0.0")) {
                                this.navigator.setNextState(230);
                                break;
                            }
                            this.navigator.setNextState(236);
                            break;
                        }
                        if (!AppContext.locationData.lastPoint.getLat().equals("0.0") && !AppContext.locationData.lastPoint.getLongi().equals("0.0")) {
                            final String searchText = AppContext.locationData.searchText;
                            this.searchPoiAny(searchText, location2, AppResources.getString(170) + " " + TextWrapper.capitalizeWords(searchText.trim()) + "...");
                            break;
                        }
                        this.navigator.setNextState(236);
                        break;
                    }
                }
                break;
            }
        }
        return false;
    }

    /**
     * True unless s is the empty string; s must not be null.
     */
    private static boolean isNonEmpty(final String s) {
        return !s.equals("");
    }

    /**
     * Fills the shared result list from the parser's locations and adds it to a router under the
     * title, at y 25 and 353 high. Labels are built only while addressLabels is null, one per
     * location from its address; with no locations the list gets one fixed row.
     */
    private void showAddressList() {
        final Location2[] locations = AppContext.locationData.responseParser.getLocations();
        if (this.inputRouter == null) {
            this.inputRouter = new ScrollableItemList(new Bounds(0, 25, 240, 353));
        }
        else {
            this.inputRouter.clear();
            this.inputRouter.setBounds(new Bounds(0, 25, 240, 353));
        }
        if (this.addressChoice == null) {
            (this.addressChoice = new OptionList()).setBounds(new Bounds(10, 60, 220, 298));
            this.addressChoice.setStyle(103);
            this.addressChoice.setFocused(true);
            this.addressChoice.setTextRenderer(this.textRenderer);
            this.addressChoice.setRowGap(13);
            this.addressChoice.lockLayout(1);
        }
        if (locations != null) {
            if (this.addressLabels == null) {
                this.addressLabels = new String[locations.length];
                for (int i = 0; i < locations.length; ++i) {
                    this.addressLabels[i] = locations[i].getAdd();
                }
                this.addressChoice.setItems(this.addressLabels);
            }
        }
        else {
            this.addressChoice.setItems(new String[] { "No address found." });
        }
        this.inputRouter.addItem(this.addressChoice);
    }

    @Override
    public final void showMessage(final String s) {
        switch (this.screenId) {
            case 82:
            case 128:
            case 130:
            case 181:
            case 182: {
                if (this.screenId == 181) {
                    this.setText(AppResources.getString(172));
                }
                else {
                    this.setText(AppResources.getString(154));
                }
                this.inputRouter = new ScrollableItemList(new Bounds(0, 25, 240, 353));
                this.messageBox = new TextItem(" ", s, null, 20, (byte)1, 10, 50, 220, 328, (byte)0);
                this.messageBox.setFontSize(8);
                this.messageBox.setBodyColor(16777215);
                this.inputRouter.addItem(this.messageBox);
                // The base screen goes to sub-state 0 with a single OK label.
                this.setSubState(0);
                this.setBackground(6);
                this.setButtonLabels(new String[] { AppResources.getString(6), null, null });
                break;
            }
        }
    }

    @Override
    public final void onError(final String s, final int n) {
        switch (this.screenId) {
            case 2: {
                // State 2: each end still lacking an address shows string 129 with two-decimal
                // coordinates, as in the empty-reply branch of onDataTransferComplete.
                if (AppContext.locationData.targetPoint != null && AppContext.locationData.targetPoint.getAdd() == null) {
                    final StringBuffer sb = new StringBuffer();
                    sb.append(AppResources.getString(129));
                    sb.append(" (");
                    sb.append(AppContext.locationData.targetPoint.getLat().substring(0, AppContext.locationData.targetPoint.getLat().indexOf(".") + 3));
                    sb.append(" , ");
                    sb.append(AppContext.locationData.targetPoint.getLongi().substring(0, AppContext.locationData.targetPoint.getLongi().indexOf(".") + 3));
                    sb.append(").");
                    this.addressItems[0] = new MenuEntry(AppResources.getString(7), null, null, sb.toString(), null);
                }
                if (AppContext.locationData.midPoint != null && AppContext.locationData.midPoint.getAdd() == null) {
                    final StringBuffer sb = new StringBuffer();
                    sb.append(AppResources.getString(129));
                    sb.append(" (");
                    sb.append(AppContext.locationData.midPoint.getLat().substring(0, AppContext.locationData.midPoint.getLat().indexOf(".") + 3));
                    sb.append(" , ");
                    sb.append(AppContext.locationData.midPoint.getLongi().substring(0, AppContext.locationData.midPoint.getLongi().indexOf(".") + 3));
                    sb.append(").");
                    this.addressItems[1] = new MenuEntry(AppResources.getString(8), null, null, sb.toString(), null);
                }
                this.navigator.repaintCanvas();
                return;
            }
            case 6:
            case 11:
            case 75:
            case 138:
            case 196:
            case 198:
            case 199:
            case 201:
            case 207:
            case 208:
            case 213:
            case 214:
            case 218:
            case 221:
            case 222: {
                this.setText(AppResources.getString(189));
                this.setButtonLabels(new String[] { AppResources.getString(6), null, null });
                if (n != 400) {
                    super.onError(AppResources.getString(238), n);
                    return;
                }
                super.onError(AppResources.getString(239), n);
                return;
            }
            case 68:
            case 69:
            case 70:
            case 77:
            case 80:
            case 81:
            case 94:
            case 106:
            case 107:
            case 108:
            case 118:
            case 144:
            case 173:
            case 174:
            case 236: {
                this.setText(AppResources.getString(189));
                this.setButtonLabels(new String[] { AppResources.getString(6), null, null });
                if (n != 400) {
                    super.onError(AppResources.getString(238), n);
                    return;
                }
                super.onError(AppResources.getString(241), n);
                return;
            }
            // Position-fix states: the base screen is reset and set to sub-state -1, and state 145
            // opens.
            case 71:
            case 72:
            case 73:
            case 178:
            case 179:
            case 180: {
                this.resetState();
                this.setSubState(-1);
                this.navigator.setNextState(145);
                this.navigator.repaintCanvas();
                break;
            }
            case 235: {
                String s2;
                if (n == 400) {
                    s2 = AppResources.getString(244);
                }
                else {
                    s2 = AppResources.getString(238);
                }
                this.setText(AppResources.getString(247));
                this.setButtonLabels(new String[] { AppResources.getString(6), null, null });
                super.onError(s2, n);
                return;
            }
        }
    }

    @Override
    public final void onException(final String s, final int n) {
        switch (this.screenId) {
            case 6:
            case 11:
            case 68:
            case 69:
            case 70:
            case 75:
            case 77:
            case 80:
            case 81:
            case 94:
            case 106:
            case 107:
            case 108:
            case 118:
            case 138:
            case 144:
            case 173:
            case 174:
            case 196:
            case 198:
            case 199:
            case 201:
            case 207:
            case 208:
            case 213:
            case 214:
            case 218:
            case 221:
            case 222:
            case 235:
            case 236: {
                switch (n) {
                    case 0: {
                        // The texts set in this method are fixed English strings rather than
                        // resource strings.
                        this.setText("GPRS not available");
                        this.setButtonLabels(new String[] { "Retry", null, "Cancel" });
                        super.onError(s, n);
                        return;
                    }
                    case 1: {
                        this.setText("Server problem");
                        this.setButtonLabels(new String[] { "Retry", null, "Cancel" });
                        super.onError(s, n);
                        return;
                    }
                    case 2: {
                        this.setText("Access denied");
                        this.setBackground(6);
                        this.setButtonLabels(new String[] { "Ok", null, "Exit" });
                        super.onError("You denied network connection.\nFor further network activity you need to restart this application.", n);
                        return;
                    }
                    case 4: {
                        this.setText("Server Problem");
                        super.showMessage("Server responded abruptly. Retrying may solve this.");
                        return;
                    }
                    case 7: {
                        this.setText("Service Unavailable");
                        this.setButtonLabels(new String[] { "Ok", null, null });
                        super.onError(s, n);
                        return;
                    }
                    default: {
                        this.setText("Error");
                        this.setBackground(6);
                        this.setButtonLabels(new String[] { "Ok", null, null });
                        super.onError(s, n);
                        return;
                    }
                }
            }
            case 71:
            case 72:
            case 73:
            case 178:
            case 179:
            case 180: {
                // Position-fix states go straight to state 145 on any transport failure.
                this.navigator.setNextState(145);
                this.navigator.repaintCanvas();
                return;
            }
        }
    }

    @Override
    public final void locationUpdate(final Location2 location) {
        switch (this.screenId) {
            case 71:
            case 72: {
                if (location == null) {
                    // With no position, up to four further fetchPosition calls are made, stopping
                    // at the first non-null result, and state 145 then opens whatever they return.
                    for (int i = 0; i < 4 && new LocationFetcher().fetchPosition() == null; ++i) {}
                    this.navigator.setNextState(145);
                    this.navigator.repaintCanvas();
                    return;
                }
                this.setButtonLabels(new String[] { null, null, AppResources.getString(3) });
                this.resetState();
                // Only latitude and longitude are copied into a new point, which becomes lastPoint
                // and the source point.
                AppContext.locationData.lastPoint = new Location2();
                AppContext.locationData.lastPoint.setLat(location.getLat());
                AppContext.locationData.lastPoint.setLongi(location.getLongi());
                AppContext.locationData.sourcePoint = null;
                AppContext.locationData.sourcePoint = AppContext.locationData.lastPoint;
                // Tag -16 is given to device fixes here, where the cell path gives -15.
                if (AppContext.locationData.sourcePoint.getTag() == null) {
                    AppContext.locationData.sourcePoint.setTag(String.valueOf(-16));
                }
                // State 71 also sets targetPoint and state 72 midPoint before going back.
                if (this.screenId == 71) {
                    AppContext.locationData.targetPoint = AppContext.locationData.lastPoint;
                    this.navigator.goBack();
                    return;
                }
                if (this.screenId == 72) {
                    AppContext.locationData.midPoint = AppContext.locationData.lastPoint;
                    this.navigator.goBack();
                }
                break;
            }
            // State 73 only sets the source point, with no tag, and returns to 13.
            case 73: {
                if (location == null) {
                    this.navigator.setNextState(145);
                    this.navigator.repaintCanvas();
                    return;
                }
                AppContext.locationData.lastPoint = new Location2();
                AppContext.locationData.lastPoint.setLat(location.getLat());
                AppContext.locationData.lastPoint.setLongi(location.getLongi());
                AppContext.locationData.sourcePoint = AppContext.locationData.lastPoint;
                this.navigator.popToState(13);
                return;
            }
        }
    }

    /**
     * Percent-encodes s for a URL query: letters, digits, '-', '_', '.' and '*' are kept, a space
     * becomes '+', and every other char is written through an OutputStreamWriter in the platform's
     * default encoding, each resulting byte emitted as %XX in upper-case hex. s must not be null.
     */
    public static String urlEncode(final String s) {
        final StringBuffer sb = new StringBuffer(s.length());
        final ByteArrayOutputStream out = new ByteArrayOutputStream(10);
        final OutputStreamWriter writer = new OutputStreamWriter(out);
        for (int i = 0; i < s.length(); ++i) {
            final char char1;
            // For example "A&b c" gives "A%26b+c".
            if (((char1 = s.charAt(i)) >= 'a' && char1 <= 'z') || (char1 >= 'A' && char1 <= 'Z') || (char1 >= '0' && char1 <= '9') || char1 == ' ' || char1 == '-' || char1 == '_' || char1 == '.' || char1 == '*') {
                sb.append((char1 != ' ') ? char1 : '+');
            }
            else {
                try {
                    writer.write(char1);
                    writer.flush();
                }
                catch (IOException ex) {
                    // A char the writer fails on is dropped from the output.
                    out.reset();
                    continue;
                }
                final byte[] byteArray = out.toByteArray();
                for (int j = 0; j < byteArray.length; ++j) {
                    sb.append('%');
                    char char2;
                    // High nibble; the mask keeps 0 to 15 even for a negative byte, whose shift
                    // fills with sign bits: byte 0xC3 is -61, and (-61 >> 4) & 0xF = 12, printed
                    // "c".
                    if ((char2 = Integer.toString(byteArray[j] >> 4 & 0xF, 16).charAt(0)) >= 'a' && char2 <= 'z') {
                        // Subtracting 32, the value of ' ', turns 'a' to 'f' into 'A' to 'F', so
                        // 12 prints as 'C'.
                        char2 -= ' ';
                    }
                    sb.append(char2);
                    // Low nibble, same conversion; '/' (0x2F) thus becomes %2F.
                    if ((char2 = Integer.toString(byteArray[j] & 0xF, 16).charAt(0)) >= 'a' && char2 <= 'z') {
                        char2 -= ' ';
                    }
                    sb.append(char2);
                }
                // Clears the buffer so the next char's bytes do not repeat these.
                out.reset();
            }
        }
        return sb.toString();
    }

    /**
     * Appends one record of five UTF strings to LOCATION_STORE and returns whether it was written.
     * A full store also requests state 185. closeStore is called on every path.
     */
    private boolean saveLocationRecord(final String[] array) {
        this.openStore();
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final DataOutputStream out2 = new DataOutputStream(out);
            // writeUTF throws NullPointerException for a null string, and the general catch below
            // turns that into false.
            out2.writeUTF(array[0]);
            out2.writeUTF(array[1]);
            out2.writeUTF(array[2]);
            out2.writeUTF(array[3]);
            out2.writeUTF(array[4]);
            out2.flush();
            final byte[] byteArray = out.toByteArray();
            this.recordStore.addRecord(byteArray, 0, byteArray.length);
            out.reset();
            out.close();
            out2.close();
        }
        catch (RecordStoreFullException ex) {
            this.closeStore();
            this.navigator.setNextState(185);
            return false;
        }
        catch (Exception ex2) {
            this.closeStore();
            return false;
        }
        this.closeStore();
        return true;
    }

    /**
     * Opens LOCATION_STORE, creating it when absent. On failure recordStore keeps its earlier
     * value, and a full store requests state 185.
     */
    private void openStore() {
        try {
            this.recordStore = RecordStore.openRecordStore("LOCATION_STORE", true);
        }
        catch (RecordStoreFullException e) {
            this.navigator.setNextState(185);
        }
        catch (Exception ex) {}
    }

    /**
     * Closes the handle; any exception, including one from a null handle, is printed and ignored.
     */
    private void closeStore() {
        try {
            this.recordStore.closeRecordStore();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Drops the panel and rows so the next state-2 visit builds them again.
     */
    public final void cleanup() {
        this.actionPanel = null;
        this.addressItems = null;
        this.listPanel = null;
    }

    /**
     * Shows progress text s2, then starts a geocode request: base string,
     * serviceGeocode?address=<s>, the session part from getSessionId, then &cc=IN&maxresult=20. s
     * must already be url-encoded. The reply is handled by onDataTransferComplete for the current
     * state.
     */
    private void requestGeocode(final String s, final String s2, final boolean b) {
        this.setText(null);
        this.setBackground(6);
        this.showMessagePanels(s2);
        final StringBuffer sb = new StringBuffer(AppResources.getString(AppResources.baseUrl));
        sb.append("serviceGeocode?address=");
        sb.append(s);
        sb.append(getSessionId());
        sb.append("&cc=IN&maxresult=20");
        this.startFormattedRequest(sb.toString(), null, 2);
        this.setButtonLabels(new String[] { null, null, AppResources.getString(3) });
    }

    /**
     * Builds the "&bid=6&sid=<id>" part of request URLs. The id is record 1 of the "phonenumber"
     * store; when that cannot be read, a random number from 0 to 9999 is stored there and used, so
     * 42 gives "&bid=6&sid=42".
     */
    public static String getSessionId() {
        final StringBuffer sb = new StringBuffer("&bid=");
        sb.append("6");
        sb.append("&sid=");
        byte[] sessionBytes = null;
        try {
            final RecordStore openRecordStore = RecordStore.openRecordStore("phonenumber", false);
            sessionBytes = openRecordStore.getRecord(1);
            openRecordStore.closeRecordStore();
        }
        catch (Exception ex) {}
        if (sessionBytes != null) {
            sb.append(new String(sessionBytes));
        }
        else {
            final int nextInt = new Random().nextInt(10000);
            final String string = "" + nextInt;
            RecordStore openRecordStore2;
            try {
                openRecordStore2 = RecordStore.openRecordStore("phonenumber", true);
            }
            catch (Exception ex2) {
                ex2.printStackTrace();
                openRecordStore2 = null;
            }
            try {
                // A new store has no record 1, so an empty record is added first and then
                // overwritten by setRecord.
                if (openRecordStore2 != null && openRecordStore2.getNumRecords() <= 0) {
                    openRecordStore2.addRecord("".getBytes(), 0, "".getBytes().length);
                }
            }
            catch (Exception ex3) {
                ex3.printStackTrace();
            }
            sessionBytes = string.getBytes();
            try {
                openRecordStore2.setRecord(1, sessionBytes, 0, sessionBytes.length);
                openRecordStore2.closeRecordStore();
            }
            catch (Exception ex4) {
                ex4.printStackTrace();
            }
            sb.append(new StringBuffer().append("").append(nextInt).toString());
        }
        return sb.toString();
    }

    /**
     * Deletes markers[selectedIndex]: the whole LOCATION_STORE is dropped, the array is rebuilt
     * without that entry, and every remaining place is written back. Returns false with message
     * 128 on an empty array or a failure.
     */
    private boolean deleteSelectedLocation() {
        try {
            try {
                // Dropping the store means the places written back below get record ids from a
                // fresh store.
                RecordStore.deleteRecordStore("LOCATION_STORE");
            }
            catch (RecordStoreNotFoundException ex2) {}
            catch (RecordStoreNotOpenException ex) {}
            catch (Exception ex3) {
                this.closeStore();
                RecordStore.deleteRecordStore("LOCATION_STORE");
            }
            if (AppContext.locationData.markers.length <= 0) {
                this.showMessage(AppResources.getString(128));
                return false;
            }
            if (AppContext.locationData.markers == null) {
                return true;
            }
            final SavedLocation[] markers = AppContext.locationData.markers;
            AppContext.locationData.markers = null;
            AppContext.locationData.markers = new SavedLocation[markers.length - 1];
            // Deleting the only place leaves markers null rather than an empty array.
            if (AppContext.locationData.markers.length == 0) {
                AppContext.locationData.markers = null;
                return true;
            }
            int i = 0;
            int n = 0;
            try {
                // Copies the old array while skipping the selected index: with 3 places and
                // selectedIndex 1 the new array holds old 0 and old 2. When the selected entry is
                // last, the copy runs past the new array's end and the catch below ends the loop.
                while (i < markers.length) {
                    if (n == AppContext.locationData.selectedIndex) {
                        i = n + 1;
                    }
                    AppContext.locationData.markers[n] = new SavedLocation(markers[i].getName(), markers[i].getAddress(), markers[i].getLat(), markers[i].getLongi(), markers[i].getTag());
                    ++i;
                    ++n;
                }
            }
            catch (Exception ex4) {}
            // The rest are added back oldest first, so the newest keeps the highest record id.
            for (int j = AppContext.locationData.markers.length - 1; j >= 0; --j) {
                final SavedLocation kept = AppContext.locationData.markers[j];
                this.saveLocationRecord(new String[] { kept.getName(), kept.getAddress(), kept.getLat(), kept.getLongi(), kept.getTag() });
            }
            return true;
        }
        catch (Exception ex5) {
            this.showMessage(AppResources.getString(128));
            return false;
        }
    }

    /**
     * Overwrites record n with the five strings and replaces the matching markers entry at
     * numRecords - n: with 5 records and n 5 that is markers[0]. Returns whether the write
     * succeeded; a full store requests state 185.
     */
    private boolean updateLocationRecord(final String[] array, final int n) {
        this.openStore();
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final DataOutputStream out2 = new DataOutputStream(out);
            out2.writeUTF(array[0]);
            out2.writeUTF(array[1]);
            out2.writeUTF(array[2]);
            out2.writeUTF(array[3]);
            out2.writeUTF(array[4]);
            out2.flush();
            final byte[] byteArray = out.toByteArray();
            this.recordStore.setRecord(n, byteArray, 0, byteArray.length);
            out.reset();
            out.close();
            out2.close();
            if (AppContext.locationData.markers != null) {
                final int numRecords = this.recordStore.getNumRecords();
                AppContext.locationData.markers[numRecords - n] = new SavedLocation(array[0], array[1], array[2], array[3], array[4]);
            }
        }
        catch (RecordStoreFullException ex) {
            this.closeStore();
            this.navigator.setNextState(185);
            return false;
        }
        catch (Exception ex2) {
            this.closeStore();
            return false;
        }
        this.closeStore();
        return true;
    }

    /**
     * True when a saved place has lastPoint's address or lastPoint's location; selectedIndex is
     * set to the first such place.
     */
    private static boolean isAlreadySaved() {
        if (AppContext.locationData.markers != null) {
            final int length = AppContext.locationData.markers.length;
            final String add = AppContext.locationData.lastPoint.getAdd();
            final SavedLocation[] markers = AppContext.locationData.markers;
            for (int i = 0; i < length; ++i) {
                if (markers[i].getAddress().equals(add) || markers[i].getLocation().sameLocation(AppContext.locationData.lastPoint)) {
                    AppContext.locationData.selectedIndex = i;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when array[0] is null or equals the name of some saved place exactly, case included;
     * with markers null or empty the result is false.
     */
    private static boolean isNameTaken(final String[] array) {
        if (AppContext.locationData.markers != null) {
            final int length = AppContext.locationData.markers.length;
            for (int i = 0; i < length; ++i) {
                if (array[0] == null || array[0].equals(AppContext.locationData.markers[i].getName())) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public final void onLocationException(final String s, final int n) {
        switch (this.screenId) {
            case 71:
            case 72:
            case 73: {
                switch (n) {
                    case 115: {
                        this.setBackground(6);
                        this.setText(AppResources.getString(132));
                        this.setButtonLabels(new String[] { AppResources.getString(105), null, AppResources.getString(13) });
                        super.onLocationException(AppResources.getString(190), n);
                        return;
                    }
                    case 116: {
                        this.setBackground(6);
                        this.setText(AppResources.getString(132));
                        this.setButtonLabels(new String[] { AppResources.getString(105), null, AppResources.getString(13) });
                        super.onLocationException(AppResources.getString(191), n);
                        return;
                    }
                    case 117: {
                        this.setBackground(6);
                        this.setText(AppResources.getString(196));
                        this.setButtonLabels(new String[] { AppResources.getString(105), null, AppResources.getString(13) });
                        // Code 117 joins strings 192 and 225 with an " OR " line between them.
                        final StringBuffer sb = new StringBuffer();
                        sb.append(AppResources.getString(192));
                        sb.append("\n OR \n");
                        sb.append(AppResources.getString(225));
                        super.onLocationException(sb.toString(), n);
                        sb.delete(0, sb.length());
                        return;
                    }
                    case 118: {
                        this.setBackground(6);
                        this.setText(AppResources.getString(197));
                        this.setButtonLabels(new String[] { AppResources.getString(105), null, AppResources.getString(13) });
                        super.onLocationException(AppResources.getString(195), n);
                        return;
                    }
                    case 119: {
                        switch (this.screenId) {
                            case 71: {
                                this.navigator.setNextState(198);
                                return;
                            }
                            case 72: {
                                this.navigator.setNextState(199);
                                return;
                            }
                            case 73: {
                                this.navigator.setNextState(196);
                                return;
                            }
                            default: {
                                return;
                            }
                        }
                    }
                    default: {
                        return;
                    }
                }
            }
        }
    }

    @Override
    public final boolean onErrorKey(final int n, final int errorCode) {
        switch (this.screenId) {
            case 6:
            case 11:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
            case 73:
            case 77:
            case 80:
            case 81:
            case 94:
            case 106:
            case 107:
            case 108:
            case 118:
            case 138:
            case 144:
            case 173:
            case 174:
            case 235:
            case 236: {
                switch (errorCode) {
                    // Codes 0 and 1: confirm retries the last requestUrl with a cancel label, and
                    // -7 goes back.
                    case 0: {
                        switch (n) {
                            case -7: {
                                this.navigator.goBack();
                                break;
                            }
                            case -6:
                            case -5: {
                                this.setText("");
                                this.setButtonLabels(new String[] { null, null, AppResources.getString(3) });
                                this.startRequest(this.requestUrl, null);
                                break;
                            }
                        }
                        break;
                    }
                    case 1: {
                        switch (n) {
                            case -7: {
                                this.navigator.goBack();
                                break;
                            }
                            case -6:
                            case -5: {
                                this.setText("");
                                this.setButtonLabels(new String[] { null, null, AppResources.getString(3) });
                                this.startRequest(this.requestUrl, null);
                                break;
                            }
                        }
                        break;
                    }
                    // Code 2: -7 destroys the MIDlet through destroyApp(true), ignoring any
                    // exception; confirm goes back.
                    case 2: {
                        switch (n) {
                            case -7: {
                                try {
                                    this.navigator.getMidlet().destroyApp(true);
                                }
                                catch (Exception ex2) {}
                                break;
                            }
                            case -6:
                            case -5: {
                                this.navigator.goBack();
                                break;
                            }
                        }
                        break;
                    }
                    // Location failures: confirm sets isNavigating, which the manual-entry state
                    // reads to choose its text, and opens 198, 199 or 196; -7 goes back.
                    case 115:
                    case 116:
                    case 117:
                    case 118: {
                        switch (n) {
                            case -7: {
                                this.setSubState(-1);
                                this.navigator.goBack();
                                break;
                            }
                            case -6:
                            case -5: {
                                AppContext.locationData.isNavigating = true;
                                this.setSubState(-1);
                                switch (this.screenId) {
                                    case 71: {
                                        this.navigator.setNextState(198);
                                        break;
                                    }
                                    case 72: {
                                        this.navigator.setNextState(199);
                                        break;
                                    }
                                    case 73: {
                                        this.navigator.setNextState(196);
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                        break;
                    }
                    // Any other code, including 7 in this group, goes back on confirm and
                    // repaints.
                    default: {
                        switch (n) {
                            case -6:
                            case -5: {
                                this.navigator.goBack();
                                this.setSubState(-1);
                                this.navigator.repaintCanvas();
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case 75:
            case 196:
            case 198:
            case 199:
            case 201:
            case 207:
            case 208:
            case 213:
            case 214:
            case 218:
            case 221:
            case 222: {
                // Address forms: codes 0, 1 and 2 act as above; code 7 goes back on confirm, and
                // any other code restores the form's title and labels.
                switch (errorCode) {
                    case 0: {
                        switch (n) {
                            case -7: {
                                this.navigator.goBack();
                                break;
                            }
                            case -6:
                            case -5: {
                                this.setText("");
                                this.setButtonLabels(new String[] { null, null, AppResources.getString(3) });
                                this.startRequest(this.requestUrl, null);
                                break;
                            }
                        }
                        break;
                    }
                    case 1: {
                        switch (n) {
                            case -7: {
                                this.navigator.goBack();
                                break;
                            }
                            case -6:
                            case -5: {
                                this.setText("");
                                this.setButtonLabels(new String[] { null, null, AppResources.getString(3) });
                                this.startRequest(this.requestUrl, null);
                                break;
                            }
                        }
                        break;
                    }
                    case 2: {
                        switch (n) {
                            case -7: {
                                try {
                                    this.navigator.getMidlet().destroyApp(true);
                                }
                                catch (Exception ex3) {}
                                break;
                            }
                            case -6:
                            case -5: {
                                this.navigator.goBack();
                                break;
                            }
                        }
                        break;
                    }
                    case 7: {
                        switch (n) {
                            case -6:
                            case -5: {
                                this.setSubState(-1);
                                this.navigator.goBack();
                                break;
                            }
                        }
                        break;
                    }
                    default: {
                        switch (n) {
                            case -6:
                            case -5: {
                                this.setText(AppResources.getString(105));
                                this.setButtonLabels(new String[] { AppResources.getString(105), null, AppResources.getString(13) });
                                this.setSubState(-1);
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
        }
        return true;
    }

    /**
     * A press goes to the router; true only when the router took it.
     */
    @Override
    public final boolean onPointerPressed(final int n, final int n2) {
        return this.inputRouter != null && this.inputRouter.pointerPressed(n, n2);
    }

    @Override
    public final boolean onPointerReleased(final int n, final int n2) {
        if (this.inputRouter != null && this.inputRouter.pointerReleased(n, n2)) {
            return this.handleKey(-6, 0);
        }
        switch (this.screenId) {
            case 2: {
                if (this.inputRouter != null && this.inputRouter.pointerReleased(n, n2)) {
                    return this.handleKey(-6, 0);
                }
                // In state 2 a release while the router's visible item is the action panel runs
                // the same checks as confirm on the panel.
                if (this.inputRouter.findVisibleItem() instanceof ActionPanel) {
                    if (AppContext.locationData.sourcePoint == null && (AppContext.locationData.targetPoint == null || AppContext.locationData.midPoint == null)) {
                        this.subState2 = 2;
                        this.messageBox = new TextItem(AppResources.getString(110), null, 20, (byte)1, 20, 55, 200, 290);
                        this.messageBox.setFontSize(8);
                        this.messageBox.setBodyColor(16777215);
                        this.setBackground(6);
                        this.setText(AppResources.getString(104));
                        this.setButtonLabels(new String[] { AppResources.getString(6), null, null });
                        break;
                    }
                    if (AppContext.locationData.targetPoint.sameLocation(AppContext.locationData.midPoint)) {
                        this.subState2 = 2;
                        this.messageBox = new TextItem("Origin And Destination are same.", null, 20, (byte)1, 20, 55, 200, 290);
                        this.messageBox.setFontSize(8);
                        this.messageBox.setBodyColor(16777215);
                        this.setBackground(6);
                        this.setText(AppResources.getString(104));
                        this.setButtonLabels(new String[] { AppResources.getString(6), null, null });
                        break;
                    }
                    if (AppContext.locationData.targetPoint != null && AppContext.locationData.midPoint != null) {
                        this.navigator.navigateTo(30);
                    }
                    break;
                }
                // Any other release in state 2 sets the labels used when the list has focus.
                this.setButtonLabels(new String[] { AppResources.getString(12), null, AppResources.getString(13) });
                break;
            }
            // Form states: a release while the popup shows closes it; the result is false either
            // way.
            case 6:
            case 11: {
                switch (this.subState2) {
                    case 3: {
                        this.busyPopup = null;
                        this.subState2 = 1;
                        return false;
                    }
                    default: {
                        return false;
                    }
                }
            }
            // Address, save and rename forms: a release while the popup shows closes it.
            case 75:
            case 82:
            case 128:
            case 130:
            case 181:
            case 196:
            case 198:
            case 199:
            case 201:
            case 207:
            case 208:
            case 213:
            case 214:
            case 218:
            case 221:
            case 222: {
                switch (this.subState2) {
                    case 3: {
                        this.busyPopup = null;
                        this.subState2 = 1;
                        return false;
                    }
                    default: {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public final boolean onPointerDragged(final int x, final int y) {
        if (this.inputRouter != null) {
            this.inputRouter.pointerDragged(x, y);
        }
        return false;
    }

    /**
     * Searches POIs around center: base string,
     * servicePOIByCenter?lat=<lat>&lon=<lon>&poiType=<encoded keyword>&radius=34500&isCategory=N,
     * with progressMsg shown meanwhile. Both callers run in state 235, whose reply branch parses
     * the result.
     */
    private void searchPoiAny(final String keyword, final Location2 center, final String progressMsg) {
        final String urlEncode = urlEncode(keyword);
        final StringBuffer sb = new StringBuffer();
        sb.append(AppResources.getString(AppResources.baseUrl));
        sb.append("servicePOIByCenter?lat=");
        sb.append(center.getLat());
        sb.append("&lon=");
        sb.append(center.getLongi());
        sb.append("&poiType=");
        sb.append(urlEncode);
        sb.append("&radius=34500&isCategory=N");
        this.showMessagePanels(progressMsg);
        this.startFormattedRequest(sb.toString(), null, 2);
        this.setButtonLabels(new String[] { null, null, AppResources.getString(3) });
        this.setText(null);
        sb.delete(0, sb.length());
    }

    /**
     * Drops the cached labels and moves the list back to its first row, so the next list shows new
     * results from the top.
     */
    private void clearAddressChoice() {
        this.addressLabels = null;
        if (this.addressChoice != null) {
            this.addressChoice.setSelectedIndex(0);
        }
    }

    public final OptionList getAddressChoice() {
        return this.addressChoice;
    }

    public final String[] getAddressLabels() {
        return this.addressLabels;
    }

    /**
     * Drops the cached labels so the next showAddressList fills the list again.
     */
    public final void clearAddressLabels(final String[] array) {
        this.addressLabels = null;
    }

    /** This screen's name for BaseScreen.setMessage: sets the title line. */
    private void setText(final String title) {
        this.setMessage(title);
    }
}
