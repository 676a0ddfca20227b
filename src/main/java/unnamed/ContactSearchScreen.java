/*
 * Lets the user tick phone contacts, filtered by a name prefix, and records the ticks in the
 * shared AppContext.locationData.cache. updateState prepares the item router and search field,
 * sets the loading flag and starts run(), which reads contacts from the PIM, builds the names
 * array and the row-to-contact map matchIndexes, then installs the OptionList. While loading,
 * paintContent draws progress text and handleKey acts only on the back key. Afterwards each typed
 * key or search-field tap first saves the current ticks with applySelection and then refilters
 * with countPrefixMatches. That order matters because refiltering rewrites matchIndexes, and
 * restoreSelection then re-ticks the rows whose contact is already in the cache.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.pim.Contact;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;

/**
 * Contact picker screen: loads phone contacts from the PIM on a worker thread, filters them by
 * name prefix and keeps ticked contacts in AppContext.locationData.cache keyed by their
 * first non-empty phone number.
 */
public final class ContactSearchScreen extends BaseScreen implements Runnable {


   
    /**
     * PIMItems with at least one phone number, in PIM enumeration order; matchIndexes values and
     * names positions index into it. It is nulled on failure or cancel so that run rebuilds it.
     */
    private Vector items = new Vector();

   
    public OptionList contactList = null;

   
    private AppContext app = null;

   
    /**
     * Static, so once built it outlives a visit and run skips rebuilding it until it is nulled
     * again; entry i is the label of items element i, left null when building that label threw.
     */
    private static String[] names;

  
    /**
     * Maps each visible list row to an index into items and names. For example, names
     * {"Ann","Bob","Abe"} filtered by "a" gives [0, 2], so row 1 stands for items element 2. It is
     * empty while the list shows its no-match placeholder.
     */
    private Vector matchIndexes = new Vector();

  
    /**
     * Non-null only while the last filter found nothing; paintContent then draws the "No Matches"
     * text.
     */
    private String noMatchesMessage = null;

    
    /**
     * Holds the filter prefix; created once in updateState and cleared to "" on later visits.
     */
    private TextInputField searchField = null;

    /**
     * Set by the select and up keys when the list has exactly one row, or when the highlight
     * reaches the last row; the next down key then moves focus to the search field instead of the
     * list.
     */
    private boolean singleMatch = false;

    /**
     * Opened read-only once and reused on later visits; reset to null after a failure or cancel.
     */
    private PIMList pimList = null;

  
    /**
     * Non-null means the contacts were already read, so run does not enumerate the PIM again.
     */
    private Enumeration itemEnumeration = null;

    
    /**
     * Set by onPointerReleased and consumed by the next paint, which runs the refilter that a key
     * press would run.
     */
    private boolean textFieldClicked = false;

   
  
    /**
     * Created lazily by getInstance; the public constructor can still create other instances.
     */
    private static ContactSearchScreen instance;

    // loads the contacts off the UI thread
    private Thread worker = new Thread(this);

    /**
     * True from updateState until run finishes; it switches both painting and key handling into
     * the waiting mode.
     */
    private boolean loading = false;

