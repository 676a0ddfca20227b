/*
 * A singleton screen that serves many numbered screen ids: updateState builds the layout for an id
 * (option menus, address, city and landmark fields, a saved-location list or a result list) inside
 * the inherited inputRouter container. handleKey and onPointerReleased then branch on screenId and
 * on subState4 to read the fields, open an alert or move to other screens. The geocode and
 * point-of-interest searches build request URLs and start them. onDataTransferComplete, onError,
 * onException and onErrorKey parse the reply or show an error for the same screen id. Results and
 * inputs pass to other screens through the shared AppContext.locationData, so updateState must run
 * for an id before its keys, pointer events or painting are handled.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Uses screenId, inputRouter, textRenderer, requestUrl and the message, button-label, sub-state
 * and request helpers it inherits from BaseScreen, since none of them are declared in this class.
 */
public final class PlaceSearchScreen extends BaseScreen 
{
	/**
	 * Taken once in the constructor; most navigateTo, setNextState and goBack calls go through
	 * this reference.
	 */
	private AppContext           	navigator;
	/**
	 * One field is reused by the 74/20/226, 156/163/203/227, 229 and 233/234 layouts; each setup
	 * resets its bounds, and most also reset its label, so its text can carry over between those
	 * screens.
	 */
	private TextInputField           	addressField;
	/**
	 * Read together with addressField when screens 20, 74 and 226 compose the geocode query, and
	 * used as the first input on screen 229.
	 */
	private TextInputField           	cityField;
	/**
	 * Created only in the 74/20/226 setup; handleKey reads its text there to append an optional
	 * third part to the query.
	 */
	private TextInputField           	landmarkField;
	/**
	 * Non-null while an alert is up; the paint code draws it last and returns, and handleKey
	 * clears it on the first key other than -5, -6 or -7.
	 */
	private AlertCard              	messageBox;
	/**
	 * Shared by screens 102, 115 and 111; 102 and 115 set it to four items and 111 sets it to
	 * five, so each entry sets its items and bounds again.
	 */
	private OptionList      		menuList;
	/**
	 * Holds one row per geocode result on screen 103; its row index is passed straight to
	 * responseParser.getPlace.
	 */
	private OptionList          	placeList;
	/**
	 * The three-entry menu of screen 225; it is configured only on first creation and reused
	 * unchanged afterwards.
	 */
	private OptionList          	optionList;
	// 1: normal input, 2: message shown, 3: alert shown
	private int                 	subState4 = 1;
	/**
	 * Opened only while markers are loaded for screens 112, 120 and 131, and closed again when
	 * loading ends.
	 */
	private RecordStore         	recordStore;
	/**
	 * Saved-location list; its rows are built in markers order, so a selected row index is also an
	 * index into markers.
	 */
	private ListBox		        	resultList;
    /**
     * Frame around the address field and link on screen 229, set in that setup and read by
     * paintContent; it stays null until 229 has been set up once.
     */
    private Bounds                	highlightRect;
    /**
     * Rebuilt every time screen 229, 233 or 234 is set up, with its y position taken from
     * addressField's bounds at that moment.
     */
    private ActionPanel         	locationLink;

	/**
	 * Created on the first getInstance call and kept for the rest of the run.
	 */
	private static PlaceSearchScreen instance = null;
	
	/**
	 * Used only by screen 151: set false after an empty submission so the next key only resets it,
	 * and paintContent returns early while it is false.
	 */
	private boolean phoneflag = true;
	
	/**
	 * Creates the single instance on first call; every later call returns that same object.
	 */
	public static PlaceSearchScreen getInstance()
	{
		if(instance == null)
		{
			instance = new PlaceSearchScreen();
		}
		return instance;
	}
	       	
	public PlaceSearchScreen()
    {
		navigator = AppContext.getInstance();
	}
	
    /****************************************************************************
     * PUBLIC INTERFACE METHODS
     *****************************************************************************/

