/*
 * Drives a point-of-interest search by category from one screen object, whose behaviour switches
 * on the current state number. Entering a category-menu state loads the category catalog from the
 * server if needed and lists its names. A choice either opens a sub-category menu or goes straight
 * to a search-request state, which sends the location-based query built in requestPoisNear. The
 * reply, parsed in onDataTransferComplete, leads to a result-list state that pages the shared
 * places five at a time through a ResultPager. All steps share AppContext.locationData for the
 * catalog, chosen indices, results and the picked point, so each state relies on fields an earlier
 * one filled in.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The hooks overridden here (state update, paint, keys, pointer, transfer and error) dispatch on
 * screenId with mostly the same state groups: category menus, search requests, result lists and
 * sub-category menus. A state only acts in a hook whose case lists include it.
 */
public final class CategorySearchScreen extends BaseScreen {
    /**
     * Shared navigator, taken once in the constructor; every move between states goes through
     * navigateTo, setNextState, goBack or popToState on it.
     */
    private AppContext     navigator    = null;
    /**
     * Starts at 1. The search-request states paint the router only while it is 1 and pick their
     * key actions by it; handleKey sets it back to 1 when leaving phase 2.
     */
    private int           phase        = 1;
    /**
     * Rows of the current result page. It is created by the first showPoiList and only refilled
     * after that, so a non-null value also tells updateState that a result list was shown before.
     */
    private ListBox       itemList;
    /**
     * Menu of sub-category names for the sub-category states; its selected row becomes
     * subCategoryIndex.
     */
    private OptionList      typeMenu;
    /**
     * Menu of top-level category names. Its rows are in getCategoryNames order, which the
     * selection code relies on when it looks up the sub-category map by the same row.
     */
    private OptionList      categoryMenu;
    /**
     * Heading of the result list shown last. If the next list has the same heading, the earlier
     * position (placeIndex) is restored; otherwise the list starts at its first row.
     */
    private String        lastCategory = null;
    /**
     * Single shared instance handed out by getInstance.
     */
    private static CategorySearchScreen instance;
    /**
     * Range text such as 6-10, drawn under the list. It is null when the pager holds fewer than
     * five items, and then no label is drawn.
     */
    private String        pageLabel    = null;
    /**
     * Draw positions and tap areas of the page arrows. showPoiList computes them around the page
     * label, paintContent draws the images there and onPointerReleased tests taps against them.
     */
    private Bounds          prevArrowBounds;
    private Bounds          nextArrowBounds;

    /**
     * Creates the instance on the first call and returns that same one afterwards. The constructor
     * is public too, so other instances can still be made directly.
     */
    public static CategorySearchScreen getInstance()
    {
         if(instance==null)
              instance=new CategorySearchScreen();

       return instance;
    }

    /**
     * Binds to the shared AppContext navigator. No view is built until updateState is called with
     * a state.
     */
    public CategorySearchScreen()
    {
        this.navigator = AppContext.getInstance();
    }

