/*
 * Shows a route's turn-by-turn steps as a scrollable list and fetches the data behind it. States
 * 30 and 195 build a directions query from the points in AppContext.locationData and send it.
 * onDataTransferComplete parses the reply, storing a new route and moving to state 29 (from 30) or
 * storing the point lists of each step and moving to state 40 (from 195); a parse failure moves to
 * state 191. In state 29, updateState wraps each step name into a tile and measures the list, and
 * paintContent and handleKey share m_nScrollOffset and m_nSelectedIndex to scroll the tiles
 * through a 320-pixel window. The error handlers set the prompt and button labels that onErrorKey
 * then acts on.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NavigationScreen2 extends BaseScreen
{

    //Member variables
    private AppContext m_pControl;
    /**
     * One wrapped-text tile per route step, in the same order as the route; built in state 29 and
     * dropped by cleanup.
     */
    private StringList[] m_pTiles;
    /**
     * Total pixel height of all tiles plus the 10-pixel gaps between them, compared against the
     * 320-pixel view to decide whether scrolling and arrows apply; static, so every instance
     * shares it.
     */
    private static int m_nContentHeight = 0;
    /**
     * Route name for the header, read again from the route on each paint.
     */
    private String m_szRouteName = null;
    /**
     * Pixels the tile list is shifted up; painting places the first tile at 57 minus this value.
     */
    private int m_nScrollOffset = 0;
    /**
     * Index of the tile at the top of the view; handleKey moves it one step at a time and
     * paintContent may overwrite it with whichever tile lands exactly on y = 57.
     */
    private int m_nSelectedIndex = 0;
    /**
     * Font used for wrapping and drawing tile text; set to 5 on each entry to state 29.
     */
    private static int m_nFontId;
    /**
     * Running content height recorded after each tile is added, before the gaps are counted.
     */
    private int[] m_aTileStartIndexes;
    /**
     * -1 for the normal view, 1 once a message panel is up; paintContent paints the text control
     * when this is 0, and the value gates key handling and the state change after a reply.
     */
    private byte m_nViewState = -1;
    private TextItem m_pTextControl;
    /**
     * Set only after the state 29 tiles are fully built, so paintContent draws no list while they
     * are missing.
     */
    private boolean m_bDone = false;
    /**
     * Tap targets for the scroll arrows, positioned in updateState(29) and updated in place on
     * later entries.
     */
    private Bounds m_pDownArrowBounds;
    private Bounds m_pUpArrowBounds;
    /**
     * Step text starts 5 pixels right of the icon column, which begins at x = 10 and is as wide as
     * image 19.
     */
    private int m_nTextStartX = 10 + AppResources.getImage(19).getWidth() + 5;
    /**
     * Lazily created shared instance returned by getInstance.
     */
    private static NavigationScreen2 s_pInstance = null;

    /**
     * Creates the shared screen on the first call; the constructor is public, so other instances
     * can exist, and they share the static fields.
     */
    public static NavigationScreen2 getInstance()
    {
        if (s_pInstance == null)
        {
            s_pInstance = new NavigationScreen2();
        }
        return s_pInstance;
    }

    /**
     * Only caches the application context; all screen content is set up per state in updateState.
     */
    public NavigationScreen2()
    {
        m_pControl = AppContext.getInstance();
    }

    /**
     * Called on each entry to a state; the scroll offset, selection and view state are cleared
     * first so a new list never opens part-way down or behind an old message.
     */
    public void updateState(int stateId)
    {
        screenId = stateId;
        m_nScrollOffset = 0;
        m_nSelectedIndex = 0;
        m_nViewState = -1;
        if (textRenderer == null)
        {
            textRenderer = BitmapFont.getInstance();
        }
        switch (stateId)
        {
            // States 30 and 195 both send a directions request: 30 sets dir=true and route=false,
            // 195 the reverse, and map is false for both.
            case 30:
            case 195:
                setBackground(6);
                // For state 30 the start is the target point if set, else the source point, and
                // the end is the mid point; onDataTransferComplete passes the same pair to
                // setRoute.
                Location2 startPoint = AppContext.locationData.targetPoint;
                if (startPoint == null)
                {
                    startPoint = AppContext.locationData.sourcePoint;
                }
                Location2 endPoint = AppContext.locationData.midPoint;
                if (stateId == 30)
                {
                    showMessagePanels(AppResources.getString(260));
                } else if (stateId == 195)
                {
                    showMessagePanels(AppResources.getString(261));
                    // State 195 takes both ends from the stored route, so
                    // AppContext.locationData.route must be non-null on entry.
                    startPoint = AppContext.locationData.route.getStart();
                    endPoint = AppContext.locationData.route.getEnd();
                }

                // Without both a start and an end point no request is made and the message
                // panel is shown instead.
                if (startPoint != null && endPoint != null)
                {
                    // Builds the query on the base string from AppResources with a fixed image
                    // size of 240 by 375; e.g. start (1.5, 2.5) and end (3.5, 4.5) in state 30
                    // give
                    // dir?srcLat=1.5&srcLon=2.5&destLat=3.5&destLon=4.5&imgWidth=240&imgHeight=375&dir=true&map=false&route=false.
                    StringBuffer modifier = new StringBuffer(AppResources.getString(AppResources.SERVICES_GMAPS));
                    modifier.append("dir?srcLat=");
                    modifier.append(startPoint.getLat());
                    modifier.append("&srcLon=");
                    modifier.append(startPoint.getLongi());
                    modifier.append("&destLat=");
                    modifier.append(endPoint.getLat());
                    modifier.append("&destLon=");
                    modifier.append(endPoint.getLongi());
                    modifier.append("&imgWidth=");
                    modifier.append(240);
                    modifier.append("&imgHeight=");
                    modifier.append(375);
                    modifier.append("&dir=");
                    if(stateId == 195)
                    	modifier.append("false");
                    else
                    	modifier.append("true");
                    modifier.append("&map=");
                        modifier.append("false");
                    modifier.append("&route=");
                        if (stateId == 195)
                            modifier.append("true");
                        else
                            modifier.append("false");
                    // The reply arrives in onDataTransferComplete and failures in onError or
                    // onException; while the request runs only the third button label is set, and
                    // -7 in handleKey backs out only when getSubState() returns 2.
                    startFormattedRequest(modifier.toString(), null, 2);
                    setButtonLabels(new String[]
                            {
                                null, null, AppResources.getString(3)
                            });
                } else
                {
                    // Setting view state 1 makes -6/-5 go back in handleKey and lets paintContent
                    // draw the message.
                    m_nViewState = 1;
                    showMessage("Current Location is not available.");
                }
                break;

            // State 29 turns the stored route into wrapped tiles and measures their total height;
            // with no route it returns early, leaving m_bDone false, so no list is painted.
            case 29:
                m_bDone = false;
                DebugLog.log("Used memory at init of SRO = " + AppContext.usedMemory);

                // Reset first because the height is static and built up by adding.
                m_nContentHeight = 0;
                m_aTileStartIndexes = null;
                m_pTiles = null;
                int nTileCount = 0;
                m_nFontId = 5;

                /*********************************
                Start initialization of Tiles
                 */
                LocationData locationData = AppContext.locationData;
                if (locationData.route == null)
                {
                    return;
                }

                nTileCount = AppContext.locationData.route.size();
                m_pTiles = new StringList[nTileCount];
                m_aTileStartIndexes = new int[nTileCount];
                for (int i = 0; i < nTileCount; i++)
                {
                    m_pTiles[i] = new StringList();
                    String[] array = null;
                    String szTileDescription = null;
                    if (i == nTileCount - 1)
                    {
                        szTileDescription = AppContext.locationData.route.getName(i);
                    } else
                    {
                        StringBuffer sb = new StringBuffer();
                        sb.append(AppContext.locationData.route.getName(i));
                        szTileDescription = sb.toString();
                    }
                    // Each step name is wrapped into lines at most 207 pixels wide in the current
                    // font.
                    array = TextWrapper.wrapLines(szTileDescription, 207, FontFactory.getFont(m_nFontId));
                    m_pTiles[i].setValues(array);

                    // A one-line tile is counted at the height of image 43, a longer one at line
                    // count times font height; e.g. with a 20-pixel font a 3-line tile adds 60.
                    if (m_pTiles[i].getValues().length > 1)
                    {
                        m_nContentHeight += m_pTiles[i].getValues().length * FontFactory.getFont(m_nFontId).getHeight();
                    } else
                    {
                        m_nContentHeight += AppResources.getImage(43).getHeight();
                    }

                    // Records the running height after tile i, before any gaps are added.
                    m_aTileStartIndexes[i] = m_nContentHeight;
                }
                // Adds one 10-pixel gap between each pair of tiles; e.g. 5 tiles whose heights sum
                // to 250 give 250 + 4 × 10 = 290, under 320, so the list neither scrolls nor shows
                // arrows.
                m_nContentHeight += (nTileCount - 1) * 10;

                setBackground(6);
                setButtonLabels(new String[]
                        {
                            AppResources.getString(12), null, AppResources.getString(13)
                        });
                DebugLog.log("End init Used memory " + AppContext.usedMemory);
                m_bDone = true;
                // The down arrow is centred on x = 120 with its bottom 2 pixels above y = 400; the
                // up arrow is centred the same way at y = 380.
                if (m_pDownArrowBounds == null)
                {
                    m_pDownArrowBounds = new Bounds(120 - AppResources.getImage(13).getWidth() / 2,
                            400 - AppResources.getImage(13).getHeight() - 2,
                            AppResources.getImage(13).getWidth(), AppResources.getImage(13).getHeight());
                } else
                {
                    m_pDownArrowBounds.set(120 - AppResources.getImage(13).getWidth() / 2,
                            400 - AppResources.getImage(13).getHeight() - 2,
                            AppResources.getImage(13).getWidth(), AppResources.getImage(13).getHeight());

                }
                if (m_pUpArrowBounds == null)
                {
                    m_pUpArrowBounds = new Bounds(120 - AppResources.getImage(12).getWidth() / 2, 380, AppResources.getImage(12).getWidth(), AppResources.getImage(12).getHeight());
                } else
                {
                    m_pUpArrowBounds.set(120 - AppResources.getImage(12).getWidth() / 2, 380, AppResources.getImage(12).getWidth(), AppResources.getImage(12).getHeight());
                }
                break;
        }

    }

    public boolean handleKey(int keyCode, int type)
    {
        // While a message panel's scroll list exists it sees every key first; this screen's own
        // handling still runs afterwards.
        if (inputRouter != null)
        {
            inputRouter.handleKey(keyCode, type);
        }

        switch (screenId)
        {
            case 29:
                // In state 29 with a message shown, only -7 acts: it goes back and restores the
                // normal view state.
                if (m_nViewState == 1)
                {
                    switch (keyCode)
                    {
                        case -7:
                            m_pControl.goBack();
                            m_nViewState = -1;
                            break;
                    }
                } else
                {
                    switch (keyCode)
                    {
                        case -7:
                            // Leaving the list discards the stored route, so state 29 shows
                            // nothing on a later entry until a route is stored again.
                            AppContext.locationData.route = null;
                            m_pControl.goBack();
                            break;

                        case -6:
                        case -5:
                            m_pControl.navigateTo(33);
                            break;

                        // Scrolls down one tile only when the content is taller than the 320-pixel
                        // view and more than 320 pixels remain below the offset. The step is the
                        // top tile's height plus its 10-pixel gap: image 23's height for a
                        // one-line tile, else line count times getCharWidth(m_nFontId); e.g. 3
                        // lines at 16 give 3 × 16 + 10 = 58.
                        case -2:
                            case 40:
                            if (AppContext.locationData.route != null && m_nContentHeight > 320)
                            {
                                int nScrollAvailability = 0;
                                nScrollAvailability = m_nContentHeight - m_nScrollOffset;
                                if (m_nSelectedIndex < AppContext.locationData.route.size() && nScrollAvailability > 320)
                                {
                                    int nCurrentTileHeight = 0;

                                    String[] array = m_pTiles[m_nSelectedIndex].getValues();
                                    if (array.length == 1)
                                    {
                                        nCurrentTileHeight = AppResources.getImage(23).getHeight() + 10;
                                    } else
                                    {
                                        nCurrentTileHeight = array.length * textRenderer.getCharWidth(m_nFontId) + 10;
                                    }
                                    m_nScrollOffset += nCurrentTileHeight;
                                    m_nSelectedIndex++;
                                }

                            }
                            break;
                        // Scrolls up by the height of the tile above, measured as for scrolling
                        // down, so it undoes a down step unless painting changed m_nSelectedIndex
                        // in between; at index 0 the offset just snaps to 0.
                        case -1:
                            case 38:
                            if (m_nSelectedIndex != 0)
                            {
                                int nCurrentTileHeight = 0;
                                String[] array = m_pTiles[m_nSelectedIndex - 1].getValues();
                                if (array.length == 1)
                                {
                                    nCurrentTileHeight = AppResources.getImage(23).getHeight() + 10;
                                } else
                                {
                                    nCurrentTileHeight = array.length * textRenderer.getCharWidth(m_nFontId) + 10;
                                }
                                m_nScrollOffset -= nCurrentTileHeight;
                                m_nSelectedIndex--;
                            } else
                            {
                                m_nScrollOffset = 0;
                            }
                            break;
                    }
                }
                break;
            case 30:
            case 195:
                switch (keyCode)
                {
                    // -7 cancels only while getSubState() is 2, resetting the screen state before
                    // going back.
                    case -7:
                        if (2 == getSubState())
                        {
                            resetState();
                            m_pControl.goBack();
                        }
                        break;

                    case -6:
                    case -5:
                        // -6/-5 go back only from the message panel raised by showMessage.
                        if (m_nViewState == 1)
                        {
                            m_pControl.goBack();
                        }
                        break;
                }
                break;
        }
        // Always reports the key as not consumed.
        return false;
    }

    protected void paintContent(Graphics g)
    {
        switch (screenId)
        {
            case 29:
                // View state 0 paints the text control in place of the list.
                if (m_nViewState == 0)
                {
                    m_pTextControl.paint(g);
                } else if (m_bDone)
                {
                    int nY = 0;
                    int nDataCounter = 0;
                    int nLineHeight = FontFactory.getFont(m_nFontId).getHeight();

                    LocationData locationData = AppContext.locationData;

                    /**********************************************************************
                     *  Start painting of Tiles
                     */
                    if (locationData.route != null)
                    {
                        nDataCounter = AppContext.locationData.route.size();
                        m_szRouteName = AppContext.locationData.route.getRouteName();
                        if (m_szRouteName == null || m_szRouteName.equals(""))
                        {
                            m_szRouteName = "Unknown";
                        }
                        // Draws the header separator at y = 47, then clips to the 320-pixel list
                        // area that starts at y = 57, so tiles scrolled above or below it are cut
                        // off.
                        g.setColor(23239);
                        g.drawLine(0, 47, 240, 47);
                        g.setClip(0, 57, 240, 320);
                        g.setColor(16777215);
                        // The first tile starts at 57 minus the scroll offset; e.g. an offset of
                        // 58 puts it at -1, where the clip hides it.
                        nY = 57 - m_nScrollOffset;
                        for (int i = 0; i < nDataCounter; i++)
                        {
                            // Only tiles that start above y = 377, the bottom of the clip, are
                            // drawn; nY stops advancing at a skipped tile, so every later tile is
                            // skipped too.
                            if (nY < 377)
                            {
                                // Paint the tile direction arrow
                                if (getStepIcon(AppContext.locationData.route.getIconId(i), 1) != null)
                                {
                                    g.drawImage(getStepIcon(AppContext.locationData.route.getIconId(i), 1), 10, nY, 0);
                                }

                                // Paint the direction details
                                if (m_pTiles[i] == null)
                                {
                                    // A missing tile ends painting at once, leaving the clip set
                                    // and the header and arrows undrawn.
                                    return;
                                }

                                g.setFont(FontFactory.getFont(m_nFontId));
                                String[] array = m_pTiles[i].getValues();
                                g.setFont(FontFactory.getFont(m_nFontId));
                                g.setColor(16777215);
                                if (array.length != 0)
                                {
                                    if (array.length == 1)
                                    {
                                        // The tile that starts exactly at y = 57 becomes the
                                        // selected index, so painting can overwrite the value
                                        // handleKey set.
                                        if (nY == 57)
                                        {
                                            m_nSelectedIndex = i;
                                        }
                                        g.drawString(array[0], m_nTextStartX, nY, 0);
                                        // One-line tiles advance by image 23's height, whatever
                                        // the font height.
                                        nY += AppResources.getImage(23).getHeight();

                                    } else
                                    {

                                        for (int j = 0; j < array.length; j++)
                                        {
                                            // Lines of a multi-line tile above the list area are
                                            // skipped but still advance nY, so a partly scrolled
                                            // tile shows only its lower lines.
                                            if (nY >= 57)
                                            {
                                                if (nY == 57)
                                                {
                                                    m_nSelectedIndex = i;
                                                }
                                                g.drawString(array[j], m_nTextStartX, nY, 0);
                                            }
                                            nY += nLineHeight;
                                        }
                                    }
                                }
                                // A 10-pixel gap after every drawn tile, the same gap that
                                // m_nContentHeight counts.
                                nY += 10;
                            }
                        }

                        // Restores the full 240 by 400 clip for the header and arrows. The header
                        // has two columns centred on x = 60 and x = 180: labels 51 and 52 in size
                        // 2 at y = 7, and under them the route subtitle and the route name in size
                        // 3.
                        g.setClip(0, 0, 240, 400);
                        textRenderer.drawText(g, AppResources.getString(51),
                                60 - textRenderer.measureText(AppResources.getString(51), 2) / 2, 7, 2, 0);
                        textRenderer.drawText(g, AppContext.locationData.route.getSubtitle(),
                                60 - textRenderer.measureText(AppContext.locationData.route.getSubtitle().toString(), 3) / 2, 7 + textRenderer.getCharWidth(2) + 5, 3, 0);
                        textRenderer.drawText(g, AppResources.getString(52),
                                180 - textRenderer.measureText(AppResources.getString(52), 2) / 2, 7, 2, 0);
                        textRenderer.drawText(g, m_szRouteName,
                                180 - textRenderer.measureText(m_szRouteName, 3) / 2, 7 + textRenderer.getCharWidth(2) + 5, 3, 0);

                        // Pixels of content left below the top of the view; e.g. content 500 with
                        // offset 200 leaves 300, so only the up arrow shows, while offset 100
                        // leaves 400 and both arrows show.
                        int nLastCharacterPosition = m_nContentHeight - m_nScrollOffset;
                        if (m_nContentHeight > 320)
                        {
                            if (m_nScrollOffset == 0)
                            {
                                g.drawImage(AppResources.getImage(13), m_pDownArrowBounds.posX, m_pDownArrowBounds.posY, 0);
                            } else if (nLastCharacterPosition > 320)
                            {
                                g.drawImage(AppResources.getImage(13), m_pDownArrowBounds.posX, m_pDownArrowBounds.posY, 0);
                                g.drawImage(AppResources.getImage(12), m_pUpArrowBounds.posX, m_pUpArrowBounds.posY, 0);
                            } else
                            {
                                g.drawImage(AppResources.getImage(12), m_pUpArrowBounds.posX, m_pUpArrowBounds.posY, 0);
                            }
                        }
                    }
                }
                break;
            case 30:
            case 195:
                // States 30 and 195 paint only the message panel, and only once it is up.
                if (m_nViewState == 1)
                {
                    m_pTextControl.paint(g);
                }
                break;
        }
    }

    /**
     * Handles a finished request for states 30 and 195; in both, any exception while parsing moves
     * to state 191 and repaints without going on.
     */
    public void onDataTransferComplete(byte[] data)
    {
        switch (screenId)
        {
            case 30:
                DebugLog.log("Used Memory at ODT BEFORE setting route = " + AppContext.usedMemory);
                DebugLog.log("Current Time Before = " + System.currentTimeMillis());

                try
                {
                    // Stores the route between the start asked for (the target point, else the
                    // source point) and the mid point; the list state 29 follows only if no message
                    // panel was raised meanwhile.
                    setRoute(AppContext.locationData.targetPoint != null ? AppContext.locationData.targetPoint
                            : AppContext.locationData.sourcePoint, AppContext.locationData.midPoint, data);
                } catch (Exception e)
                {
                    m_pControl.setNextState(191);
                    m_pControl.repaintCanvas();
                    return;
                }
                DebugLog.log("Used Memory at ODT AFTER setting route = " + AppContext.usedMemory);
                DebugLog.log("Current Time After = " + System.currentTimeMillis());
                if (m_nViewState != 1)
                {
                    DebugLog.log("Used Memory at ODT BEFORE Changing State = " + AppContext.usedMemory);
                    m_pControl.setNextState(29);
                    DebugLog.log("Used Memory at ODT AFTER Changing State = " + AppContext.usedMemory);
                }
                break;
            // State 195 reads, for each of the first nStepCount steps, its point count and the lat
            // and lon strings of that many points, and stores them on the matching step of the
            // current route.
            case 195:

                try
                {
                    String szResponseData = new String(data);
                    JsonObject pJsonObject = new JsonObject(szResponseData);
                    JsonArray pJsonArray = null;
                    JsonArray pPointsArray = null;
                    JsonObject object = null;

                    String szStepCount = null;

                    int nStepCount = 0;

                    szStepCount = pJsonObject.getString(AppResources.getKey(3));
                    // The step count must parse as an integer; a NumberFormatException lands in
                    // the catch and leads to state 191.
                    nStepCount = Integer.parseInt(szStepCount);

                    pJsonArray = pJsonObject.getArray(AppResources.getKey(0));


                    String arrLats[] = null;
                    String arrLons[] = null;
                    int nPointCount = 0;

                    for (int i = 0; i < nStepCount; i++)
                    {
                        object = pJsonArray.get(i);

                        // The point count sizes both arrays, so the points array must
                        // hold that many entries.
                        nPointCount = object.getInt(AppResources.getKey(12));

                        pPointsArray = object.getArray(AppResources.getKey(8));

                        arrLats = new String[nPointCount];
                        arrLons = new String[nPointCount];

                        for (int j = 0; j < nPointCount; j++)
                        {
                            arrLats[j] = pPointsArray.get(j).getString(AppResources.getKey(6));
                            arrLons[j] = pPointsArray.get(j).getString(AppResources.getKey(7));

                        }
                        // Writes into step i of the existing route, so the reply must not list
                        // more steps than that route holds.
                        AppContext.locationData.route.get(i).setData(nPointCount, arrLats, arrLons);
                        AppContext.locationData.route.pointsLoaded = true;
                    }


                } catch (Exception e)
                {
                    m_pControl.setNextState(191);
                    m_pControl.repaintCanvas();
                    return;
                }

                // The point view, state 40, follows only when no message panel was raised
                // meanwhile.
                if (m_nViewState != 1)
                {
                    DebugLog.log("Used Memory at ODT BEFORE Changing State = " + AppContext.usedMemory);
                    m_pControl.setNextState(40);
                    DebugLog.log("Used Memory at ODT AFTER Changing State = " + AppContext.usedMemory);
                }
                break;
        }
    }

    public void locationUpdate(Location2 pLocation)
    {

    }

    /**
     * Runs the base cleanup, then for states 29 and 195 drops the tile arrays and asks for garbage
     * collection; updateState(29) rebuilds them on the next entry.
     */
    public void cleanup()
    {
        super.cleanup();
        DebugLog.log("Here in free resource");
        switch (screenId)
        {
            case 29:
            case 195:
                m_pTiles = null;
                m_aTileStartIndexes = null;
                System.gc();
                break;
        }
    }

    private static Image getStepIcon(int nDirection, int nDirection_type)
    {
        Image icon = null;

        switch (nDirection)
        {
            case -1:
            case 16:
                return null;
            case 0:
            case 11:
                icon = AppResources.getImage(45);
                break;
            case 1:
                icon = AppResources.getImage(19);
                break;
            case 5:
                icon = AppResources.getImage(23);
                break;

            case 4:
                icon = AppResources.getImage(44);
                break;
            case 3:
                icon = AppResources.getImage(43);
                break;
            case 6:
                icon = AppResources.getImage(27);
                break;
            case 7:
                icon = AppResources.getImage(25);
                break;
            case 8:
                icon = AppResources.getImage(29);
                break;
            case 9:
                icon = AppResources.getImage(31);
                break;
            case 10:
                icon = AppResources.getImage(33);
                break;
            case 12:
                icon = AppResources.getImage(37);
                break;
            case 13:
                icon = AppResources.getImage(39);
                break;
            case 14:
                icon = AppResources.getImage(41);
                break;
            case 15:
                icon = AppResources.getImage(21);
                break;
        }
        return icon;
    }

    /**
     * In states 30 and 195 the message replaces the screen with a scrollable text item and a
     * single button and sets view state 1, which lets -6/-5 go back, makes paintContent draw the
     * text item and blocks the state change in onDataTransferComplete; other states use the base
     * behaviour.
     */
    public void showMessage(String szMessage)
    {
        switch (screenId)
        {
            case 30:
            case 195:
                setMessage(AppResources.getString(127));
                setBackground(6);
                // The text item at (10, 50), 220 by 328, lies inside the scroll list's area from y
                // = 25 to y = 378.
                inputRouter = new ScrollableItemList(new Bounds(0, 25, 240, 353));
                m_pTextControl = new TextItem(" ", szMessage, null, 20, (byte) 1, 10, 50, 220, 328, (byte) 0);
                m_pTextControl.setBodyFontSize(8);
                setButtonLabels(new String[]
                        {
                            AppResources.getString(6), null, null
                        });
                m_nViewState = 1;
                break;
            default :
            {
                super.showMessage(szMessage);
                break;
            }
        }

    }

    /**
     * For states 30 and 195 sets the error header and a single button, then shows string 240 for
     * code 400 and string 238 for any other code; the incoming message is only logged. Other
     * states do nothing beyond logging.
     */
    public void onError(String message, int errorCode)
    {
        DebugLog.log("On error of navigation screen state  " + screenId);
        DebugLog.log("message  " + message + "  error code = " + errorCode);
        switch (screenId)
        {
            case 30:
            case 195:
                setMessage(AppResources.getString(127));
                setButtonLabels(new String[]
                        {
                            AppResources.getString(6), null, null
                        });
                if (errorCode != 400)
                {
                    super.onError(AppResources.getString(238), errorCode);
                } else
                {
                    super.onError(AppResources.getString(240), errorCode);
                }
                break;
        }
    }

    /**
     * Picks a header, labels and text per error code in states 30 and 195. Codes 0 and 1 get Retry
     * and Cancel, which onErrorKey turns into a resend of requestUrl or going back; codes 2, 4 and
     * 6 show their own text and return; 7 and all other codes reach super.onError with the given
     * message.
     */
    public void onException(String message, int errorCode)
    {
        DebugLog.log("On exception with error code of navigation screen state  " + screenId);
        DebugLog.log("message  " + message + "  error code = " + errorCode);
        switch (screenId)
        {
            case 30:
            case 195:
                switch (errorCode)
                {
                    case 0:
                        setMessage("GPRS not available");
                        setButtonLabels(new String[]
                                {
                                    "Retry", null, "Cancel"
                                });
                        break;
                    case 1:
                        setMessage("Server problem");
                        setButtonLabels(new String[]
                                {
                                    "Retry", null, "Cancel"
                                });
                        break;
                    case 2:
                        setMessage("Access denied");
                        setBackground(6);
                        setButtonLabels(new String[]
                                {
                                    "Ok", null, "Exit"
                                });
                        // For code 2, onErrorKey goes back on -6/-5 and destroys the application
                        // on -7.
                        super.onError("You denied network connection.\nFor further network activity you need to restart this application.", errorCode);
                        return;

                    case 4:
                        setMessage("Server Problem");
                        // Code 4 shows its text through the base showMessage rather than this
                        // class's panel, so the view state is left as it was.
                        super.showMessage("Server responded abruptly. Retrying may solve this.");
                        {
                            return;
                        }
                    case 6:
                        setMessage("Error");
                        setButtonLabels(new String[]
                                {
                                    "Ok", null, null
                                });
                        super.onError("Routing data from origin to destination not found. ", errorCode);
                        return;

                    case 7:
                        setMessage("Service Unavailable");
                        setButtonLabels(new String[]
                                {
                                    "Ok", null, null
                                });
                        break;
                    default:
                        setMessage("Error");
                        setButtonLabels(new String[]
                                {
                                    "Ok", null, null
                                });
                        // An empty or all-space message is replaced with a default sentence.
                        if (message.trim().equals(""))
                        {
                            message = "Sorry, Request could not be processed.";
                        }
                        break;
                }

                super.onError(message, errorCode);
                break;

        }
    }

    // Parses the route response and stores it as the current route; otherwise drops the current route
    private static void setRoute(Location2 source, Location2 destination, byte[] data) throws AppException
    {
        DebugLog.log("Used memory at Start of setRoute = " + AppContext.usedMemory);
        // && binds tighter than ||, so parsing runs when source, destination and data are all
        // non-null, or whenever no route is stored yet; otherwise the existing route is released
        // and cleared.
        if (source != null && destination != null && data != null || AppContext.locationData.route == null)
        {
            String szResponseData = new String(data);
            JsonObject pJsonObject = new JsonObject(szResponseData);
            String szRouteSummary = pJsonObject.getString(AppResources.getKey(1));
            String szRouteTitle = pJsonObject.getString(AppResources.getKey(2));
            int nTotalSteps = Integer.parseInt(pJsonObject.getString(AppResources.getKey(4)));
            int nStepCount = Integer.parseInt(pJsonObject.getString(AppResources.getKey(3)));
            JsonArray pJsonArray = pJsonObject.getArray(AppResources.getKey(0));
            // Sized by the total step count, but only the first nStepCount entries are filled and
            // the rest stay null; e.g. total 10 and count 4 fill indexes 0 to 3. A count above the
            // total throws ArrayIndexOutOfBoundsException, which the caller turns into state 191.
            PathSegment[] arrSteps = new PathSegment[nTotalSteps];
            for (int i = 0; i < nStepCount; i++)
            {
                JsonObject object = pJsonArray.get(i);
                String szStepNote;
                // Optional fields: a missing note (key 13) becomes an empty string and a missing
                // id (key 16) becomes -1.
                if (object.has(AppResources.getKey(13)))
                {
                    szStepNote = object.getString(AppResources.getKey(13));
                } else
                {
                    szStepNote = "";
                }
                String szStepName = object.getString(AppResources.getKey(5));
                String szStepDetail = object.getString(AppResources.getKey(14));
                // Numeric fields arrive as strings and are parsed here; one malformed value throws
                // and aborts the whole route.
                double dStepValue = Double.parseDouble(object.getString(AppResources.getKey(9)));
                int nStepType = object.getInt(AppResources.getKey(10));
                String szStepInfo = object.getString(AppResources.getKey(11));
                int nStepId;
                if (object.has(AppResources.getKey(16)))
                {
                    nStepId = Integer.parseInt(object.getString(AppResources.getKey(16)));
                } else
                {
                    nStepId = -1;
                }
                arrSteps[i] = new PathSegment(szStepName, "", szStepDetail, nStepId, nStepType, szStepInfo, szStepNote, -1, null, null, dStepValue);
            }
            AppContext.locationData.route = new PointCollection(source, destination, arrSteps, szRouteTitle, szRouteSummary, nTotalSteps, nStepCount, null);
            return;
        }
        AppContext.locationData.route.release();
        AppContext.locationData.route = null;
    }

    public boolean onErrorKey(int keyCode, int errorCode)
    {
        switch (screenId)
        {
            case 30:
            case 195:
                // errorCode selects the prompt: codes 0 and 1 offer retry of the last request, 2
                // exits the application on -7, 7 clears the sub-state before going back.
                switch (errorCode)
                {
                    case 0:
                        switch (keyCode)
                        {
                            case -6:
                            case -5:
                                setMessage("");
                                setButtonLabels(new String[]
                                        {
                                            null, null, AppResources.getString(3)
                                        });
                                // Resends requestUrl and restores the labels shown while a request
                                // runs.
                                startRequest(requestUrl, null);
                                break;
                            case -7:
                                m_pControl.goBack();
                                break;
                        }
                        break;

                    case 1:
                        switch (keyCode)
                        {
                            case -6:
                            case -5:
                                setMessage(null);
                                setButtonLabels(new String[]
                                        {
                                            null, null, AppResources.getString(3)
                                        });
                                startRequest(requestUrl, null);
                                break;
                            case -7:
                                m_pControl.goBack();
                                break;
                        }
                        break;

                    case 2:
                        switch (keyCode)
                        {
                            case -6:
                            case -5:
                                m_pControl.goBack();
                                break;
                            case -7:
                                try
                                {
                                    // Any failure while destroying the application is ignored.
                                    m_pControl.getMidlet().destroyApp(true);
                                } catch (Exception e)
                                {
                                }
                                break;
                        }
                        break;

                    case 7:
                        switch (keyCode)
                        {
                            case -6:
                            case -5:
                                setSubState(-1);
                                m_pControl.goBack();
                                break;
                        }
                        break;

                    default:
                        switch (keyCode)
                        {
                            case -6:
                            case -5:
                                setMessage(null);
                                m_pControl.goBack();
                                break;
                        }
                }
                break;
        }
        // Always reports the key as handled.
        return true;
    }

    public boolean onPointerDragged(int x, int y)
    {
        return false;
    }

    /**
     * In state 29 a tap inside an arrow's bounds is passed to handleKey as -1 (up) or -2 (down),
     * so taps and keys scroll alike; the bounds are set only once updateState(29) has run.
     */
    public boolean onPointerPressed(int x, int y)
    {
        switch (screenId)
        {
            case 29:
                if (Component.contains(x, y, m_pUpArrowBounds))
                {
                    handleKey(-1, 0);
                } else if (Component.contains(x, y, m_pDownArrowBounds))
                {
                    handleKey(-2, 0);
                }
                break;
        }
        return false;
    }

    public boolean onPointerReleased(int x, int y)
    {
        return false;
    }
}
