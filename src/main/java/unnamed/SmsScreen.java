/*
 * Runs one message screen that, depending on the screen id given to updateState, either writes an
 * SMS prefilled with route or place details and sends it to one or more numbers, or (id 150) lists
 * a saved place's phone numbers and dials the chosen one. updateState builds the form and may open
 * a confirmation view straight away when the shared contact cache already holds recipients;
 * handleKey then moves the screen through the form, error, sending and confirmation states.
 * Sending splits the recipient text on commas and starts an SmsSender for each entry, and
 * onDataTransferComplete counts each reply until all have answered, then builds the result text.
 * The cache in AppContext.locationData is shared with the contact screen opened through
 * navigateTo(36), and the static userCancelled flag stops the confirmation from reopening after
 * the user backs out of it.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * getInstance lazily creates one shared instance, so the form fields, the result list and
 * lastLocation kept in it carry over between calls to updateState.
 */
public final class SmsScreen extends BaseScreen {

	private AppContext appContext = null;
	private TextInputField recipientField = null;
	private TextInput messageField = null;
	/**
	 * Holds one of the four STATE_ constants; paintContent and handleKey branch on it for screens
	 * 34, 35 and 186.
	 */
	private int state = STATE_FORM;

	private static final int STATE_FORM = 0;

	private static final int STATE_ERROR = 1;

	private static final int STATE_SENDING = 2;

	private static final int STATE_CONFIRMATION = 3;

	/**
	 * Number of senders started by the last send; the reply handler compares sendIndex with it to
	 * know when all have answered.
	 */
	private int numberCount;
	private TextItem statusPanel = null;
	/**
	 * Holds the NUMBER tag of each successful reply, indexed by sendIndex.
	 */
	private String[] numbers = null;
	/**
	 * Count of replies handled so far, successful or not; updateState resets it to zero.
	 */
	private int sendIndex;
	/**
	 * True from the send key press until the last reply arrives; while true, the sending view
	 * shows the wait text and keys only change the labels.
	 */
	private boolean sending = false;
	private int failedCount;
	/**
	 * Successful numbers that are not cache keys, joined with ", " across replies.
	 */
	private StringBuffer unknownNumbers;
	/**
	 * Cache values for successful numbers that are cache keys, in reply order.
	 */
	private StringBuffer contactNames;
	private OptionList resultList;
	private int charsPerPage = 160;
	private int pageCount = 1;
	/**
	 * Characters left before the next page boundary, shown with pageCount above the recipient
	 * field.
	 */
	private int remainingChars = -1;

	/**
	 * Set when the confirmation view is cancelled; while it is true, updateState does not reopen
	 * the confirmation even if the cache holds recipients.
	 */
	public static boolean userCancelled = false;

	private static SmsScreen instance;

	/**
	 * Scrollable recipient text of the confirmation view.
	 */
	private TextItem resultPanel = null;
	private Image icon = null;
	private int margin = 5;
	/**
	 * Point shown by screens 35 and 186, kept so a return from these screens shows the same point
	 * again.
	 */
	private Location2 lastLocation = null;
	/**
	 * One sender per recipient of the current send; dropped once all replies are in.
	 */
	private SmsSender[] senders = null;

	public static SmsScreen getInstance() {
		if (instance == null) {
			instance = new SmsScreen();
		}
		return instance;
	}

	public SmsScreen() {
		appContext = AppContext.getInstance();
	}