    /**
     * Returns the shared screen, creating it on the first call.
     */
    public static ContactSearchScreen getInstance()
    {
        if(instance == null)
            instance = new ContactSearchScreen();
        return instance;
    }

   
    public ContactSearchScreen() {
        app = AppContext.getInstance();
    }

    
    /**
     * Draws only for screen 36, either progress text or the framed list and search bar.
     */
    public final void paintContent(Graphics g) {
        switch (screenId) {
        case 36:
            // show loading state while PIM is not ready
            int yOffset = 0;
            if (loading) {
                Font font16 = FontFactory.getFont(6);
                g.setFont(font16);
                g.setColor(16777215);
                // Centres the first line vertically on y 176 and horizontally on x 120. With a
                // font 20 px high the first line starts at 166 and the second at 166 + 20 + 5 =
                // 191.
                yOffset = (176 - (font16.getHeight() / 2));
                g.drawString("Retrieving...",
                        120 - (font16.stringWidth("Retrieving...") / 2), yOffset,
                        0);
                yOffset = (176 - (font16.getHeight() / 2)) + font16.getHeight()
                        + 5;
                g.drawString("Contact List....",
                        120 - (font16.stringWidth("Contact List....") / 2),
                        yOffset, 0);
            } else if (inputRouter != null) {
                // draw frame around the list
                g.setColor(23239);
                g.drawRoundRect(5, 28, 230, 335, 20, 20);

                // A tap only sets a flag, so the refilter runs here. It uses the same steps as the
                // default key branch: save ticks, reset the highlight, filter, and refocus the
                // list when rows remain.
                if (textFieldClicked) {
                    textFieldClicked = false;
                    // Must run before countPrefixMatches, because the checked flags are row
                    // positions and are only meaningful against the current matchIndexes.
                    applySelection(contactList.getChecked());
                    searchField.setVisible(true);
                    contactList.setSelectedIndex(0);
                    String searchCriteria = searchField.getText();
                    int matchCount = 0;
                    // With null text a single space is used as the prefix.
                    if(searchCriteria != null)
                        matchCount = countPrefixMatches(searchCriteria);
                    else
                        matchCount = countPrefixMatches(" ");
                    // Focus returns to the list only when there is at least one real row to pick.
                    if (matchCount > 0) {
                        contactList.setSelectedIndex(0);
                        inputRouter.setSelectedIndex(0);
                        contactList.setFocused(true);
                    }
                }
               
                g.setColor(23239);
                // Anchor 20 is TOP|LEFT; the search field's bounds start right after this image's
                // width, so the two sit side by side inside the rounded box.
                g.drawImage(AppResources.getImage(52), 25, 337, 20);
                g.drawRoundRect(20, 332, 199, 26, 20, 20);

                if (noMatchesMessage != null) {
                    g.drawString("No Matches", 80, 170, 0);
                }
                // The router paints the list and the field last, on top of the frame and icon.
                inputRouter.paint(g);
            }
            break;
        }
    }

    
    /**
     * Prepares screen 36 and starts loading the contacts; the list itself is installed later by
     * run.
     */
    public final void updateState(int id) {
        screenId = id;
        try {
            ///// check to see if the font object has been initialized
            ///// if not then initialize it because this screen requires the textRenderer object
            if(textRenderer == null)
                textRenderer = BitmapFont.getInstance();
        }
        catch(Exception ex) {}
        // selected contacts
        setBackground(6);
        // The cache is shared across the app: keys are phone numbers and values are contact
        // labels.
        Hashtable selected = AppContext.locationData.cache;
        Hashtable backup = new Hashtable();
        if (selected.size() >= 1) {
            Enumeration e = selected.elements();
            Enumeration ke = selected.keys();
            while (e.hasMoreElements() && ke.hasMoreElements()) {
                backup.put(ke.nextElement(), e.nextElement());
            }
        }
        switch (id) {
        case 36:
            // clean the input router
            if (inputRouter == null) {
                // Full-screen 240x400 router; on later visits its children are removed because run
                // adds them again.
                inputRouter =
                        new ScrollableItemList(new Bounds(0, 0, 240, 400));
            } else {
                inputRouter.clear();
            }
            // the text field
            if (searchField == null) {
                searchField =
                        new TextInputField(" ", "", " ", new Bounds(25 + AppResources.getImage(52).getWidth(), 337, 172, 16), 10,
                                               0, textRenderer);
                searchField.setEditable(false);
                searchField.setFontSize(5);
            } else {
                searchField.setText("");
            }
            // load from PIM
            if (worker == null) {
                worker = new Thread(this);
            }
            // give a light visual indication of progress
            loading = true;
            this.setMessage(null);
            this.setButtonLabels(new String[] { null, null,
                                                AppResources.getString(3) });
            // start retrieve of records
            try {
                // Thread.start throws IllegalThreadStateException for a thread that was already
                // started, as on a repeat visit. In that case run executes directly here and
                // blocks the caller until loading finishes.
                worker.start();
            } catch (IllegalThreadStateException ex) {
                run();
            }
            break;
        }
    }

    
    /**
     * Returns the first non-empty phone number, used as the selection key;
     * if every number is empty it returns the last value read, which may be "" or null.
     */
    private static String firstPhoneNumber(PIMItem item) {
        String name = null;
        int numberCount = item.countValues(Contact.TEL);
        // Values {"", "555"} stop at i 1 and return "555"; values {"", ""} run to the end and
        // return "".
        for (int i = 0; i < numberCount; i++) {
            name = item.getString(Contact.TEL, i);

            if (name != null) {
                if (!name.equals("")) {
                    break;
                }
            }
        }
        return name;
    }

    
    /**
     * Runs on the worker thread or directly from updateState. Any exception reaching the outer
     * handler discards all loaded state so that the next updateState starts over.
     */
    public final void run() {

        //try to open the contacts list.
        try {
            // prepare data
            try {
                if (pimList == null) {
                    PIM pim = null;
                    try {
                        // If getInstance throws an Error, pim stays null and openPIMList throws;
                        // the surrounding catch absorbs that, and the later pimList.items() call
                        // then sends control to the outer handler.
                        pim = PIM.getInstance();
                    } catch (Error e) {
                        // Error is throw for method missing error so no need to do anything
                    }
                    pimList = pim.openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
                }
            } catch (Exception ex) {
                // do nothing if PIM not available
            }
            // retrieving contacts from PIM could be slow so this runs in
            // a worker thread instead of main UI thread
            if (items == null) {
                items = new Vector();
            }

            // The enumeration is consumed only once. An exception partway through keeps the
            // contacts gathered so far.
            if (itemEnumeration == null) {
                itemEnumeration = pimList.items();
                try {
                    while (itemEnumeration.hasMoreElements()) {
                        PIMItem item =
                                (PIMItem)itemEnumeration.nextElement();
                        // only add contacts with a phone number
                        if (item.countValues(Contact.TEL) > 0) {
                            items.addElement(item);
                        }
                    }
                } catch (Exception e) {
                    // Error is throw for method missing error so no need to do anything
                }
            }
            // Starts with an identity mapping, so row i is items element i until the first filter.
            // An item whose label throws is skipped and gets no row mapping.
            if (names == null) {
                names = new String[items.size()];
                if (matchIndexes == null) {
                    matchIndexes = new Vector();
                } else {
                    matchIndexes.removeAllElements();
                }
                for (int i = 0; i < items.size(); i++) {
                    if (items.elementAt(i) instanceof PIMItem) {
                        PIMItem item =
                                (PIMItem)items.elementAt(i);
                        String fullName = null;
                        // build from either full name or name depending on whats supported on platform
                        try {
                            fullName =
                                    itemLabel(item);
                        } catch (Exception e) {
                            continue;
                        }
                        // add it to list and set contact into array
                        names[i] = fullName;
                        matchIndexes.addElement(new Integer(i));
                    }
                }
            }
            // create list and select
            if (contactList == null) {
                // Built once; later visits reuse it, and run adds it back to the cleared router.
                contactList =
                        new OptionList(names, 102,
                                                        new Bounds(25, 57, 192, 265),
                                                        textRenderer);
                contactList.lockLayout(1);
                contactList.setRowGap(5);
                contactList.setFocused(true);
            }
            // The list sits at router index 0 and the field at index 1. handleKey and
            // onPointerReleased treat selectedIndex 1 as the search field.
            inputRouter.addItem(contactList);
            inputRouter.addItem(searchField);
            inputRouter.setSelectedIndex(0);
            // search screen is now ready taken off waiting state
            loading = false;
            this.setMessage(AppResources.getString(61));
            this.setButtonLabels(new String[] {
                                 AppResources.getString(6), null,
                                 AppResources.getString(13) });
            app.repaintCanvas();
            // Re-ticks contacts already in the cache, but only if the screen was not changed while
            // loading ran.
            if (screenId == 36) {
                restoreSelection(names);
            }
        } catch (Exception e) {
            // reset for re-try
            loading = false;
            worker = null;
            pimList = null;
            items = null;
            itemEnumeration = null;
            names = null;
            matchIndexes = null;
        }
    }

    
    public final void cleanup() {
        super.cleanup();
        System.gc();
    }

    
    /**
     * Every key reaches the router first, then the screen-specific handling below; the method
     * returns true in every case.
     */
    public final boolean handleKey(int keyId, int gameAction) {
        if (this.inputRouter != null) {
            this.inputRouter.handleKey(keyId, gameAction);
        }
        switch (screenId) {
        case 36:
            if (loading) {
                switch (keyId) {
                // Back during loading drops all loaded state so the next visit reloads, then
                // leaves the screen.
                case -7:
                    loading = false;
                    worker = null;
                    pimList = null;
                    items = null;
                    itemEnumeration = null;
                    names = null;
                    matchIndexes = null;
                    app.goBack();
                    break;
                }
            } else {
                switch (keyId) {
                // Back after loading empties the whole cache, including picks from earlier visits,
                // then leaves.
                case -7:
                    AppContext.locationData.cache.clear();
                    app.goBack();
                    break;
                // Confirm: saves ticks, and if nothing is ticked adds the highlighted row's
                // contact. With matchIndexes [0, 4, 7] and row 2 highlighted, items element 7 is
                // added under its first TEL value.
                case -6:
                    // confirm the selection and go back
                    SmsScreen.userCancelled = false;
                    applySelection(contactList.getChecked());
                    if (AppContext.locationData.cache.size() ==
                        0 && matchIndexes.size() > 0) {
                        int selectedIndex =
                            contactList.getSelectedIndex();
                        int index =
                            ((Integer)matchIndexes.elementAt(selectedIndex)).intValue();
                        PIMItem item =
                            (PIMItem)items.elementAt(index);
                        AppContext.locationData.cache.put(item.getString(
                            Contact.TEL, 0),
                                                                            itemLabel(item));

                    }
                    app.goBack();
                    break;
                case -5:
                case -1:
                    if (contactList.getChecked().length == 1)
                        singleMatch = true;
                    else
                        singleMatch = false;
                    break;
                // Down moves focus to the field when one row remains, and otherwise keeps it on
                // the list.
                case -2:
                    // going down
                    if (singleMatch) {
                        contactList.resetTextY();
                        ((ScrollableItemList)inputRouter).setSelectedIndex(1);
                        searchField.setFocused(true);
                        contactList.setFocused(false);
                    } else {
                        ((ScrollableItemList)inputRouter).setSelectedIndex(0);
                        contactList.setFocused(true);
                        searchField.setFocused(false);
                    }
                    boolean[] selectedItems =
                        contactList.getChecked();
                    // When the highlight is on the last row and the field is visible, the next
                    // down key moves to the field.
                    int lastIndex = selectedItems.length - 1;
                    if (contactList.getSelectedIndex() ==
                        lastIndex && searchField.isVisible())
                        singleMatch = true;
                    break;
                // Any other key is treated as text input. The router already received it at the
                // top, so it is re-sent only when focus has just moved to the field, so that the
                // character is not typed twice.
                default:
                    // switch focus to text field
                    if (((ScrollableItemList)inputRouter).selectedIndex !=
                        1) {
                        ((ScrollableItemList)inputRouter).setSelectedIndex(1);
                        searchField.setFocused(true);
                        // route the event to text field
                        ((ScrollableItemList)inputRouter).handleKey(keyId,
                                                                                gameAction);
                    }
                    // The same save-then-refilter order as in paintContent, for the same reason.
                    applySelection(contactList.getChecked());
                    searchField.setVisible(true);
                    contactList.setSelectedIndex(0);
                    String searchCriteria = searchField.getText();
                    int matchCount = 0;
                    if(searchCriteria != null)
                        matchCount = countPrefixMatches(searchCriteria);
                    else
                        matchCount = countPrefixMatches(" ");
                    if (matchCount > 0) {
                        contactList.setSelectedIndex(0);
                        ((ScrollableItemList)inputRouter).setSelectedIndex(0);
                        contactList.setFocused(true);
                    }
                    break;
                }
            }
            break;
        }
        return true;
    }

   
    /**
     * Location and data-transfer callbacks do nothing on this screen.
     */
    public final void locationUpdate(Location2 l) {
    }

   
    public final void onDataTransferComplete(byte[] data) {
    }

