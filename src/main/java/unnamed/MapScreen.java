/*
 * Shows a context menu whose entries depend on the current navigation state id, and turns the
 * chosen entry into navigation. updateState records the id and rebuilds one reused MenuList
 * through buildMenu. handleKey lets the menu consume the key first, then reads the selected
 * entry's text and compares it with the same string resources. From that it sets the next state,
 * moves points in AppContext.locationData, dials a phone number, or unwinds the app's paired
 * stacks of screens and state ids. Pointer releases reach the same logic as a simulated select
 * key, and handleKey relies on a menu that updateState has already built.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A single shared instance holds the menu, a cached image and the last selection, so whatever
 * updateState built last stays in place until the next rebuild, even across visits to different
 * states.
 */
public final class MapScreen extends BaseScreen {
    /**
     * Created on the first buildMenu call and reused after that; paintContent and the pointer
     * handlers skip it while it is still null.
     */
    private MenuList menu;
    /** Whether this is the first frame. */
    private boolean firstFrame = true;

    /**
     * The AppContext obtained once at construction; most state changes and stack pops in handleKey
     * go through this reference.
     */
    private AppContext parser;
    /**
     * Overwritten each time states 32, 58 or 126 are built, and only used there to decide whether
     * the call entry is shown; handleKey reads the phone field from the place again instead of
     * using this value.
     */
    private String phoneNumbers;

    /**
     * Text of the selected entry, read after the menu has processed the key. Branches match it
     * with equals against resource strings, so if two resources had the same text, the first
     * branch tested in that state wins.
     */
    private String command;


    /**
     * Holds the image for state 192 once it has loaded, so later visits to that state skip the
     * load; it stays null after a failed load, so the next visit tries again.
     */
    private Image image = null;
    /**
     * Shared by every caller of getInstance; it is created on the first call and never replaced.
     */
    private static MapScreen instance;

    /**
     * Lazily creates the single instance on the first call. The screen argument only matters on
     * that first call, and the constructor does not read it, so later calls return the existing
     * instance whatever is passed.
     */
    public static MapScreen getInstance(BaseScreen screen) {
        if (instance == null) {
            instance = new MapScreen(screen);
        }
        return instance;
    }

    private MapScreen(BaseScreen screen) {
        // The renderer is assigned only when none is set, so an existing renderer in the inherited
        // field is kept.
        if (textRenderer == null) {
            textRenderer = BitmapFont.getInstance();
        }

        // Captured here so that handleKey and onPointerReleased can use it without looking it up
        // on each key press.
        parser = AppContext.getInstance();

    }

    /**
     * Builds the option menu from the given entries.
     * 
     * @param textEntries
     *            Items to add to the menu
     * @param alignment
     *            1 places the menu at the left edge, 2 at the right edge
     */
    private void buildMenu(String[] textEntries, int alignment) {
        // First use: the menu is created and configured once. This path does not call
        // setSelectedIndex, so a new menu keeps whatever initial selection MenuList gives it.
        if (menu == null) {
            menu = new MenuList();
            menu.onHide(4);
            menu.onShow(1);
            menu.setExpandedState(MenuList.EXPANDED);
        } else {
            // Reuse path: the selection is reset to index 0 so that a highlight left from the
            // previous state's longer or different list does not carry over into the new items.
            menu.setExpandedState(MenuList.EXPANDED);
            menu.setSelectedIndex(0);
        }

        // Alignment and position are set on every call because the same menu object is reused
        // across states.
        menu.setAlignment((short) alignment);
        // The position is fixed at x 1, y 378 for every state; only the item count changes the
        // menu's size.
        menu.setPosition(1, 378);

        // Items are set before focus and before the bounds are read below, so the dirty rectangle
        // reflects the new list's size.
        menu.setItems(textEntries);
        menu.setFocused(true);

        // Three soft-button slots are filled: resource 0 on one side, resource 3 on the other, and
        // nothing in the middle slot.
        setButtonLabels(new String[] {
                        AppResources.getString(0), null,
                        AppResources.getString(3)
        });
        
        // The area marked for redraw starts at the menu's own corner, has a fixed width of 240 and
        // is 22 pixels taller than the menu. For example, a menu at (1, 378) that is 60 high gives
        // a rectangle of (1, 378, 240, 82).
        AppContext.locationData.dirtyRect = new Bounds(menu.getBounds().posX, menu.getBounds().posY, 240, menu.getBounds().height + 22);
    }