	/**
	 * Rebuilds the screen for the given id. The send bookkeeping is reset first, so each entry
	 * starts in the form state with no senders and no status panel. Ids 34, 35 and 186 build the
	 * same two-field form with different prefilled text; 150 builds the phone number list.
	 */
	public void updateState(int screen) {
		this.screenId = screen;
		senders = null;
		sendIndex = 0;
		failedCount = 0;
		statusPanel = null;
		if (recipientField != null) {
			recipientField.setText("");
		}
		state = STATE_FORM;
		// A failing font load is ignored, and textRenderer keeps its old value.
		try {
			if (textRenderer == null) {
				textRenderer = BitmapFont.getInstance();
			}
		} catch (Exception ex) {
		}
		switch (screenId) {
		case 34:

			setMessage(AppResources.getString(55));
			setBackground(6);
			contactNames = new StringBuffer();
			unknownNumbers = new StringBuffer();

			// The list is reused across visits and only emptied, so the same field objects are
			// added to it again below.
			if (inputRouter == null) {
				inputRouter = new ScrollableItemList(new Bounds(0, 25, 240, 378));
			} else {
				inputRouter.clear();
			}
			// Both fields are created once and kept, so earlier text is replaced only by the
			// setText calls that follow.
			if (messageField == null) {
				messageField = new TextInput(AppResources.getString(57)
						+ ":", "", 20, 80, 200, 278, textRenderer);
				messageField.setFontSize(5);
			}
			if (recipientField == null) {
				recipientField = new TextInputField(AppResources.getString(58),
						"", AppResources.getString(59), new Bounds(20, 50, 200, 20),
						100, 0, textRenderer);
				recipientField.setLabelLayout(16);
				recipientField.setHintFontSize(1);
				recipientField.setFontSize(5);
				recipientField.setEditable(true);
			}

			String nAppend = "";

			StringBuffer textMessage = new StringBuffer();
			textMessage.append("Source: ").append(
					AppContext.locationData.targetPoint.getAdd()).append("\n");
			textMessage.append("Destination: ").append(
					AppContext.locationData.midPoint.getAdd()).append("\n");
			textMessage.append("\n");

			// Route names are joined one per line after the two addresses; an empty route adds
			// nothing.
			LocationData appData = AppContext.locationData;
			PointCollection dList = appData.route;
			int len = dList.size();
			for (int i = 0; i < len; i++) {
				if (i == 0) {
					nAppend = dList.getName(i);
				} else {
					nAppend = nAppend + "\n"
							+ dList.getName(i);
				}
			}
			textMessage.append(nAppend);

			String m = textMessage.toString();
			messageField.setText(m);

			// The recipient field is added first and so becomes item 0, which handleKey tests
			// through selectedIndex.
			inputRouter.addItem(recipientField);
			inputRouter.addItem(messageField);

			recipientField.setFocused(true);

			if (recipientField.isFocused()) {
				setButtonLabels(new String[] {
						AppResources.getString(60),
						AppResources.getString(61),
						AppResources.getString(13) });
			} else {
				setButtonLabels(new String[] {
						AppResources.getString(60), null,
						AppResources.getString(13) });
			}

			String f = " ";
			// appendContacts is called for its effect on the To field; joinContactValues ignores
			// its argument and reads the cache again. Example: cache values 111 and 222 give To
			// text "111,222," and confirmation text "111,\n 222", in the cache's enumeration
			// order.
			if (AppContext.locationData.cache.size() > 0 && !userCancelled) {
				showConfirmation(joinContactValues(appendContacts(f)).trim());
			}

			// Recomputed here so the counter is right before the first paint.
			updatePageCount();
			break;

		case 35:
			setMessage(AppResources.getString(125));
			setBackground(6);
			contactNames = new StringBuffer();
			unknownNumbers = new StringBuffer();

			if (inputRouter == null) {
				inputRouter = new ScrollableItemList(new Bounds(0, 25, 240, 378));
			} else {
				inputRouter.setBounds(new Bounds(0, 25, 240, 378));
				inputRouter.clear();
			}
			if (messageField == null) {
				messageField = new TextInput(AppResources.getString(57)
						+ ":", "", 20, 80, 200, 278, textRenderer);
				messageField.setFontSize(5);
			}
			if (recipientField == null) {
				recipientField = new TextInputField(AppResources.getString(58),
						"", AppResources.getString(59), new Bounds(20, 50, 200, 20),
						100, 0, textRenderer);
				recipientField.setLabelLayout(16);
				recipientField.setHintFontSize(1);
				recipientField.setFontSize(5);
				recipientField.setEditable(true);
			}

			// The point depends on the previous state: a return from 34, 35 or 186 reuses
			// lastLocation; otherwise the newest lastPoint is used, and arriving from state 1 uses
			// sourcePoint instead, each saved into lastLocation.
			Location2 lastPoint = new Location2();
			if (appContext.previousStateId == 35 || appContext.previousStateId == 34
					|| appContext.previousStateId == 186) {
				lastPoint = lastLocation;
			} else {
				if (AppContext.locationData.lastPoint != null) {
					lastPoint = AppContext.locationData.lastPoint;
					lastLocation = lastPoint;
				}
				if (appContext.previousStateId == 1) {
					lastPoint = AppContext.locationData.sourcePoint;
					lastLocation = lastPoint;
				}
			}
			StringBuffer temp = new StringBuffer();
			if (lastPoint != null) {
				if (lastPoint.getName() != null) {
					temp.append(lastPoint.getName()).append(", ").append(
							lastPoint.getAdd());
				} else {
					temp.append(lastPoint.getAdd());
				}
				// A latitude of "0.0" leaves the coordinates out. substring throws when fewer than
				// two decimals follow the dot, and the catch then appends the value whole; for
				// example "12.34567" becomes "12.34".
				if (lastPoint.getLat() != null
						&& !lastPoint.getLat().equals("0.0")) {
					int index = 0;
					temp.append("\n (Lat: ");
					try {
						String lat = lastPoint.getLat();
						index = lat.indexOf(".");
						temp.append(lat.substring(0, index + 3));
					} catch (StringIndexOutOfBoundsException ex) {
						temp.append(lastPoint.getLat());
					}
					temp.append(", Lon:");
					try {
						temp.append(lastPoint.getLongi().substring(0,
								lastPoint.getLongi().indexOf(".") + 3));
					} catch (Exception ex) {
						temp.append(lastPoint.getLongi());
					}
					temp.append(")");
				}
			}
			// The field's limit is raised to the text length when the text is longer, so the
			// prefilled text is never above the limit.
			int lim = temp.toString().length();
			if (lim > messageField.getCharLimit()) {
				messageField.setCharLimit(lim);
				messageField.setText(temp.toString());
			} else {
				messageField.setText(temp.toString());
			}

			inputRouter.addItem(recipientField);
			inputRouter.addItem(messageField);

			recipientField.setFocused(true);

			if (recipientField.isFocused()) {
				setButtonLabels(new String[] {
						AppResources.getString(60),
						AppResources.getString(61),
						AppResources.getString(13) });
			} else {
				setButtonLabels(new String[] {
						AppResources.getString(60), null,
						AppResources.getString(13) });
			}
			String f1 = " ";
			if (AppContext.locationData.cache.size() > 0 && !userCancelled) {
				showConfirmation(joinContactValues(appendContacts(f1)).trim());
			}

			updatePageCount();
			break;
		case 186:
			setMessage(AppResources.getString(125));
			setBackground(6);
			contactNames = new StringBuffer();
			unknownNumbers = new StringBuffer();

			if (inputRouter == null) {
				inputRouter = new ScrollableItemList(new Bounds(0, 25, 240, 378));
			} else {
				inputRouter.clear();
			}
			if (messageField == null) {
				messageField = new TextInput(AppResources.getString(57)
						+ ":", "", 20, 80, 200, 278, textRenderer);
				messageField.setFontSize(5);
			}
			if (recipientField == null) {
				recipientField = new TextInputField(AppResources.getString(58),
						"", AppResources.getString(59), new Bounds(20, 50, 200, 20),
						100, 0, textRenderer);
				recipientField.setLabelLayout(16);
				recipientField.setHintFontSize(1);
				recipientField.setFontSize(5);
				recipientField.setEditable(true);
			}

			// The point is chosen as for screen 35, except that only a return from 186 reuses
			// lastLocation.
			Location2 point = new Location2();
			if (appContext.previousStateId == 186) {
				point = lastLocation;
			} else {
				if (AppContext.locationData.lastPoint != null) {
					point = AppContext.locationData.lastPoint;
					lastLocation = point;
				}
				if (appContext.previousStateId == 1) {
					point = AppContext.locationData.sourcePoint;
					lastLocation = point;
				}
			}
			LocationQuery contact = null;
			String phone;
			LocationQuery[] conts = AppContext.locationData.places;
			// This requires placeIndex to be a valid index into places and the contact's phone
			// numbers to be non-null.
			contact = conts[AppContext.locationData.placeIndex];

			// An empty phone string is shown as Not Available.
			if (!contact.getPhone().equals("")) {
				phone = contact.getPhone();
			} else {
				phone = "Not Available";
			}

			StringBuffer stringBuffer = new StringBuffer();
			if (point != null) {
				if (point.getName() != null) {
					stringBuffer.append(point.getName()).append(", ").append(
							point.getAdd());
				} else {
					stringBuffer.append(point.getAdd());
				}
				if (phone != null) {
					stringBuffer.append("\n Ph : ").append(phone);
				}
				// Unlike screen 35, a "0.0" latitude is still shown here.
				if (point.getLat() != null) {
					String lati = "";
					String longi = "";
					int dotIndex = 0;
					lati = point.getLat();
					// Each is cut to two decimals; a shorter one, such as "0.0", is kept whole.
					dotIndex = lati.indexOf(".");
					stringBuffer.append("\n (Lat: ").append(
							lati.substring(0, Math.min(dotIndex + 3, lati.length()))).append(", Lon:");
					longi = point.getLongi();
					dotIndex = longi.indexOf(".");
					stringBuffer.append(longi.substring(0, Math.min(dotIndex + 3, longi.length())))
							.append(")");
				}
			}
			messageField.setText(stringBuffer.toString());

			inputRouter.addItem(recipientField);
			inputRouter.addItem(messageField);

			recipientField.setFocused(true);

			if (recipientField.isFocused()) {
				setButtonLabels(new String[] {
						AppResources.getString(60),
						AppResources.getString(61),
						AppResources.getString(13) });
			} else {
				setButtonLabels(new String[] {
						AppResources.getString(60), null,
						AppResources.getString(13) });
			}
			String f2 = " ";
			if (AppContext.locationData.cache.size() > 0 && !userCancelled) {
				showConfirmation(joinContactValues(appendContacts(f2)).trim());
			}

			updatePageCount();
			break;

		case 150:
			setBackground(-1);
			setMessage(null);

			setButtonLabels(new String[] {
					AppResources.getString(77), null,
					AppResources.getString(3) });

			String txt = null;

			LocationQuery[] contacts = AppContext.locationData.places;
			LocationQuery con = contacts[AppContext.locationData.placeIndex];
			txt = con.getPhone();

			// The contact's phone string holds comma-separated numbers; the list gets one row per
			// number, each with the same icon.
			String ar[] = TextWrapper2.split(txt, ',');
			// The number to dial is split again from the phone string, so this space only affects
			// the row as shown.
			ar[0] = " " + ar[0];

			int iconHeight = 0;

			iconHeight = AppResources.getImage(48).getHeight();

			int topGap = 5;
			// Each row takes the icon height plus a gap of 5, and the list is placed to end 10
			// above y 378. Example: 2 numbers with a 20-high icon give maxHeight 50 and destTop
			// 318.
			int maxHeight = (ar.length * iconHeight) + (topGap * ar.length);
			int destTop = 378 - maxHeight - 10;

			// The form list is replaced by a full-screen list that holds only the number list.
			inputRouter = null;
			inputRouter = new ScrollableItemList(new Bounds(0, 0, 240, 400));
			// Style, fonts, bottom image and icon offset are set only when the list is first made;
			// later visits refresh only the bounds, rows and icons.
			if (resultList == null) {
				resultList = new OptionList();
				resultList.setBounds(new Bounds(24, destTop, 192, maxHeight));
				resultList.setStyle(104);
				resultList.setRowGap(5);

				resultList.setItems(ar);

				Image[] arr = new Image[ar.length];
				for (int c = 0; c < ar.length; c++) {
					arr[c] = AppResources.getImage(48);
				}
				resultList.setIcons(arr);

				resultList.setFontStyle(4);
				resultList.setSelectedFontStyle(1);

				resultList.setBottomImage(AppContext.locationData.getEmptyImage());

				resultList.setIconOffset(15);
				resultList.setFocused(true);
			} else {
				resultList.setBounds(new Bounds(24, destTop, 192, maxHeight));

				resultList.setRowGap(5);
				resultList.setItems(ar);
				Image[] arr = new Image[ar.length];
				for (int c = 0; c < ar.length; c++) {
					arr[c] = AppResources.getImage(48);
				}
				resultList.setIcons(arr);
				resultList.setFocused(true);
			}
			inputRouter.addItem(resultList);
			break;

		default:
			break;

		}

	}