    /**
     * Exceptions from buildFullName pass through to the caller; run skips that contact.
     */
    private String itemLabel(PIMItem item) {
        String itemLabel = buildFullName(item);
        // backup in case for some reason contact has as neither formated name or name set  
        if (itemLabel == null || itemLabel.trim().equals("")) {
            itemLabel = "Un-named";
        }
        return itemLabel;
    }

    /**
     * Prefers the structured NAME field when the list supports it and the contact has one, falls
     * back to FORMATTED_NAME, and otherwise returns null. Indices 0 to 4 are the JSR-75 family,
     * given, other, prefix and suffix parts.
     */
    private String buildFullName(PIMItem item) {
        String rv = null;
        if (pimList.isSupportedField(Contact.NAME) &&
            item.countValues(Contact.NAME) != 0) {
            // parts of the structured name, joined in the order 1, 0, 2, 3, 4
            String[] name = item.getStringArray(Contact.NAME, 0);
            if (name != null) {
                // A separator is added only between parts that are present, so
                // {"Smith","Ann",null,null,null} gives "Ann Smith"; trim removes spaces left by
                // empty trailing parts.
                StringBuffer fullName = new StringBuffer();
                if (name[1] != null)
                    fullName.append(name[1]);
                if (name[0] != null) {
                    if (fullName.length() > 0)
                        fullName.append(" ");
                    fullName.append(name[0]);
                }
                if (name[2] != null) {
                    if (fullName.length() > 0)
                        fullName.append(" ");
                    fullName.append(name[2]);
                }
                if (name[3] != null) {
                    if (fullName.length() > 0)
                        fullName.append(" ");
                    fullName.append(name[3]);
                }
                if (name[4] != null) {
                    if (fullName.length() > 0)
                        fullName.append(" ");
                    fullName.append(name[4]);
                }
                rv = fullName.toString();
                rv = rv.trim();
            }
        } else if (pimList.isSupportedField(Contact.FORMATTED_NAME)) {
            try {
                rv = item.getString(Contact.FORMATTED_NAME, 0);
                if (rv == null)
                    return null;
            } catch (Exception ex) {
                return null;
            }
        }
        return rv;
    }

 
    /**
     * Rebuilds matchIndexes and the list rows from names with a case-insensitive startsWith and
     * returns the row count. Names {"Ann","bob","Abe"} with prefix "A" give rows {"Ann","Abe"},
     * matchIndexes [0, 2] and a result of 2. The empty prefix matches every name. When names is
     * empty it returns 0 without touching the list.
     */
    private int countPrefixMatches(String prefix) {
        matchIndexes.removeAllElements();
        Vector possibleItems = new Vector();
        String name = null;
        if (names.length != 0) {
            for (int i = 0; i < names.length; i++) {
                name = names[i].toLowerCase();
                if (name.startsWith(prefix.toLowerCase())) {
                    possibleItems.addElement(names[i]);
                    matchIndexes.addElement(new Integer(i));
                }
            }
            // This local array holds the matching row labels and shadows the items field within
            // this method.
            String[] items = new String[possibleItems.size()];
            for (int i = 0; i < possibleItems.size(); i++) {
                items[i] = (String)possibleItems.elementAt(i);
            }
            // No match: the confirm label is removed and the list shows one placeholder row;
            // matchIndexes stays empty, so that row maps to no contact.
            if (items.length == 0) {
                this.setButtonLabels(new String[] { null, null,
                                                    AppResources.getString(13) });
                noMatchesMessage = "No Matches";
                contactList.setStyle(105);
                contactList.setItems(new String[] {"NO Matches Found" });
                contactList.resetScroll(0);
                contactList.setBounds(25, 45, 160, 303);
            } else {
                noMatchesMessage = null;
                this.setButtonLabels(new String[] { AppResources.getString(6),
                                                    null,
                                                    AppResources.getString(13) });
                ///// if there is no contactList object - lazy load it
                if (contactList == null)
                    contactList =
                            new OptionList(items, 102,
                                                            new Bounds(25, 45, 160, 303),
                                                            textRenderer);
                else
                    ///// if the contactList object has been created before then clear it and add the new list of contacts to it
                    contactList.setItems(items);
                contactList.resetScroll(0);
                contactList.setStyle(102);
                contactList.setBounds(25, 57, 192, 265);
                contactList.setRowGap(5);
                // Ticks are cleared and then rebuilt from the cache, so a tick follows its contact
                // rather than its row position across filters.
                contactList.clearMarked(0);
                restoreSelection(items);
            }
            if (items.length == 0) {
                return 0;
            } else {
                return items.length;
            }
        } else {
            return 0;
        }
    }