    /**
     * Enters a state: records it in screenId, then either builds the view for its group or starts
     * the network request the group needs. Replies come back to onDataTransferComplete and the
     * error hooks, which read screenId to tell which state they belong to.
     */
    public final void updateState(int newState)
    {
        this.screenId = newState;
        try
        {
            // The font is fetched on the first state change. Any exception is ignored and
            // textRenderer stays null, and the menus then receive a null renderer.
            if (this.textRenderer == null)
            {
                this.textRenderer = BitmapFont.getInstance();
            }
        }
        catch (Exception e)
        {
        }
        // Groups: category menus, searches near the current or source point, a search near
        // lastPoint, result lists and sub-category menus. Any other state leaves the view
        // unchanged.
        switch (newState)
        {
        case 19:
        case 46:
        case 47:
        case 55:
        case 88:
        case 123:
        case 228:
        case 230:
            // With no catalog yet, only a progress panel is shown and the category list is
            // requested. The menu is built later in onDataTransferComplete, once the reply has
            // been parsed.
            if (AppContext.locationData.categories == null)
            {
                this.setMessage(null);
                this.setBackground(6);
                this.setButtonLabels(new String[] { null, null, AppResources.getString(3)});
                this.showMessagePanels(AppResources.getString(45));
                // Asks the configured base address for the category list in JSON format.
                this.startFormattedRequest(String.valueOf(new StringBuffer().append(AppResources.getString(AppResources.baseUrl)).append("category?format=application/x-json")), null, 2);
                break;
            }
            // These names are used only when the menu is built now. A menu that already exists
            // keeps the items it got when it was first built.
            String categoryNamesList[] = AppContext.locationData.categories.getCategoryNames();
            this.setBackground(6);
            this.setMessage(AppResources.getString(19));
            this.setButtonLabels(new String[] { AppResources.getString(0), null, AppResources.getString(13)});

            // The router receives all key and pointer input first. It is created once at full
            // screen size (240 by 400); on later visits it is emptied, so only the menu added
            // below is in it.
            if (this.inputRouter == null)
            {
                this.inputRouter = new ScrollableItemList(new Bounds(0, 0,240, 400));
            }
            else
            {
                this.inputRouter.setBounds(new Bounds(0, 0, 240, 400));
                this.inputRouter.clear();
            }

            // The menu is configured once. On later visits only focus and row gap are set again,
            // so its items, images and fonts stay those of its first build.
            if (this.categoryMenu == null)
            {
                categoryMenu = new OptionList();
                this.categoryMenu.setBounds(new Bounds(34, 55, 172, 313));
                categoryMenu.setIndent(15);
                categoryMenu.setItems(categoryNamesList);
                categoryMenu.setStyle(103);
                categoryMenu.setFocused(true);
                categoryMenu.setTextRenderer(this.textRenderer);
                categoryMenu.setFontStyle(4);
                categoryMenu.setSelectedFontStyle(1);
                categoryMenu.setTopImage(AppContext.locationData.getHighlightImage());
                categoryMenu.setBottomImage(AppContext.locationData.getBorderedImage());
                categoryMenu.lockLayout(1);
                categoryMenu.setRowGap(10);
            } else
            {
                categoryMenu.setFocused(true);
                categoryMenu.setRowGap(10);
            }
            // The menu is the only item in the cleared router, so it alone gets input and
            // painting.
            this.inputRouter.addItem(this.categoryMenu);
            break;

        // Search states: the query type comes from the chosen sub-category's address field. The
        // progress text is string 170, a space, the sub-category name and three dots.
        case 23:
        case 44:
        case 50:
        case 56:
        case 89:
        case 124:
        {
                this.setBackground(6);
                // subCategoryIndex is the index of the chosen sub-category in subCategories; it is set before
                // these screens are entered, to 0 when a category has only one entry.
                String poiType = AppContext.locationData.subCategories[AppContext.locationData.subCategoryIndex].address;
                Location2 currentLocation = null;
                // Search centre: sourcePoint when one is set, otherwise currentPoint.
                if (AppContext.locationData.sourcePoint == null) {
                    currentLocation = AppContext.locationData.currentPoint;
                } else {
                    currentLocation = AppContext.locationData.sourcePoint;
                }
                // When viaPointSet is on, userPoint takes precedence if present; otherwise the
                // centre chosen above is used.
                if (AppContext.locationData.viaPointSet) {
                    Location2 accurateLocation = null;
                    if (AppContext.locationData.userPoint != null) {
                        accurateLocation = AppContext.locationData.userPoint;
                    } else {
                        accurateLocation = currentLocation;
                    }
                    this.requestPoisNear(poiType, accurateLocation,
                            String.valueOf(new StringBuffer().append(AppResources.getString(170)).append(" ").append(AppContext.locationData.subCategories[AppContext.locationData.subCategoryIndex].name).append(
                                            "...")));
                } else {
                    this.requestPoisNear(poiType, currentLocation,
                            String.valueOf(new StringBuffer().append(AppResources.getString(170)).append(" ").append(AppContext.locationData.subCategories[AppContext.locationData.subCategoryIndex].name).append(
                                            "...")));
                }
                break;
        }

        // Searches around lastPoint, the place picked from an earlier result list, instead of the
        // current or source point.
        case 231:
        {
                String poiType = AppContext.locationData.subCategories[AppContext.locationData.subCategoryIndex].address;
                this.setBackground(6);
                this.requestPoisNear(poiType, AppContext.locationData.lastPoint,
                        String.valueOf(new StringBuffer().append(AppResources.getString(170)).append(" ").append(AppContext.locationData.subCategories[AppContext.locationData.subCategoryIndex].name).append(
                                        "...")));
                break;
        }
        // Result-list states: a new pager with five rows per page is built over places each time
        // the state is entered, before showPoiList is called, because showPoiList reads it.
        case 31:
        case 48:
        case 57:
        case 125:
        case 161:
        case 164:
        case 204:
        {
                String heading = null;

                // For these states the heading is the user's search text, trimmed and capitalised
                // word by word. If capitalising throws, the trimmed text is used as it is.
                if (newState == 161 || newState == 164 || newState == 204) {
                    try {
                        heading = TextWrapper.capitalizeWords(AppContext.locationData.searchText.trim());
                    } catch (Exception e) {
                        heading = AppContext.locationData.searchText.trim();
                    }
                } else {
                    heading = AppContext.locationData.subCategories[AppContext.locationData.subCategoryIndex].name;
                }

                this.setBackground(6);
                // A non-null itemList means a list was shown before, so the earlier position may
                // be restored.
                if (this.itemList != null) {

                    int rowIndexToShow = 0;
                    AppContext.locationData.searchResult = null;

                    AppContext.locationData.searchResult = new ResultPager(AppContext.locationData.places, 5);

                    // Example: coming back to a list with the same heading and placeIndex 12
                    // restores row 12, while a different heading starts at row 0. On the very
                    // first list lastCategory is null, so placeIndex is used.
                    if (lastCategory != null) {
                        if (!lastCategory.equals(heading)) {
                            rowIndexToShow = 0;
                        } else {
                            rowIndexToShow = AppContext.locationData.placeIndex;
                        }
                        lastCategory = heading;
                    } else {
                        lastCategory = heading;
                        rowIndexToShow = AppContext.locationData.placeIndex;
                    }
                    // Converts the row index into a page and a row: placeIndex 12 gives page 12 /
                    // 5 = 2 and row 12 - 2 * 5 = 2 within that page.
                    int pageToShow = rowIndexToShow / 5;
                    AppContext.locationData.searchResult.setPageIndex(pageToShow);
                    // The page is set on the pager before showPoiList, so the page label and
                    // arrows are computed for the restored page.
                    this.showPoiList(AppContext.locationData.searchResult.getCurrentPage());
                    this.itemList.setSelectedIndex(rowIndexToShow - pageToShow * 5);

                } else {
                    // First list ever shown: no position is restored, the pager stays on its
                    // starting page and lastCategory remains unset.
                    AppContext.locationData.searchResult = null;
                    AppContext.locationData.searchResult = new ResultPager(AppContext.locationData.places, 5);
                    this.showPoiList(AppContext.locationData.searchResult.getCurrentPage());
                }
                // The title shows the heading and the total number of places, for example
                // Cafes(12).
                this.setMessage(String.valueOf(new StringBuffer().append(heading).append("(").append(AppContext.locationData.places.length).append(")")));
                break;
        }

        // Sub-category states: the menu lists the names from subCategories, which the category
        // selection filled in, and the title is the chosen category name (lastQuery), capitalised.
        case 165:
        case 166:
        case 167:
        case 168:
        case 169:
        case 232:
        {
                this.setBackground(6);
                this.setButtonLabels(new String[] { AppResources.getString(0), null, AppResources.getString(13)});

                if (this.inputRouter == null)
                {
                    this.inputRouter = new ScrollableItemList(new Bounds(0, 0,240, 400));
                }
                else
                {
                    this.inputRouter.setBounds(new Bounds(0, 0, 240, 400));
                    this.inputRouter.clear();
                }
                String categories[];
                PlaceEntry subCategories[]= AppContext.locationData.subCategories;
                int len=subCategories.length;
                 categories = new String[len];
                for(int i=0;i<len;i++)
                  {
                      categories[i] = new String(subCategories[i].name);
                  }

                 this.setMessage(TextWrapper.capitalizeWords(AppContext.locationData.lastQuery));
                if (this.typeMenu == null)
                {
                    typeMenu = new OptionList();
                    // Allows 25 pixels per row plus the 10-pixel row gap. Four entries give 4*25 +
                    // 4*10 = 140, which is under 313, so the menu is centred on y 200 at y = 200 -
                    // 70 = 130. Nine entries give 315, which is not under 313, so the menu gets
                    // the fixed area at y 55 with height 313.
                    int menuheight = (len * 25) + (len * 10);
                    int yPos = 0;
                    if (313 > menuheight)
                    {
                        yPos = 200 - menuheight / 2;
                        this.typeMenu.setBounds(new Bounds(34, yPos, 172, menuheight));
                    }
                    else
                    {
                        this.typeMenu.setBounds(new Bounds(34, 55, 172, 313));
                    }
                    typeMenu.setIndent(15);
                    typeMenu.setItems(categories);
                    typeMenu.setStyle(103);
                    typeMenu.setFocused(true);
                    typeMenu.setTextRenderer(this.textRenderer);
                    typeMenu.setFontStyle(4);
                    typeMenu.setSelectedFontStyle(1);
                    typeMenu.setTopImage(AppContext.locationData.getHighlightImage());
                    typeMenu.setBottomImage(AppContext.locationData.getBorderedImage());
                    typeMenu.lockLayout(1);
                    typeMenu.setRowGap(10);
                }
                else
                {
                    // The same sizing is repeated here because the number of sub-categories can
                    // differ from the last visit.
                    int menuheight = (len * 25) + (len * 10);
                    int yPos = 0;
                    if (313 > menuheight)
                    {
                        yPos = 200 - menuheight / 2;
                        this.typeMenu.setBounds(new Bounds(34, yPos, 172, menuheight));
                    }
                    else
                    {
                        this.typeMenu.setBounds(new Bounds(34, 55, 172, 313));
                    }
                    // The existing menu gets the new names, since subCategories may have been replaced by
                    // a different category choice.
                    typeMenu.setItems(categories);
                    typeMenu.setFocused(true);
                    typeMenu.setRowGap(10);
                }
                // Only the sub-category menu is in the router, so it receives all input first.
                this.inputRouter.addItem(this.typeMenu);

                break;
        }
        default:
            break;
        }
    }