    public final void updateState(int state)
	{
		// Records the id, puts subState4 back to normal input and drops any pending alert before
		// the per-id layout is built. Every branch either clears or replaces the contents of
		// inputRouter, except 111 and 237, so items from the previous screen do not stay visible.
		screenId = state;
		subState4 = 1;
		if(messageBox != null)
		{
			messageBox = null;
		}
		// The renderer must exist before the lists and fields below are given it; it is fetched
		// only once.
		if(textRenderer == null)
		{
			textRenderer = BitmapFont.getInstance();
		}
		switch(state)
		{
			// Screens 102 and 115 share one four-entry menu; handleKey gives 102 and 115 different
			// targets for the same index.
			case 102 :
			case 115 :
				if(inputRouter == null)
				{
					inputRouter = new ScrollableItemList(new Bounds(0, 0, 240, 400));
				}
				else 
				{
					// Clearing rather than replacing keeps the existing container and its bounds.
					inputRouter.clear();
				}
 
				setBackground(6);
				setMessage(AppResources.getString(26));
				setButtonLabels(new String[]{AppResources.getString(0), null, AppResources.getString(13)});

                int tabSize = 16;
                int startTab = 55;
                String[] arrlist = {AppResources.getString(149),AppResources.getString(148),AppResources.getString(150),AppResources.getString(139)};
                int topMenuHeight = 313;
                
                // Height of the menu rows plus the gaps between them: 4 rows × 25 + 16 × 3 gaps =
                // 148. Since 313 > 148, startTab becomes 200 − 74 = 126 and topMenuHeight 148 + 25
                // = 173.
                int IndependentHeight =(arrlist.length * 25) + (tabSize * ( arrlist.length -1));
                
                if(topMenuHeight > IndependentHeight)
                {
                    // center the menu vertically on the screen
                    startTab = 200 - IndependentHeight / 2;
                    topMenuHeight = IndependentHeight + 25;
                }
                
                // The menu is configured on first creation; later entries set its bounds, items
                // and row gap again, because screen 111 shares menuList with five items.
                if(menuList == null)
                {
                    menuList = new OptionList();
                    menuList.setBounds(new Bounds(34, startTab, 172, topMenuHeight));
                    menuList.setItems(arrlist);
                    menuList.setIndent(10);
                    menuList.setStyle(103);
                    menuList.setFocused(true);
                    menuList.setTextRenderer(textRenderer);
                    menuList.setFontStyle(4);
                    menuList.setSelectedFontStyle(1);
                    menuList.setTopImage(AppContext.locationData.getHighlightImage());
                    menuList.setBottomImage(AppContext.locationData.getBorderedImage());
                    menuList.lockLayout(1);
                    menuList.setRowGap(tabSize);
                }
                else
                {
                    menuList.setBounds(new Bounds(34, startTab, 172, topMenuHeight));
                    menuList.setItems(arrlist);
                    menuList.setRowGap(tabSize);
                }
                // The menu becomes the only item in the container, so it receives the keys that
                // handleKey forwards to inputRouter.
                inputRouter.addItem(menuList);
			break;
			case 103 :
				setMessage(AppResources.getString(29));
				setBackground(6);
				showPlaceResults();
				setButtonLabels(new String[]{AppResources.getString(12), null, AppResources.getString(13)});
				break;
			// Screen 111 never adds menuList to inputRouter; paintContent paints it directly and
			// handleKey passes keys to it itself.
			case 111 :
				if(menuList == null)
				{
					menuList = new OptionList();
					menuList.setStyle(103);
					menuList.setIndent(15);
					menuList.setStyle(103);
					menuList.setFocused(true);
					menuList.setFontStyle(4);
					menuList.setSelectedFontStyle(1);
					menuList.setTextRenderer(textRenderer);
					menuList.setTopImage(AppContext.locationData.getHighlightImage());
					menuList.setBottomImage(AppContext.locationData.getBorderedImage());
					menuList.lockLayout(1);
					menuList.setRowGap(10);
				}
				// These bounds are fixed at the full 313 height with no centering, unlike the
				// four-item branch above.
				menuList.setBounds(new Bounds(34, 55, 172, 313));
				// handleKey for 111 picks the target by comparing the selected item's text with
				// these resource strings, so each label must stay distinct from the others.
				String[] menu3Items = {AppResources.getString(15), 
									   AppResources.getString(149), 
									   AppResources.getString(148),
									   AppResources.getString(150),
									   AppResources.getString(139)};
				menuList.setItems(menu3Items);
				setBackground(6);
				setMessage(AppResources.getString(137));
				setButtonLabels(new String[]{AppResources.getString(0), null, AppResources.getString(13)});
			    break;
			// Address entry for geocoding: addressField is shown, while cityField and
			// landmarkField are created and styled here because handleKey reads their text on
			// submit.
			case 74 :
			case 20 :
			case 226 :
				// Resets the address choice kept by LocationScreen to its first entry and clears
				// its labels, but only when that choice exists.
				if(LocationScreen.getInstance().getAddressChoice() != null)
				{
					LocationScreen.getInstance().getAddressChoice().setSelectedIndex(0);
					if(LocationScreen.getInstance().getAddressLabels() != null)
					{	
						LocationScreen.getInstance().clearAddressLabels(null);
					}
				}
				if(inputRouter == null)
				{
					inputRouter = new ScrollableItemList(new Bounds(0, 0, 240, 400));
				}
				else
				{
					inputRouter.clear();
				}
 
				setMessage(AppResources.getString(18));
				setBackground(6);
				setButtonLabels(new String[]{AppResources.getString(26), null, AppResources.getString(13)});

				Vector wrappedText = TextWrapper.wrap(AppResources.getString(145), 210, FontFactory.getFont(8));
				wrappedText.size();
				FontFactory.getFont(8).getHeight();
				if(addressField == null) 
				{
					// A new field starts with label 151's sibling string 146 and is then
					// relabelled a few lines below, so string 258 is the label that actually
					// shows.
					addressField = new TextInputField(AppResources.getString(146), " ", " ", new Bounds(10, 60, 210, 20), 40, 0, textRenderer);
					addressField.setFontSize(5);
					addressField.setLabelLayout(16);
				}			    
				else
				{
					addressField.setLabel(AppResources.getString(146));
					addressField.setFontSize(5);
					addressField.setLabelLayout(16);
					addressField.setBounds(new Bounds(10, 60, 210, 20));
				}

				// This runs after both branches, so whatever label was set above is replaced by
				// string 258 every time.
				addressField.setLabel(AppResources.getString(258));
				addressField.setHintFontSize(1);
				addressField.setFocused(true);


				if(cityField == null)
				{
					// The city field sits 25 pixels below the address field: 60 + 20 + 25 gives y
					// = 105.
					cityField = new TextInputField(AppResources.getString(23), " ", " ", new Bounds(10, addressField.getBounds().posY+ addressField.getBounds().height + 25, 210, 20), 32, 0, textRenderer);
				}
				else
				{
					cityField.setBounds(new Bounds(10, addressField.getBounds().posY+ addressField.getBounds().height + 25, 210, 20));
				}
				cityField.setFontSize(5);
				cityField.setLabelLayout(16);
				cityField.setHintFontSize(1);
			    
				if(landmarkField == null) 
				{
					// Placed 25 pixels below the city field, so at y = 105 + 20 + 25 = 150 when
					// both fields keep their default bounds. An existing field keeps its bounds.
					landmarkField = new TextInputField(AppResources.getString(24), " ", " ", new Bounds(10, cityField.getBounds().posY+ cityField.getBounds().height + 25, 210, 20), 32, 0, textRenderer);
				}
				landmarkField.setFontSize(5);
				landmarkField.setLabelLayout(16);
				landmarkField.setHintFontSize(1);
			    
				// Only the address field is added to the container, so it is the one drawn and
				// edited; city and landmark text stay as they were last set.
				inputRouter.addItem(addressField);
			break;
			// A three-entry menu whose items lead to screens 226, 229 and 234 in handleKey and
			// onPointerReleased.
			case 225 :
				if(inputRouter == null)
				{
				inputRouter = new ScrollableItemList(new Bounds(0, 0, 240, 400));
				}
				else
				{
					inputRouter.clear();
				}
				setBackground(6);
				setMessage(AppResources.getString(26));
				setButtonLabels(new String[]{AppResources.getString(0), null, AppResources.getString(13)});
				String[] menuItems = {
									   AppResources.getString(149),
									   AppResources.getString(256),
									   AppResources.getString(255)};
				int commonInterval = 16;
				int startingItemY = 55;
				int optionHeight = 313;
				// 3 × 25 + 16 × 2 = 107; since 313 > 107, startingItemY becomes 200 − 53 = 147
				// (integer division) and optionHeight 132.
				int itemsHeight = (menuItems.length * 25) + (commonInterval * (menuItems.length - 1));
				// center the menu vertically on the screen
				if(optionHeight > itemsHeight)
				{
					startingItemY = 200 - itemsHeight / 2;
					optionHeight = itemsHeight + 25;
				}
				                
				if(optionList == null)
				{
					optionList = new OptionList();
					optionList.setIndent(10);
					optionList.setBounds(new Bounds(34, startingItemY, 172, optionHeight));
					optionList.setItems(menuItems);
					optionList.setStyle(103);
					optionList.setFocused(true);
					optionList.setTextRenderer(textRenderer);
					optionList.setFontStyle(4);
					optionList.setSelectedFontStyle(1);
					optionList.setTopImage(AppContext.locationData.getHighlightImage());
					optionList.setBottomImage(AppContext.locationData.getBorderedImage());
					optionList.lockLayout(1);
					optionList.setRowGap(commonInterval);
				}
				inputRouter.addItem(optionList);
			break;
			// Single keyword field for the point-of-interest searches; handleKey chooses either
			// searchPoiAny or searchPoi depending on the id.
			case 156 :
			case 163 :
			case 203 :
			case 227 :
				if(LocationScreen.getInstance().getAddressChoice() != null)
				{
					LocationScreen.getInstance().getAddressChoice().setSelectedIndex(0);
					if(LocationScreen.getInstance().getAddressLabels() != null)
					{	
						LocationScreen.getInstance().clearAddressLabels(null);
					}
				}
				setMessage(AppResources.getString(148));
				setButtonLabels(new String[]{AppResources.getString(26), null, AppResources.getString(13)});
				setBackground(6);
				
				if(inputRouter == null)
				{
					inputRouter = new ScrollableItemList(new Bounds(0, 0, 240, 400));
				}
				else
				{
					// Bounds are restored because showMessage, showPlaceResults and
					// showSavedLocations leave the container with other bounds.
					inputRouter.setBounds(new Bounds(0, 0, 240, 400));
					inputRouter.clear();
				}

				if(addressField == null)
				{
					addressField = new TextInputField(AppResources.getString(151), " ", " ", new Bounds(10, 60, 210, 20), 40, 0, textRenderer);
					addressField.setFontSize(5);
					addressField.setLabelLayout(16);
					addressField.setHintFontSize(1);
				}
				else
				{
					addressField.setBounds(new Bounds(10, 60, 210, 20));
					addressField.setLabel(AppResources.getString(151));
				}
					        
				inputRouter.addItem(addressField);
				break;
				// Saved locations are cached in locationData.markers; the record store is read
				// only when that cache is null, so entries saved later are not shown until the
				// cache is cleared.
				case 112 :
				case 120 :
				case 131 :
					subState4 = 1;
					if(inputRouter == null)
					{
						inputRouter = new ScrollableItemList(new Bounds(0, 0, 240, 400));
					}
					else 
					{
						inputRouter.clear();
						inputRouter.setBounds(new Bounds(0, 0, 240, 400));
					}
					setMessage(AppResources.getString(139));
					setBackground(6);
					if(AppContext.locationData.markers == null)
					{
						try
						{
							// Opening with false does not create the store; if it is missing the
							// exception switches to the message sub-state.
							recordStore = RecordStore.openRecordStore("LOCATION_STORE", false);
						}
						catch(Exception e)
						{
							subState4 = 2;
							showMessage(AppResources.getString(128));
						}
				    	try
						{
							// With zero records nothing is loaded, markers stays null and no list
							// is built; the button labels stay as they were.
							if(recordStore.getNumRecords() > 0) 
							{
								// Record ids are taken to run from 1 up to the record count, so
								// the count doubles as the id of the last record.
								int recId = recordStore.getNumRecords();
								int markerIndex = 0;
								
								AppContext.locationData.markers = new SavedLocation[recId];
								String description;
								String placeName;
								String placeTag;
								String latitude;
								String longitude;
								try
								{
									// One 512-byte buffer is reused for every record; a record
									// longer than the buffer makes getRecord throw, which ends
									// loading through the catch below.
									byte[] rec = new byte[512];
									// The stream reads the same array that getRecord fills, so
									// each new record is visible to it after the stream is
									// rewound.
									ByteArrayInputStream bais = new ByteArrayInputStream(rec);
									DataInputStream dis = new DataInputStream(bais);
									
						            		            
									// records are read from the last one to the first
									while (recId >= 1) 
									{
										recordStore.getRecord(recId, rec, 0);
										// Each record holds five modified-UTF strings in the order
										// name, latitude, longitude, description, tag; the reads
										// must keep this order.
										placeName = dis.readUTF();
										latitude = dis.readUTF();
										longitude = dis.readUTF();
										description = dis.readUTF();
										placeTag = dis.readUTF();
										// Filling from the highest record id puts the newest
										// record first; with three records markers ends as {record
										// 3, record 2, record 1}.
										AppContext.locationData.markers[markerIndex] = new SavedLocation(placeName,latitude,longitude,description,placeTag);
										recId--;
										markerIndex++;
										// Rewinds to the default mark at position 0, so the next
										// readUTF starts at the beginning of the refilled buffer.
										bais.reset();
									}
									bais.close();
									dis.close();
									recordStore.closeRecordStore();
								}
								catch (Exception e)
								{
									// Any read failure closes the store if it is open and moves to
									// sub-state 2.
									try
									{
										if(recordStore != null)
										{
											recordStore.closeRecordStore();
										}
									}
									catch (Exception oops)
									{
										e.printStackTrace();
									}
									subState4 = 2;
								}
								
								// The list and the select labels are set up after loading whether
								// or not a read failed.
								showSavedLocations();
								setButtonLabels(new String[]{AppResources.getString(12), null, AppResources.getString(13)});
							}
						}
						catch (RecordStoreNotOpenException rsnoe)
						{
							showMessage(AppResources.getString(128));
						}
						catch(Exception e)
						{
						        	showMessage(AppResources.getString(128));
						}
					}
					else
						{
							// With markers already cached the store is not opened again.
							showSavedLocations();
						
							setButtonLabels(new String[]{AppResources.getString(12), null, AppResources.getString(13)});
						}
					break;
					case 151 :
						// A fresh empty container is made here rather than cleared, and no field
						// is added to it.
						inputRouter = new ScrollableItemList(new Bounds(0, 0, 240, 400));
						setMessage(AppResources.getString(135));
						setBackground(6);
						setButtonLabels(new String[]{AppResources.getString(6),null, AppResources.getString(3)});
						break;
					// Keyword field with an action link below it; the link's y is 60 + 20 + 25 =
					// 105.
					case 233 :
				case 234 :
					if(LocationScreen.getInstance().getAddressChoice() != null)
					{
						LocationScreen.getInstance().getAddressChoice().setSelectedIndex(0);
						if(LocationScreen.getInstance().getAddressLabels() != null)
						{	
							LocationScreen.getInstance().clearAddressLabels(null);
						}
					}
					setMessage(AppResources.getString(40));
					setBackground(6);

					if(inputRouter == null)
					{
						inputRouter = new ScrollableItemList(new Bounds(0, 0, 240, 400));
					}
					else
					{
						inputRouter.setBounds(new Bounds(0, 0, 240, 400));
						inputRouter.clear();
					}

					if(addressField == null)
					{
						addressField = new TextInputField(AppResources.getString(248), " ", " ", new Bounds(10, 60, 210, 20), 40, 0, textRenderer);
						addressField.setFontSize(5);
						addressField.setLabelLayout(16);
						addressField.setEditable(true);
						addressField.setFocused(true);
						addressField.setHintFontSize(1);
					}
					else
					{
						addressField.setBounds(new Bounds(10, 60, 210, 20));
						addressField.setLabel(AppResources.getString(248));
						addressField.setHintFontSize(1);
						addressField.setEditable(true);
						addressField.setFocused(true);
					}
					
                    locationLink = new ActionPanel(AppResources
                            .getString(250),
                            AppContext.locationData.getHighlightImage(),
                            AppContext.locationData.getBorderedImage(),
                            35, addressField.getBounds().posY
                                    + addressField.getBounds().height + 25,
                            textRenderer);

                 locationLink.setStyle(4);
                 locationLink.setTextStyle(1);
				
					inputRouter.addItem(addressField);
					inputRouter.addItem(locationLink);
					// Item 1 of the container is the link, so the left label shows string 251 when
					// it has focus and 26 otherwise; handleKey refreshes this choice as focus
					// moves.
					if(inputRouter.selectedIndex == 1)
					{
						setButtonLabels(new String[]{AppResources.getString(251), null, AppResources.getString(13)});
					}
					else
					{
						setButtonLabels(new String[]{AppResources.getString(26), null, AppResources.getString(13)});
					}
					break;
				// City entry first, then the address field and link inside a titled frame, with an
				// "or" between the two choices drawn by paintContent.
				case 229 :
					if(LocationScreen.getInstance().getAddressChoice() != null)
					{
						LocationScreen.getInstance().getAddressChoice().setSelectedIndex(0);
						if(LocationScreen.getInstance().getAddressLabels() != null)
						{	
							LocationScreen.getInstance().clearAddressLabels(null);
						}
					}
			 
					setMessage(AppResources.getString(247));
					setBackground(6);
						
					if(inputRouter == null)
					{
						inputRouter = new ScrollableItemList(new Bounds(0, 0, 240, 400));
					}
					else
					{
						inputRouter.setBounds(new Bounds(0, 0, 240, 400));
						inputRouter.clear();
					}					
					if(cityField == null)
					{
						cityField = new TextInputField(AppResources.getString(249), " ", " ", new Bounds(10, 60, 210, 20), 32, 0, textRenderer);
						cityField.setFontSize(5);
						cityField.setLabelLayout(16);
						cityField.setEditable(true);
						cityField.setFocused(true);
						cityField.setHintFontSize(1);
					}
					else
					{
						cityField.setBounds(new Bounds(10, 60, 210, 20));
						cityField.setLabel(AppResources.getString(249));
						cityField.setEditable(true);
						cityField.setFocused(true);
					}
					if(addressField == null)
					{
						// The address field goes 35 pixels below the city field, 25 for the gap
						// plus 10 for the frame title: with the city field at 60 and 20 high, y =
						// 115.
						addressField = new TextInputField("", " ", " ", new Bounds(10, cityField.getBounds().posY+ cityField.getBounds().height + 25 + 10, 210, 20), 40, 0, textRenderer);
						addressField.setFontSize(5);
						addressField.setLabelLayout(16);
					}
					else
					{
						// Clearing the text and label here means handleKey on 229 sees an empty
						// address unless the user types one again.
						addressField.setBounds(new Bounds(10, cityField.getBounds().posY+ cityField.getBounds().height + 25 + 10, 210, 20));
						addressField.setLabel("");
						addressField.setText("");
					}
					
                    locationLink = new ActionPanel(AppResources
                            .getString(250),
                            AppContext.locationData.getHighlightImage(),
                            AppContext.locationData.getBorderedImage(),
                            35, addressField.getBounds().posY
                                    + addressField.getBounds().height + 25,
                            textRenderer);

                 locationLink.setStyle(4);
                 locationLink.setTextStyle(1);
                 
                    // frame around the address field and the link below it
                    if (highlightRect == null) {
                        // With the address field at (10, 115, 210, 20), the frame is x = 5, y =
                        // 105, width 220 and height 20 + link height + 45, enclosing both the
                        // field and the link below.
                        highlightRect = new Bounds(
                                addressField.getBounds().posX - 5,
                                addressField.getBounds().posY - 10,
                                addressField.getBounds().width + 10,
                                addressField.getBounds().height
                                        + locationLink
                                                .getBounds().height
                                        + 25 + 20);
                    } else {
                        // Reuses the existing rectangle object; the values are the same as in the
                        // creation branch.
                        highlightRect.set(
                                addressField.getBounds().posX - 5,
                                addressField.getBounds().posY - 10,
                                addressField.getBounds().width + 10,
                                addressField.getBounds().height
                                        + locationLink
                                                .getBounds().height
                                        + 25 + 20);
                    }
                    	       
					// Adding order fixes the focus indexes used later: 0 is city, 1 is address and
					// 2 is the link.
					inputRouter.addItem(cityField);
					inputRouter.addItem(addressField);
					inputRouter.addItem(locationLink);
					if(inputRouter.selectedIndex == 2)
					{
						setButtonLabels(new String[]{AppResources.getString(251), null, AppResources.getString(13)});
					}
					else
					{
						setButtonLabels(new String[]{AppResources.getString(26), null, AppResources.getString(13)});
					}
					break;						
	
				case 237 :
					setBackground(6);
				    // Screen 237 adds no items; it starts a keyword search at once around
				    // lastPoint with the stored searchText.
				    Location2 centerPoint = AppContext.locationData.lastPoint;
				    String stext = AppContext.locationData.searchText;
					searchPoiAny(stext,centerPoint,AppResources.getString(170) + " "+ stext+"...");
					break;
				default:
					break;
				}
	}
            
