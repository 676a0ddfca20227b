/*
 * Shows an optional title and a body text, either on one line (SCROLL_TEXT, FLOAT) or wrapped into
 * lines (LIST, FLOAT_LIST). setBounds measures the text with the TextRenderer, or with a platform
 * Font from FontFactory when there is none, and stores the layout: wrapped lines, visibleLines,
 * scroll bar, needsScroll and height. Every size or text setter calls it again, and paint reruns
 * it when needsLayout is set. paint draws from that state and starts a java.util.Timer marquee
 * when a single-line body is too wide. handleKey stops the marquee and moves scrollIndex, and
 * static accessors at the end read and write the marquee fields.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextItem extends Component
{
	private String title;

	private String text;

	/**
	 * When null, measuring uses FontFactory fonts and drawing uses Graphics.drawString; otherwise
	 * all measuring and drawing go through this renderer.
	 */
	public TextRenderer renderer;

	/**
	 * paint compares this with the renderer's HCENTER, LEFT and RIGHT, or with Graphics
	 * TOP|HCENTER, TOP|LEFT and TOP|RIGHT; any other value leaves the text x at 0.
	 */
	private int align;

	public int fontSize,baseOffset;

	/**
	 * -1 means no background fill.
	 */
	private int backColor = -1;

	/**
	 * -1 means no border; the focus ring then falls back to black.
	 */
	private int borderColor = -1;

	/**
	 * One of SCROLL_TEXT, LIST, FLOAT or FLOAT_LIST.
	 */
	private byte mode;

	private boolean needsScroll;

	/**
	 * Number of wrapped lines drawn at once, capped at lineCount by setBounds.
	 */
	private int visibleLines;

	private int lineCount;

	/**
	 * Index of the first drawn line; handleKey keeps it between 0 and lineCount - visibleLines.
	 */
	private int scrollIndex;

	private String lines[];

	/**
	 * Built only in LIST mode, so paint relies on LIST having been laid out.
	 */
	private ScrollBar scrollBar;

	private int scrollBarWidth = 2;

	public int titleFontSize;

	/**
	 * Non-null while a marquee runs; paint then draws the moving copies.
	 */
	private String overflowText;

	/**
	 * Set to the item's own Bounds object, so later setBounds calls move the marquee clip as well.
	 */
	private Bounds overflowRect;

	private Timer timer;

	private PollTask scrollTask;

	private String scrollCopy = null;

	/**
	 * x of the first marquee copy; scrollX2 holds the second copy, placed textWidth + 10 to its
	 * right.
	 */
	private int scrollX = 0;

	private int scrollX2 = 0;

	private int textWidth = 0;

	private long lastTime;

	private boolean scrolled = false;

	private int scrollGap = 6;

	private Font font = null;

	private int titleColor = 0xffffff;

	private int bodyColor = 0xffffff;

	public boolean usesBuiltInFont = false;

	private int padding = 0;

	public static final int SCROLL_TEXT = 0;

	public static final int LIST = 1;

	public static final int FLOAT = 2;

	public static final int FLOAT_LIST = 3;

	private boolean needsLayout = false;

	/**
	 * An empty title becomes null, so layout and paint treat it as no title. Without a renderer
	 * the title uses font size 8; with one, both sizes are 5.
	 */
	public TextItem(String title, String text, TextRenderer r, int align, byte mode, int x, int y, int width, int height, byte f)
	{
		super();
		focusable = false;
		if(title != null && title.length() == 0) {
			title = null;
		}
		this.title = title;
		this.text = text;
		this.align = align;
		this.mode = mode;
		this.renderer = r;
		baseOffset = 0;
		if(r == null)
		{
			usesBuiltInFont = true;
			fontSize = 5;
			titleFontSize = 8;
		}
		else
		{
			fontSize = 5;
			titleFontSize = 5;
		}
		// Runs last because layout reads mode, renderer, text and both font sizes.
		setBounds(x, y, width, height);
	}

	/**
	 * Always builds a LIST item with the built-in font and no title; the r and mode arguments are
	 * not used.
	 */
	public TextItem(String text, TextRenderer r, int align, byte mode, int x, int y, int width, int height)
	{
		super();
		focusable = false;
		this.text = text;
		this.align = align;
		this.mode = LIST;
		renderer = null;
		usesBuiltInFont = true;
		fontSize = 5;
		titleFontSize = 8;
		baseOffset = 0;
		setBounds(x, y, width, height);
	}

	/**
	 * Builds a LIST item with the built-in font at 20,20 and width 192; of the arguments only text
	 * and height are used.
	 */
	public TextItem(String title, String text, TextRenderer r, int align, byte mode, int x, int y, int width, int height)
	{
		focusable = false;
		this.title = null;
		this.text = text;
		this.align = Graphics.TOP | Graphics.LEFT;
		this.mode = LIST;
		renderer = null;
		usesBuiltInFont = true;
		fontSize = 5;
		titleFontSize = 8;
		baseOffset = 0;
		setBounds(20, 20, 192, height);
	}

	public final void setText(String text)
	{
		this.text = text;
		// A running marquee ends, so the next paint scrolls the new text.
		stopScroll();
		// Lays the item out again so the new text is rewrapped or measured again.
		setBounds(bounds.posX, bounds.posY, bounds.width, bounds.height);
	}

	public final void setFontSize(int n)
	{
		fontSize = n;
		setBounds(bounds.posX, bounds.posY, bounds.width, bounds.height);
	}

	public final void setTitleColor(int color)
	{
		titleColor = color;
	}

	public final void setBodyColor(int color)
	{
		bodyColor = color;
	}

	public final void setTitleFontSize(int n)
	{
		titleFontSize = n;
		setBounds(bounds.posX, bounds.posY, bounds.width, bounds.height);
	}

	/**
	 * Updates the existing Bounds in place, keeping any marquee clip that points to it in step.
	 */
	public final void setBounds(int x, int y, int width, int height)
	{
		if(bounds == null) {
			bounds = new Bounds(x, y, width, height);
		}
		else {
			bounds.posX = x;
			bounds.posY = y;
			bounds.width = width;
			bounds.height = height;
		}
		// List modes wrap the text to bounds.width and keep the caller's height. Lines shown =
		// (height - 2) / line height, where line height is renderer.getCharWidth or
		// font.getHeight. E.g. height 62 with 12 px lines gives 5, and text that wraps to 3 lines
		// lowers it to 3.
		if(mode == LIST || mode == FLOAT_LIST)
		{
			int measured = 0;
			if(renderer != null)
			{
				renderer.measureText(title, titleFontSize);
				renderer.measureText(text, fontSize);
			}
			else
			{
				font = FontFactory.getFont(titleFontSize);
				if(title != null)
					measured = font.stringWidth(title);
				font = FontFactory.getFont(fontSize);
				measured = font.stringWidth(text);
			}
			if(renderer != null)
				measured = renderer.measureText("a", fontSize);
			else
				measured = font.stringWidth("a");
			if(title != null)
				visibleLines -= 2;
			font = FontFactory.getFont(fontSize);
			if(renderer != null)
				visibleLines = (height - 2) / (renderer.getCharWidth(fontSize));
			else
			{
				visibleLines = (height - 2) / font.getHeight();
				font.getHeight();
			}
			if(title != null && renderer == null)
			font.getHeight();
			if(renderer != null)
				lines = TextWrapper2.wrap(text, renderer, fontSize, bounds.width);
			else
				lines = TextWrapper2.wrap(text, font, fontSize, bounds.width);
			lineCount = lines.length;
			// Any relayout scrolls back to the first line.
			scrollIndex = 0;
			if(lineCount < visibleLines)
				visibleLines = lineCount;
			// Height of the title row, used to push the scroll bar below it.
			int titleHeight = 0;
			font = FontFactory.getFont(titleFontSize);
			if(title != null)
			{
				if(renderer != null)
					titleHeight += renderer.getCharWidth(titleFontSize);
				else
					titleHeight += font.getHeight();
			}
			if(mode == LIST)
			{
				scrollBar = new ScrollBar();
				// Places the bar inside the right edge: with posX 0, width 100 and bar width 2, it
				// starts at x 97 and runs from below the title to one pixel above the bottom.
				scrollBar.setBounds(new Bounds(bounds.posX + bounds.width - 1 - scrollBarWidth, bounds.posY + titleHeight, scrollBarWidth, bounds.height - (titleHeight + 1)));
			}
			return;
		}
		// Single-line modes decide whether the body needs a marquee and then overwrite
		// bounds.height to fit one row, or two with a title, plus 2 pixels.
		if(mode == SCROLL_TEXT || mode == FLOAT)
		{
			int titleWidth = 0;
			if(mode == SCROLL_TEXT)
			{
				if(renderer != null)
				{
					titleWidth = renderer.measureText(title, titleFontSize);
				}
				else
				{
					font = FontFactory.getFont(titleFontSize);
					if(title != null)
						titleWidth = font.stringWidth(title);
				}
			}
			font = FontFactory.getFont(fontSize);
			int bodyWidth;
			if(renderer != null)
				bodyWidth = renderer.measureText(text, fontSize);
			else
				bodyWidth = font.stringWidth(text);
			int charWidth;
			if(renderer != null)
				charWidth = renderer.measureText("a", fontSize);
			else
				charWidth = font.stringWidth("a");
			// Compared with the width passed in; stopScroll and losing focus also clear needsScroll.
			needsScroll = bodyWidth > width;
			// Without a renderer, both rows are sized by the title font: a 14 px title font gives
			// a height of 30 with a title and 16 without.
			font = FontFactory.getFont(titleFontSize);
			if(title != null)
			{
				if(renderer != null)
				{
					bounds.height = renderer.getCharWidth(titleFontSize) + renderer.getCharWidth(fontSize) + 2;
				}
				else
				{
					bounds.height = font.getHeight() * 2 + 2;
				}
			}
			else
			{
				if(renderer != null)
				{
					bounds.height = renderer.getCharWidth(fontSize) + 2;
				}
				else
				{
					bounds.height = font.getHeight() + 2;
				}
			}
		}
	}

	public final void setScrollBarWidth(int width)
	{
		scrollBarWidth = width;
		// Lays out again so the scroll bar is rebuilt at the new width.
		setBounds(bounds.posX, bounds.posY, bounds.width, bounds.height);
	}

	public final String getTitle()
	{
		return title;
	}

	public final String getText()
	{
		return text;
	}

	public final void setBodyFontSize(int n)
	{
		fontSize = n;
		// Same effect as setFontSize.
		setBounds(bounds.posX, bounds.posY, bounds.width, bounds.height);
	}

	public final void setFocused(boolean focused)
	{
		// Gaining focus measures a SCROLL_TEXT item again, so a marquee stopped before starts anew.
		if(focused && !this.focused && mode == SCROLL_TEXT)
			setBounds(bounds.posX, bounds.posY, bounds.width, bounds.height);
		this.focused = focused;
		// Losing focus always ends the marquee, whatever the mode.
		if(!focused)
		{
			stopScroll();
			needsScroll = false;
		}
	}

	public final void setNeedsLayout(boolean isNeedsLayout)
	{
		needsLayout = isNeedsLayout;
	}

	/**
	 * Order: pending layout, background, border, dotted focus ring (SCROLL_TEXT only), text x from
	 * align, title, body by mode, then the clipped marquee overlay on top.
	 */
	public final void paint(Graphics g)
	{
		if(needsLayout) {
			setBounds(bounds.posX, bounds.posY, bounds.width, bounds.height);
			needsLayout = false;
		}
		if(backColor != -1) {
			g.setColor(backColor);
			g.fillRect(bounds.posX, bounds.posY, bounds.width, bounds.height);
		}

		if(borderColor != -1) {
			g.setColor(borderColor);
			g.setStrokeStyle(Graphics.SOLID);
			g.drawRect(bounds.posX, bounds.posY, bounds.width, bounds.height);
		}

		if(isFocused() && mode == SCROLL_TEXT) {
			if(borderColor != -1) {
				g.setColor(borderColor);
			}
			else {
				g.setColor(0x000000);
			}
			g.setStrokeStyle(Graphics.DOTTED);
			g.drawRect(bounds.posX, bounds.posY, bounds.width, bounds.height);
		}
		int textPosX = 0, textPosY = 0, bodyPosY = 0;
		if(renderer != null) {
			if(align == renderer.HCENTER) {
				textPosX = bounds.posX + (bounds.width / 2);
			}
			else if(align == renderer.LEFT) {
				textPosX = bounds.posX + 1;
			}
			else if(align == renderer.RIGHT) {
				textPosX = bounds.posX + bounds.width - 1;
			}
		}
		else {
			if(align == (Graphics.TOP | Graphics.HCENTER)) {
				textPosX = bounds.posX + (bounds.width / 2);
			}
			else if(align == (Graphics.TOP | Graphics.LEFT)) {
				textPosX = bounds.posX + 1;
			}
			else if(align == (Graphics.TOP | Graphics.RIGHT)) {
				textPosX = bounds.posX + bounds.width - 1;
			}
		}

		// The body starts 2 pixels above the bottom of the title row, or 1 pixel below the top
		// when there is no title.
		if(title != null) {
			if(renderer != null) {
				renderer.drawText(g, title, textPosX, bounds.posY, titleFontSize, align);
				bodyPosY = bounds.posY + (renderer.getCharWidth(titleFontSize));
				bodyPosY -= 2;
			}
			else {
				font = FontFactory.getFont(titleFontSize);
				g.setFont(font);
				g.setColor(titleColor);
				textPosY = bounds.posY;
				g.drawString(title, textPosX, textPosY, align);
				bodyPosY = bounds.posY + (font.getHeight());
				bodyPosY -= 2;
			}
		}
		else {
			bodyPosY = 0 + bounds.posY + 1;
		}

		// The body font and colour are set here; startScroll later measures with this same font.
		if(renderer == null) {
			font = FontFactory.getFont(fontSize);
			g.setFont(font);
			g.setColor(bodyColor);
		}

		// A focused SCROLL_TEXT item that is still too wide starts the marquee instead of drawing
		// static text. startScroll ignores repeat calls, so calling it on every paint schedules
		// only one task.
		if(mode == SCROLL_TEXT) {
			if(needsScroll && isFocused()) {
				if(renderer != null) {
					if(renderer.measureText(text, fontSize) > bounds.width) {
						startScroll(text, bounds);
					}
				}
				else {
					if(font.stringWidth(text) > bounds.width) {
						startScroll(text, bounds);
					}
				}
			}
			else {
				if(renderer != null) {
					renderer.drawText(g, text, textPosX, bodyPosY, fontSize, align);
				}
				else {
					g.drawString(text, textPosX, bodyPosY, align);
				}
			}
		}
		else if(mode == FLOAT) {
			if(needsScroll) {
				if(renderer != null) {
					if(renderer.measureText(text, fontSize) > bounds.width) {
						startScroll(text, bounds);
					}
				}
				else {
					if(font.stringWidth(text) > bounds.width) {
						startScroll(text, bounds);
					}
				}
			}
			else {
				if(renderer != null) {
					renderer.drawText(g, text, textPosX, bodyPosY, fontSize, align);
				}
				else {
					g.drawString(text, textPosX, bodyPosY, align);
				}
			}
		}
		else if(mode == LIST) {
			// Draws visibleLines lines from scrollIndex, one line height apart; only the built-in
			// font path catches drawing errors.
			for(int line = 0; line < visibleLines; line++) {
				if(renderer != null) {
					renderer.drawText(g, lines[line + scrollIndex], textPosX, bodyPosY + (renderer.getCharWidth(fontSize)) * line, fontSize, align);
				}
				else {
					try {
						g.drawString(lines[line + scrollIndex], textPosX, bodyPosY + (font.getHeight()) * line, align);
					}
					catch(Exception e) {
						System.out.println("Catched");
					}
				}
			}
			scrollBar.drawScrollBar(g, visibleLines, lineCount, scrollIndex);
		}
		else if(mode == FLOAT_LIST) {
			// FLOAT_LIST has no scroll bar. When lines are hidden, AppResources image 12 is drawn
			// 12 px above the top while scrolled down, and image 13 is drawn 6 px below the bottom
			// while more lines remain.
			for(int line = 0; line < visibleLines; line++) {
				if(renderer != null) {
					if(line == 0) {
						renderer.drawText(g, lines[line + scrollIndex], textPosX, bodyPosY, fontSize, align);
					}
					else {
						renderer.drawText(g, lines[line + scrollIndex], textPosX, bodyPosY + (renderer.getCharWidth(fontSize)) * line, fontSize, align);
					}
				}
				else {
					if(line == 0) {
						g.drawString(lines[line + scrollIndex], textPosX, bodyPosY, align);
					}
					else {
						g.drawString(lines[line + scrollIndex], textPosX, bodyPosY + (font.getHeight()) * line, align);
					}
				}
			}
			if(visibleLines < lineCount) {
				if(scrollIndex != 0) {
					g.drawImage(AppResources.getImage(12), bounds.posX + (bounds.width / 2), bounds.posY - 12, Graphics.HCENTER | Graphics.TOP);
				}
				if(scrollIndex + visibleLines < lineCount) {
					g.drawImage(AppResources.getImage(13), bounds.posX + (bounds.width / 2), bounds.posY + bounds.height + 6, Graphics.HCENTER | Graphics.TOP);
				}
			}
		}

		// Both copies are clipped to the item's bounds. Without a renderer the colour is forced to
		// white, whatever bodyColor is.
		if(overflowText != null) {
			g.clipRect(overflowRect.posX, overflowRect.posY, overflowRect.width, overflowRect.height);
			if(renderer != null) {
				renderer.drawText(g, scrollCopy, scrollX, bodyPosY, fontSize, renderer.LEFT);
				renderer.drawText(g, scrollCopy, scrollX2, bodyPosY, fontSize, renderer.LEFT);
			}
			else {
				g.setColor(0xffffff);
				g.drawString(scrollCopy, scrollX, bodyPosY, Graphics.TOP | Graphics.LEFT);
				g.drawString(scrollCopy, scrollX2, bodyPosY, Graphics.TOP | Graphics.LEFT);
			}
			// Resets the clip to a fixed 240 by 400 area from the origin.
			g.setClip(0, 0, 240, 400);
		}
	}

	/**
	 * -2 and 40 scroll down and -1 and 38 scroll up. When focused, any of them first stops the
	 * marquee.
	 */
	public final boolean handleKey(int keyCode, int repeat)
	{
		if(isFocused())
		{
			switch(keyCode) {
				case -2:
				case -1:
				case 38:
				case 40:
				{
					stopScroll();
					needsScroll = false;
					break;
				}
			}
		}
		// Returns true only if scrollIndex moved. With 8 lines and 5 visible, down moves the index
		// up to 3, and further presses return false.
		if(mode == LIST || mode == FLOAT_LIST)
		{
			switch(keyCode) {
				case -2:
				case 40:
				{
					if(scrollIndex + visibleLines < lineCount) {
						scrollIndex++;
						return true;
					}
					break;
				}
				case -1:
				case 38: {
					if(scrollIndex > 0) {
						scrollIndex--;
						return true;
					}
					break;
				}
			}
		}
		return false;
	}

	/**
	 * The Timer is created lazily, and the scrollTask guard keeps repeat calls from scheduling
	 * twice. Example: posX 10 and text width 150 put the first copy at 10 and the second at 170.
	 * The task first runs after 1000 ms, then every 80 ms.
	 */
	private void startScroll(String s, Bounds bounds)
	{
		if(timer == null)
			timer = new Timer();
		if(scrollTask == null)
		{
			overflowText = s;
			overflowRect = bounds;
			scrollTask = new PollTask(this);
			scrollCopy = overflowText;
			scrollX = overflowRect.posX;
			if(renderer != null)
			{
				textWidth = renderer.measureText(overflowText, fontSize);
			}
			else
			{
				textWidth = font.stringWidth(overflowText);
			}
			scrollX2 = scrollX + textWidth + 10;
			timer.schedule(scrollTask, 1000, 80);
		}
	}

	/**
	 * Cancelling the Timer ends its thread, so both references are cleared and startScroll builds
	 * new ones. Clearing overflowText stops paint drawing the overlay, and repeat calls do nothing
	 * further.
	 */
	private void stopScroll()
	{
		if(scrollTask != null)
			scrollTask.cancel();
		scrollTask = null;
		if(timer != null)
			timer.cancel();
		timer = null;
		overflowText = null;
		needsScroll = false;
	}

	/**
	 * The item handles no pointer input or key repeats; each of these returns false.
	 */
	public final boolean pointerPressed(int x, int y) {
		return false;
	}

	public final boolean pointerDragged(int x, int y) {
		return false;
	}

	public final boolean pointerReleased(int x, int y) {
		return false;
	}

	public final boolean keyRepeated(int keyCode, int gameAction) {
		return false;
	}

	/**
	 * Static accessors give package code read and write access to the marquee state of a given
	 * item; each setter returns the value it stored.
	 */
	static boolean isScrolled(TextItem item) {
		return item.scrolled;
	}

	/**
	 * Returns scrollX after subtracting amount.
	 */
	static int subtractScrollX(TextItem item, int amount) {
		return item.scrollX -= amount;
	}

	static int getScrollGap(TextItem item) {
		return item.scrollGap;
	}

	static int getScrollX(TextItem item) {
		return item.scrollX;
	}

	static int getTextWidth(TextItem item) {
		return item.textWidth;
	}

	static Bounds getOverflowRect(TextItem item) {
		return item.overflowRect;
	}

	static int setScrollX(TextItem item, int value) {
		return item.scrollX = value;
	}

	static boolean setScrolled(TextItem item, boolean value) {
		return item.scrolled = value;
	}

	static long setLastTime(TextItem item, long value) {
		return item.lastTime = value;
	}

	static int setScrollX2(TextItem item, int value) {
		return item.scrollX2 = value;
	}

	static long getLastTime(TextItem item) {
		return item.lastTime;
	}
}