    /**
     * The argument is only checked for being non-empty; rows are resolved through matchIndexes.
     * Row i is ticked when its contact's first number is a cache key.
     */
    private void restoreSelection(String[] items) {
        if (items.length > 0) {
            for (int i = 0; i < matchIndexes.size(); i++) {
                int index =
                    ((Integer)matchIndexes.elementAt(i)).intValue();
                PIMItem item =
                    (PIMItem)this.items.elementAt(index);
                String name =
                    firstPhoneNumber(item);
                if (name != null && !name.equals("")) {
                    if (AppContext.locationData.cache.containsKey(name))
                        contactList.setChecked(i, true);
                }
            }
        }
    }

   
    /**
     * Syncs the visible rows into the cache: a ticked row adds its contact, keeping any existing
     * entry's label, and an unticked row removes it. Contacts hidden by the filter are left
     * untouched, so a cache holding {"555":"Ann"} keeps Ann while only Bob is shown.
     */
    private void applySelection(boolean[] selectedItems) {
        // With no match the list shows only the placeholder row, which stands for no contact.
        if (matchIndexes.size() == 0)
            return;
        for (int i = 0; i < selectedItems.length; i++) {
            if (selectedItems[i]) {
                if (matchIndexes.size() > 0) {
                    int index =
                        ((Integer)matchIndexes.elementAt(i)).intValue();
                    PIMItem item =
                        (PIMItem)items.elementAt(index);
                    String name =
                        firstPhoneNumber(item);
                    if (name != null && !name.equals("")) {
                        if (!AppContext.locationData.cache.containsKey(name))
                            AppContext.locationData.cache.put(name,
                                                                                 itemLabel(item));
                    }
                } else //if index = 0 and item was selected
                {

                    PIMItem item =
                        (PIMItem)items.elementAt(i);
                    String name =
                        firstPhoneNumber(item);
                    if (name != null && !name.equals("")) {
                        if (!AppContext.locationData.cache.containsKey(name))
                            AppContext.locationData.cache.put(name,
                                                                                 itemLabel(item));
                    }
                }
            } else {
                //if index = 0 and item was just deselected - handle this case
                if (matchIndexes.size() > 0) {
                    // Guards against a checked array longer than the row map or the item list.
                    if (matchIndexes.size() > i && items.size() > i) {
                        int index =
                            ((Integer)matchIndexes.elementAt(i)).intValue();
                        PIMItem item = null;
                        if (items.size() > index)
                            item =
                                    (PIMItem)items.elementAt(index);
                        String name = null;
                        if (item != null)
                            name =
                                    firstPhoneNumber(item);
                        if (name != null) {
                            if (!name.equals("")) {
                                if (AppContext.locationData.cache.containsKey(name))
                                    AppContext.locationData.cache.remove(name);
                            }
                        }
                    }
                } else {
                    PIMItem item =
                        (PIMItem)items.elementAt(i);
                    String name =
                        firstPhoneNumber(item);
                    if (name != null && !name.equals("")) {
                        if (AppContext.locationData.cache.containsKey(name))
                            AppContext.locationData.cache.remove(name);
                    }
                }
            }
        }
    }

  
    /**
     * Error keys and pointer presses and drags are not handled here.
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

    /**
     * When the router does not consume a release and the search field is its selected child, the
     * flag makes the next paint refilter; false is still returned in that case.
     */
    public final boolean onPointerReleased(int x, int y) {
        if (this.inputRouter != null) {
            if (this.inputRouter.pointerReleased(x, y)) {
                return true;
            }
            else if(((ScrollableItemList)inputRouter).selectedIndex == 1) {
                textFieldClicked = true;
                   System.out.println("isClickedOnTextField = "+textFieldClicked);
            }
        }
        return false;
    }
}