			/**
			 * Hides the title, shows progressText in message panels and starts a request of type
			 * 2; only the third button keeps a label while it runs. encodedAddress must already be
			 * URL-encoded, and the session id from LocationScreen is appended directly after it
			 * with no separator added here.
			 */
			private void geocode(String encodedAddress, String progressText, boolean isAuthenticated)
			{
			    setMessage(null);
			    setBackground(6);
			    showMessagePanels(progressText);
			    StringBuffer requestUrl = new StringBuffer(AppResources.getString(AppResources.baseUrl));
			    requestUrl.append("serviceGeocode?address=");
			    requestUrl.append(encodedAddress);
			    requestUrl.append(LocationScreen.getSessionId());
			    requestUrl.append("&cc=IN&maxresult=20");
			    startFormattedRequest(requestUrl.toString(), null, 2);
			    setButtonLabels(new String[] { null, null,
			            AppResources.getString(3) });
			}
			
			   /**
			    * Category search around center with isCategory=Y and a fixed radius of 34500. The
			    * category is encoded here, so callers pass plain text, and center must be non-null
			    * because its coordinates are read directly.
			    */
			   private void searchPoi(String category,Location2 center,String progressText) 
		        {
		        	String encodedCategory = urlEncode(category);
		        	setMessage(null);
		        	StringBuffer searchPoiUrl = new StringBuffer();
		        	searchPoiUrl.append(AppResources.getString(AppResources.baseUrl));
		        	searchPoiUrl.append("servicePOIByCenter?lat=");
		        	searchPoiUrl.append(center.getLat());
		        	searchPoiUrl.append("&lon=");
		        	searchPoiUrl.append(center.getLongi());
		        	searchPoiUrl.append("&poiType=");
		        	searchPoiUrl.append(encodedCategory);
		        	searchPoiUrl.append("&radius=34500&isCategory=Y");
                                
		        	showMessagePanels(progressText);
		        	startFormattedRequest(searchPoiUrl.toString(), null, 2);
		        	setButtonLabels(new String[]{null, null, AppResources.getString(3)});
		        	searchPoiUrl.delete(0, searchPoiUrl.length());
		        }	
		   
		        /**
		         * The same request as searchPoi except that it sends isCategory=N, so the text is
		         * sent as a free keyword.
		         */
		        private void searchPoiAny(String keyWord,Location2 center,String progressText) 
		        {
		            String encodedKeyword = urlEncode(keyWord);
		            setMessage(null);
		            StringBuffer searchPoiUrl = new StringBuffer();
		            searchPoiUrl.append(AppResources.getString(AppResources.baseUrl));
		            searchPoiUrl.append("servicePOIByCenter?lat=");
		            searchPoiUrl.append(center.getLat());
		            searchPoiUrl.append("&lon=");
		            searchPoiUrl.append(center.getLongi());
		            searchPoiUrl.append("&poiType=");
		            searchPoiUrl.append(encodedKeyword);
		            searchPoiUrl.append("&radius=34500&isCategory=N");
		                    
		            showMessagePanels(progressText);
		            startFormattedRequest(searchPoiUrl.toString(), null, 2);
		            setButtonLabels(new String[]{null, null, AppResources.getString(3)});
		            searchPoiUrl.delete(0, searchPoiUrl.length());
		        }
		        
		        
    