	/**
	 * Returns the cache values joined with ", " in enumeration order; the argument's value is not
	 * used. An empty cache gives "".
	 */
	private static String joinContactValues(String temp) {

		Enumeration e2 = AppContext.locationData.cache.elements();

		StringBuffer stringbuffer = new StringBuffer();
		while (e2.hasMoreElements()) {
			String str = (String) e2.nextElement();
			if (stringbuffer.length() >= 1) {

				stringbuffer.append(", ");
				stringbuffer.append(str);
			} else {
				stringbuffer.append(str);
			}
		}

		temp = stringbuffer.toString();
		return temp;

	}

	public void paintContent(Graphics dc) {

		switch (screenId) {
		case 34:
		case 35:
		case 186:
			if (state == STATE_FORM) {
				if (inputRouter != null) {
					// Form view: a rounded frame, the fields, then the counter "remaining(pages)"
					// drawn right-aligned to the recipient field's right edge and one font height
					// above its top.
					dc.setColor(23239);
					dc.drawRoundRect(5, 28, 230, 335, 20, 20);
					inputRouter.paint(dc);

					updatePageCount();
					dc.setColor(0xffffff);
					String textL = remainingChars + "(" + pageCount + ")";
					Font f = FontFactory.getFont(32);
					dc.setFont(f);
					textRenderer.measureText(textL, 1);
					dc
							.drawString(textL, recipientField.getBounds().posX
									+ recipientField.getBounds().width
									- f.stringWidth(textL), recipientField
									.getBounds().posY
									- f.getHeight(), 0);
				}
			} else if (state == STATE_ERROR) {
				if (statusPanel != null) {
					statusPanel.paint(dc);
				}
			} else if (state == STATE_SENDING) {
				// The wait text shows until a status panel exists and sending is over; both lines
				// are centred on x 120, the first half a line above y 176.
				if (statusPanel == null || sending) {
					Font f = FontFactory.getFont(6);
					dc.setFont(f);
					dc.setColor(0xffffff);
					String t = "Sending...";
					int h = f.getHeight();
					h = 176 - h / 2;
					dc.drawString(t, 120 - f.stringWidth(t) / 2, h, 0);
					h += f.getHeight() + margin;
					dc.drawString("Please wait....", 120 - f
							.stringWidth("Please wait....") / 2, h, 0);
				} else {
					if ((statusPanel.getText().equals(""))
							&& (statusPanel.getText().equals(null))) {
						textRenderer.drawText(dc, "Message Sending Failed.", 20,
								55, 3, 0);
					} else {
						statusPanel.paint(dc);
					}
				}
			} else if (state == STATE_CONFIRMATION) {
				// Confirmation view: the icon at the top left, string 263 beside it, and below
				// them the scrollable recipient panel built by showConfirmation.
				dc.drawImage(icon, margin, 25 + margin, 0);
				Font f = FontFactory.getFont(7);
				dc.setFont(f);
				dc.setColor(0xffffff);
				dc.drawString(AppResources.getString(263), 2
						* margin + icon.getWidth(), 25 + margin
						+ ((icon.getHeight() / 2) - f.getHeight()), 0);

				resultPanel.paint(dc);
			}
			break;

		case 150:

			// Draws a white rounded box with a black outline that reaches 10 above the list and 5
			// past each side of it, then the list.
			dc.setColor(255, 255, 255);
			dc.fillRoundRect(19, resultList.getBounds().posY - 10, 202,
					resultList.getBounds().height + 10, 10, 10);
			dc.setColor(0, 0, 0);
			dc.drawRoundRect(19, resultList.getBounds().posY - 10, 202,
					resultList.getBounds().height + 10, 10, 10);
			if (inputRouter != null) {
				inputRouter.paint(dc);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Appends each cache value and a comma to temp, trims the result, puts it in the To field and
	 * returns it. Example: temp " " with values 111 and 222 gives "111,222,", and the send path
	 * relies on that trailing comma.
	 */
	private String appendContacts(String temp) {

		Enumeration e1 = AppContext.locationData.cache.elements();
		while (e1.hasMoreElements()) {
			String s = (String) e1.nextElement();
			temp = temp + s + ",";
		}

		recipientField.setText(temp.trim());
		return temp.trim();
	}

	/**
	 * Switches to the confirmation view and builds resultPanel from the recipients, one per line,
	 * with a comma after each but the last.
	 */
	private void showConfirmation(String recipients) {
		state = STATE_CONFIRMATION;

		String[] numbers = TextWrapper2.split(recipients, ',');
		StringBuffer sbr = new StringBuffer();
		for (int x = 0; x < numbers.length; x++) {
			// Entries after the first go on new lines, and each keeps any space that followed its
			// comma.
			if (sbr.length() > 1) {
				sbr.append(",");
				sbr.append("\n");
				sbr.append(numbers[x]);
			} else {
				sbr.append(numbers[x]);
			}

		}
		recipients = sbr.toString();
		Font f = FontFactory.getFont(28);
		// Wrapped to the screen width less both margins; each line takes its font height plus 5,
		// and one or two lines get half a line extra. Example: 3 lines of a 15-high font give 60.
		// The panel starts 5 below the icon, and its height is capped so it ends a margin above y
		// 378.
		String[] lines = TextWrapper2.wrap(recipients, f, 28,
				240 - 2 * margin);
		int bodyHeight = lines.length * f.getHeight();
		bodyHeight += lines.length * 5;

		if (lines.length <= 2) {
			bodyHeight += f.getHeight() / 2;
		}
		if (icon == null) {
			icon = AppResources.getImage(105);
		}
		int y = 30 + icon.getHeight() + 5;
		int rc = 378 - y - margin;
		if (bodyHeight < rc) {
			rc = bodyHeight;
		}
		resultPanel = new TextItem(recipients, null, 20, (byte) 1, 5, y,
				240 - 2 * margin, rc);
		resultPanel.setFontSize(28);
		resultPanel.setBodyColor(0xffffff);
		resultPanel.setScrollBarWidth(AppResources.getImage(87).getWidth());
		setButtonLabels(new String[] { AppResources.getString(60),
				null, AppResources.getString(13) });
	}

	/**
	 * Each key goes to the list first, so focus moves made there are seen by the label update
	 * below. Screens 34, 35 and 186 then act on the key by state; screen 150 dials or goes back.
	 */
	public boolean handleKey(int raw, int key) {
		if (inputRouter != null) {
			inputRouter.handleKey(raw, key);
		}
		switch (screenId) {

		case 34:

		case 35:

		case 186:

			if (state == STATE_FORM) {

				if (recipientField.isFocused()) {

					// The labels follow focus: the middle Contacts label shows only while the
					// recipient field is focused.
					setButtonLabels(new String[] {
							AppResources.getString(60),
							"Contacts",
							AppResources.getString(13) });

				} else {

					setButtonLabels(new String[] {
							AppResources.getString(60), null,
							AppResources.getString(13) });

				}

				switch (raw) {

				case -7:

					// Backing out of the form drops all chosen recipients.
					AppContext.locationData.cache.clear();
					appContext.goBack();
					state = STATE_FORM;

					break;

				case -6:

					sending = true;
					String num = null;
					num = recipientField.getText().trim();
					// A trailing comma is added, so a non-empty list ends with an empty entry
					// after the split. A lone "," means nothing was typed.
					num = normalizeNumbers(num);
					if (num.equals(",")) {
						num = null;
						recipientField.setText("");
					}

					// Numbers that contain * or # are refused before any other check.
					if (num != null
							&& ((num.indexOf("*") != -1) || (num.indexOf("#") != -1))) {
						if (this.screenId == 34) {
							setMessage(AppResources.getString(55));
						} else {
							setMessage(AppResources.getString(125));
						}
						showError(AppResources.getString(262));
						state = STATE_ERROR;
						return false;
					}

					if (num == null || num.length() < 1) {

						if (this.screenId == 34) {
							setMessage(AppResources.getString(55));
							showError(AppResources.getString(185));
						} else {
							setMessage(AppResources.getString(125));
							showError(AppResources.getString(63));
						}
						state = STATE_ERROR;
						break;
					}

					else {

						setButtonLabels(new String[] { null, null, null });

						String[] numbers = TextWrapper2.split(num, ',');
						String message = null;

						message = messageField.getText();

						String[] notes = new String[numbers.length];
						// Cache values go into tempData and keys into contactsName at the same
						// indexes, both walked in enumeration order.
						String tempData[] = new String[AppContext.locationData.cache
								.size()];

						String contactsName[] = new String[AppContext.locationData.cache
								.size()];

						int kk = 0;
						if (AppContext.locationData.cache.size() >= 1) {
							Enumeration contacts = AppContext.locationData.cache
									.elements();
							Enumeration cnames = AppContext.locationData.cache
									.keys();

							while (contacts.hasMoreElements()
									&& cnames.hasMoreElements()) {
								String mob_no = (String) contacts.nextElement();
								tempData[kk] = mob_no;
								String cName = (String) cnames.nextElement();
								contactsName[kk] = cName;
								kk++;
							}
						}
						setMessage("");
						// c walks tempData in step with numbers: an entry equal to tempData[c]
						// gets the cache key as its note and c advances, stopping at the last
						// index. Any other entry is sent as typed and must parse as a long once a
						// leading + is dropped; empty entries are skipped, and one bad entry stops
						// the whole send with error 264.
						int c = 0;
						for (int i = 0; i < numbers.length; i++) {

							if (tempData.length >= 1
									&& numbers[i].equals(tempData[c])) {
								notes[i] = contactsName[c];
								if (c < tempData.length - 1) {
									c++;
								}
							}

							else {

								notes[i] = numbers[i];
								String numChecker = "";
								numChecker = notes[i];
								if (numChecker.equals("")) {
									continue;
								} else {
									int lengthNum = numChecker.length();
									if (lengthNum >= 1) {
										if (notes[i].indexOf("+") == 0) {
											numChecker = notes[i]
													.substring(1, lengthNum);
										}
									}

									try {
										Long.parseLong(numChecker.trim());

									} catch (Exception ex) {

										if (this.screenId == 34) {
											setMessage(AppResources
													.getString(55));
										} else {
											setMessage(AppResources
													.getString(125));
										}

										showError(AppResources.getString(264));

										state = STATE_ERROR;

										return false;
									}

								}
							}
						}

						// the split list ends with an empty entry after the trailing comma
						numberCount = notes.length - 1;

						senders = new SmsSender[numberCount];
						this.numbers = new String[numberCount];
						// The state changes before the senders start, so the sending view shows
						// while replies come in.
						state = STATE_SENDING;
						for (int i = 0; i < numberCount; i++) {
							senders[i] = new SmsSender(notes[i], message, this);
							senders[i].start();
							// The panel is built once, with title 227 and no body; while sending
							// is true, paintContent still shows the wait text.
							if (statusPanel == null) {
								statusPanel = new TextItem("", AppResources
										.getString(227),
										null, 20, (byte) 1, 10,
										35, 220, 318, (byte) 0);
								statusPanel.setTitleFontSize(8);
								statusPanel.setTitleColor(0xffffff);
								statusPanel.setFontSize(8);
								statusPanel.setBodyColor(0xffffff);
							}

						}

					}

					break;

				case -5:

					// Cleared so the confirmation can open again when the contact screen returns
					// here.
					userCancelled = false;

					try {

						// Typed numbers not already in the cache as a key or value are stored with
						// the number as both key and value before the contact screen opens.
						if (recipientField.isFocused()
								|| inputRouter.selectedIndex == 0) {

							String input = null;

							input = recipientField.getText().trim();
							input = normalizeNumbers(input);

							if (!input.equals("")) {
								String[] multiNumbers = TextWrapper2.split(input,
										',');
								for (int m = 0; m < multiNumbers.length; m++) {
									if (AppContext.locationData.cache
											.contains(multiNumbers[m])
											|| AppContext.locationData.cache
													.containsKey(multiNumbers[m])) {
									} else {
										AppContext.locationData.cache.put(
												multiNumbers[m],
												multiNumbers[m]);
									}
								}
							}

							// The typed numbers stay in the cache, so the To field shows them again
							// on return; only the empty entry after the trailing comma is dropped.
							AppContext.locationData.cache.remove("");
							// Ticks left over from an earlier pick are cleared before screen 36
							// opens.
							resetContactSelections();
							appContext.navigateTo(36);

						}
					} catch (Exception e) {
					}

					break;

				default:

				}

			} else if (state == STATE_ERROR) {
				// Either key dismisses the error and returns to the form, with labels for the
				// current focus.
				switch (raw) {
				case -6:
				case -5:
					state = STATE_FORM;
					if (recipientField.isFocused()) {
						setButtonLabels(new String[] {
								AppResources.getString(60),
								"Contacts",
								AppResources.getString(13) });
					} else {
						setButtonLabels(new String[] {
								AppResources.getString(60), null,
								AppResources.getString(13) });
					}
					break;
				default:
					break;
				}
			} else if (state == STATE_SENDING) {
				switch (raw) {
				case -6:
				case -5:
					// While replies are pending, these keys only change the labels.
					if (sending) {
						setButtonLabels(new String[] { null,
								"Please Wait....", null });
					} else {

						AppContext.locationData.cache.clear();
						if (screenId == 34) {
			
							// From screen 34, pairs of state object and id are popped until id 29
							// is reached, and that state is shown; the other screens go back one
							// step.
							BaseScreen previous = appContext.popStateObject();
							int nextId = appContext.popStateId();
							
							while (nextId != 29) {
								previous = appContext.popStateObject();
								nextId = appContext.popStateId();
							}
							appContext.switchState(nextId, previous);
	
						} else {
							setSubState(-1);
							appContext.goBack();
						}
					}
					break;
				default:

					break;
				}
			}

			else if (state == STATE_CONFIRMATION) {

				switch (raw) {
				case -7:
					state = STATE_FORM;
					// Cancelling opens the contact screen and sets userCancelled, so coming back
					// does not reopen this view.
					userCancelled = true;
					appContext.navigateTo(36);
					break;
				case -6:
				case -5:

					state = STATE_FORM;
					// With the state back at form, the recursive call takes the send branch with
					// the To text that appendContacts filled in. In that call the key also reaches
					// inputRouter a second time.
					handleKey(-6, key);
					break;
				default:
					// Other keys scroll the recipient panel.
					resultPanel.handleKey(raw, key);
				}
			}

			break;
		case 150:
			// The number at the list's selected index is taken from the contact's phone string
			// split on commas; when no index matches it stays null.
			LocationQuery[] conts = AppContext.locationData.places;
			LocationQuery savedContact = conts[AppContext.locationData.placeIndex];
			String[] phones = TextWrapper2.split(savedContact
					.getPhone(), ',');
			String phoneNumber = null;
			for (int c = 0; c < phones.length; c++) {
				if (resultList.getSelectedIndex() == c) {
					phoneNumber = phones[c];
				}
			}

			switch (raw) {
			case -7:
				appContext.goBack();
				break;

			case -6:
			case -5:
				try {
					AppContext
							.getInstance()
							.getMidlet()
							.platformRequest("tel:" + phoneNumber.trim());
				} catch (ConnectionNotFoundException e) {
					e.printStackTrace();
				}
				appContext.goBack();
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
	 * Appends a comma unless the string already ends with one. Example: "123" becomes "123,"; ""
	 * comes back unchanged because lastIndexOf gives -1, which equals length - 1.
	 */
	private static String normalizeNumbers(String m) {
		if (m.lastIndexOf(',') != m.length() - 1) {
			m = m + ",";
			return m;
		} else {
			return m;
		}
	}

	/**
	 * Replaces the status panel with the fault text and one label. It returns false and leaves the
	 * state as it is; callers set STATE_ERROR.
	 */
	private boolean showError(String fault) {
		setBackground(6);

		statusPanel = new TextItem(fault, null, 20, (byte) 1,
				10, 50, 220, 328);
		statusPanel.setFontSize(8);
		statusPanel.setBodyColor(0xffffff);
		setButtonLabels(new String[] { AppResources.getString(6), null, null });

		return false;

	}

	/**
	 * The page count is length / charsPerPage + 1 once the text fills a page, else 1; remaining is
	 * the room left on the last page. Example: 170 characters give 2 pages and 150 left; exactly
	 * 160 give 2 pages and 160 left; empty text gives 1 page and 160 left.
	 */
	private void updatePageCount() {

		if (messageField.getText().length() >= charsPerPage) {

			pageCount = ((messageField.getText().length()) / charsPerPage) + 1;

		} else {
			pageCount = 1;
		}
		if (pageCount == 2) {
			System.out.println("");
		}
		int temp = pageCount * charsPerPage;
		int msgLength = messageField.getText().length();

		int a = temp - msgLength;

		remainingChars = a;

	}

	public void locationUpdate(Location2 point) {
	}

	public boolean onPointerDragged(int x, int y) {
		return false;
	}

	public boolean onErrorKey(int keyCode, int errorCode) {
		return false;
	}

	/**
	 * Passes the press to the list; the result is true either way.
	 */
	public boolean onPointerPressed(int x, int y) {
		if (inputRouter != null) {
			if (inputRouter.pointerPressed(x, y) == true) {
			} else {
				return true;
			}
		}
		return true;
	}

	/**
	 * A release the list does not take returns false. On screen 150 a taken release dials the
	 * selected number and goes back, as the select keys do.
	 */
	public boolean onPointerReleased(int x, int y) {
		if (!(inputRouter == null)) {
			if (inputRouter.pointerReleased(x, y) == true) {

			} else {
				return false;
			}
		}

		switch (screenId) {

		case 150:
			LocationQuery[] conts = AppContext.locationData.places;
			LocationQuery savedContact = conts[AppContext.locationData.placeIndex];
			String[] phones = TextWrapper2.split(savedContact
					.getPhone(), ',');
			String phoneNumber = null;
			for (int c = 0; c < phones.length; c++) {
				if (resultList.getSelectedIndex() == c) {
					phoneNumber = phones[c];
				}
			}

			try {
				AppContext.getInstance().getMidlet().platformRequest(
						"tel:" + phoneNumber.trim());
			} catch (ConnectionNotFoundException e) {
				e.printStackTrace();
			}
			appContext.goBack();
			break;
		default:

			break;
		}

		return true;

	}

	public void onLocationException(String locExpMessage, int id) {
	}

	/**
	 * Handles one reply from a send: the bytes are read as tagged text, SUCCESS "y" records the
	 * number under NUMBER, anything else counts as failed, and sendIndex advances either way.
	 */
	public void onDataTransferComplete(byte[] result) {

		switch (screenId) {

		case 34:

		case 35:

		case 186:

			TagExtractor parser = new TagExtractor(new String(result));

			String success = parser.extractTag("SUCCESS", 0);
			String smd = null;
			String smsd = null;
			String message = null;
			
			if (success.equals("y")) {
				numbers[sendIndex] = parser.extractTag("NUMBER", 0);
				String num = numbers[sendIndex];
				// A NUMBER that is a cache key is reported by its cache value, any other by the
				// number itself. ", " is added unless both lists are still empty, so the two lists
				// read as one. Example: Office then 555 give contactNames "Office" and
				// unknownNumbers ", 555", shown as "Office, 555".
				String value = (String) (AppContext.locationData.cache).get(num);
				try {
					if (value == null) {

						if (unknownNumbers == null) {
							unknownNumbers = new StringBuffer();
						}
						if (unknownNumbers.length() < 1
								&& contactNames.length() < 1) {
							unknownNumbers.append(num);
						} else {
							unknownNumbers.append(", ");
							unknownNumbers.append(num);
						}
					} else {

						if (contactNames == null) {
							contactNames = new StringBuffer();
						}
						if (contactNames.length() < 1
								&& unknownNumbers.length() < 1) {
							contactNames.append(value);
						} else {
							contactNames.append(", ");
							contactNames.append(value);
						}
					}

				}

				catch (Exception e) {
				}

				sendIndex++;
			} else {
				failedCount++;
				sendIndex++;
			}

			// Once every sender has answered, sending ends, and the select keys then leave the
			// screen.
			if (numberCount == sendIndex) {
				sending = false;
				senders = null;
			}

			if (contactNames != null) {
				smsd = contactNames.toString();
			}

			if (unknownNumbers != null) {
				if (smsd == null) {
					smsd = unknownNumbers.toString();
				} else if (smsd.equals("")) {
					smsd = unknownNumbers.toString();
				} else {
					smd = unknownNumbers.toString();
					smsd = smsd + smd;
				}
			}

			if (!sending) {

				if (numberCount == sendIndex) {

					// All failed: only the count; some failed: title 227, the reached recipients,
					// then the count; none failed: the title and the recipients.
					if (failedCount == numberCount) {
						message = "Number of SMS failed = " + failedCount;
					} else if (failedCount >= 1) {
						message = AppResources.getString(227)
								+ "\n"
								+ smsd + "\n Number of SMS failed = "
								+ failedCount;
					} else {
						message = AppResources.getString(227)
								+ "\n" + smsd;
					}
				} else {
					message = AppResources.getString(227)
							+ "\n" + smsd;
				}

				statusPanel = null;
				statusPanel = new TextItem("", message, null, 20,
						(byte) 1, 10, 35, 220, 318, (byte) 0);
				statusPanel.setTitleFontSize(8);
				statusPanel.setTitleColor(0xffffff);
				statusPanel.setFontSize(8);
				statusPanel.setBodyColor(0xffffff);

			}

			if (!sending) {
				setMessage("Confirmation");
				setButtonLabels(new String[] {
						AppResources.getString(6), null, null });
			}

			// Each reply keeps the sending view and repaints it, so the wait text shows until the
			// last reply.
			state = STATE_SENDING;

			appContext.repaintCanvas();

			break;

		default:

			break;
		}
	}

	// Unchecks every entry of the contact screen's list and moves it back to the first entry.
	private static void resetContactSelections() {
		OptionList list = ContactSearchScreen.getInstance().contactList;
		if (list != null) {
			for (int i = 0; i < list.getItemCount(); i++) {
				if (list.isChecked(i)) {
					list.setChecked(i, false);
				}
			}
			if (list.getItemCount() >= 1) {
				list.setSelectedIndex(0);
				list.resetScroll(0);
			}
			ContactSearchScreen.getInstance().contactList = list;
		}
	}
}