    /**
     * Called on navigation transitions; builds the menu for the given screen.
     */
    public final void updateState(int screenId) {
        // Stored before the menu is built because handleKey switches on this same field to decide
        // what each entry does.
        this.screenId = screenId;
        // Every case passes alignment 1, so the menu always sits at the left edge. An id with no
        // case leaves the menu exactly as the previous state built it.
        switch (screenId) {

            case 8:
                // Both branches build the same four entries, so the loaded flag does not change
                // this state's menu.
                if (AppContext.locationData.loaded) {
                    buildMenu(
                            new String[] {
                                            AppResources.getString(104),
                                            AppResources.getString(35),
                                            AppResources.getString(125),
                                            AppResources.getString(154)
                            }, 1);
                    return;
                }
                buildMenu(
                        new String[] {
                                        AppResources.getString(104),
                                        AppResources.getString(35),
                                        AppResources.getString(125),
                                        AppResources.getString(154)
                        }, 1);
                return;
            case 32:

                // The call entry appears only when the current place has a non-empty phone number.
                // An empty string hides it.
                phoneNumbers = (AppContext.locationData.getPlace(AppContext.locationData.placeIndex)).getPhone();

                // An empty phone number gives four entries; any other adds the call entry before
                // the last entry.
                if (phoneNumbers.equals("")) {
                    buildMenu(
                            new String[] {
                                            AppResources.getString(104),
                                            AppResources.getString(35),
                                            AppResources.getString(125),
                                            AppResources.getString(154)
                            }, 1);
                    return;
                }
                buildMenu(
                        new String[] {
                                        AppResources.getString(104),
                                        AppResources.getString(35),
                                        AppResources.getString(125),
                                        AppResources.getString(77),
                                        AppResources.getString(154)
                        }, 1);
                return;
            // Two entries; handleKey chooses between states 40 and 195 for entry 54 depending on
            // whether the route's points are loaded.
            case 33:

                buildMenu(
                        new String[] {
                                        AppResources.getString(54),
                                        AppResources.getString(55)
                        }, 1);
                return;
            case 58:

                phoneNumbers = (AppContext.locationData.getPlace(AppContext.locationData.placeIndex))
                        .getPhone();
                // As in state 32, the call entry is offered only when the place has a non-empty
                // phone number.
                if (phoneNumbers.equals("")) {
                    buildMenu(
                            new String[] {
                                            AppResources.getString(70),
                                            AppResources.getString(36)
                            }, 1);
                    return;
                }
                // With a phone number, the call entry sits between entries 70 and 36, so entry 36
                // stays last in both variants.
                buildMenu(
                        new String[] {
                                        AppResources.getString(70),
                                        AppResources.getString(77),
                                        AppResources.getString(36)
                        }, 1);
                return;
            // Two entries; only entry 90 leads anywhere when selected in handleKey.
            case 63:

                buildMenu(
                        new String[] {
                                        AppResources.getString(100),
                                        AppResources.getString(90)
                        }, 1);
                return;
            case 66:

                // Five entries, with entry 26 first and entry 137 last. handleKey routes entries
                // 154 and 125 differently depending on whether the last point has an address.
                buildMenu(
                        new String[] {
                                        AppResources.getString(26),
                                        AppResources.getString(104),
                                        AppResources.getString(125),
                                        AppResources.getString(154),
                                        AppResources.getString(137)
                        }, 1);
                return;
            case 67:
                // Same four entries whether or not the data is loaded; the loaded flag matters
                // only when entry 104 is handled.
                if (AppContext.locationData.loaded) {
                    buildMenu(
                            new String[] {
                                            AppResources.getString(104),
                                            AppResources.getString(35),
                                            AppResources.getString(125),
                                            AppResources.getString(154)
                            }, 1);
                    return;
                }
                buildMenu(
                        new String[] {
                                        AppResources.getString(104),
                                        AppResources.getString(35),
                                        AppResources.getString(125),
                                        AppResources.getString(154)
                        }, 1);
                return;
            case 79:

                // A single entry, so the menu has nothing to choose between.
                buildMenu(
                        new String[] {
                                        AppResources.getString(104)
                        }, 1);
                return;
            // States 86 and 116 share the same two entries but handle them in separate branches of
            // handleKey.
            case 86:
            case 116:

                buildMenu(
                        new String[] {
                                        AppResources.getString(105),
                                        AppResources.getString(35)
                        }, 1);
                return;
            case 92:

                buildMenu(
                        new String[] {
                                        AppResources.getString(53),
                                        AppResources.getString(123)
                        }, 1);
                return;
            case 96:

                buildMenu(
                        new String[] {
                                        AppResources.getString(105),
                                        AppResources.getString(90)
                        }, 1);
                return;
            case 104:

                // Entries 154 and 125 appear in the opposite order to state 8. This changes only
                // where they sit in the list, since handleKey matches entries by their text and
                // not by their index.
                buildMenu(
                        new String[] {
                                        AppResources.getString(104),
                                        AppResources.getString(35),
                                        AppResources.getString(154),
                                        AppResources.getString(125)
                        }, 1);
                return;
            case 113:

                // Entries 171 and 173 appear only in this state and lead to states 181 and 182 in
                // handleKey.
                buildMenu(
                        new String[] {
                                        AppResources.getString(104),
                                        AppResources.getString(35),
                                        AppResources.getString(125),
                                        AppResources.getString(171),
                                        AppResources.getString(173)
                        }, 1);
                return;
            case 121:

                buildMenu(
                        new String[] {
                                        AppResources.getString(124),
                                        AppResources.getString(35)
                        }, 1);
                return;
            case 126:

                phoneNumbers = (AppContext.locationData.getPlace(AppContext.locationData.placeIndex)).getPhone();
                // The test here is inverted compared with the other states, but the outcome is the
                // same: a non-empty phone number adds the call entry.
                if (!phoneNumbers.equals("")) {
                    buildMenu(
                            new String[] {
                                            AppResources.getString(104),
                                            AppResources.getString(125),
                                            AppResources.getString(35),
                                            AppResources.getString(77),
                                            AppResources.getString(154)
                            }, 1);
                    return;
                }
                buildMenu(
                        new String[] {
                                        AppResources.getString(104),
                                        AppResources.getString(125),
                                        AppResources.getString(35),
                                        AppResources.getString(154)
                        }, 1);
                // break leaves the switch, and since nothing follows it in this method, it ends
                // the call the same way return does in the other cases.
                break;
            case 132:
                // Three entries, with no 154, and the same list whether or not the data is loaded.
                if (AppContext.locationData.loaded) {
                    buildMenu(
                            new String[] {
                                            AppResources.getString(104),
                                            AppResources.getString(35),
                                            AppResources.getString(125)
                            }, 1);
                    return;
                }
                buildMenu(
                        new String[] {
                                        AppResources.getString(104),
                                        AppResources.getString(35),
                                        AppResources.getString(125)
                        }, 1);
                return;
            case 155:
                // Six entries. Whether the data is loaded changes only the targets of entries 64
                // and 140 in handleKey, not this list.
                buildMenu(
                        new String[] {
                                        AppResources.getString(64),
                                        AppResources.getString(17),
                                        AppResources.getString(148),
                                        AppResources.getString(50),
                                        AppResources.getString(140),
                                        AppResources.getString(141)
                        }, 1);
                return;
            case 157:
                buildMenu(
                        new String[] {
                                        AppResources.getString(104),
                                        AppResources.getString(125),
                                        AppResources.getString(154)
                        }, 1);
                return;
            case 158:
                buildMenu(
                        new String[] {
                                        AppResources.getString(104),
                                        AppResources.getString(125),
                                        AppResources.getString(154)
                        }, 1);
                return;
            case 159:
                // Same three entries in both branches; handleKey uses the loaded flag to decide
                // whether entry 104 sets the target point or the mid point.
                if (AppContext.locationData.loaded) {
                    buildMenu(
                            new String[] {
                                            AppResources.getString(104),
                                            AppResources.getString(125),
                                            AppResources.getString(154)
                            }, 1);
                    return;
                }
                buildMenu(
                        new String[] {
                                        AppResources.getString(104),
                                        AppResources.getString(125),
                                        AppResources.getString(154)
                        }, 1);
                return;
            case 160:
                buildMenu(
                        new String[] {
                                        AppResources.getString(104),
                                        AppResources.getString(125)
                        }, 1);
                return;
            case 170:
                // The loaded flag chooses the first entry's text, 221 or 222. handleKey treats
                // 104, 221 and 222 alike, so either text triggers the same action.
                if (AppContext.locationData.loaded) {
                    buildMenu(
                            new String[] {
                                            AppResources.getString(221),
                                            AppResources.getString(125),
                                            AppResources.getString(154)
                            }, 1);
                    return;
                }
                buildMenu(
                        new String[] {
                                        AppResources.getString(222),
                                        AppResources.getString(125),
                                        AppResources.getString(154)
                        }, 1);
                return;
            case 172:
                buildMenu(
                        new String[] {
                                        AppResources.getString(104),
                                        AppResources.getString(125)
                        }, 1);
                return;
            case 192:
                // The image is loaded only when it is not already cached; any exception from the
                // load is caught here rather than passed to the caller.
                try {
                    if (image == null) {
                        image = AppResources.getImage(90);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Cleared so that the check below hides entry 198 and a later visit to this
                    // state tries the load again.
                    image = null;
                }

                // Entry 198 is offered only when the image is available; otherwise the menu has
                // just entry 5.
                if (image != null) {
                    buildMenu(
                            new String[] {
                                            AppResources.getString(5),
                                            AppResources.getString(198)
                            }, 1);
                    return;
                }
                buildMenu(
                        new String[] {
                                        AppResources.getString(5)
                        }, 1);
                return;
            // Unknown ids do not rebuild the menu, so the items from the last known state remain
            // in place.
            default:
                break;
        }
    }

    /**
     * Draws the menu.
     * 
     * @param g
     *            Graphics object.
     */
    protected final void paintContent(Graphics g) {
        // The flag only changes on the first paint and nothing else in this class reads it, so
        // drawing is the same on every frame.
        if (firstFrame) {
            firstFrame = false;
        }
        // Nothing is drawn until updateState has built a menu for a known state id.
        if (menu != null) {
            menu.paint(g);
        }

    }

    /**
     * Handles key presses. Delegates to the menu and
     * just handles transitioning of states.
     * 
     * @param key
     *            Key that was pressed.
     * @param gameAction
     *            Passed on to the menu.
     */
    public final boolean handleKey(int key, int gameAction) {
        // The menu processes the key first, so a navigation key has already moved the selection
        // before the command is read below.
        if (menu != null) {
            menu.handleKey(key, gameAction);
        }

        // Read on every key, including navigation keys; the branches below only act on it for the
        // select keys.
        command = this.menu.getSelection();

        // -7 is the right soft key, -5 and -6 select the current entry
        switch (screenId) {
            case 8:
            case 67:
            case 132:
                // States 8, 67 and 132 share one handler; only entry 35 behaves differently for
                // 132.
                if (key == -7) {
                    AppContext.getInstance().goBack();
                    break;
                }
                if (key != -5 && key != -6) {
                    break;
                }
                // Entry 104 stores the last point as the target point when data is loaded, and as
                // the mid point otherwise. Each case has its own zero check and error state, 69 or
                // 70.
                if (command.equals(AppResources.getString(104))) {
                    if (AppContext.locationData.loaded) {
                        AppContext.locationData.targetPoint = AppContext.locationData.lastPoint;
                        final String lat = AppContext.locationData.targetPoint.getLat();
                        final String lon = AppContext.locationData.targetPoint.getLongi();
                        // Only a point whose latitude and longitude both read "0.0" is rejected. A
                        // latitude of "0.0" with a longitude of "12.5" passes and unwinds the
                        // stacks.
                        if (lat.equals("0.0") && lon.equals("0.0")) {
                            parser.setNextState(69);
                            break;
                        }
                        BaseScreen p;
                        int state;
                        // The do-while pops at least one screen and id. It stops at the first id
                        // of 2, then switches to state 2 with the last popped screen.
                        do {
                            p = parser.popStateObject();
                        } while ((state = parser.popStateId()) != 2);
                        // The screen passed here was popped in the same round as id 2. For
                        // example, with ids 40 then 2 and screens A then B on the stacks, round
                        // one pops A and 40, round two pops B and 2, so switchState gets 2 and B.
                        parser.switchState(state, p);
                        break;
                    }
                    // Without loaded data, the same point becomes the mid point, and a zero
                    // position sends the app to state 70 instead of 69.
                    AppContext.locationData.midPoint = AppContext.locationData.lastPoint;
                    final String lat = AppContext.locationData.midPoint.getLat();
                    final String lon = AppContext.locationData.midPoint.getLongi();
                    if (lat.equals("0.0") && lon.equals("0.0")) {
                        parser.setNextState(70);
                        break;
                    }
                    BaseScreen p;
                    int state;
                    do {
                        p = parser.popStateObject();
                    } while ((state = parser.popStateId()) != 2);
                    parser.switchState(state, p);
                    break;
                }
                // A position of "0.0","0.0" goes to 108. Otherwise the state is set to 82 and the
                // canvas is repainted.
                if (command.equals(AppResources.getString(154))) {
                    Location2 loc = AppContext.locationData.lastPoint;
                    final String lat = loc.getLat();
                    final String lon = loc.getLongi();

                    if (lat.equals("0.0") && lon.equals("0.0")) {
                        parser.setNextState(108);
                    } else {
                        parser.setNextState(82);
                        parser.repaintCanvas();
                    }

                    // The only place in handleKey that returns true; every other path falls out of
                    // the switch to the final return false.
                    return true;
                }
                // Only the latitude is tested here, so a point with latitude "0.0" goes to 68
                // whatever its longitude is.
                if (command.equals(AppResources.getString(35))) {
                    final String lat = AppContext.locationData.lastPoint.getLat();
                    if (lat.equals("0.0")) {
                        parser.setNextState(68);
                        break;
                    }
                    if (screenId == 132) {
                        parser.setNextState(135);
                        break;
                    }
                    parser.setNextState(119);
                    break;
                }
                // No coordinate check is made; entry 125 always leads to state 35.
                if (command.equals(AppResources.getString(125))) {
                    parser.setNextState(35);
                }
                break;
            case 32:

                if (key == -7) {
                    AppContext.getInstance().goBack();
                    break;
                }
                if (key != -5 && key != -6) {
                    break;
                }
                // As in state 8, the loaded flag decides whether the last point becomes the target
                // or the mid point, but both paths then unwind the same way, to marker 46.
                if (command.equals(AppResources.getString(104))) {

                    if (AppContext.locationData.loaded) {

                        AppContext.locationData.targetPoint = AppContext.locationData.lastPoint;
                        // State 204 means the screen was reached from the location history, so
                        // jumping to state 2 is enough.
                        if (parser.previousStateId == 204) {
                            // Coming back from the location history, one screen back is enough
                            parser.popToState(2);
                            break;
                        }
                        // Roll back to the screen the search was started from
                        parser.popStateObject();
                        int token;
                        // One screen is popped before the loop, and one more for each id that is
                        // not 46. For example, with ids 60, 50, 46 from the top, three screens and
                        // three ids come off, so the two stacks stay the same length.
                        for (token = parser.popStateId(); token != 46; token = parser.popStateId()) {
                            parser.popStateObject();
                        }

                        // The place list is cleared, the current id is set to the marker 46 that
                        // was found, and state 2 is requested, so navigation continues from the
                        // marker.
                        AppContext.locationData.places = null;
                        parser.currentStateId = token;
                        parser.setNextState(2);
                        break;
                    }
                    // Same unwinding as the loaded branch; only the point that is written differs.
                    AppContext.locationData.midPoint = AppContext.locationData.lastPoint;
                    if (parser.previousStateId == 204) {
                        parser.popToState(2);
                        break;
                    }
                    parser.popStateObject();
                    int token;
                    for (token = parser.popStateId(); token != 46; token = parser.popStateId()) {
                        parser.popStateObject();
                    }

                    AppContext.locationData.places = null;
                    parser.currentStateId = token;
                    parser.setNextState(2);
                    break;
                }
                // No coordinate or address check is made in this state before showing state 82.
                if (command.equals(AppResources.getString(154))) {
                    parser.setNextState(82);
                    parser.repaintCanvas();
                    break;
                }
                if (command.equals(AppResources.getString(35))) {
                    parser.setNextState(127);
                    break;
                }
                if (command.equals(AppResources.getString(77))) {
                    // The phone field may hold several numbers separated by commas. More than one
                    // number opens the choice state 150; a single number is dialled directly.
                    final String[] phones = TextWrapper2.split(
                            AppContext.locationData.places[AppContext.locationData.placeIndex].getPhone(),
                            ',');

                    // For example, a phone field of "12,34" splits into two entries and opens
                    // state 150, while " 12 " gives one entry and a request for "tel:12" after
                    // trimming.
                    if (phones.length > 1) {
                        parser.setNextState(150);
                        break;
                    }
                    try {
                        AppContext.getInstance().getMidlet().platformRequest("tel:" + phones[0].trim());
                    } catch (final ConnectionNotFoundException e1) {
                        e1.printStackTrace();
                    }
                    // Runs whether or not the platform request threw, since the exception is only
                    // printed.
                    parser.goBack();
                    break;
                }
                // Entry 125 leads to state 186 here, while the shared 8/67/132 handler sends the
                // same entry to 35.
                if (command.equals(AppResources.getString(125))) {
                    parser.setNextState(186);
                }
                break;
            case 33:
                if (key == -7) {
                    AppContext.getInstance().goBack();
                    break;
                }
                if (key != -5 && key != -6) {
                    break;
                }
                // The route's pointsLoaded flag chooses between state 40 and state 195.
                if (command.equals(AppResources.getString(54))) {
                    if (AppContext.locationData.route.pointsLoaded) {
                        parser.setNextState(40);
                        break;
                    }
                    parser.setNextState(195);
                    break;
                }
                if (command.equals(AppResources.getString(55))) {
                    parser.setNextState(34);
                }
                break;
            case 58:
                {
                    if (key == -7) {
                        AppContext.getInstance().goBack();
                        break;
                    }
                    if (key != -5 && key != -6) {
                        break;
                    }
                    if (command.equals(AppResources.getString(36))) {
                        // A screen is popped before the loop. Popping continues until the popped id
                        // is 13, and state 13 is then switched to with the last popped screen.
                        BaseScreen p = parser.popStateObject();
                        int state;
                        for (state = parser.popStateId(); state != 13; state = parser.popStateId()) {
                            p = parser.popStateObject();
                        }
                        // As in the do-while unwinds, the screen handed over is the one popped
                        // just before id 13 came off the id stack.
                        parser.switchState(state, p);
                        break;
                    }
                    // Entries 70 and 71 skip this block and reach the place lookup below; of the
                    // other entries, only 77 does anything.
                    if (!command.equals(AppResources.getString(70)) && !command.equals(AppResources.getString(71))) {
                        if (command.equals(AppResources.getString(77))) {
                            final String[] phones = TextWrapper2.split(
                                    AppContext.locationData.places[AppContext.locationData.placeIndex].getPhone(),
                                    ',');

                            if (phones.length > 1) {
                                parser.setNextState(150);
                                break;
                            }
                            try {
                                AppContext.getInstance().getMidlet().platformRequest("tel:" + phones[0].trim());
                            } catch (final ConnectionNotFoundException e1) {
                                e1.printStackTrace();
                            }
                        }
                        // After a single-number call request, this branch ends without changing
                        // state.
                        break;
                    }
                    // The selected place's location becomes the mid point before state 30 is
                    // requested.
                    final LocationQuery place = AppContext.locationData.getPlace(AppContext.locationData.placeIndex);
                    AppContext.locationData.midPoint = place.getLocation();
                    parser.setNextState(30);
                    break;
                }
            case 63:
                if (key == -7) {
                    AppContext.getInstance().goBack();
                    break;
                }
                // Anything other than a select key with entry 90 selected is ignored, so entry 100
                // does nothing here.
                if (key != -5 && key != -6 || !command.equals(AppResources.getString(90))) {
                    break;
                }
                parser.setNextState(57);
                break;
            case 66:
                // This state dispatches on the key with an inner switch; the breaks inside it
                // leave only that inner switch, and the outer break follows.
                switch (key) {
                    case -7:
                        AppContext.getInstance().goBack();
                        break;
                    case -6:
                    case -5:
                        if (command.equals(AppResources.getString(26))) {
                            parser.setNextState(102);
                            break;
                        }
                        if (command.equals(AppResources.getString(104))) {
                            if (AppContext.locationData.targetPoint == null) {
                                AppContext.locationData.targetPoint = new Location2();
                            }
                            if (AppContext.locationData.midPoint == null) {
                                AppContext.locationData.midPoint = new Location2();
                            }
                            // The comparison is by reference, so it checks whether lastPoint and
                            // sourcePoint are the same object, not whether they hold equal
                            // coordinates.
                            if (AppContext.locationData.lastPoint == AppContext.locationData.sourcePoint) {
                                AppContext.locationData.midPoint = AppContext.locationData.sourcePoint;
                            } else {
                                AppContext.locationData.midPoint = AppContext.locationData.lastPoint;
                            }
                            // The source point is written as the target point after the mid point
                            // has been chosen, and then state 2 is requested.
                            AppContext.locationData.targetPoint = AppContext.locationData.sourcePoint;
                            parser.setNextState(2);
                            break;
                        }
                        if (command.equals(AppResources.getString(154))) {
                            // A last point without an address leads to state 83 instead of 82.
                            if (AppContext.locationData.lastPoint.getAdd() == null) {
                                parser.setNextState(83);
                                break;
                            }
                            parser.setNextState(82);
                            parser.repaintCanvas();
                            break;
                        }
                        if (command.equals(AppResources.getString(125))) {
                            // The same address check as entry 154, with state 85 as the fallback
                            // and state 35 otherwise.
                            if (AppContext.locationData.lastPoint.getAdd() == null) {
                                parser.setNextState(85);
                                break;
                            }
                            parser.setNextState(35);
                            break;
                        }
                        if (command.equals(AppResources.getString(137))) {
                            parser.setNextState(73);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 86:
                if (key == -7) {
                    AppContext.getInstance().goBack();
                    break;
                }
                if (key != -5 && key != -6) {
                    break;
                }
                if (command.equals(AppResources.getString(105))) {
                    // Any running location fetch is cancelled and dropped before the current point
                    // is used.
                    if (AppContext.locationData.locationFetcher != null) {
                        AppContext.locationData.locationFetcher.cancel();
                        AppContext.locationData.locationFetcher = null;
                    }
                    // Both coordinates must differ from "0.0", so a point with latitude "0.0" and
                    // longitude "12.5" fails here and leads to state 173, although it would pass
                    // the check in state 8.
                    if (!AppContext.locationData.lastPoint.getLat().equals("0.0")
                            && !AppContext.locationData.lastPoint.getLongi().equals("0.0")) {
                        // The accepted point becomes the source point and the last query is
                        // cleared before the previous-state checks decide where to return.
                        AppContext.locationData.sourcePoint = AppContext.locationData.lastPoint;
                        AppContext.locationData.lastQuery = null;
                        // previousStateId records where this screen was entered from. The first
                        // matching value decides how far back the stacks are popped.
                        if (parser.previousStateId == 197) {
                            parser.popToState(13);
                            break;
                        }
                        // Coming from 200, the source point is also copied to the target point or
                        // mid point, depending on the loaded flag, before the stacks are popped
                        // back to state 2.
                        if (parser.previousStateId == 200) {
                            if (AppContext.locationData.loaded) {
                                AppContext.locationData.targetPoint = AppContext.locationData.sourcePoint;
                            } else {
                                AppContext.locationData.midPoint = AppContext.locationData.sourcePoint;
                            }
                            parser.popToState(2);
                            break;
                        }
                        if (parser.previousStateId == 202) {
                            // isSearching is cleared before unwinding, so the restart to state
                            // 1 happens only once. Without it, the same unwind leads to state 13.
                            if (AppContext.locationData.isSearching) {
                                AppContext.locationData.isSearching = false;
                                // The first id is popped before the first screen; the count stays
                                // paired. For example, ids 90, 201 from the top remove two ids and
                                // two screens.
                                int token = parser.popStateId();
                                parser.popStateObject();
                                for (; token != 201; token = parser.popStateId()) {
                                    parser.popStateObject();
                                }
                                parser.currentStateId = token;
                                parser.setNextState(1);
                                break;
                            }
                            int token = parser.popStateId();
                            parser.popStateObject();
                            for (; token != 201; token = parser.popStateId()) {
                                parser.popStateObject();
                            }
                            parser.currentStateId = token;
                            parser.setNextState(13);
                            break;
                        }
                        // Entry from 223 returns directly to state 13, like entry from 197.
                        if (parser.previousStateId == 223) {
                            parser.popToState(13);
                            break;
                        }
                        if (parser.previousStateId == 202) {
                            for (BaseScreen p = parser.popStateObject(); p.getScreenId() != 201; p = parser.popStateObject()) {
                            }
                            parser.setNextState(13);
                            break;
                        }
                        // Unwinds to marker 221, then copies the source point the same way as the
                        // 200 branch before requesting state 2.
                        if (parser.previousStateId == 224) {
                            int token = parser.popStateId();
                            parser.popStateObject();
                            for (; token != 221; token = parser.popStateId()) {
                                parser.popStateObject();
                            }
                            parser.currentStateId = token;
                            if (AppContext.locationData.loaded) {
                                AppContext.locationData.targetPoint = AppContext.locationData.sourcePoint;
                            } else {
                                AppContext.locationData.midPoint = AppContext.locationData.sourcePoint;
                            }
                            parser.setNextState(2);
                            break;
                        }
                        // Pops back to marker 207 and requests state 203.
                        if (parser.previousStateId == 209) {
                            int token = parser.popStateId();
                            parser.popStateObject();
                            for (; token != 207; token = parser.popStateId()) {
                                parser.popStateObject();
                            }
                            parser.currentStateId = token;
                            parser.setNextState(203);
                            break;
                        }
                        // This branch and the three after it follow one shape: pop one screen, pop
                        // ids down to a marker, make that marker current, then request a state.
                        // The pairs are 210 to marker 208 then 46, 216 to 214 then 123, 215 to 213
                        // then 163, and 219 to 218 then 35.
                        if (parser.previousStateId == 210) {
                            parser.popStateObject();
                            int token;
                            for (token = parser.popStateId(); token != 208; token = parser.popStateId()) {
                                parser.popStateObject();
                            }
                            parser.currentStateId = token;
                            parser.setNextState(46);
                            break;
                        }
                        if (parser.previousStateId == 216) {
                            parser.popStateObject();
                            int token;
                            for (token = parser.popStateId(); token != 214; token = parser.popStateId()) {
                                parser.popStateObject();
                            }
                            parser.currentStateId = token;
                            parser.setNextState(123);
                            break;
                        }
                        if (parser.previousStateId == 215) {
                            parser.popStateObject();
                            int token;
                            for (token = parser.popStateId(); token != 213; token = parser.popStateId()) {
                                parser.popStateObject();
                            }
                            parser.currentStateId = token;
                            parser.setNextState(163);
                            break;
                        }
                        if (parser.previousStateId == 219) {
                            parser.popStateObject();
                            int token;
                            for (token = parser.popStateId(); token != 218; token = parser.popStateId()) {
                                parser.popStateObject();
                            }
                            parser.currentStateId = token;
                            parser.setNextState(35);
                            break;
                        }
                        if (parser.previousStateId == 209) {
                            parser.popStateObject();
                            int token;
                            for (token = parser.popStateId(); token != 207; token = parser.popStateId()) {
                                parser.popStateObject();
                            }
                            parser.currentStateId = token;
                            parser.setNextState(203);
                            break;
                        }
                        // By default the stacks are popped back to id 149. If popping fails, the
                        // exception is caught and state 1 is still set.
                        try {
                            parser.popStateObject();
                            int token;
                            for (token = parser.popStateId(); token != 149; token = parser.popStateId()) {
                                parser.popStateObject();
                            }
                            // The found marker 149 becomes the current id before state 1 is
                            // requested.
                            parser.currentStateId = token;
                            parser.setNextState(1);
                        } catch (Exception e) {
                            parser.setNextState(1);
                        }
                        break;
                    }
                    // A point with either coordinate at "0.0" does not change the source point and
                    // leads to state 173.
                    parser.setNextState(173);
                    break;
                }
                // The selection is read again from the menu here instead of from command; it holds
                // the same text, since nothing changed the menu in between.
                if (menu.getSelection().equals(AppResources.getString(35))) {
                    if (!AppContext.locationData.lastPoint.getLat().equals("0.0")
                            && !AppContext.locationData.lastPoint.getLongi().equals("0.0")) {
                        parser.setNextState(175);
                        break;
                    }
                    parser.setNextState(174);
                }
                break;
            case 92:
                // Only the back key acts in this state; it goes through parser.goBack and not
                // AppContext.getInstance().goBack.
                if (key == -7) {
                    parser.goBack();
                }
                break;
            case 96:
                if (key == -7) {
                    AppContext.getInstance().goBack();
                    break;
                }
                if (key != -5 && key != -6) {
                    break;
                }
                if (command.equals(AppResources.getString(105))) {
                    parser.setNextState(13);
                    break;
                }
                // Entry 90 calls goBack twice in a row, so the app moves back two steps.
                if (command.equals(AppResources.getString(90))) {
                    parser.goBack();
                    parser.goBack();
                }
                break;
            case 104:
                if (key == -7) {
                    AppContext.getInstance().goBack();
                    break;
                }
                if (key != -5 && key != -6) {
                    break;
                }
                if (command.equals(AppResources.getString(104))) {
                    // The target point is replaced before the coordinate check, so it has already
                    // changed even when the check fails and state 107 is requested.
                    AppContext.locationData.targetPoint = AppContext.locationData.sourcePoint;
                    if (!AppContext.locationData.lastPoint.getLat().equals("0.0")
                            && !AppContext.locationData.lastPoint.getLongi().equals("0.0")) {
                        AppContext.locationData.midPoint = AppContext.locationData.lastPoint;
                        // With a via point set, the stacks are popped back to id 225; without
                        // one, to id 102.
                        if (AppContext.locationData.viaPointSet) {
                            int token = parser.popStateId();
                            parser.popStateObject();
                            for (; token != 225; token = parser.popStateId()) {
                                parser.popStateObject();
                            }
                            parser.currentStateId = token;
                        } else {
                            int token = parser.popStateId();
                            parser.popStateObject();
                            // Same pairing as the for loops elsewhere: one id and one screen come
                            // off per round until id 102 is found.
                            while (token != 102) {
                                token = parser.popStateId();
                                parser.popStateObject();
                            }
                            parser.currentStateId = token;
                        }
                        parser.setNextState(2);
                        break;
                    }
                    // A zero coordinate leaves the mid point unchanged and leads to state 107.
                    parser.setNextState(107);
                    break;
                }
                // Valid coordinates lead to state 134 and others to state 144; neither path writes
                // any point.
                if (command.equals(AppResources.getString(35))) {
                    if (!AppContext.locationData.lastPoint.getLat().equals("0.0")
                            && !AppContext.locationData.lastPoint.getLongi().equals("0.0")) {
                        parser.setNextState(134);
                        break;
                    }
                    parser.setNextState(144);
                    break;
                }
                // Coordinates are checked here, not the address as in states 66 and 157.
                if (command.equals(AppResources.getString(154))) {
                    if (!AppContext.locationData.lastPoint.getLat().equals("0.0")
                            && !AppContext.locationData.lastPoint.getLongi().equals("0.0")) {
                        parser.setNextState(82);
                        parser.repaintCanvas();
                        break;
                    }
                    parser.setNextState(108);
                    break;
                }
                if (command.equals(AppResources.getString(125))) {
                    parser.setNextState(35);
                }
                break;
            case 113:
                if (key == -7) {
                    AppContext.getInstance().goBack();
                    break;
                }
                if (key != -5 && key != -6) {
                    break;
                }
                // Unlike state 104, no coordinate check is made before the last point becomes the
                // mid point.
                if (command.equals(AppResources.getString(104))) {
                    AppContext.locationData.targetPoint = AppContext.locationData.sourcePoint;
                    AppContext.locationData.midPoint = AppContext.locationData.lastPoint;
                    if (AppContext.locationData.viaPointSet) {
                        int token = parser.popStateId();
                        parser.popStateObject();
                        for (; token != 225; token = parser.popStateId()) {
                            parser.popStateObject();
                        }
                        parser.currentStateId = token;
                    } else {
                        int token = parser.popStateId();
                        parser.popStateObject();
                        for (; token != 102; token = parser.popStateId()) {
                            parser.popStateObject();
                        }
                        parser.currentStateId = token;
                    }
                    parser.setNextState(2);
                    break;
                }
                if (command.equals(AppResources.getString(125))) {
                    parser.setNextState(35);
                    break;
                }
                // Entries 35, 171 and 173 only request the states 114, 181 and 182 and change no
                // data.
                if (command.equals(AppResources.getString(35))) {
                    parser.setNextState(114);
                    break;
                }
                if (command.equals(AppResources.getString(171))) {
                    parser.setNextState(181);
                    break;
                }
                if (command.equals(AppResources.getString(173))) {
                    parser.setNextState(182);
                }
                break;
            case 116:
                if (key == -7) {
                    AppContext.getInstance().goBack();
                    break;
                }
                if (key != -5 && key != -6) {
                    break;
                }
                // A valid point becomes the source point and the app pops back to state 13;
                // otherwise state 77 is requested.
                if (menu.getSelection().equals(AppResources.getString(105))) {
                    if (!AppContext.locationData.lastPoint.getLat().equals("0.0")
                            && !AppContext.locationData.lastPoint.getLongi().equals("0.0")) {
                        AppContext.locationData.sourcePoint = AppContext.locationData.lastPoint;
                        parser.popToState(13);
                        break;
                    }
                    parser.setNextState(77);
                    break;
                }
                // Valid coordinates lead to state 95 and others to state 94.
                if (menu.getSelection().equals(AppResources.getString(35))) {
                    if (!AppContext.locationData.lastPoint.getLat().equals("0.0")
                            && !AppContext.locationData.lastPoint.getLongi().equals("0.0")) {
                        parser.setNextState(95);
                        break;
                    }
                    parser.setNextState(94);
                }
                break;
            case 121:
                if (key == -7) {
                    AppContext.getInstance().goBack();
                    break;
                }
                if (key != -5 && key != -6) {
                    break;
                }
                // Entry 35 always leads to state 95 here, with no coordinate check.
                if (command.equals(AppResources.getString(35))) {
                    parser.setNextState(95);
                    break;
                }
                // Entry 124 copies the last point to the source point with no coordinate check,
                // then pops back to state 13.
                if (menu.getSelection().equals(AppResources.getString(124))) {
                    AppContext.locationData.sourcePoint = AppContext.locationData.lastPoint;
                    parser.popToState(13);
                }
                break;
            case 126:
                {
                    if (key == -7) {
                        AppContext.getInstance().goBack();
                        break;
                    }
                    if (key != -5 && key != -6) {
                        break;
                    }
                    // The place is looked up once and shared by every entry below, including the
                    // phone split.
                    final LocationQuery place = AppContext.locationData.getPlace(AppContext.locationData.placeIndex);
                    if (command.equals(AppResources.getString(104))) {
                        AppContext.locationData.targetPoint = AppContext.locationData.sourcePoint;
                        // The mid point is the place's own location object, and it is given the
                        // place's name before the stacks are unwound.
                        AppContext.locationData.midPoint = place.getLocation();
                        AppContext.locationData.midPoint.setName(place.getName());
                        if (AppContext.locationData.viaPointSet) {
                            int token = parser.popStateId();
                            parser.popStateObject();
                            for (; token != 225; token = parser.popStateId()) {
                                parser.popStateObject();
                            }
                            parser.currentStateId = token;
                        } else {
                            int token = parser.popStateId();
                            parser.popStateObject();
                            for (; token != 102; token = parser.popStateId()) {
                                parser.popStateObject();
                            }
                            parser.currentStateId = token;
                        }
                        // The place list is cleared only on this entry; the other entries keep it
                        // for the states they open.
                        AppContext.locationData.places = null;
                        parser.setNextState(2);
                        break;
                    }
                    if (command.equals(AppResources.getString(35))) {
                        parser.setNextState(25);
                        break;
                    }
                    if (command.equals(AppResources.getString(125))) {
                        parser.setNextState(186);
                        break;
                    }
                    if (command.equals(AppResources.getString(154))) {
                        // The last point becomes the place's location, with the place's address
                        // and name copied onto it, before state 82 is set and the canvas repainted.
                        AppContext.locationData.lastPoint = place.getLocation();
                        AppContext.locationData.lastPoint.setAdd(place.getLocation().getAdd());
                        AppContext.locationData.lastPoint.setName(place.getName());
                        parser.setNextState(82);
                        parser.repaintCanvas();
                        break;
                    }
                    // Same phone handling as state 32, but it splits the phone of the place looked
                    // up above.
                    if (command.equals(AppResources.getString(77))) {
                        final String[] phones = TextWrapper2.split(place.getPhone(),
                                ',');

                        if (phones.length > 1) {
                            parser.setNextState(150);
                            break;
                        }
                        try {
                            AppContext.getInstance().getMidlet().platformRequest("tel:" + phones[0].trim());
                        } catch (final ConnectionNotFoundException e1) {
                            e1.printStackTrace();
                        }
                        // Runs after the request whether or not it threw, as in state 32.
                        parser.goBack();
                    }
                    break;
                }
            case 155:
                switch (key) {
                    case -7:
                        parser.goBack();
                        break;
                    case -6:
                    case -5:
                        // When data is loaded, entry 64 leads to state 6 and entry 140 to state
                        // 71; otherwise they lead to 11 and 72. The other entries lead to the same
                        // states either way.
                        if (AppContext.locationData.loaded) {
                            if (command.equals(AppResources.getString(64))) {
                                parser.setNextState(6);
                                break;
                            }
                            if (command.equals(AppResources.getString(17))) {
                                parser.setNextState(91);
                                break;
                            }
                            if (command.equals(AppResources.getString(50))) {
                                // A missing source point leads to 208 instead of 46; entry 148
                                // below does the same with 207 instead of 203.
                                if (AppContext.locationData.sourcePoint == null) {
                                    parser.setNextState(208);
                                    break;
                                }
                                parser.setNextState(46);
                                break;
                            }
                            if (command.equals(AppResources.getString(140))) {
                                parser.setNextState(71);
                                break;
                            }
                            if (command.equals(AppResources.getString(141))) {
                                parser.setNextState(131);
                                break;
                            }
                            if (command.equals(AppResources.getString(148))) {
                                if (AppContext.locationData.sourcePoint == null) {
                                    parser.setNextState(207);
                                } else {
                                    parser.setNextState(203);
                                }
                            }
                            break;
                        }
                        if (command.equals(AppResources.getString(64))) {
                            parser.setNextState(11);
                            break;
                        }
                        if (command.equals(AppResources.getString(17))) {
                            parser.setNextState(91);
                            break;
                        }
                        if (command.equals(AppResources.getString(50))) {
                            if (AppContext.locationData.sourcePoint == null) {
                                parser.setNextState(208);
                                break;
                            }
                            parser.setNextState(46);
                            break;
                        }
                        if (command.equals(AppResources.getString(140))) {
                            parser.setNextState(72);
                            break;
                        }
                        if (command.equals(AppResources.getString(141))) {
                            parser.setNextState(131);
                            break;
                        }
                        if (command.equals(AppResources.getString(148))) {
                            if (AppContext.locationData.sourcePoint == null) {
                                parser.setNextState(207);
                            } else {
                                parser.setNextState(203);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 157:
            case 159:
                if (key == -7) {
                    parser.goBack();
                    break;
                }
                if (key != -5 && key != -6) {
                    break;
                }
                // The loaded flag decides whether the last point becomes the target point or the
                // mid point; the do-while then unwinds to state 2.
                if (command.equals(AppResources.getString(104))) {
                    if (AppContext.locationData.loaded) {
                        AppContext.locationData.targetPoint = AppContext.locationData.lastPoint;
                    } else {
                        AppContext.locationData.midPoint = AppContext.locationData.lastPoint;
                    }
                    BaseScreen p;
                    int state;
                    do {
                        p = parser.popStateObject();
                    } while ((state = parser.popStateId()) != 2);
                    parser.switchState(state, p);
                    break;
                }
                if (command.equals(AppResources.getString(154))) {
                    // A missing address leads to state 83, and entry 125 below does the same with
                    // state 85.
                    if (AppContext.locationData.lastPoint.getAdd() == null) {
                        parser.setNextState(83);
                        break;
                    }
                    parser.setNextState(82);
                    parser.repaintCanvas();
                    break;
                }
                if (command.equals(AppResources.getString(125))) {
                    if (AppContext.locationData.lastPoint.getAdd() == null) {
                        parser.setNextState(85);
                        break;
                    }
                    parser.setNextState(35);
                }
                break;
            case 158:
                if (key == -7) {
                    parser.goBack();
                    break;
                }
                if (key != -5 && key != -6) {
                    break;
                }
                // The last point becomes the user point. The via flag decides which marker the
                // stacks unwind to, and state 225 is requested either way.
                if (menu.getSelection().equals(AppResources.getString(26))) {
                    AppContext.locationData.userPoint = new Location2();
                    AppContext.locationData.userPoint = AppContext.locationData.lastPoint;
                    if (AppContext.locationData.viaPointSet) {
                        int token = parser.popStateId();
                        parser.popStateObject();
                        for (; token != 225; token = parser.popStateId()) {
                            parser.popStateObject();
                        }
                        parser.currentStateId = token;
                    } else {
                        // The flag is set only on this path, so a later entry 104 in states 104,
                        // 113, 126, 158 or 172 unwinds to 225 instead of 102.
                        AppContext.locationData.viaPointSet = true;
                        int token = parser.popStateId();
                        parser.popStateObject();
                        for (; token != 102; token = parser.popStateId()) {
                            parser.popStateObject();
                        }
                        parser.currentStateId = token;
                    }
                    parser.setNextState(225);
                    break;
                }
                if (menu.getSelection().equals(AppResources.getString(104))) {
                    AppContext.locationData.targetPoint = AppContext.locationData.sourcePoint;
                    AppContext.locationData.midPoint = AppContext.locationData.lastPoint;
                    if (AppContext.locationData.viaPointSet) {
                        int token = parser.popStateId();
                        parser.popStateObject();
                        for (; token != 225; token = parser.popStateId()) {
                            parser.popStateObject();
                        }
                        parser.currentStateId = token;
                    } else {
                        int token = parser.popStateId();
                        parser.popStateObject();
                        for (; token != 102; token = parser.popStateId()) {
                            parser.popStateObject();
                        }
                        parser.currentStateId = token;
                    }
                    parser.setNextState(2);
                    break;
                }
                if (menu.getSelection().equals(AppResources.getString(125))) {
                    // The lastPoint null check applies only to entries 125 and 154 in this state;
                    // a null last point makes them do nothing.
                    if (AppContext.locationData.lastPoint != null) {
                        if (AppContext.locationData.lastPoint.getAdd() == null) {
                            parser.setNextState(85);
                            break;
                        }
                        parser.setNextState(35);
                    }
                    break;
                }
                if (menu.getSelection().equals(AppResources.getString(154)) && AppContext.locationData.lastPoint != null) {
                    if (AppContext.locationData.lastPoint.getAdd() == null) {
                        parser.setNextState(83);
                        break;
                    }
                    parser.setNextState(82);
                    parser.repaintCanvas();
                }
                break;
            case 160:
                if (key == -7) {
                    AppContext.getInstance().goBack();
                    break;
                }
                if (key != -5 && key != -6) {
                    break;
                }
                // Four outcomes: loaded with valid coordinates sets the target point, not loaded
                // with valid coordinates sets the mid point, and a zero coordinate leads to 107 or
                // 106. Both valid paths pop back to state 2.
                if (menu.getSelection().equals(AppResources.getString(104))) {
                    if (AppContext.locationData.loaded) {
                        if (!AppContext.locationData.lastPoint.getLat().equals("0.0")
                                && !AppContext.locationData.lastPoint.getLongi().equals("0.0")) {
                            AppContext.locationData.targetPoint = AppContext.locationData.lastPoint;
                            BaseScreen p = parser.popStateObject();
                            int state;
                            for (state = parser.popStateId(); state != 2; state = parser.popStateId()) {
                                p = parser.popStateObject();
                            }
                            parser.switchState(state, p);
                            break;
                        }
                        parser.setNextState(107);
                        break;
                    }
                    if (!AppContext.locationData.lastPoint.getLat().equals("0.0")
                            && !AppContext.locationData.lastPoint.getLongi().equals("0.0")) {
                        AppContext.locationData.midPoint = AppContext.locationData.lastPoint;
                        BaseScreen p = parser.popStateObject();
                        int state;
                        for (state = parser.popStateId(); state != 2; state = parser.popStateId()) {
                            p = parser.popStateObject();
                        }
                        parser.switchState(state, p);
                        break;
                    }
                    parser.setNextState(106);
                    break;
                }
                if (menu.getSelection().equals(AppResources.getString(125)) && AppContext.locationData.lastPoint != null) {
                    if (AppContext.locationData.lastPoint.getAdd() == null) {
                        parser.setNextState(85);
                        break;
                    }
                    parser.setNextState(35);
                }
                break;
            case 170:
                switch (key) {
                    case -7:
                        parser.goBack();
                        break;
                    case -6:
                    case -5:
                        {
                            // Entries 104, 221 and 222 skip this block and store the last point;
                            // of the others, only 154 and 125 act, each with its own address
                            // check.
                            if (!command.equals(AppResources.getString(104))
                                    && !command.equals(AppResources.getString(221))
                                    && !command.equals(AppResources.getString(222))) {
                                if (command.equals(AppResources.getString(154))) {
                                    if (AppContext.locationData.lastPoint.getAdd() == null) {
                                        parser.setNextState(83);
                                        break;
                                    }
                                    parser.setNextState(82);
                                    parser.repaintCanvas();
                                    break;
                                }
                                if (command.equals(AppResources.getString(125))) {
                                    if (AppContext.locationData.lastPoint.getAdd() == null) {
                                        parser.setNextState(85);
                                    } else {
                                        parser.setNextState(35);
                                    }
                                }
                                break;
                            }
                            // The new Location2 is replaced at once by the last point, so after
                            // this line the field refers to the last point itself.
                            if (AppContext.locationData.loaded) {
                                AppContext.locationData.targetPoint = new Location2();
                                AppContext.locationData.targetPoint = AppContext.locationData.lastPoint;
                            } else {
                                AppContext.locationData.midPoint = new Location2();
                                AppContext.locationData.midPoint = AppContext.locationData.lastPoint;
                            }
                            BaseScreen p;
                            int state;
                            do {
                                p = parser.popStateObject();
                            } while ((state = parser.popStateId()) != 2);
                            parser.switchState(state, p);
                            break;
                        }
                    default:
                        break;
                }
                break;
            case 172:
                if (key == -7) {
                    AppContext.getInstance().goBack();
                    break;
                }
                if (key != -5 && key != -6) {
                    break;
                }
                // The via flag is always set here and the stacks always unwind to 102; unlike
                // state 158, this entry does not check whether a via point already exists.
                if (command.equals(AppResources.getString(26))) {
                    AppContext.locationData.userPoint = new Location2();
                    AppContext.locationData.userPoint = AppContext.locationData.lastPoint;
                    AppContext.locationData.viaPointSet = true;
                    // One screen is popped before searching for id 102. The place list is
                    // cleared, and state 225 is set.
                    parser.popStateObject();
                    int token;
                    for (token = parser.popStateId(); token != 102; token = parser.popStateId()) {
                        parser.popStateObject();
                    }
                    // The place list is cleared before state 225 is requested, while the current
                    // id holds marker 102.
                    AppContext.locationData.places = null;
                    parser.currentStateId = token;
                    parser.setNextState(225);
                    break;
                }
                // Same effect as in state 113; the screen is popped before the first id here, but
                // the same number of ids and screens come off.
                if (command.equals(AppResources.getString(104))) {
                    AppContext.locationData.targetPoint = AppContext.locationData.sourcePoint;
                    AppContext.locationData.midPoint = AppContext.locationData.lastPoint;
                    if (AppContext.locationData.viaPointSet) {
                        parser.popStateObject();
                        int token;
                        for (token = parser.popStateId(); token != 225; token = parser.popStateId()) {
                            parser.popStateObject();
                        }
                        parser.currentStateId = token;
                    } else {
                        parser.popStateObject();
                        int token;
                        for (token = parser.popStateId(); token != 102; token = parser.popStateId()) {
                            parser.popStateObject();
                        }
                        parser.currentStateId = token;
                    }
                    parser.setNextState(2);
                    break;
                }
                if (command.equals(AppResources.getString(125))) {
                    if (AppContext.locationData.lastPoint.getAdd() == null) {
                        parser.setNextState(85);
                        break;
                    }
                    parser.setNextState(35);
                }
                break;
            case 192:
                switch (key) {
                    case -7:
                        parser.goBack();
                        break;
                    case -6:
                    case -5:
                        // Entry 5 leads to state 193 and entry 198 to state 194; entry 198 is
                        // shown only when the image has loaded.
                        if (command.equals(AppResources.getString(5))) {
                            parser.setNextState(193);
                            break;
                        }
                        if (command.equals(AppResources.getString(198))) {
                            parser.setNextState(194);
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Callers get false for every key except entry 154 in states 8, 67 and 132, including keys
        // that caused navigation.
        return false;
    }

    /**
     * Ignored.
     * 
     * @param data
     */
    public final void onDataTransferComplete(byte[] data) {
    }

    /**
     * Nothing to clean up.
     */
    public final void cleanup()
    {

    }

    /**
     * Ignored.
     */
    public final void locationUpdate(Location2 arg0)
    {

    }

    /**
     * Always returns false, allows processing to continue.
     */
    public final boolean onErrorKey(int keyCode, int errorCode) {
        return false;
    }

    /**
     * Delegates the pointer press to the menu.
     * 
     * @param x
     * @param y
     */
    public final boolean onPointerPressed( int x, int y )
    {
        if( menu != null )
        {
            // Only forwards the press; selection happens on release in onPointerReleased.
            menu.pointerPressed(x, y);
        }
        return false;
    }

    /**
     * Called when pointer is released. Goes back on the cancel button,
     * selects the current entry on a menu or OK hit.
     *
     * @param x
     * @param y
     */
    public final boolean onPointerReleased( int x, int y )
    {
        if( menu != null )
        {
            // The cancel area is checked first, so a release that falls in both the cancel and OK
            // areas only goes back.
            if (isCancelHit(x, y))
            {
                parser.goBack();
            }
            else if( menu.pointerReleased(x, y) || isOkHit(x, y) )
            {
                // A menu hit or OK hit is replayed as select key -6 with game action 0, so touch
                // selection follows the same state logic as the keypad, and the release is
                // reported as handled.
                handleKey(-6, 0);
                return true;
            }
        }
        return false;
    }

    /**
     * Ignored.
     */
    public final boolean onPointerDragged(int x, int y)
    {
        return false;
    }
}