    /**
     * Draws the current state's content. Router items paint themselves, and result lists also get
     * the page label and arrows.
     */
    public final void paintContent(Graphics g) {

        switch (this.screenId)
       {
            case 19:
            case 46:
            case 47:
            case 55:
            case 88:
            case 123:
            case 165:
            case 166:
            case 167:
            case 168:
            case 169:
            case 228:
            case 230:
            case 232:
              if (this.inputRouter != null)
             { this.inputRouter.paint(g);}
              break;

            // Search-request states draw the router only in phase 1. These states never clear the
            // router, so it still holds what the previous state put in it.
            case 23:
            case 50:
            case 56:
            case 89:
            case 124:
            case 231:
                if (this.phase == 1) {
                       if (this.inputRouter != null) {
                           this.inputRouter.paint(g);
                       }
                }
                break;
            case 31:
            case 48:
            case 57:
            case 125:
            case 161:
            case 164:
            case 204:
                // Nothing is drawn until showPoiList has built the router.
                if (this.inputRouter == null) {
                    return;
                }
                // The label is centred at x 120, at y 389 moved up by half of what getCharWidth(1)
                // returns for the bitmap font.
                if (this.pageLabel != null) {
                    this.textRenderer.drawText(g, this.pageLabel, 120, (389 - BitmapFont.getInstance().getCharWidth(1) / 2), 1, 1);
                }
                // An arrow appears only in a direction the pager can still move: on the first page
                // only the next arrow, and on the last page only the previous one.
                if (AppContext.locationData.searchResult != null) {
                    if (AppContext.locationData.searchResult.hasNext()) {
                        g.drawImage(AppResources.getImage(74), this.nextArrowBounds.posX, this.nextArrowBounds.posY, 0);
                    }
                    if (AppContext.locationData.searchResult.hasPrevious()) {
                        g.drawImage(AppResources.getImage(73), this.prevArrowBounds.posX, this.prevArrowBounds.posY, 0);
                    }
                }
                // The list is painted last, over the label and arrows wherever they overlap.
                this.inputRouter.paint(g);
                break;
            default:
                break;
       }
    }

