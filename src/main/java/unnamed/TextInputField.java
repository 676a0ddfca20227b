/*
 * Text entry component drawn on a canvas, with two ways of editing. When editable, a character key
 * (or showEditor) opens a native TextBox, or a time DateField when constraints is -2, and
 * commandAction writes the result back through setText before restoring the canvas. Otherwise keys
 * are edited in place: KeyMapper updates text, maskedText and the caret index. paint rebuilds its
 * cached display string only when it is null or dirty, and scrolls the text left so the caret
 * stays inside the box. setFocused starts and stops a 500 ms CursorBlinkTask timer, which reaches
 * the private caret state through the static accessors at the end.
 */
package unnamed;

import java.util.Calendar;
import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class TextInputField extends Component implements CommandListener {

	private StringBuffer text = null;
	/**
	 * Password mirror of text, one character per character of text, normally '*'; setFocused masks
	 * the character at keyMapper.pendingIndex when it is not '*'. The constructor creates it only
	 * for PASSWORD, while setText creates it for any constraints, empty unless PASSWORD.
	 */
	private StringBuffer maskedText = null;
	private String hint = null;
	private int maxSize = 0;
	/**
	 * Passed unchanged to KeyMapper and TextBox; the value -2 selects the time DateField editor
	 * instead of a TextBox.
	 */
	public int constraints = 0;
	private KeyMapper keyMapper = null;
	/**
	 * 15 draws the label left of the box, centred vertically; 16 draws it above. Any other value
	 * draws no label.
	 */
	private int labelLayout = 15;
	private Command okCommand;
	private Command cancelCommand;
	private TextBox textBox;
	/**
	 * Read by handleKey after an in-place edit: 1 enables the one-time space switch and 2 reruns
	 * normalizeText. The constructor always stores -1.
	 */
	private int editMode = -1;
	private String label;
	private boolean visible = true;
	private boolean showHint = false;
	private int scrollX = 0;
	private int background = 0x00FFFFFF;
	private int fontColor = 0x00000000;
	/**
	 * Set when the text changes or a native editor is opened. paint rebuilds displayText while it
	 * is set and clears it at the end of every call.
	 */
	private boolean dirty = false;
	/**
	 * Count of characters before the caret, from 0 to text.length(). paint uses it as the end
	 * index of the substring whose width places the caret.
	 */
	private int caretIndex = 0;
	private boolean firstKey = true;
	/**
	 * Caret x in canvas pixels, computed by paint from textStartX plus the width of the text
	 * before the caret.
	 */
	private int textX;
	/**
	 * x of the first character; it is negative relative to the box when focused text is scrolled
	 * left.
	 */
	private int textStartX;
	private TextRenderer font = null;
	private boolean editable = true;
	private Form form;
	private DateField dateField;
	private int fontSize = 5;
	private int hintFontSize = 5;
	/**
	 * Flipped by CursorBlinkTask through the static accessors. handleKey hides the caret on every
	 * key and shows it again after a successful in-place edit.
	 */
	private boolean caretVisible = true;
	private boolean spaceInserted = false;
	private CursorBlinkTask ticker = null;
	/**
	 * Cached string drawn by paint (masked for passwords); null forces a rebuild on the next
	 * paint.
	 */
	private String displayText = null;
	private String visibleText = null;
	/**
	 * Non-null only between gaining and losing focus.
	 */
	private Timer blinkTimer = null;

	public TextInputField() {
	}

	public TextInputField(String label, String text, String hint, Bounds bounds,
			int maxSize, int constraints, TextRenderer font) {
		this(label, text, hint, bounds, maxSize, constraints, -1, font);
	}

	/**
	 * The editMode argument is not used; the field always starts at -1.
	 */
	private TextInputField(String label, String text, String hint,
			Bounds bounds, int maxSize, int constraints, int editMode,
			TextRenderer font) {
		this.setBounds(bounds);
		this.maxSize = maxSize;
		this.label = label;
		this.labelLayout = 15;
		this.editMode = -1;
		this.font = font;
		this.constraints = constraints;
		// Empty hints are stored as null, so paint's single null check decides whether a hint can
		// appear.
		if (hint != null && !hint.equals("")) {
			this.hint = hint;
		} else {
			this.hint = null;
		}
		if (text != null && !text.equals("")) {
			this.text = new StringBuffer(text);
		} else {
			this.text = new StringBuffer("");
		}
		// Builds one '*' per initial character so that masked and real text have equal lengths
		// from the start.
		if (this.constraints == TextField.PASSWORD) {
			maskedText = new StringBuffer();
			if (this.text != null && !this.text.equals("")) {
				for (int i = 0; i < this.text.length(); i++) {
					maskedText.append("*");
				}
			}
		}
		keyMapper = new KeyMapper(constraints);
	}

	/**
	 * Places the label above the field.
	 */
	public final void setLabelLayout(int layout) {
		this.labelLayout = 16;
	}

	/**
	 * Chooses between the native text editor (true) and in-place key
	 * handling (false).
	 */
	public final void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * @param label
	 *            The label to set.
	 */
	public final void setLabel(String label) {
		this.label = label;
	}

	/**
	 * @param bounds
	 *            The bounds to set. Existing bounds object values are
	 *            overwritten with new values.
	 */
	public final void setBounds(Bounds bounds) {
		// The first call adopts the passed object itself. Later calls copy into it, so any holder
		// of the original Bounds sees the new values.
		if (this.bounds == null) {
			this.bounds = bounds;
		} else {
			this.bounds.posX = bounds.posX;
			this.bounds.posY = bounds.posY;
			this.bounds.width = bounds.width;
			this.bounds.height = bounds.height;
		}
	}

	/**
	 * Makes the field visible.
	 */
	public final void setVisible(boolean visible) {
		this.visible = true;
	}

	/**
	 * @return Returns the visible.
	 */
	public final boolean isVisible() {
		return visible;
	}

	/**
	 * @return Returns the focus.
	 */
	public final boolean isFocused() {
		return focused;
	}

	/**
	 * @param focused
	 *            The focus to set.
	 */
	public final void setFocused(boolean focused) {
		this.focused = focused;
		// The caret blinks while the field has focus.
		if (focused && blinkTimer == null) {
			blinkTimer = new Timer();
			blinkTimer.schedule(ticker = new CursorBlinkTask(this), 500L, 500L);
		} else if (!focused && blinkTimer != null) {
			blinkTimer.cancel();
			clearBlinkTimer(this);
		}
		// Masks a still visible last typed character
		if (constraints == TextField.PASSWORD && maskedText != null && maskedText.length() > 0
				&& !(maskedText.toString().endsWith("*"))) {
			maskedText.deleteCharAt(keyMapper.pendingIndex);
			maskedText.insert(keyMapper.pendingIndex, "*");
			AppContext.getInstance().repaintCanvas();
		}
	}

	/**
	 * Draws the label, the box, the text or hint and the caret.
	 */
	public final void paint(Graphics g) {

		if (visible) {
			int oX = g.getClipX();
			int oY = g.getClipY();
			int clipWidth = g.getClipWidth();
			int clipHeight = g.getClipHeight();
			if (font == null) {
				g.setColor(0x00000000);
				g.setFont(UiResources.font);
			}
			// Vertical offset of text inside the box: half the space left after the glyph size,
			// used only when it is not larger than that size. With height 20 and size 10 this
			// gives 5; with height 40 and size 10 the result 15 is too large and the offset stays
			// 2.
			int charHeight = 2;
			if (font != null) {
				int leading = (bounds.height - font
						.getCharWidth(fontSize)) / 2;
				if (leading > font.getCharWidth(fontSize)) {} else {
					charHeight = leading;
				}
			}
			if (labelLayout == 16 && this.label != null) {
				if (font == null) {
					g.drawString(this.label, bounds.posX,
							bounds.posY - g.getFont().getHeight(),
							Graphics.TOP | Graphics.LEFT);
				} else {
					font.drawText(g, this.label, bounds.posX, bounds.posY
							- font.getCharWidth(hintFontSize), hintFontSize, 0);
				}
			} else if (labelLayout == 15 && this.label != null) {
				// Centres the label's height on the box's middle line, using the system font
				// height when no TextRenderer is set.
				int hinty = bounds.posY + bounds.height / 2
						- (font == null ? g.getFont().getHeight() : font.getCharWidth(hintFontSize)) / 2;
				if (font == null) {
					g.drawString(this.label,
							g.getFont().stringWidth(this.label) + 15, hinty,
							Graphics.RIGHT | Graphics.TOP);
				}

				else {
					// Right-aligns the label so that it ends 2 pixels left of the box.
					font.drawText(g, this.label, bounds.posX
							- (font.measureText(this.label, hintFontSize) + 2),
							hinty, hintFontSize, 0);
				}
			}

			// draw the shadow for the rectangle
			g.setColor(0x00000000);
			g.fillRect(bounds.posX + 1, bounds.posY + 1, bounds.width,
					bounds.height);
			// Focused boxes get an extra orange rectangle 1 pixel inside the black outline; both
			// states fill the interior with background.
			if (focused) {
				g.setColor(0x00000000);
				g.drawRect(bounds.posX, bounds.posY, bounds.width - 1,
						bounds.height - 1);
				g.setColor(background);
				g.fillRect(bounds.posX + 1, bounds.posY + 1, bounds.width - 2,
						bounds.height - 2);
				g.setColor(0x00FF7E00);
				g.drawRect(bounds.posX + 1, bounds.posY + 1, bounds.width - 3,
						bounds.height - 3);
			} else {
				g.setColor(0x00000000);
				g.drawRect(bounds.posX, bounds.posY, bounds.width - 1,
						bounds.height - 1);
				g.setColor(background);
				g.fillRect(bounds.posX + 1, bounds.posY + 1, bounds.width - 2,
						bounds.height - 2);
			}
			// The hint appears only while the text is empty and nothing has been typed since the
			// last paint. In every other case the cached displayText is rebuilt only when it is
			// null or dirty.
			if (this.hint != null && !dirty && text.length() == 0) {
				showHint = true;
			} else {
				if (constraints == TextField.PASSWORD) {
					if (displayText == null) {
						displayText = maskedText.toString();
					} else if (dirty) {
						displayText = maskedText.toString();
					}
				} else {
					if (displayText == null) {
						displayText = text.toString();
					} else if (dirty) {
						displayText = text.toString();
					}
				}
				showHint = false;
			}


			// Scrolls by the width of the text before the caret, not of the whole string. With a
			// width of 100 and strW 130 while focused, hiddenW is 38, textStartX is posX-36 and
			// the caret lands at posX+94, inside the box.
			if (!showHint) {
				visibleText = displayText.substring(0, caretIndex);
				int strW = 0;
				if (font == null) {
					strW = g.getFont().stringWidth(visibleText);
				} else {
					strW = font.measureText(visibleText, fontSize);
				}
				textStartX = bounds.posX + 2;
				if (strW > bounds.width) {
					if (focused) {
						int hiddenW = Math.abs(strW - bounds.width) + 8;
						textStartX = textStartX - hiddenW;
					}
				}
				textX = textStartX + strW;
			} else {
				textStartX = bounds.posX + 2;
				textX = textStartX;
			}

			g.setColor(0x00000000);
			if (constraints != TextField.PASSWORD) {
				// Clipping to the box hides scrolled-off characters. The password branch below
				// always draws maskedText and never the hint.
				g.setClip(bounds.posX, bounds.posY, bounds.width, bounds.height);
				if (showHint) {

					g.setColor(0x00808080);

					if (font == null) {
						g.drawString(hint, textStartX, bounds.posY - 1,
								Graphics.TOP | Graphics.LEFT);
					} else {
						font.drawText(g, hint, textStartX, bounds.posY
								+ charHeight, fontSize, 0);
					}
				}

				else {
					if (font == null) {
						g.drawString(displayText, textStartX, bounds.posY - 1,
								Graphics.TOP | Graphics.LEFT);
					} else {
						font.drawText(g, displayText, textStartX, bounds.posY
								+ charHeight, fontSize, 0);
					}
				}
			}

			else {
				g.setClip(bounds.posX, bounds.posY, bounds.width, bounds.height);
				if (font == null) {
					g.drawString(maskedText.toString(), textStartX,
							bounds.posY - 1, Graphics.TOP | Graphics.LEFT);
				} else {
					font.drawText(g, maskedText.toString(), textStartX,
							bounds.posY + charHeight, fontSize, 0);
				}
			}

			if (this.focused && caretVisible == true) {
				g.setColor(0x00000000);
	
					g.setStrokeStyle(Graphics.SOLID);
	
				g.drawLine(textX - 1, bounds.posY + 4, textX - 1,
						bounds.posY + 14);
			}
			// Restores the caller's clip so later painting on the same Graphics is not confined to
			// this box.
			g.setClip(oX, oY, clipWidth, clipHeight);
		}
		// Cleared even when the field is invisible, so pending changes are consumed without
		// drawing.
		dirty = false;
	}


	/**
	 * @return Returns the text.
	 */
	public final String getText() {
		return text.toString();
	}

	/**
	 * Sets the text displayed by the field
	 * 
	 * @param text
	 *            The text to set.
	 */
	public final void setText(String text) {
		// Null and "" both produce an empty buffer.
		if (text != null && !text.equals("")) {
			this.text = new StringBuffer(text);
		} 
		else {
				this.text = new StringBuffer("");
		}
		spaceInserted = false;
		if (this.constraints == TextField.PASSWORD) {
			maskedText = new StringBuffer();
			for (int i = 0; i < this.text.length(); i++) {
				maskedText.append("*");
			}
		} else {
			maskedText = new StringBuffer();
		}
		// Clearing dirty lets the hint show again after an empty setText. The caret moves to the
		// end, and the null displayText forces paint to rebuild from the new text.
		this.dirty = false;
		caretIndex = this.text.length();
		textStartX = textX = 0;
		firstKey = true;
		this.displayText = null;
	}

	public final void onEnter() {
	}

	/**
	 * Returns true when the key was used. In editable mode this is the dirty flag, true only after
	 * a native editor was opened; an unfocused field returns whatever dirty last held.
	 */
	public final boolean handleKey(int keyCode, int type) {
		caretVisible = false;
		if (this.focused) {
			boolean consumed = true;
			// In editable mode any character key hands editing to a native screen: a time
			// DateField when constraints is -2, otherwise a TextBox built with the same maxSize and
			// constraints. The result comes back through commandAction.
			if (this.editable) {
				switch (keyCode) {
				case -16:
				case -8:
				case 8:
				case 32:
				case 35:
				case 42:
				case 43:
				case 44:
				case 46:
				case 48:
				case 49:
				case 50:
				case 51:
				case 52:
				case 53:
				case 54:
				case 55:
				case 56:
				case 57:
				case 63:
				case 64:
				case 97:
				case 98:
				case 99:
				case 100:
				case 101:
				case 102:
				case 103:
				case 104:
				case 105:
				case 106:
				case 107:
				case 108:
				case 109:
				case 110:
				case 111:
				case 112:
				case 113:
				case 114:
				case 115:
				case 116:
				case 117:
				case 118:
				case 119:
				case 120:
				case 121:
				case 122:
					// New Command objects are created on each opening because commandAction
					// matches them by identity against the current textBox or form.
					okCommand = new Command(UiResources.doneLabel, Command.OK, 0);
					cancelCommand = new Command(UiResources.cancelLabel, Command.CANCEL, 0);
					if (constraints == -2) {
						form = new Form(UiResources.timeLabel);
						dateField = new DateField(UiResources.timeLabel,
								DateField.TIME);
						form.append(dateField);
						form.addCommand(okCommand);
						form.addCommand(cancelCommand);
						form.setCommandListener(this);
						AppContext.getInstance().getMidlet()
								.getDisplay().setCurrent(form);
					} else {
						textBox = new TextBox(label, text.toString(),
								maxSize, constraints);
						textBox.setString(text.toString());
						textBox.addCommand(okCommand);
						textBox.addCommand(cancelCommand);
						textBox.setCommandListener(this);

						AppContext.getInstance().getMidlet()
								.getDisplay().setCurrent(textBox);
					}
					dirty = true;
					break;
				// Soft keys and arrow keys clear dirty, so handleKey returns false and the caller
				// can handle them.
				case -7:
					dirty = false;
					break;
				case -6:
					dirty = false;
					break;
				case -4:
				case 5:
				case 39:
					dirty = false;
					break;
				case -3:
				case 2:
				case 37:
					dirty = false;
					break;
				case -2:
				case 6:
				case 40:
					dirty = false;
					break;
				case -1:
				case 1:
				case 38:
					dirty = false;
					break;
				default:
					break;
				}
			} else {
				// Digit keys become KeyMapper indices 0 to 9, '*' becomes 10 and '#' becomes 11.
				// mapKey edits both buffers and returns the new caret index, bounded by maxSize.
				switch (keyCode) {
				case 48:
				case 49:
				case 50:
				case 51:
				case 52:
				case 53:
				case 54:
				case 55:
				case 56:
				case 57:
					caretIndex = keyMapper.mapKey(keyCode - 48,
                                       text, maskedText, caretIndex, maxSize);
					dirty = true;
					break;
				case 35:
					caretIndex = keyMapper.mapKey(11, text, maskedText,
                                       caretIndex, maxSize);
					dirty = true;
					break;
				case 42:
					caretIndex = keyMapper.mapKey(10, text,
							maskedText, caretIndex, maxSize);
					dirty = true;
					break;
				case -3:
				case 2:
					if (caretIndex != 0) {
						caretIndex--;
					}
					dirty = true;
					break;

				// At the end of the text the key is refused so that the caller can act on it. A
				// real move also ends the pending multi-tap through reset.
				case -4:
				case 5:
					if (caretIndex < text.length()) {
						caretIndex++;
						dirty = true;
						keyMapper.reset();
					} else
						return false;
					break;
				// Deletes the character before the caret, and its mask in password mode.
				// pendingIndex -1 keeps a later setFocused from masking a stale position. It
				// returns false when the caret is at 0.
				case -16:
				case -8:
				case 8:
					if (caretIndex != 0 && text.length() != 0) {
						text.deleteCharAt(caretIndex - 1);
						if (constraints == TextField.PASSWORD && maskedText.length() != 0) {
							maskedText.deleteCharAt(caretIndex - 1);
						}
						keyMapper.pendingIndex = -1; 
						caretIndex--;
						consumed = true;
					} else
						consumed = false;

					if (consumed) {
						dirty = true;
					} else
						return false;
					break;

				// Unhandled keys return false; the caret stays hidden until the blink task shows
				// it again.
				default:
					return false;
				}
				normalizeText();
				switch (this.editMode) {
				case 1:
					int index;

					// In edit mode 1, the first space found after index 0 triggers setMode(9)
					// once. spaceInserted is reset only by setText.
					if ((text.length() > 1)
							&& ((index = text.toString().indexOf(' ')) != -1)) {
						if ((index != 0) && (spaceInserted == false)) {
							keyMapper.setMode(9);
							spaceInserted = true;
						}
					}
					break;
				case 2:
					if (text.length() > 1)
						normalizeText();
					break;

				default:
					break;
				}
				caretVisible = true;
				return true;
			}
		}
		return dirty;
	}

	/**
	 * A touch only gives focus; opening an editor is left to showEditor.
	 */
	public final boolean pointerPressed(int x, int y)
			{
		setFocused(true);

		return false;
	}
	
	/**
	 * Builds the same native editor as the key path but always returns false with dirty cleared.
	 * The coordinates are not used.
	 */
	public final boolean showEditor(int x, int y){
		 
		okCommand = new Command(UiResources.doneLabel, Command.OK, 0);
		cancelCommand = new Command(UiResources.cancelLabel, Command.CANCEL, 0);
		
		if (constraints == -2) {
			form = new Form(UiResources.timeLabel);
			dateField = new DateField(UiResources.timeLabel,
					DateField.TIME);
			form.append(dateField);
			form.addCommand(okCommand);
			form.addCommand(cancelCommand);
			form.setCommandListener(this);
			AppContext.getInstance().getMidlet()
					.getDisplay().setCurrent(form);
		} else {
			textBox = new TextBox(label, text.toString(),
					maxSize, constraints);
			textBox.setString(text.toString());
			textBox.addCommand(okCommand);
			textBox.addCommand(cancelCommand);
			textBox.setCommandListener(this);
			AppContext.getInstance().getMidlet()
					.getDisplay().setCurrent(textBox);
		}
		
		dirty = false;
		return dirty;
	}

	public final boolean pointerReleased(int x, int y)
			 {
		return false;
	}

	/**
	 * Called after each edit key; currently leaves the buffer unchanged.
	 */
	private void normalizeText() {
		if ((firstKey == true && text.length() == 1)) {
			text = text;
		}
		if (text.length() > 1
				&& text.charAt(text.length() - 2) == ' ') {
			text.length();
			text = text;
		}
	}

	/**
	 * Resets the text font size to its fixed value.
	 */
	public final void setFontSize(int fontSize) {
		this.fontSize = 5;
	}

	public final void setHintFontSize(int hintFontSize) {
		
		this.hintFontSize = 1;
	}
	
	public final boolean pointerDragged(int x, int y) {

		return false;
	}

	/**
	 * Events are told apart by identity of both the command and the displayable, so stale commands
	 * from an earlier editor match no branch.
	 */
	public final void commandAction(Command command, Displayable d) {
		if ((command == okCommand) && (d == textBox)) {
			// setText replaces the buffer and puts the caret at the end. The canvas is then shown
			// again in full-screen mode, and the commands and textBox are released.
			setText(textBox.getString());
			AppContext.getInstance().getMidlet()
					.getDisplay()
					.setCurrent(
							AppContext.getInstance().getMidlet()
									.getCanvas());
			AppContext.getInstance().getMidlet().getCanvas()
					.setFullScreenMode(true);
			textBox.removeCommand(okCommand);
			textBox.removeCommand(cancelCommand);
			okCommand = null;
			cancelCommand = null;
			textBox = null;
		} else if ((command == cancelCommand) && (d == textBox)) {
			AppContext.getInstance().getMidlet()
					.getDisplay()
					.setCurrent(
							AppContext.getInstance().getMidlet()
									.getCanvas());
			AppContext.getInstance().getMidlet().getCanvas()
					.setFullScreenMode(true);
			textBox.removeCommand(okCommand);
			textBox.removeCommand(cancelCommand);
			okCommand = null;
			cancelCommand = null;
			textBox = null;
		}
		else {
			// Builds zero-padded HH:MM:SS followed by UiResources.timeFormat; for example, 9:05:07
			// becomes "09:05:07" plus that suffix. Any exception empties the text instead.
			if ((command == okCommand) && (d == form)) {
				try {

					Calendar calendar = Calendar.getInstance();
					if (dateField.getDate() == null) {
						calendar.setTime(null);
					} else {
						calendar.setTime(dateField.getDate());
						dateField.getDate();
					}
					String hrsString = null;
					String minString = null;
					String secString = null;
					String dateTime = null;
					String hrs = String
							.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
					if (hrs.length() == 1) {
						hrsString = "0" + hrs + ":";
					} else {
						hrsString = hrs + ":";
					}

					String min = String.valueOf(calendar.get(Calendar.MINUTE));
					if (min.length() == 1) {
						minString = "0" + min + ":";
					} else {
						minString = min + ":";
					}

					String sec = String
							.valueOf(calendar.get(Calendar.SECOND));
					if (sec.length() == 1) {
						secString = "0" + sec
								+ UiResources.timeFormat;
					} else {
						secString = sec + UiResources.timeFormat;
					}

					dateTime = hrsString + minString + secString;
					setText(dateTime);
				} catch (Exception exception) {
					setText("");
					exception.printStackTrace();
				}
				AppContext.getInstance().getMidlet()
						.getDisplay()
						.setCurrent(
								AppContext.getInstance().getMidlet()
										.getCanvas());
			} else {
				if ((command == cancelCommand) && (d == form)) {
					AppContext.getInstance().getMidlet()
							.getDisplay()
							.setCurrent(
									AppContext.getInstance()
											.getMidlet().getCanvas());
				}
			}
		}
	}

	// Static accessors for other classes of the package
	static KeyMapper getKeyMapper(TextInputField field) {
		return field.keyMapper;
	}

	/**
	 * Returns the value it was given so the caller can use the assignment inline.
	 */
	static boolean setCaretVisible(TextInputField field, boolean caretVisible) {
		field.caretVisible = caretVisible;
		return caretVisible;
	}

	static boolean isCaretVisible(TextInputField field) {
		return field.caretVisible;
	}

	static StringBuffer getMaskedText(TextInputField field) {
		return field.maskedText;
	}

	/**
	 * Only drops the references and does not cancel the timer; callers cancel it first, as
	 * setFocused does.
	 */
	static void clearBlinkTimer(TextInputField field) {
		field.blinkTimer = null;
		field.ticker = null;
	}

}