    /**
     * Each key is first forwarded to inputRouter so that focus and text are updated before the
     * branches below read selectedIndex or field text. The method returns false on every path
     * except the phoneflag reset on screen 151.
     */
    public final boolean handleKey(int keyCode, int gameAction)
	{
		if(inputRouter != null)
		{
			inputRouter.handleKey(keyCode, gameAction);
		}
		switch (screenId)
		{
			// Sub-state 1 handles the input keys and sub-state 3 handles a shown alert; sub-state
			// 2 has no branch here.
			case 20:
			case 74:
				switch(subState4)
				{
					case 1:
				    	switch(keyCode)
				    	{
				    		case -7:
				    			// When the base screen reports sub-state 2, key -7 restores the
				    			// input title and labels instead of leaving the screen.
				    			if(2 == getSubState())
				    			{
				    				resetState();
									subState4 = 1;
				    				setMessage(AppResources.getString(18));
				    				setButtonLabels(new String[]{AppResources.getString(26), null, AppResources.getString(13)});
				    			}
				    			else
				    			{
				    				navigator.goBack();
				    			}
				    		break;
				    		case -6:
				    	    case -5:
				        		// Only the address is required; city and landmark are added if
				        		// non-empty. For example "MG Road", "" and "Near Park" give "MG
				        		// Road Near Park", which urlEncode turns into "MG+Road+Near+Park".
				        		String addressStr = addressField.getText().trim();
				        		String cityStr = cityField.getText().trim();
				        		String landmarkStr = landmarkField.getText().trim();
				        		if(isNotEmpty(addressStr) == true)
				        		{
				        			String value ;
				        		    value = null;
								    if(addressStr != null && !addressStr.equals(""))
								    {
								    	value = addressStr;
								    }
								    if(cityStr != null && !cityStr.equals(""))
								    {
								    	if(value == null)
								    	{
								    		value = cityStr;
								    	}
								    	else
								    	{
								    		value = value + " " + cityStr;
								    	}
								    }
								    if(landmarkStr != null && !landmarkStr.equals(""))
								    {
								    	if(value == null)
								    	{
								    		value = landmarkStr;
								    	}
								    	else
								    	{
								    		value = value + " " + landmarkStr;
								    	}
								    }
								    addressStr = urlEncode(value);
								    // When a source point is set, it is copied into userPoint
								    // before the request so later screens see it as the user's
								    // point.
								    if(AppContext.locationData.sourcePoint != null)
								    {
								    	AppContext.locationData.userPoint = AppContext.locationData.sourcePoint;
								    	geocode(addressStr,AppResources.getString(27), true);
								    }
								    else
								    {
								    	geocode(addressStr,AppResources.getString(27), false);
								    }
				        		}
				        		else
				        		{
				        			// An empty address opens alert 130 and moves to sub-state 3
				        			// instead of sending a request.
				        			messageBox = new AlertCard(AppResources.getString(130), null);
				        			subState4 = 3;				        			
				        		}
				        		break;
				    		default:
				    			break;
				        	}
					break;
					// Key -7 leaves, -5 and -6 keep the alert up, and any other key dismisses it
					// and returns to input.
					case 3:
						switch(keyCode)
						{
							case -7:
								navigator.goBack();
							break;
							case -6:
							case -5:
								break;
							default:
								messageBox = null;
								subState4 = 1;
						}
						break;		
				}
			break;
			// Menu index to screen: 0 goes to 20, 1 to 213 or 163 and 2 to 214 or 123 depending on
			// whether a source point exists, and 3 goes to 112.
			case 102 :
				switch(keyCode)
				{
					case -7 :
						navigator.goBack();
						break;
	
					case -6:
					case -5:
						switch(menuList.getSelectedIndex())
						{
							case 0 :
							navigator.navigateTo(20);
								break;
							case 1 :
								if(AppContext.locationData.sourcePoint == null){
								navigator.navigateTo(213);
								}
								else{
								navigator.navigateTo(163);
								}
								break;
							case 2 :
								if(AppContext.locationData.sourcePoint == null)
								{
								navigator.navigateTo(214);
								}
								else{
								navigator.navigateTo(123);
								}
								break;
							case 3 :
								navigator.navigateTo(112);
								break;
						}
						break;
				}
				break;
			case 103 :
		    	// Every key, not only select, stores the focused row and its place into
		    	// locationData, so screen 104 finds the choice already there.
		    	AppContext.locationData.selectedIndex = placeList.getSelectedIndex();
		    	AppContext.locationData.lastPoint = AppContext.locationData.responseParser.getPlace(placeList.getSelectedIndex());
		    
		    	switch(keyCode)
		    	{
		    		case -7:
				    	navigator.goBack();
		    		break;
		    		case -6:
		    		case -5:
					navigator.navigateTo(104);
		    		break;
		    	}
			break;
				case 111 :
					// menuList is not inside inputRouter for this id, so it gets the key here
					// directly.
					menuList.handleKey(keyCode, gameAction);
					if(keyCode == -7)
					{
						AppContext.getInstance().goBack();	
					}
					else if(keyCode == -5 || keyCode == -6)
					{
						if((menuList.getItem(menuList.getSelectedIndex())).equals(AppResources.getString(15)))
						{
							navigator.navigateTo(73);
						}
						else if((menuList.getItem(menuList.getSelectedIndex())).equals(AppResources.getString(26)))
						{
							navigator.setNextState(115);
						}
						else if((menuList.getItem(menuList.getSelectedIndex())).equals(AppResources.getString(135)))
						{
							navigator.setNextState(151);
						}
						else if((menuList.getItem(menuList.getSelectedIndex())).equals(AppResources.getString(149)))
						{
							navigator.navigateTo(74);
						}
						else if((menuList.getItem(menuList.getSelectedIndex())).equals(AppResources.getString(148)))
						{
							navigator.navigateTo(156);
						}
						else if((menuList.getItem(menuList.getSelectedIndex())).equals(AppResources.getString(150)))
						{
							navigator.navigateTo(88);
						}
						else if((menuList.getItem(menuList.getSelectedIndex())).equals(AppResources.getString(139)))
						{
							navigator.navigateTo(120);
						}
					}
					break;
					case 112:
	                case 120:
	                case 131:
	                    switch (subState4)
	                    {
	                        case 1:
	                        switch (keyCode)
	                        {
	                            case -7:
	                                navigator.goBack();
	                            break;
	                            
	                            case -6:
	                            case -5:
	                            	// The result list index is used directly as the index into the
	                            	// markers array. This holds because both are built in the same
	                            	// order in showSavedLocations.
	                            	int selectedElement = resultList.getSelectedIndex();
	                            	AppContext.locationData.selectedIndex = selectedElement;

									// Builds a new Location2 from the saved latitude, longitude
									// and address, then copies tag and name, so lastPoint is a
									// separate object from the cached marker.
									Location2 gotPoint  = new Location2(AppContext.locationData.markers[selectedElement].getLat(), 
													   AppContext.locationData.markers[selectedElement].getLongi(),
													   AppContext.locationData.markers[selectedElement].getAddress());
	                            	AppContext.locationData.lastPoint = gotPoint;
	                            	AppContext.locationData.lastPoint.setTag(AppContext.locationData.markers[selectedElement].getTag());
	                            	AppContext.locationData.lastPoint.setName(AppContext.locationData.markers[selectedElement].getName());   	  
	                            	
	                            	// Each list screen leads to the id one higher: 120 goes to
	                            	// 121, 131 to 132 and 112 to 113.
	                            	if(screenId == 120)
	                            	{
	                            		navigator.navigateTo(121);
	                            	}
	                            	else if (screenId == 131)
	                            	{
	                            		navigator.navigateTo(132);
	                            	}
	                            	else if (screenId == 112)
	                                {
	                                        navigator.navigateTo(113);
	                                }
		                    break;
	                        }
	                        break;
	                        // Sub-state 2 is set when showMessage reported a load problem; select
	                        // leaves the screen and resets to input.
	                        case 2:
	                        switch (keyCode)
	                        {
	                            case -6:
	                            case -5:
	                                subState4 = 1;
	                                navigator.goBack();
	                                break;
	                        }
	                        break;
	                    }
					break;
					case 115 :
						if(keyCode == -7)
						{
							AppContext.getInstance().goBack();	
						}
						else if(keyCode == -5 || keyCode == -6)
						{
							// Indexes 0, 2 and 3 set the next state to 74, 88 and 120; index 1
							// leads nowhere.
							if(menuList.getSelectedIndex() == 0)
							{
								navigator.setNextState(74);
							}
							else if(menuList.getSelectedIndex() == 2)
							{
								navigator.setNextState(88);
							}
							else if(menuList.getSelectedIndex() == 3)
							{
									navigator.setNextState(120);
							}
							else if(menuList.getSelectedIndex() == 1)
							{
							}
					}
					break;
					case 151 :
						// After an empty submission the first key only re-arms the flag and
						// returns true, so it triggers nothing else.
						if(phoneflag != true)
						{
							phoneflag = true;
							return true;
						}
						switch(keyCode) 
						{
						case -7 :
							navigator.goBack();
							break;
						case -6 :
						case -5 :
							// no phone entry field is ever created for this screen
							String phoneText = ((TextInputField) null).getText();
							if((phoneText != null) && ((phoneText.equals("") == false) ))
							{
								    String str = ((TextInputField) null).getText().trim();
					
							byte[] phoneNo = null;
							RecordStore phoneStore = null;
							try {
								// Opens the phone number store, creating it if needed; failures
								// are only printed.
								phoneStore = RecordStore.openRecordStore("phonenumber", true);
							} catch (Exception e) {
								e.printStackTrace();
							}

							try {
								// A new store gets one empty record so that setRecord(1) below has
								// a record to overwrite; later saves replace that same record.
								if ((phoneStore != null) && (phoneStore.getNumRecords() <= 0)) {
									String toStore = "";
									phoneStore.addRecord(toStore.getBytes(), 0, toStore.getBytes().length);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							phoneNo = str.getBytes();
							try {
								phoneStore.setRecord(1, phoneNo, 0, phoneNo.length);
								phoneStore.closeRecordStore();
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							// The saved number is also kept on AppContext so other screens can
							// read it without opening the store.
							AppContext.getInstance().phoneNumber = str;
						
								navigator.setNextState(73);
							}
							else
							{
							 // An empty entry shows message 134 and clears phoneflag, so
							 // paintContent and the next key take their early paths.
							 setMessage(AppResources.getString(134));
							 phoneflag = false;
							 
							}
							break; 
						default:
						 break;
						}
						break;
					case 156:
					case 163:
					case 203:
						// The keyword goes to searchPoiAny around the source point, or the current
						// position when no source point is set.
						switch(subState4)
						{
							case 1:
						    	switch(keyCode)
						    	{
						    		case -7:
						    			if(2 == getSubState())
						    			{
						    				resetState();
											subState4 = 1;
						    				setMessage(AppResources.getString(148));
						    				setButtonLabels(new String[]{AppResources.getString(26), null, AppResources.getString(13)});
						    			}
						    			else
						    			{
						    				navigator.goBack();
						    			}
						    		break;
						    		case -6:
						    	    case -5:
						    	    	String currentText = addressField.getText().trim();
						        		if(currentText.equals("") == true)
						        		{
						        			messageBox = new AlertCard(AppResources.getString(153), null);
						        			subState4 = 3;
						        		}
						        		else
						        		{
						        			// The keyword is kept in searchText so that screen 237
						        			// and the progress text can use it after the request.
						        			AppContext.locationData.searchText = currentText; 
						        			Location2 center = null ;
						        			if(AppContext.locationData.sourcePoint != null)
						        				center = AppContext.locationData.sourcePoint;
						        			else
						        				center = AppContext.locationData.currentPoint;
						        			searchPoiAny(currentText,center,AppResources.getString(157));
						        			
						        		}
						        		break;
						        		
									}
							break;
							case 3:
								switch(keyCode)
								{
									case -7:
										navigator.goBack();
									break;
									case -6:
									case -5:
										break;
									default:
										messageBox = null;
										subState4 = 1;
								}
								break;
						}
					break;
					case 225:
						switch(keyCode)
						{
							case -7 :
								navigator.goBack();
								break;
			
							case -6:
							case -5:
								// Menu index to screen: 0 goes to 226, 1 to 229 and 2 to 234; any
								// other index does nothing.
								switch(optionList.getSelectedIndex())
								{
									case 0 :
									navigator.navigateTo(226);
										break;
									case 1 :
										navigator.navigateTo(229);
										break;
									case 2 :
										navigator.navigateTo(234);
										break;
									default:
										break;
								}
								break;
						}
						break;
					
				// Works like 20 and 74 except that the select branch always passes true to geocode
				// and never copies sourcePoint into userPoint.
				case 226:
					switch(subState4)
					{
						case 1:
					    	switch(keyCode)
					    	{
					    		case -7:
					    			if(2 == getSubState())
					    			{
					    				resetState();
										subState4 = 1;
					    				setMessage(AppResources.getString(18));
					    				setButtonLabels(new String[]{AppResources.getString(26), null, AppResources.getString(13)});
					    			}
					    			else
					    			{
					    				navigator.goBack();
					    			}
					    		break;
					    		case -6:
					    	    case -5:
					        		String addressStr = addressField.getText().trim();
					        		String cityStr = cityField.getText().trim();
					        		String landmarkStr = landmarkField.getText().trim();
					        		if(isNotEmpty(addressStr) == true)
					        		{
					        			String value ;
					        		    value = null;
									    if(addressStr != null && !addressStr.equals(""))
									    {
									    	value = addressStr;
									    }
									    if(cityStr != null && !cityStr.equals(""))
									    {
									    	if(value == null)
									    	{
									    		value = cityStr;
									    	}
									    	else
									    	{
									    		value = value + " " + cityStr;
									    	}
									    }
									    if(landmarkStr != null && !landmarkStr.equals(""))
									    {
									    	if(value == null)
									    	{
									    		value = landmarkStr;
									    	}
									    	else
									    	{
									    		value = value + " " + landmarkStr;
									    	}
									    }
									    addressStr = urlEncode(value);
									    geocode(addressStr,AppResources.getString(27), true);
									    
					        		}
					        		else
					        		{
					        			messageBox = new AlertCard(AppResources.getString(130), null);
					        			subState4 = 3;				        			
					        		}
					        		break;
					        	}
						break;
						case 3:
							switch(keyCode)
							{
								case -7:
									navigator.goBack();
								break;
								case -6:
								case -5:
									break;
								default:
									messageBox = null;
									subState4 = 1;
							}
							break;		
					}
				break;
				// A category search via searchPoi; the center prefers userPoint, then sourcePoint,
				// then currentPoint.
				case 227:
					switch(subState4)
					{
						case 1:
					    	switch(keyCode)
					    	{
					    		case -7:
					    			if(2 == getSubState())
					    			{
					    				resetState();
										subState4 = 1;
					    				setMessage(AppResources.getString(256));
					    				setButtonLabels(new String[]{AppResources.getString(26), null, AppResources.getString(13)});
					    			}
					    			else
					    			{
					    				navigator.goBack();
					    			}
					    		break;
					    		case -6:
					    	    case -5:
					    	    	String currentText = addressField.getText().trim();
					        		if(currentText.equals("") == true)
					        		{
					        			messageBox = new AlertCard(AppResources.getString(153), null);
					        			subState4 = 3;
					        		}
					        		else
					        		{
					        			AppContext.locationData.searchText = currentText; 
					        			Location2 center = null ;
					        			if(AppContext.locationData.userPoint != null)
					        				center = AppContext.locationData.userPoint;
					        			else if(AppContext.locationData.sourcePoint != null)
					        				center = AppContext.locationData.sourcePoint;
					        			else
					        				center = AppContext.locationData.currentPoint;
					        			searchPoi(currentText,center,AppResources.getString(157));
					        			
					        		}
					        		break;
					        		
								}
						break;
						case 3:
							switch(keyCode)
							{
								case -7:
									navigator.goBack();
								break;
								case -6:
								case -5:
									break;
								default:
									messageBox = null;
									subState4 = 1;
							}
							break;
					}
				break;
				case 229:
					switch(subState4)
					{
						case 1:
					    	switch(keyCode)
					    	{
					    		case -7:
					    			if(2 == getSubState())
					    			{
					    				resetState();
										subState4 = 1;
					    				setMessage(AppResources.getString(247));
					    				setButtonLabels(new String[]{AppResources.getString(26), null, AppResources.getString(13)});
					    			}
					    			else
					    			{
					    				navigator.goBack();
					    			}
					    		break;
					    		case -6 :
					    		case -5 :
					    			// The select action depends on the focused item: indexes 0 and
					    			// 1 (city and address) geocode by city, and index 2 (the link)
					    			// geocodes by the city text alone.
					    			switch(inputRouter.selectedIndex)
					    			{
					    				case 0:
					    				case 1:
							        		String addressStr = addressField.getText().trim();
							        		String cityStr = cityField.getText().trim();							        		
							        		if(isNotEmpty(addressStr) && isNotEmpty(cityStr))
							        		{
												// Both fields are required here; the address is
												// saved as searchText for a later keyword search,
												// and only the city is geocoded.
												AppContext.locationData.searchText = addressStr; 
							        			cityStr = urlEncode(cityStr);
							        			// isReady records which path was taken: false here
							        			// and true for the link, and screen 237 reads it in
							        			// onDataTransferComplete to pick screen 230 or 164.
							        			AppContext.locationData.isReady = false;
							        			geocode(cityStr,AppResources.getString(170)+" Place...",false);
							        		}
							        		else
							        		{
							        			messageBox = new AlertCard(AppResources.getString(252), null);
							        			subState4 = 3;				        			
							        		}
							        		break;
					    				case 2:
					    					// The link path clears the address text, so a keyword
					    					// typed earlier is not carried forward.
					    					String pinStr = cityField.getText().trim();
					    					addressField.setText("");
					    					if(isNotEmpty(pinStr))
							        		{
					    						pinStr = urlEncode(pinStr);
					    						AppContext.locationData.isReady = true;
							        			geocode(pinStr,AppResources.getString(170)+" Place...",false);
							        		}
					    					else
					    					{
					    						messageBox = new AlertCard(AppResources.getString(253), null);
							        			subState4 = 3;	
					    					}
					    					break;
					    			}
					    			break;
					    			default:
					    				// Other keys may have moved focus inside inputRouter, so
					    				// the left label is chosen again from the new index.
					    				if(inputRouter.selectedIndex == 2)
										{
											setButtonLabels(new String[]{AppResources.getString(251), null, AppResources.getString(13)});
										}
										else
										{
											setButtonLabels(new String[]{AppResources.getString(26), null, AppResources.getString(13)});
										}
									break;
					    			}
				        		
						break;
						case 3:
							switch(keyCode)
							{
								case -7:
									navigator.goBack();
								break;
								case -6:
								case -5:
									break;
								default:
									// Dismissing the alert also refreshes the labels, since the
									// alert key may have moved focus.
									if(inputRouter.selectedIndex == 2)
									{
										setButtonLabels(new String[]{AppResources.getString(251), null, AppResources.getString(13)});
									}
									else
									{
										setButtonLabels(new String[]{AppResources.getString(26), null, AppResources.getString(13)});
									}
									messageBox = null;
									subState4 = 1;
							}
							break;
					}
					break;
					case 233:
						switch(subState4)
						{
							case 1:
						    	switch(keyCode)
						    	{
						    		case -7:
						    			if(2 == getSubState())
						    			{
						    				resetState();
											subState4 = 1;
						    				setMessage(AppResources.getString(40));
						    				setButtonLabels(new String[]{AppResources.getString(26), null, AppResources.getString(13)});
						    			}
						    			else
						    			{
						    				navigator.goBack();
						    			}
						    		break;
						    		case -6:
						    		case -5:
						    			// Index 0 is the keyword field and index 1 is the link,
						    			// matching the order the items were added in updateState.
						    			switch(inputRouter.selectedIndex)
						    			{
						    				case 0:
						    					String keyWord = addressField.getText().trim();
						    					if(isNotEmpty(keyWord))
						    					{
						    						String given = null;
						    						if(keyWord != null && !keyWord.equals(""))
											    	{
											    		given = keyWord;
											    	}
						    						AppContext.locationData.searchText = given;
						    						Location2 center = null ;
						    	        			if(AppContext.locationData.sourcePoint != null)
						    	        				center = AppContext.locationData.sourcePoint;
						    	        			else
						    	        				center = AppContext.locationData.currentPoint;		    						
						    	        			// The progress text is string 170, a space, the
						    	        			// keyword with each word capitalized, and "..." at
						    	        			// the end.
						    	        			searchPoiAny(given,center,AppResources.getString(170)+" "+TextWrapper.capitalizeWords(AppContext.locationData.searchText.trim())+"...");
						    	        			
						    					}
						    					else
						    					{	
						    						messageBox = new AlertCard(AppResources.getString(254), null);
													subState4 = 3;
						    					}
						    				break;
						    				case 1:
						    					// The link moves to screen 123 without sending any
						    					// request.
						    					navigator.navigateTo(123);
						    				break;
						    			}
										
										break;
									default:
										if(inputRouter.selectedIndex == 1)
										{
											setButtonLabels(new String[]{AppResources.getString(251), null, AppResources.getString(13)});
										}
										else
										{
											setButtonLabels(new String[]{AppResources.getString(26), null, AppResources.getString(13)});
										}
										break;	
						    	}
							break;
							case 3:
								switch(keyCode)
								{
									case -7:
										navigator.goBack();
									break;
									case -6:
									case -5:
										break;
									default:
										if(inputRouter.selectedIndex == 1)
										{
											setButtonLabels(new String[]{AppResources.getString(251), null, AppResources.getString(13)});
										}
										else
										{
											setButtonLabels(new String[]{AppResources.getString(26), null, AppResources.getString(13)});
										}
										messageBox = null;
										subState4 = 1;
							    	
								}
								break;
							}
					break;
					case 234:
					switch(subState4)
					{
						case 1:
						switch(keyCode)
						{
						case -7:
							if(2 == getSubState())
							{
								resetState();
								subState4 = 1;
								setMessage(AppResources.getString(18));
								setButtonLabels(new String[]{AppResources.getString(26), null, AppResources.getString(13)});
							}
							else
							{
								navigator.goBack();
							}
						break;
						case -6:
						case -5:
							switch(inputRouter.selectedIndex)
							{
								case 0:
									String keyWord = addressField.getText().trim();
									if(isNotEmpty(keyWord))
									{
										String given = null;
											if(keyWord != null && !keyWord.equals(""))
											{
												given = keyWord;
											}
											AppContext.locationData.searchText = given;
											Location2 center = null ;
											// Same center preference as screen 227: userPoint,
											// then sourcePoint, then currentPoint.
											if(AppContext.locationData.userPoint != null)
												center = AppContext.locationData.userPoint;
											else if(AppContext.locationData.sourcePoint != null)
												center = AppContext.locationData.sourcePoint;
											else
												center = AppContext.locationData.currentPoint;		    						
											searchPoi(given,center,AppResources.getString(170)+" "+ TextWrapper.capitalizeWords(keyWord.trim())+"...");
										}
										else
										{	
											messageBox = new AlertCard(AppResources.getString(254), null);
											subState4 = 3;
										}
								break;
								case 1:
									// On this screen the link leads to 228 instead of 123.
									navigator.navigateTo(228);
								break;
							}
							break;
						default:
							if(inputRouter.selectedIndex == 1)
							{
							    setButtonLabels(new String[]{AppResources.getString(251), null, AppResources.getString(13)});
							}
							else
							{
								setButtonLabels(new String[]{AppResources.getString(26), null, AppResources.getString(13)});
							}
							break;	
						}
					break;
					case 3:
						switch(keyCode)
						{
							case -7:
								navigator.goBack();
							break;
							case -6:
							case -5:
								break;
							default:
								if(inputRouter.selectedIndex == 1)
								{
									setButtonLabels(new String[]{AppResources.getString(251), null, AppResources.getString(13)});
								}
								else
								{
									setButtonLabels(new String[]{AppResources.getString(26), null, AppResources.getString(13)});
								}
								messageBox = null;
								subState4 = 1;
						}
						break;
					}
					break;
			default:
				break;
		}      
		return false;
	}
	
    /**
     * Passes the press to inputRouter for highlighting; the result is false on both paths.
     */
    public final boolean onPointerPressed(int x, int y)
	{
    	if (inputRouter != null && !inputRouter.pointerPressed(x, y))
		{
    		return false;
		}
		return false;
	}
    
	public final boolean onPointerReleased(int x, int y)
	{
		// Each id decides whether a release acts as a select: the menus act only when the router
		// reports a hit, and the list screens and 229/233/234 replay key -6 through handleKey.
		switch(screenId)
		{
		case 20:
		case 74:
		case 156:
		case 163:
		case 203:
		case 226:
		case 227:
	    	// On the text-entry screens a release the router handles stops here; any other release
	    	// only dismisses a shown alert.
	    	if(inputRouter != null && inputRouter.pointerReleased(x, y))
	    	{
	    		return false;
	    	}
	    	switch(subState4)
	    	{
			case 3:
				messageBox = null;
				subState4 = 1;
				break;
	    	}
	    break;

		case 102:
			// A release outside the menu does nothing; otherwise the focused index gives the same
			// targets as key -5 and key -6 in handleKey.
			if (inputRouter != null && (!inputRouter.pointerReleased(x, y)))
			{
				return false;
			}
			switch (menuList.getSelectedIndex())
			{
				case 0:
					navigator.navigateTo(20);
					break;

				case 1:
					if (AppContext.locationData.sourcePoint == null) {
						navigator.navigateTo(213);
					} else {
						navigator.navigateTo(163);
					}
					break;
				case 2:
					if (AppContext.locationData.sourcePoint == null) {
						navigator.navigateTo(214);
					} else {
						navigator.navigateTo(123);
					}
					break;

				case 3:
					navigator.navigateTo(112);
					break;
			}
			break;
        case 112:
        case 120:
        case 131:
    		if(inputRouter != null && inputRouter.pointerReleased(x, y))
        	{
        		// Replays select through handleKey, which forwards -6 to inputRouter again before
        		// acting.
        		return handleKey(-6, 0);
        	}
    		break;
			case 225:
			if (inputRouter != null && (!inputRouter.pointerReleased(x, y)))
			{
				return false;
			}
			switch (optionList.getSelectedIndex())
			{
				case 0: 
					navigator.navigateTo(226);
					break;
	
				case 1: 
					navigator.navigateTo(229);
					break;
				case 2: 
					navigator.navigateTo(234);
					break;
			}
			break;
			case 229:
			case 233:
			case 234:
				switch(subState4)
				{
				case 3:
					messageBox = null;
					subState4 = 1;
					break;
				}	
                // The alert is cleared before the release is checked, so one tap both dismisses it
                // and can select an item.
                if (inputRouter != null && inputRouter.pointerReleased(x, y))
                {
                    return handleKey(-6, 0);    	 
                }
				break;
			default:
				break;
		
		}
	return false;
	}

	public final boolean onPointerDragged(int x, int y)
	{
		// Drags are ignored on every screen.
		return false;
	}
	
    protected final void paintContent(Graphics g)
	{

    	// A shown alert is painted after the container and followed by a return, so it covers the
    	// content.
    	switch(screenId)
    	{
			case 20:
			case 74:
			case 226:
				if(inputRouter != null)
				{
					inputRouter.paint(g);
				}
				if(messageBox != null)
				{
					messageBox.paint(g);
					return;
				}
				break;
			case 102 :
			case 115 :
			case 225 :
                if(inputRouter != null)
                {
                    inputRouter.paint(g);
                    return;
                }
				break;				
			case 103:
				if(inputRouter != null)
                {
                    inputRouter.paint(g);
                }
				// Draw the Panel Outline
            	g.setColor(0x5ac7);
            	// A rounded outline 230 by 335 from (5, 33), drawn around the result list after
            	// the container.
            	g.drawRoundRect(5, 33, 230, 335, 20, 20); 
            	return; 
			case 111 :
				// Screen 111 paints the menu directly because it is not in inputRouter.
				menuList.paint(g);
				return;
			case 112 :
			case 120 :
			case 131 :
				if(inputRouter != null)
                {
                    inputRouter.paint(g);
                }
				
            	break;   
			case 151 :
				if(inputRouter != null)
				{
					inputRouter.paint(g);
					if(phoneflag != true)
					{
						return;
					}
				}
				break;
			case 156:
			case 163:
			case 203:
			case 227:
			if(inputRouter != null)
			{
				inputRouter.paint(g);
			}
			if(messageBox != null)
			{
				messageBox.paint(g);
				return;
			}
			break;
			case 229:
				if(inputRouter != null)
				{
					inputRouter.paint(g);
					
		            // highlightRect must be set by the 229 setup before this paint runs.
		            g.setColor(0xffffff);
		            g.drawRect(highlightRect.posX,
		                    highlightRect.posY,
		                    highlightRect.width,
		                    highlightRect.height);

		            // divider line with the frame title, and "or" between the two choices
		            int strWidth = textRenderer
		                    .measureText(AppResources.getString(248),
		                            1);
		            // A one-pixel strip in another color spans the title width plus 10 on the
		            // frame's top edge, so the title text sits on a gap in the white line.
		            g.setColor(0xabec);
		            g.fillRect(
		                    highlightRect.posX + 10,
		                    highlightRect.posY,
		                    strWidth + 10, 1);
		            g.setColor(0xffffff);
		            textRenderer
		                    .drawText(
		                            g,
		                            AppResources
		                                    .getString(248),
		                            highlightRect.posX + 10 + 5,
		                            highlightRect.posY
		                                    - (textRenderer
		                                            .getCharWidth(1) / 2),
		                            1,
		                            0);
		            // "or" is centered across the frame's width and placed in the 25-pixel gap
		            // under the address field, raised by half a character width of style 1.
		            textRenderer
		                    .drawText(
		                            g,
		                            "or",
		                            highlightRect.posX
		                                    + (highlightRect.width / 2 - textRenderer
		                                            .measureText("or",
		                                                    1) / 2),
		                            addressField.getBounds().posY
		                                    + addressField
		                                            .getBounds().height
		                                    + (12 - (textRenderer
		                                            .getCharWidth(1) / 2)),
		                            1,
		                            0);
				}
				if(messageBox != null)
				{
					messageBox.paint(g);
					return;
				}
			break;
			case 233:
			case 234:
				if(inputRouter != null)
				{
					inputRouter.paint(g);
					// Here "or" is centered under the address field itself, in the gap between it
					// and the link.
					textRenderer.drawText(g,"or",
                            addressField.getBounds().posX
                            +(addressField.getBounds().width/2 - textRenderer
                            .measureText("or",
                                    1) / 2),addressField.getBounds().posY+ addressField.getBounds().height+
                            (12 - (textRenderer.getCharWidth(1) / 2)),1, 0);
					
				}
				if(messageBox != null)
				{
					messageBox.paint(g);
					return;
				}
		break;
			default:
				break;
    	}
	}
    
    /**
     * This method is called on data transfer completion.
     * 
     * @param data The byte array containing the raw response data.
     */
    public final void onDataTransferComplete(byte[] data)
	{
		
		// The branch is chosen by the screen that sent the request: geocode screens call
		// startResponseParse and search screens call parseResponse, and each then moves on to its
		// result screen.
		switch(screenId)
		{
			case 20:
			case 226:
				// Screen 103 reads these parsed locations in showPlaceResults, so parsing must
				// happen before the navigation.
				AppContext.locationData.startResponseParse(data);
				setMessage(AppResources.getString(18));
			    setButtonLabels(new String[]{AppResources.getString(26), null, AppResources.getString(13)});
				navigator.navigateTo(103);
			break;
			case 74:
				AppContext.locationData.startResponseParse(data);
				navigator.setNextState(87);
			break;
			case 156:
			case 163:
			case 203:
			case 227:
				// Of this group 156 goes to 161 and 203 to 204; 163 and 227 both go to 164.
				AppContext.locationData.parseResponse(data);
				if(screenId == 156)
				{
					navigator.navigateTo(161);
				}
				else if(screenId == 203)
				{
					navigator.navigateTo(204);
				}
				else
				{
					navigator.navigateTo(164);
				}
				break;
			case 229:
				AppContext.locationData.startResponseParse(data);
				navigator.navigateTo(235);
				break;
			case 233:
			case 234:
				AppContext.locationData.parseResponse(data);
				navigator.navigateTo(164);
				break;
			case 237:
				AppContext.locationData.parseResponse(data);
				// The flag is cleared as it is used, so a later search from 237 goes to 164 unless
				// 229 sets it again.
				if (AppContext.locationData.isReady)
		        {
					AppContext.locationData.isReady = false;
		            navigator.setNextState(230);
		        }
				else
                {
					navigator.setNextState(164);
			    }
				break;
			default:
				break;
		}
    }
    
    /**
     * Location updates are ignored by this screen.
     */
    public final void locationUpdate(Location2 location)
	{
	}
    
    public final void showMessage(String strMessage)
    {
    	// For these ids the message replaces inputRouter with a new container holding a text item
    	// and sets subState4 to 2; every other id uses the base behavior.
    	switch(screenId)
    	{
    		case 74:
    		case 112:
    		case 120:
    		case 131:
    			// The title is string 139 followed by "s".
    			setMessage(AppResources.getString(139)+"s");
                // A new container is made rather than cleared, so the next updateState for these
                // ids has to restore its bounds.
                inputRouter = new ScrollableItemList(new Bounds(0, 25, 240, 353));
                infoText = new TextItem(" ", strMessage, null, 20, (byte) 1, 10, 50, 220, 328, (byte) 0);
                infoText.setBodyFontSize(8);
                inputRouter.addItem(infoText);
                setSubState(-1);
                setBackground(6);
                setButtonLabels(new String []{AppResources.getString(6),null,null});
                subState4 = 2;
                break;
            default:
            	super.showMessage(strMessage);
    	}
   }
    
    public final void onError(String errorMessage,int errorCode)
    {
    	 // Code 400 picks one resource message and every other code another; the title and a
    	 // single left label are set before the base screen shows the message.
    	 switch(screenId) {
         case 20:
         case 74:
         case 226:
        	 setMessage(AppResources.getString(18));
        	 String strError = "";
	    	 setButtonLabels(new String[]{AppResources.getString(6),null,null});
	         if(errorCode!=400){
	        	 strError = AppResources.getString(238);
	         } else {
	        	 strError = AppResources.getString(239);
	         }
	         super.onError(strError,errorCode);
	         break;
        case 156:
        case 163:
        case 203:
        case 233:
		case 234:
		case 237:
		case 227:
				String error = "";
	        	if(errorCode==400){
	        		error = AppResources.getString(244);
	        	} else {
	        		error = AppResources.getString(238);
	        	}
				// Screens 233 and 234 use title 40; the other search screens use 148.
				if(screenId==233 || screenId==234)
				{
					setMessage(AppResources.getString(40));
				}
				else
				{
					setMessage(AppResources.getString(148));
				}
                 setButtonLabels(new String[]{AppResources.getString(6),null,null});
                 super.onError(error,errorCode);
        break;
        case 229:
        	// For screen 229 a 400 code shows a literal message, and unlike the other groups the
        	// title and labels are set after the base call.
        	if(errorCode!=400){
        		super.onError(AppResources.getString(238),errorCode);
	        } else {
	        	super.onError("No results found for the given address.",errorCode);
	        }
            setMessage(AppResources.getString(247));
	        setButtonLabels(new String[]{AppResources.getString(6),null,null});
	        break;
        default:
        	break;
        }
    }
    
    /**
     * Codes 0 and 1 offer Retry/Cancel, and code 2 offers Ok/Exit. onErrorKey acts on these labels
     * through errorCode: codes 0 and 1 resend the request, and code 2 exits the application.
     */
    public final void onException(String errorMessage,int errorCode)
    {
   	 // Only the screens that send requests react; the label sets chosen here are the ones
   	 // onErrorKey acts on through the same errorCode.
   	 switch(screenId)
   	 {
	        case 20:
	   	 	case 74:
	        case 156:
	        case 163:
	        case 203:
	   	 	case 226:
			case 227:
			case 229:
	        case 233:
			case 234:
			case 237:
                 // Code 4 shows a message through super.showMessage and leaves the button labels
                 // unchanged; unlisted codes show title 18 with a single Ok label.
                 switch(errorCode)
                 {
                     case 0:
                         setMessage("GPRS not available");
                         setButtonLabels(new String[] { "Retry", null, "Cancel" });
                         super.onError(errorMessage,errorCode);
                     break;
                     case 1:
                         setMessage("Server problem");
                         setButtonLabels(new String[] { "Retry", null, "Cancel" });
                         super.onError(errorMessage,errorCode);
                         break;
                     case 2:
                         setMessage("Access denied");
                         setBackground(6);
                         setButtonLabels(new String[] { "Ok", null, "Exit" });
                         super.onError("You denied network connection.\nFor further network activity you need to restart this application.",errorCode);
                         break;
                     case 4:
                         setMessage("Server Problem");
                         super.showMessage("Server responded abruptly. Retrying may solve this.");
                         break;
                     case 7:
                         setMessage("Service Unavailable");
                         setButtonLabels(new String[] { "Ok", null, null });
                         super.onError(errorMessage,errorCode);
                         break;
                     default:
                         setMessage(AppResources.getString(18));
                         setButtonLabels(new String[] { "Ok", null, null });
                         super.onError(errorMessage,errorCode);
                         break;
            }
                 break;
			default:
				break;
	   	}
    }
    
     private void showPlaceResults()
    {
        
        // Reads the locations the last geocode reply produced; the row order matches the indexes
        // that getPlace takes in handleKey.
        Location2[] locs = AppContext.locationData.responseParser.getLocations();

        if (inputRouter == null)
        {
            // The container starts 35 pixels down with height 343, leaving room for the panel
            // outline drawn in paintContent.
            inputRouter = new ScrollableItemList(new Bounds(0, 35, 240, 343));
        }
        else
        {
            inputRouter.clear();
            inputRouter.setBounds(new Bounds(0, 35, 240, 343));
        }

        if (placeList == null)
        {
            placeList = new OptionList();
            // The list is 220 wide and 358 − 60 = 298 high from (10, 60); these settings are
            // applied only when it is first created.
            placeList.setBounds(new Bounds(10, 60, 220, 358-60));
            placeList.setStyle(103);
            placeList.setFocused(true);
            placeList.setTextRenderer(textRenderer);
            placeList.setRowGap(13);
            placeList.resetRoundStyle(0);
            placeList.lockLayout(1);
        }
        
        if(locs!= null)
        {
            // One row per location, showing its name.
            String[] itemsText = new String[locs.length];
    
            for (int i = 0; i < locs.length; i++)
            {
                itemsText[i] = locs[i].getName();
            }
            
            placeList.setItems(itemsText);
        }
        else
        {
            // With no locations the list shows a single placeholder row; selecting it still passes
            // index 0 to getPlace.
            String[] itemsText = new String[]{"Address not found"};
            placeList.setItems(itemsText);
        }
        
        
        inputRouter.addItem(placeList);

    }

     /**
      * The text item shown by showMessage for the list and address screens.
      */
     private TextItem infoText;
    /**
     * Builds one list row per cached marker from its name and address; markers must be non-null
     * here.
     */
    private void showSavedLocations()
    {
       
    	if (inputRouter == null)
                {
                        inputRouter = new ScrollableItemList(new Bounds(0, 0, 240, 400));
                }
                else
                {
                        inputRouter.clear();
                        inputRouter.setBounds(new Bounds(0, 0, 240, 400));
                }
		
		// One entry per marker in markers order, which keeps the list index equal to the markers
		// index used in handleKey.
		MenuEntry[] markerList = new MenuEntry[AppContext.locationData.markers.length];
        
        if(AppContext.locationData.sourcePoint != null){
        	for (int i = 0; i < markerList.length; i++)
            {
                      markerList[i] = new MenuEntry(AppContext.locationData.markers[i].getName(),null,null,AppContext.locationData.markers[i].getAddress(),null);
            }
        }else{
        	for (int i = 0; i < markerList.length; i++)
	        {
	           markerList[i] = new MenuEntry(AppContext.locationData.markers[i].getName(),null,null,AppContext.locationData.markers[i].getAddress(),null);
	        }
        }
        
        // The list is created once and its rows replaced on later visits, keeping the previous
        // selection.
        if (resultList == null)
        {
                resultList = new ListBox(markerList, new Bounds(0, 25, 240, 353));
        }
        else
        {
                        resultList.setElements(markerList);
                        // The selection goes back to 0 only when it is greater than the new row
                        // count.
                        if (resultList.getSelectedIndex() > markerList.length)
                        {
                                resultList.setSelectedIndex(0);
                        }
        }
				
        inputRouter.addItem(resultList);
    }

     /**
      * errorCode is the error code from onException. With 0 or 1, select resends
      * the last request. With 2, back exits the application. With 7, select returns to the
      * previous screen. This method always returns true.
      */
     public final boolean onErrorKey(int keyCode, int errorCode)
     {
          // Geocode screens 20, 74 and 226 restore title 39 or 18; the search screens restore a
          // title that depends on the id.
          switch (screenId)
          {
              case 20:
              case 74:
              case 226:

                  switch (errorCode)
                  {
                      case 0:
                          switch (keyCode)
                          {
                              case -7:

                                  setMessage(AppResources.getString(39));

                                  setButtonLabels(new String[] {
                                   AppResources.getString(26),
                                          null,
                                          AppResources.getString(13) });

                                  setSubState(-1);

                              break;

                              case -6:
                              case -5:

                                  setMessage("");

                                  setButtonLabels(new String[] {
                                          null,
                                          null,
                                          AppResources.getString(3) });

                                  // Retry resends requestUrl, which is not declared in this class,
                                  // through startRequest; the labels show only the third button
                                  // while it runs.
                                  startRequest(requestUrl, null);

                              break;
                          }
                      break;
                      case 1:
                          switch (keyCode)
                          {
                              case -7:

                                  setMessage(AppResources.getString(39));

                                  setButtonLabels(new String[] {
                                          AppResources.getString(26),
                                          null,
                                          AppResources.getString(13) });

                                  setSubState(-1);
                              break;

                              case -6:
                              case -5:

                                  setMessage("");

                                  setButtonLabels(new String[] {
                                          null,
                                          null,
                                          AppResources.getString(3) });

                                  startRequest(requestUrl, null);

                              break;
                          }
                      break;
                      case 2:
                          switch (keyCode)
                          {
                              case -7:
                                  try {
                                      // Ends the application; any exception from destroyApp is
                                      // swallowed.
                                      navigator.getMidlet().destroyApp(true);
                                  }
                                  catch (Exception e) {
                                  }
                              break;

                              case -6:
                              case -5:

                                  setMessage(AppResources.getString(39));

                                  setButtonLabels(new String[] {
                                          AppResources.getString(26),
                                          null,
                                          AppResources.getString(13) });

                                  setSubState(-1);

                              break;
                          }
                      break;
                      case 7:
                          switch (keyCode)
                          {
                              case -6:
                              case -5:

                                  setSubState(-1);
                                  navigator.goBack();

                              break;
                          }
                      break;

                      default:
                          switch (keyCode)
                          {
                              case -6:
                              case -5:

                                  // Screen 74 gets title 39, while 20 and 226 get 18.
                                  if(screenId != 20 && screenId != 226)
                                  {
                                      setMessage(AppResources.getString(39));
                                  }
                                  else
                                  {
                                      setMessage(AppResources.getString(18));	
                                  }


                                  setButtonLabels(new String[] {
                                          AppResources.getString(26),
                                          null,
                                          AppResources.getString(13) });

                                  setSubState(-1);

                              break;
                          }
                      break;
                  }
              break;
              case 156:
              case 163:
              case 203:
              case 227:
              case 229:
              case 233:
              case 234:
              case 237:
                  switch (errorCode)
                  {
                      case 0:
                          switch (keyCode)
                          {
                              case -7:
								// Back after code 0 sets title 256 for every id in this group.
								setMessage(AppResources.getString(256));
                                  setButtonLabels(new String[] {
                                          AppResources.getString(26),
                                          null,
                                          AppResources.getString(13) });
                                  setSubState(-1);
                              break;

                              case -6:
                              case -5:

                                  setMessage("");

                                  setButtonLabels(new String[] {
                                          null,
                                          null,
                                          AppResources.getString(3) });

                                  startRequest(requestUrl, null);

                              break;
                          }
                      break;
                      case 1:
                          switch (keyCode)
                          {
                              case -7:
								// Screen 229 gets title 247, 233 gets 40, and every other id gets
								// 256.
								if(screenId == 229)
								{
									setMessage(AppResources.getString(247));
								}
								else if(screenId == 233)
								{
									setMessage(AppResources.getString(40));
								}
								else
								{
								setMessage(AppResources.getString(256));
								}
                                  setButtonLabels(new String[] {
                                   AppResources.getString(26),
                                          null,
                                          AppResources.getString(13) });
                                  
                                  setSubState(-1);
                                  
                              break;

                              case -6:
                              case -5:

                                  setMessage("");

                                  setButtonLabels(new String[] {
                                          null,
                                          null,
                                          AppResources.getString(3) });

                                  startRequest(requestUrl, null);

                              break;
                          }
                      break;
                      case 2:
                          switch (keyCode)
                          {
                              case -7:
                                  try {
                                      navigator.getMidlet().destroyApp(true);
                                  }
                                  catch (Exception e) {
                                  }
                              break;

                              case -6:
                              case -5:

			setMessage(AppResources.getString(256));

                                  setButtonLabels(new String[] {
                                          AppResources.getString(26),
                                          null,
                                          AppResources.getString(13) });

                                  setSubState(-1);

                              break;
                          }
                      break;
                      case 7:
                          switch (keyCode)
                          {
                              case -6:
                              case -5:

                                  setSubState(-1);
                                  navigator.goBack();

                              break;
                          }
                      break;

                      default:
                          switch (keyCode)
                          {
                              case -6:
                              case -5:

			// Screens 233 and 234 get title 40, 229 gets 247, and the rest get 148.
			if(screenId != 233 && screenId != 234)
			{
				if(screenId == 229)
				{
					setMessage(AppResources.getString(247));
				}
				else
				{
					setMessage(AppResources.getString(148));
				}
			}
			else
                                  {
                                      setMessage(AppResources.getString(40));
                                  }

                                  setButtonLabels(new String[] {
                                          AppResources.getString(26),
                                          null,
                                          AppResources.getString(13) });

                                  setSubState(-1);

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
	 
	private static boolean isNotEmpty(String param)
    {
		// Any non-empty string counts, including one made only of spaces, so callers trim first;
		// param must not be null, since equals is called on it.
		if(param.equals("") == true)
		{
			return false;
	    }
		else
		{
			return true;
	    }
    }
	 
	 /**
	  * Letters, digits, '-', '_', '.' and '*' pass unchanged, a space becomes '+', and every other
	  * character becomes its bytes as uppercase %XY pairs. For example "A&B C" becomes "A%26B+C".
	  */
	 private static String urlEncode(String plain)
 	{
 	    StringBuffer result = new StringBuffer(plain.length());
 	    // The byte stream is shared across characters and reset after each one, so toByteArray
 	    // returns only the current character's bytes.
 	    ByteArrayOutputStream bos = new ByteArrayOutputStream(10);
 	    OutputStreamWriter out = new OutputStreamWriter(bos);

 	    for (int i = 0; i < plain.length(); i++)
 	    {
 	      char ch = plain.charAt(i);
 	      if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')
 	          || (ch >= '0' && ch <= '9') || (ch == ' ') || (ch == '-') ||
 	            (ch == '_') || (ch == '.') || (ch == '*'))
 	      {

 	        if (ch == ' ')
 	        {
 	          ch = '+';
 	        }
 	        result.append(ch);
 	      }
 	      else
 	      {
 	        try
 	        {
 	          // The writer uses the platform default encoding, so a non-ASCII character can yield
 	          // several bytes; under UTF-8, 'é' becomes %C3%A9.
 	          out.write(ch);
 	          out.flush();
 	          byte buf[] = bos.toByteArray();

 	          for (int j = 0; j < buf.length; j++)
 	          {
 	            result.append('%');
 	            // The mask is needed because bytes are signed: 0xC3 is −61, −61 >> 4 is −4, and −4
 	            // & 0xf gives 12, which Integer.toString turns into 'c'.
 	            char p = Integer.toString( (buf[j] >> 4) & 0xf, 16)
 	                .charAt(0);
 	            if (p >= 'a' && p <= 'z')
 	            {
 	              // Subtracting 32 turns a lowercase hex digit into uppercase: 'c' (99) becomes
 	              // 'C' (67).
 	              p = (char) (p - 32);
 	            }
 	            result.append(p);
 	            p = Integer.toString( buf[j] & 0xf, 16).charAt(0);
 	            if (p >= 'a' && p <= 'z')
 	            {
 	              p = (char) (p - 32);
 	            }
 	            result.append(p);
 	          }
 	        }
 	        catch (IOException ex)
 	        {
 	          // a character that cannot be written is left out
 	        }
 	        // Runs even when writing failed, so a bad character leaves no bytes behind for the
 	        // next one.
 	        bos.reset();
 	      }

 	    }
 	    return result.toString();
 	  }

}