  /**
   * The router gets each key first and consumes it if one of its items handles it; otherwise the
   * state's case decides. The method returns true in every case, including keys no case handles.
   */
  public final boolean handleKey(int keyCode, int keyState) {
        if (this.inputRouter != null) {
            if (this.inputRouter.handleKey(keyCode, keyState)) {
                return true;
            }
        }

       switch (this.screenId) {
            case 19:
            case 46:
            case 47:
            case 55:
            case 88:
            case 123:
            case 228:

                switch (keyCode)
                {
                     // In state 46 this key returns to state 2 through popToState; in the other
                     // states of this group it goes back one step.
                     case -7:
                         if(this.screenId == 46)
                         this.navigator.popToState(2);
                         else
                         this.navigator.goBack();
                         break;
                     case -6:
                     case -5:
                     {
                                // On selection, lastQuery gets the shown name, selectedIndex the
                                // row, and subCategories the array stored under that name in the
                                // catalog's sub-category map.
                                int selectedIndex = this.categoryMenu.getSelectedIndex();
                                AppContext.locationData.lastQuery = this.categoryMenu.getItem(selectedIndex);
                                AppContext.locationData.selectedIndex = this.categoryMenu.getSelectedIndex();
                                Hashtable subCategoryMap = AppContext.locationData.categories.getSubCategoryMap();

                                // The map key is read from getCategoryNames at the menu's row.
                                // This matches the shown name because the menu items came from
                                // that same array.
                                AppContext.locationData.subCategories = (PlaceEntry[]) subCategoryMap.get(AppContext.locationData.categories
                                        .getCategoryNames()[selectedIndex]);
                                // A category with more than one sub-category opens the
                                // sub-category menu; a category with a single entry skips that
                                // menu and starts the search with subCategoryIndex set to 0.
                                if (AppContext.locationData.subCategories.length > 1) {
                                    // Each category state leads to its own sub-category state: 19
                                    // to 165, 46 to 166, 55 to 167, 88 to 168, and 123 or 228 to
                                    // 169.
                                    if (this.screenId == 19) {
                                        this.navigator.navigateTo(165);
                                    } else if (this.screenId == 46) {
                                        this.navigator.navigateTo(166);
                                    } else if (this.screenId == 55) {
                                        this.navigator.navigateTo(167);
                                    } else if (this.screenId == 88) {
                                        this.navigator.navigateTo(168);
                                    } else if (this.screenId == 123 || this.screenId == 228) {
                                        this.navigator.navigateTo(169);
                                    }
                                } else {
                                    AppContext.locationData.subCategoryIndex = 0;
                                    if (this.screenId == 19) {
                                        this.navigator.navigateTo(23);
                                    } else if (this.screenId == 46) {
                                        this.navigator.navigateTo(50);
                                    } else if (this.screenId == 55) {
                                        this.navigator.navigateTo(56);
                                    }
                                    else if (this.screenId == 88) {
                                          this.navigator.navigateTo(89);
                                    }
                                    else if (this.screenId == 123||this.screenId == 228) {
                                        this.navigator.navigateTo(124);
                                    }
                                }
                         break;
                     }
                     default:
                         break;
                }
                break;

    // States 23 and 44, phase 1: the key acts only when the sub-state is 2, and then it resets the
    // state and goes back. Phase 2: -7 returns to phase 1 and queues the menu state, and -6 queues
    // the search state again.
    case   23:
    case   44:
             if (phase == 1) {
               switch (keyCode) {
               case -7:
                    if (2 == this.getSubState()) {
                        this.resetState();
                        this.navigator.goBack();
                    }
                   break;
                }
             } else if (phase == 2) {
                 switch (keyCode) {
                   case -7:
                      this.phase = 1;
                      if (this.screenId == 23) {
                          this.navigator.setNextState(19);
                      } else {
                          this.navigator.setNextState(44);
                      }
                     break;
                  case -6:
                    if (this.screenId == 23) {
                        this.navigator.setNextState(23);
                    } else {
                        this.navigator.setNextState(44);
                    }
                   break;
                 }
             }
        break;

        case 31:
            switch (keyCode) {
            case -7:
                this.navigator.goBack();
                break;
            case -6:
            case -5:
            {
                // The global place index is the page times five plus the row: page 2, row 3 gives
                // 13, and getPlace(13) is the picked place.
                int pageIndex =AppContext.locationData.searchResult.getPageIndex() * 5;
                int selectedIndex = this.itemList.getSelectedIndex();
                AppContext.locationData.placeIndex = (pageIndex + selectedIndex);
                LocationQuery place = AppContext.locationData.getPlace(AppContext.locationData.placeIndex);
                Location2 point = place.getLocation();
                // lastPoint is the shared point later states read; for example, state 231 searches
                // around it. It also takes the place's name.
                AppContext.locationData.lastPoint = point;
                AppContext.locationData.lastPoint.setName(place.getName());
                if (this.screenId == 31) {
                  this.navigator.navigateTo(32);
                } else {
                    this.navigator.navigateTo(32);
                }
                break;
            }
            case 39:
            case -4:
                if (AppContext.locationData.searchResult.hasNext()) {
                   this.showPoiList(AppContext.locationData.searchResult.nextPage());
                }
                break;
            case 37:
            case -3:
                if (AppContext.locationData.searchResult.hasPrevious()) {
                 this.showPoiList(AppContext.locationData.searchResult.previousPage());
                }
                break;
            }
            break;
  // States 48 and 204 work like 31, except that going back also sets places to null.
  case 48:
  case 204:
     switch (keyCode) {
        case -7:
            AppContext.locationData.places=null;
            this.navigator.goBack();
                 break;
            case -6:
            case -5:
            {
                int pageIndex =AppContext.locationData.searchResult.getPageIndex() * 5;
                int selectedIndex = this.itemList.getSelectedIndex();
                AppContext.locationData.placeIndex = (pageIndex + selectedIndex);
                LocationQuery place = AppContext.locationData.getPlace(AppContext.locationData.placeIndex);
                Location2 point = place.getLocation();
                AppContext.locationData.lastPoint = point;
                AppContext.locationData.lastPoint.setName(place.getName());

                this.navigator.navigateTo(32);
                break;
            }
            case 39:
            case -4:
                if (AppContext.locationData.searchResult.hasNext()) {
                   this.showPoiList(AppContext.locationData.searchResult.nextPage());
                }
                break;
            case 37:
            case -3:
                if (AppContext.locationData.searchResult.hasPrevious()) {
                 this.showPoiList(AppContext.locationData.searchResult.previousPage());
                }
                break;
            }
            break;
        // State 50 follows the same phase rules as 23 and 44. In phase 2 the back key returns to
        // state 46, and -6 queues 50 again.
        case 50:
            if (phase == 1)
            {
                 switch (keyCode) {
                     case -7:
                         if (2 == this.getSubState()) {
                           this.resetState();
                           this.navigator.goBack();
                        }
                         break;
                     }
            } else if (phase == 2) {
                 switch (keyCode) {
                     case -7:
                         this.phase = 1;
                         if (this.screenId == 50) {
                             this.navigator.setNextState(46);
                         } else {
                             this.navigator.setNextState(47);
                         }
                         break;
                     case -6:
                         this.navigator.setNextState(50);
                         break;
                 }
            }

            break;
       // States 56, 89, 124 and 231: phase 1 works as in 23. In phase 2, -7 goes back and -6
       // queues the same state again.
       case 56:
       case 89:
       case 124:
       case 231:
      if (phase == 1)
           {
               switch (keyCode) {
                   case -7:
                       if (2 == this.getSubState()) {
                         this.resetState();
                         this.navigator.goBack();
                      }
                       break;
                   }
          } else if (phase == 2) {
              switch (keyCode) {
                  case -7:
                      this.navigator.goBack();
                      break;
                  case -6:
                      if (this.screenId == 56) {
                          this.navigator.setNextState(56);
                      } else if (this.screenId == 124) {
                          this.navigator.setNextState(124);
                      }
                      else if (this.screenId == 231) {
                          this.navigator.setNextState(231);
                      }
                      else {
                          this.navigator.setNextState(89);
                      }
                      break;
              }
          }

          break;
        // State 57 pages like 31, but selecting a place leads to state 58.
        case 57:
            switch (keyCode) {
            case -7:
                this.navigator.goBack();
                break;
            case -6:
            case -5:
            {
                int pageIndex =AppContext.locationData.searchResult.getPageIndex() * 5;
                int selectedIndex = this.itemList.getSelectedIndex();
                AppContext.locationData.placeIndex = (pageIndex + selectedIndex);
                LocationQuery place = AppContext.locationData.getPlace(AppContext.locationData.placeIndex);
                Location2 point = place.getLocation();
                AppContext.locationData.lastPoint = point;
                AppContext.locationData.lastPoint.setName(place.getName());
                this.navigator.navigateTo(58);
                break;
            }
            case 39:
            case -4:
                if (AppContext.locationData.searchResult.hasNext()) {
                   this.showPoiList(AppContext.locationData.searchResult.nextPage());
                }
                break;
            case 37:
            case -3:
                if (AppContext.locationData.searchResult.hasPrevious()) {
                 this.showPoiList(AppContext.locationData.searchResult.previousPage());
                }
                break;
            }
            break;

    // States 125, 161 and 164: going back clears places. Selecting stores the place as lastPoint
    // and moves on to 126 for 125 and 164, while 161 stays on the list.
    case    125:
    case    161:
    case    164:
        switch (keyCode) {
        case -7:
            AppContext.locationData.places=null;
            this.navigator.goBack();
            break;
        case -6:
        case -5:
        {
            int pageIndex =AppContext.locationData.searchResult.getPageIndex() * 5;
            int selectedIndex = this.itemList.getSelectedIndex();

            AppContext.locationData.placeIndex = (pageIndex + selectedIndex);
            LocationQuery place = AppContext.locationData.getPlace(AppContext.locationData.placeIndex);
            Location2 point = place.getLocation();

            AppContext.locationData.lastPoint = point;
            AppContext.locationData.lastPoint.setName(place.getName());

            if (this.screenId == 125 || this.screenId == 164)
            {
                  this.navigator.navigateTo(126);
            }
            break;
        }
        case 39:
        case -4:
            if (AppContext.locationData.searchResult.hasNext()) {
               this.showPoiList(AppContext.locationData.searchResult.nextPage());
            }
            break;
        case 37:
        case -3:
            if (AppContext.locationData.searchResult.hasPrevious()) {
             this.showPoiList(AppContext.locationData.searchResult.previousPage());
            }
            break;
        }
        break;

    // Sub-category states: selecting opens the matching search state, 165 to 23, 166 to 50, 167 to
    // 56, 168 to 89, 169 to 124 and 232 to 231.
    case 165:
    case 166:
    case 167:
    case 168:
    case 169:
    case 232:
        switch (keyCode) {
        case -7:
            this.navigator.goBack();
            break;
        case -6:
        case -5:
            // The menu row is used as the index into subCategories for the search screens that follow.
            AppContext.locationData.subCategoryIndex = this.typeMenu.getSelectedIndex();
            switch (this.screenId) {
            case 165:
                this.navigator.navigateTo(23);
                break;
            case 166:
                this.navigator.navigateTo(50);
                break;
            case 167:
                this.navigator.navigateTo(56);
                break;
            case 168:
                this.navigator.navigateTo(89);
                break;
            case 169:
                this.navigator.navigateTo(124);
                break;
            case 232:
                this.navigator.navigateTo(231);
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
        break;

    // State 230 picks a category like the other category states. It then goes to 232 when there
    // are several sub-categories, or with index 0 straight to the search around lastPoint (231).
    case 230:
        switch (keyCode) {
        case -7:
            this.navigator.goBack();
            break;
        case -6:
        case -5:
        {
            int selectedIndex = this.categoryMenu.getSelectedIndex();
            AppContext.locationData.lastQuery = this.categoryMenu.getItem(selectedIndex);
            AppContext.locationData.selectedIndex = this.categoryMenu.getSelectedIndex();
            Hashtable subCategoryMap = AppContext.locationData.categories.getSubCategoryMap();
            AppContext.locationData.subCategories = (PlaceEntry[]) subCategoryMap.get(AppContext.locationData.categories
                    .getCategoryNames()[selectedIndex]);
            if (AppContext.locationData.subCategories.length > 1) {
                this.navigator.navigateTo(232);
                break;
            }
            AppContext.locationData.subCategoryIndex = 0;
            this.navigator.navigateTo(231);
            break;
        }
        default:
            break;
        }
        break;

    default:
        break;
    }

            return true;
    }

    /**
     * Position updates are ignored; search centres are read from locationData when a search
     * starts.
     */
    public final void locationUpdate(Location2 newCoordinate)
    {
    }

    /**
     * Receives the body of a finished request; screenId tells which request it answers.
     */
    public final void onDataTransferComplete(byte[] buffer)
    {

      switch (this.screenId)
      {
          case 19:
          case 46:
          case 47:
          case 55:
          case 88:
          case 123:
          case 228:
          case 230:

               // The catalog object is created on first use, and it then fills itself from the
               // buffer; parse runs in both branches.
               if (AppContext.locationData.categories == null)
               {
                   AppContext.locationData.categories = new CategoryCatalog();
                   AppContext.locationData.categories.parse(buffer);
               }
               else
               {
                   AppContext.locationData.categories.parse(buffer);
               }
          String categoryNamesList[] = AppContext.locationData.categories.getCategoryNames();

              // A new router and a new category menu replace any earlier ones, so the menu shows
              // the names just parsed.
              this.inputRouter = new ScrollableItemList(new Bounds(0, 0, 240, 400));

              this.categoryMenu = new OptionList();
              this.categoryMenu.setBounds(new Bounds(34, 55, 172, 313));
              categoryMenu.setIndent(15);
              categoryMenu.setItems(categoryNamesList);
              categoryMenu.setStyle(103);
              categoryMenu.setFocused(true);
              categoryMenu.setTextRenderer(this.textRenderer);
              categoryMenu.setFontStyle(4);
              categoryMenu.setSelectedFontStyle(1);
              categoryMenu.setTopImage(AppContext.locationData.getHighlightImage());
              categoryMenu.setBottomImage(AppContext.locationData.getBorderedImage());
              categoryMenu.lockLayout(1);
              categoryMenu.setRowGap(10);

              this.inputRouter.addItem(this.categoryMenu);
              this.setBackground(6);
              this.setMessage(AppResources.getString(19));
              this.setButtonLabels(new String[] { AppResources.getString(0), null, AppResources.getString(13)});

          break;

            // Search replies are parsed into locationData. States 23 and 44 go to list 31 with
            // navigateTo; the others queue their list with setNextState: 50 to 48, 124 and 231 to
            // 125, and 56 and 89 to 31.
            case 23:
            case 44:
                AppContext.locationData.parseResponse(buffer);
                this.navigator.navigateTo(31);
                break;
            case 50:
                AppContext.locationData.parseResponse(buffer);
                this.navigator.setNextState(48);
                break;
            case 56:
            case 89:
            case 124:
            case 231:
                AppContext.locationData.parseResponse(buffer);
                if (screenId == 124 || screenId == 231)
                {
                    this.navigator.setNextState(125);
                    break;
                }
                this.navigator.setNextState(31);
            break;

        default:
            break;
      }

    }

    /**
     * Plain messages from the base screen are not shown by this screen.
     */
    public final void showMessage(String message) {
    }

    /**
     * Server errors: both groups set a title and a single button, choose one of two messages by
     * whether the code is 400, and hand the rest to BaseScreen.onError.
     */
    public final void onError(String errorMessage, int errorCode) {
        switch (this.screenId)
        {
            case 19:
            case 46:
            case 47:
            case 55:
            case 88:
            case 123:
            case 228:
            case 230:
                this.setMessage(AppResources.getString(19));
                this.setButtonLabels(new String[] { AppResources.getString(6), null, null});

                // In the category group, code 400 gets message 242 and any other code gets 238.
                if(errorCode!= 400)
                {
                 super.onError(AppResources.getString(238), errorCode);
                }
                else
                  super.onError(AppResources.getString(242), errorCode);

                break;
            case 23:
            case 44:
            case 50:
            case 56:
            case 89:
            case 124:
            case 231:
                // Search group: code 400 gets message 243 and any other code gets 238. The raw
                // message is only printed to the console, and the title is the chosen sub-category
                // name, read at subCategoryIndex.
                String errMSG="";
                String msg=errorMessage;
                System.out.println("msg = "+msg);
                if(errorCode==400)
                  errMSG=AppResources.getString(243);
                else
                	errMSG=AppResources.getString(238);
            	this.setMessage(AppContext.locationData.subCategories[AppContext.locationData.subCategoryIndex].name);
                this.setButtonLabels(new String[] { AppResources.getString(6), null, null});

                super.onError(errMSG, errorCode);
                break;
            default:
                break;
        }

    }

    /**
     * Connection exceptions: the category group, which here also includes 48, and the search group
     * each map the code to a title, buttons and either a plain message or an error panel. Any
     * other state shows the sub-category name and the message.
     */
    public final void onException(String errorMessage, int errorCode)
    {
        switch (this.screenId)
        {
            case 19:
            case 46:
            case 47:
            case 48:
            case 55:
            case 88:
            case 123:
            case 228:
            case 230:

                // Codes 2 and 7 set up screens whose key handling in onErrorKey is special; code 2
                // leaves only exit or back.
                switch(errorCode) {
        			// Codes 0, 1 and 4 set a title and show a plain message without setting new
        			// button labels.
        			case 0:
        			    this.setMessage("GPRS not available");
        			    super.showMessage(errorMessage);
        			    break;
        			case 1:
        			    this.setMessage("Server problem");
        			    super.showMessage(errorMessage);
        			    break;
        			 case 2:
        			    this.setMessage("Access denied");
                        this.setBackground(6);
        			    this.setButtonLabels(new String[] { AppResources.getString(13), null, AppResources.getString(1)});
        			    super.onError("You denied network connection.\nFor further network activity you need to restart this application.", errorCode);
        			    break;
        			 case 3:
        			    this.setMessage(AppResources.getString(19));
                        this.setButtonLabels(new String[] { AppResources.getString(6), null,null });
                        super.onError("The service is temporarily unavailable.", errorCode);
                        break;
        			case 4:
        				 this.setMessage("Server Problem");
        				 super.showMessage("Server responded abruptly. Retrying may solve this.");
                            break;
        			 case 7:
        			    this.setMessage("Service Unavailable");
        	            this.setButtonLabels(new String[] { "Ok", null, null });
                        super.onError(errorMessage, errorCode);
        				break;

		             default:
		            	 this.setMessage(AppResources.getString(19));
		                 this.setButtonLabels(new String[] { AppResources.getString(6), null, null });
		                 super.onError(errorMessage, errorCode);
		                    break;
                }
                break;
            case 23:
            case 44:
            case 50:
            case 56:
            case 89:
            case 124:
            case 231:
             // In the search group, codes 0 and 1 set two buttons and an error panel; onErrorKey
             // handles these codes by going back or resending the request.
             switch(errorCode) {
			case 0:
			    this.setMessage("GPRS not available");
			    this.setButtonLabels(new String[] { AppResources.getString(4), null, AppResources.getString(3)});
			    super.onError(errorMessage, errorCode);
			    break;
			case 1:
			    this.setMessage("Server problem");
			    this.setButtonLabels(new String[] { AppResources.getString(4), null, AppResources.getString(3)});
			    super.onError(errorMessage, errorCode);
			    break;
			 case 2:
                this.setMessage("Access denied");
                this.setBackground(6);
                this.setButtonLabels(new String[] { AppResources.getString(6), null, AppResources.getString(1)});
                super.onError("You denied network connection.\nFor further network activity you need to restart this application.", errorCode);
                break;
			 case 3:
			    this.setMessage(AppContext.locationData.subCategories[AppContext.locationData.subCategoryIndex].name);
                this.setButtonLabels(new String[] { AppResources.getString(6), null,null });
                super.onError("The service is temporarily unavailable.", errorCode);
                break;
           case 4:
                    this.setMessage("Server Problem");
                    super.showMessage("Server responded abruptly. Retrying may solve this.");
                break;
               default:
                   this.setMessage(AppContext.locationData.subCategories[AppContext.locationData.subCategoryIndex].name);
                   this.setButtonLabels(new String[] { AppResources.getString(6), null, null });
                   super.onError(errorMessage, errorCode);
                   break;
             }
                break;

                  // Any other state takes the chosen sub-category name as its title and shows the
                  // message.
                  default:
                         this.setMessage(AppContext.locationData.subCategories[AppContext.locationData.subCategoryIndex].name);
                        super.showMessage(errorMessage);
                 break;
    }

    }

    /**
     * Handles keys while an error is shown, by screen group and error code. It always returns
     * true.
     */
    public final boolean onErrorKey(int keyCode, int errorCode)
    {
        switch (this.screenId)
        {
            case 19:
            case 46:
            case 47:
            case 48:
            case 55:
            case 88:
            case 123:
            case 228:
            case 230:

            switch (errorCode)
            {
               // Code 2: -7 ends the application through the MIDlet's destroyApp, ignoring any
               // exception, and -6 or -5 set the sub-state to -1 and go back.
               case 2:
               switch (keyCode)
               {
                   case -7:
                       try
                       {
                           this.navigator.getMidlet().destroyApp(true);
                       }
                       catch (Exception e)
                       {
                       }
                   break;

                   case -6:
                   case -5:
                       this.setSubState(-1);
                       this.navigator.goBack();
                   break;

                   default:
                   break;
               }
             break;

               // Code 7 and all other codes respond only to -6 or -5, by setting the sub-state to
               // -1 and going back.
               case 7:
               switch (keyCode)
               {
                   case -6:
                   case -5:
                       this.setSubState(-1);
                       this.navigator.goBack();
                   break;

                   default:
                   break;
               }
             break;

               default:
               switch (keyCode)
               {
                   case -6:
                   case -5:
                       this.setSubState(-1);
                       this.navigator.goBack();
                   break;

                   default:
                   break;
               }
             break;
            }

            break;

          case 23:
          case 44:
          case 50:
          case 56:
          case 89:
          case 124:
          case 231:
                switch (errorCode)
                {
                // Codes 0 and 1: -7 restores the default title and goes back. -6 or -5 clear the
                // title, leave only the third button and send the request in requestUrl again with
                // startRequest.
                case 0:
                        switch (keyCode) {
                        case -7:
                             this.setMessage(AppResources.getString(19));
                             this.setSubState(-1);
                             this.navigator.goBack();
                         break;
                        case -6:
                        case -5:
                             this.setMessage("");
                             this.setButtonLabels(new String[] { null, null, AppResources.getString(3) });
                             this.startRequest(this.requestUrl, null);
                         break;
                        default:
                         break;
                       }
                break;

                case 1:
                        switch (keyCode) {
                        case -7:
                             this.setMessage(AppResources.getString(19));
                             this.setSubState(-1);
                             this.navigator.goBack();
                         break;
                        case -6:
                        case -5:
                             this.setMessage("");
                             this.setButtonLabels(new String[] { null, null, AppResources.getString(3) });
                             this.startRequest(this.requestUrl, null);
                         break;
                        default:
                         break;
                       }
                break;

                // Code 2 in the search group: -7 ends the application, and -6 or -5 go back with
                // the default title.
                case 2:
                        switch (keyCode) {
                        case -7:
                            try
                            {
                                this.navigator.getMidlet().destroyApp(true);
                            }
                            catch (Exception e)
                            {
                            }
                         break;
                        case -6:
                        case -5:
                             this.setMessage(AppResources.getString(19));
                             this.setSubState(-1);
                             this.navigator.goBack();
                         break;
                        default:
                         break;
                       }
                break;

                case 7:
                    switch (keyCode) {
                    case -6:
                    case -5:
                        this.setSubState(-1);
                        this.navigator.goBack();
                    break;
                    default:
                    break;
                  }
                    break;

                default:
                    switch (keyCode)
                {
                    case -6:
                    case -5:
                        this.setMessage(AppResources.getString(19));
                        this.setSubState(-1);
                        this.navigator.goBack();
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
     * Rebuilds the list view for one page of results: one row per place, then the page label and
     * arrow positions, then the list as the only item of the router. It reads
     * AppContext.locationData.searchResult, so the pager must be set before the call.
     */
    private void showPoiList(Vector poiList)
    {

        // The router is emptied, so after this call the list is its only item.
        if (this.inputRouter == null)
        {
            this.inputRouter = new ScrollableItemList(new Bounds(0, 0, 240, 400));
        }
        else
        {
            this.inputRouter.clear();
            this.inputRouter.setBounds(new Bounds(0, 0, 240, 400));
        }

        MenuEntry[] rowItems = null;
        int resultSize = 0;
        resultSize = poiList.size();

        rowItems = new MenuEntry[resultSize];

        Location2 point = null;
        LocationQuery poi = new LocationQuery();
        String phone = null;
        for (int i = 0; i < resultSize; i++)
        {
            // Each row holds the name, the detail in brackets, image 48, the address of the
            // place's location and the phone text.
            poi = (LocationQuery) poiList.elementAt(i);
            point = poi.getLocation();
            phone = poi.getPhone();
            // An empty phone number is shown as a fixed text instead of an empty field.
            if (phone.trim().equals(""))
            {
                phone = AppResources.getString(163);
            }
            rowItems[i] = new MenuEntry(poi.getName(), new StringBuffer().append("(").append(poi.getDetail()).
                    append(")").toString(), AppResources.getImage(48), point.getAdd(), phone);

        }

        // When the pager reports fewer than five items there is no page label, and paintContent
        // skips drawing it.
        if (AppContext.locationData.searchResult.getItemCount() < 5) {
            this.setButtonLabels(new String[] { AppResources.getString(12), null, AppResources.getString(13) });
            this.pageLabel = null;
        } else {

            // The label runs from the first to the last shown row: page index 2 starts at 11, so a
            // full page gives 11-15 and a page of three gives 11-13.
            int next = AppContext.locationData.searchResult.getPageIndex() * 5;
            StringBuffer sb = new StringBuffer("" + (next +1));

            sb.append("-");
            if (AppContext.locationData.searchResult.getCurrentPage().size() == 5) {
              sb.append("" + (next + 5));
            } else {

                sb.append("" + (next + AppContext.locationData.searchResult.getCurrentPage().size()));
            }

            this.pageLabel = sb.toString();
            // previous-page arrow sits left of the page label, next-page arrow right of it
            if ( this.prevArrowBounds == null) {
                 // The previous arrow's left edge is 120 minus its width, half the label width and
                 // 5, centred vertically on 389. For a 10-pixel image and a 30-pixel label that is
                 // 120 - 10 - 15 - 5 = 90. Once created, the bounds object is reused and only its
                 // values change.
                 this.prevArrowBounds = new Bounds(120 - AppResources.getImage(73).getWidth()
                        - this.textRenderer.measureText(this.pageLabel, 1) / 2 -
                       5, (389 - AppResources.getImage(73).getHeight() / 2),
                        AppResources.getImage(73).getWidth(), AppResources.getImage(73).getHeight());
            } else {
                 this.prevArrowBounds.set(120 - AppResources.getImage(73).getWidth()
                        - this.textRenderer.measureText(this.pageLabel, 1) / 2 -
                       5, (389 - AppResources.getImage(73).getHeight() / 2),
                        AppResources.getImage(73).getWidth(), AppResources.getImage(73).getHeight());
            }
            if ( this.nextArrowBounds == null) {
                 // The next arrow starts 3 pixels right of the label's right edge, for example 120
                 // + 15 + 3 = 138 for a 30-pixel label.
                 this.nextArrowBounds = new Bounds(120
                        + this.textRenderer.measureText(this.pageLabel, 1) / 2 +
                       3, 389 - AppResources.getImage(74).getHeight() / 2,
                        AppResources.getImage(74).getWidth(), AppResources.getImage(74).getHeight());
            } else {
                 this.nextArrowBounds.set(120
                        + this.textRenderer.measureText(this.pageLabel, 1) / 2 +
                       3, 389 - AppResources.getImage(74).getHeight() / 2,
                        AppResources.getImage(74).getWidth(), AppResources.getImage(74).getHeight());
            }
            this.setButtonLabels(new String[] { AppResources.getString(12), null, AppResources.getString(13) });
        }

         // One ListBox is kept and only its rows are replaced when the page changes.
         if (this.itemList == null)
         {
             this.itemList = new ListBox(rowItems, new Bounds(0, 25, 240,
                     353));
         }
         else
         {
             this.itemList.setElements(rowItems);
         }

        // Added after the clear, the list is the router's only item.
        this.inputRouter.addItem(this.itemList);

    }

    /**
     * Taps go to the router; the method returns whether the router used them.
     */
    public final boolean onPointerPressed(int x, int y)
    {
        if (this.inputRouter != null)
        {
            if (this.inputRouter.pointerPressed(x, y))
           {
                return true;
            }
        }
        return false;
    }

 /**
  * A release completes a tap: in menus it confirms the highlighted row, and in lists it selects a
  * row or turns the page through the arrows. It returns false only when a menu state's router did
  * not take the release, and true otherwise.
  */
 public final boolean onPointerReleased(int x, int y)
 {
     switch (this.screenId)
     {
         case 19:
         case 46:
         case 47:
         case 55:
         case 88:
         case 123:
         case 228:
         case 230:
         {
             // If the router exists and did not take the release, nothing is selected. With no
             // router, the current selection is used as is.
             if (this.inputRouter != null && !this.inputRouter.pointerReleased(x, y)) {
                 return false;
             }
             // Same selection steps as the select key, with state 230 also handled here: to 232
             // with several sub-categories, or to 231 with one.
             int selectedIndex = this.categoryMenu.getSelectedIndex();
             AppContext.locationData.lastQuery = this.categoryMenu.getItem(selectedIndex);
             AppContext.locationData.selectedIndex = this.categoryMenu.getSelectedIndex();
             Hashtable subCategoryMap = AppContext.locationData.categories.getSubCategoryMap();

             AppContext.locationData.subCategories = (PlaceEntry[]) subCategoryMap.get(AppContext.locationData.categories
                     .getCategoryNames()[selectedIndex]);
             if (AppContext.locationData.subCategories.length > 1) {
                 if (this.screenId == 19) {
                     this.navigator.navigateTo(165);
                 } else if (this.screenId == 46) {
                     this.navigator.navigateTo(166);
                 } else if (this.screenId == 55) {
                     this.navigator.navigateTo(167);
                 } else if (this.screenId == 88) {
                     this.navigator.navigateTo(168);
                } else if (this.screenId == 123 || this.screenId == 228) {
                     this.navigator.navigateTo(169);
                } else if (this.screenId == 230) {
                    this.navigator.navigateTo(232);
               }
             } else {
                 AppContext.locationData.subCategoryIndex = 0;
                 if (this.screenId == 19) {
                     this.navigator.navigateTo(23);
                 } else if (this.screenId == 46) {
                     this.navigator.navigateTo(50);
                 } else if (this.screenId == 55) {
                     this.navigator.navigateTo(56);
                 } else if (this.screenId == 88) {
                     this.navigator.navigateTo(89);
                 } else if (this.screenId == 123 || this.screenId == 228) {
                     this.navigator.navigateTo(124);
                } else if (this.screenId == 230) {
                    this.navigator.navigateTo(231);
               }
             }
             break;
         }
            case 31:
            case 48:
        case 57:
        case 125:
        case 161:
        case 164:
        case 204:
            // A release taken by the list counts as the select key, so the row opens just as it
            // does from the keypad.
            if (this.inputRouter != null) {
                if (this.inputRouter.pointerReleased(x, y)) {
                    return this.handleKey(-6, 0);
                }
            }

            // Otherwise, a release on an arrow turns the page by sending -3 for the previous arrow
            // or -4 for the next one through handleKey.
            if (this.nextArrowBounds != null && this.prevArrowBounds != null) {
                if (Component.contains(x, y, this.prevArrowBounds)) {
                    this.handleKey(-3, 0);
                } else if ( Component.contains(x, y, this.nextArrowBounds)) {
                    this.handleKey(-4, 0);
                }
            }
    break;
         case 165:
         case 166:
         case 167:
         case 168:
         case 169:
         case 232:
             // After the router has taken the release, this does the same as the select key in the
             // sub-category states.
             if (this.inputRouter != null && !this.inputRouter.pointerReleased(x, y)) {
                 return false;
             }
             AppContext.locationData.subCategoryIndex = this.typeMenu.getSelectedIndex();
             switch (this.screenId) {
             case 165:
                 this.navigator.navigateTo(23);
                 break;
             case 166:
                 this.navigator.navigateTo(50);
                 break;
             case 167:
                 this.navigator.navigateTo(56);
                 break;
             case 168:
                 this.navigator.navigateTo(89);
                 break;
             case 169:
                 this.navigator.navigateTo(124);
                 break;
             case 232:
                 this.navigator.navigateTo(231);
                 break;
             default:
                 break;
             }
             break;
         default:
             break;
     }
     return true;
 }

/**
 * Drags are not handled.
 */
public final boolean onPointerDragged(int x, int y) {
    return false;
}

/** Requests the points of interest of the given type around a location. */
private void requestPoisNear(String category   , Location2 location, String progressMsg)
{
    // The sub-category address is URL-encoded before it goes into the query string.
    String  poiType    = LocationScreen.urlEncode(category);
    StringBuffer params = new StringBuffer();
    params.append(AppResources.getString(AppResources.baseUrl));
    // The query carries the centre's latitude and longitude, the encoded type, a fixed radius of
    // 34500 and isCategory=Y.
    params.append("servicePOIByCenter?lat=");
    params.append(location.getLat());
    params.append("&lon=");
    params.append(location.getLongi());
    params.append("&poiType=");
    params.append(poiType);
    params.append("&radius=34500");
    params.append("&isCategory=Y");
    this.showMessagePanels(progressMsg);
    // The progress panel is shown before the request starts; this screen handles the reply in
    // onDataTransferComplete according to screenId.
    this.startFormattedRequest(String.valueOf(params), null,2);
    this.setButtonLabels(new String[] { null, null, AppResources.getString(3) });
    this.setMessage(null);
    params.delete(0, params.length());
}
}
