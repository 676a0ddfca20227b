/*
 * Draws strings with bitmap fonts, where each font id maps to one image strip holding its glyphs
 * side by side and a row of glyphOffsets locating them. drawText saves the Graphics clip and
 * measures the string to place the pen for the alignment. It then loads that font's strip on first
 * use and hands each character to drawChar until one would cross the clip. drawChar clips to one
 * glyph cell, draws the whole strip shifted so the glyph lands at the pen, and moves the pen
 * right. The pen, font id, Graphics and saved clip are fields shared by the two, so drawChar only
 * works inside a drawText call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Supports text rendering using bitmap font strips. Each strip holds the glyphs
 * of its character set side by side; glyph positions come from the offset tables.
 */
public final class BitmapFont extends TextRenderer {
	/**
	 * One row per font id. Entry i is the x-offset of glyph i in the strip, and entry i+1 minus
	 * entry i is its width. A row must have one more entry than its charSets string has
	 * characters. In rows 0, 1, 4 and 9 the backslash starts at the strip's right edge, so it is
	 * zero wide.
	 */
	private static final short glyphOffsets[][] = {
		{0, 15, 26, 40, 53, 65, 75, 90, 104, 112, 123, 137, 148, 164, 177, 193, 204, 220, 232, 244, 257, 269, 282, 301, 313, 326, 337, 349, 360, 371, 382, 393, 401, 413, 426, 431, 440, 451, 458, 475, 487, 499, 510, 522, 530, 541, 550, 562, 573, 590, 601, 613, 624, 637, 649, 661, 673, 686, 699, 711, 723, 736, 748, 756, 762, 773, 781, 788, 797, 807, 821, 835, 846, 853, 864, 877, 889, 904, 911, 926, 941, 953, 974, 988, 1003, 1016, 1025, 1033, 1047, 1063, 1070, 1080, 1094, 1094},
		{0, 11, 21, 31, 42, 52, 60, 71, 82, 89, 97, 107, 116, 128, 139, 151, 161, 172, 182, 191, 201, 212, 223, 238, 248, 259, 268, 277, 286, 295, 304, 313, 319, 329, 338, 341, 348, 357, 361, 376, 384, 394, 403, 413, 419, 427, 434, 443, 451, 464, 473, 482, 490, 500, 509, 519, 528, 537, 546, 556, 565, 574, 583, 589, 594, 604, 609, 614, 621, 629, 640, 651, 660, 664, 673, 682, 691, 703, 708, 721, 733, 742, 760, 770, 782, 792, 799, 805, 816, 828, 834, 841, 852, 852},
		{0, 13, 24, 36, 48, 59, 69, 82, 94, 98, 107, 119, 129, 144, 156, 169, 181, 194, 205, 216, 227, 237, 248, 265, 276, 287, 298, 309, 319, 328, 339, 348, 355, 366, 377, 380, 388, 398, 403, 420, 430, 441, 451, 462, 468, 478, 485, 495, 504, 517, 526, 535, 544, 555, 566, 578, 589, 601, 612, 624, 635, 647, 659, 664, 667, 679, 684, 689, 695, 701, 713, 723, 734, 739, 746, 753, 760, 771, 776, 790, 802, 813, 828, 838, 853, 863, 869, 875, 886, 900, 906, 912, 923, 932},
		{0, 8, 16, 24, 33, 41, 48, 57, 65, 68, 73, 81, 88, 98, 107, 116, 124, 133, 142, 150, 158, 166, 174, 186, 194, 202, 210, 217, 225, 231, 239, 246, 251, 259, 266, 270, 275, 282, 285, 296, 304, 312, 319, 327, 332, 339, 345, 352, 359, 369, 375, 382, 389, 397, 406, 413, 421, 430, 438, 446, 454, 462, 470, 475, 478, 485, 488, 492, 497, 502, 509, 517, 524, 527, 533, 537, 542, 549, 553, 564, 572, 580, 591, 598, 608, 615, 619, 624, 631, 639, 642, 647, 655, 661},
		{0, 11, 21, 31, 42, 52, 60, 71, 82, 89, 97, 107, 116, 128, 139, 151, 161, 172, 182, 191, 201, 212, 223, 238, 248, 259, 268, 277, 286, 295, 304, 313, 319, 329, 338, 341, 348, 357, 361, 376, 384, 394, 403, 413, 419, 427, 434, 443, 451, 464, 473, 482, 490, 500, 509, 519, 528, 537, 546, 556, 565, 574, 583, 589, 594, 604, 609, 614, 621, 629, 640, 651, 660, 664, 673, 682, 691, 703, 708, 721, 733, 742, 760, 770, 782, 792, 799, 805, 816, 828, 834, 841, 852, 852},
		{0, 8, 16, 24, 33, 41, 48, 57, 65, 68, 73, 81, 88, 98, 107, 116, 124, 133, 142, 150, 158, 166, 174, 186, 194, 202, 210, 217, 225, 231, 239, 246, 251, 259, 266, 270, 275, 282, 285, 296, 304, 312, 319, 327, 332, 339, 345, 352, 359, 369, 375, 382, 389, 397, 406, 413, 421, 430, 438, 446, 454, 462, 470, 475, 478, 485, 488, 492, 497, 502, 509, 517, 524, 527, 533, 537, 542, 549, 553, 564, 572, 580, 591, 598, 608, 615, 619, 624, 631, 639, 642, 647, 655, 661},
		{0, 15, 29, 44, 57, 72, 86, 101, 115, 129, 144, 155, 170, 175},
		{0, 15, 29, 44, 57, 72, 86, 101, 115, 129, 144, 155, 170, 175},
		{0, 17, 31, 48, 63, 80, 96, 112, 128, 143, 158},
		{0, 19, 34, 52, 70, 85, 98, 118, 135, 144, 157, 174, 187, 207, 224, 243, 257, 277, 293, 307, 324, 340, 357, 380, 396, 412, 428, 443, 457, 470, 485, 499, 508, 524, 539, 543, 555, 569, 576, 599, 613, 628, 643, 658, 668, 680, 691, 705, 719, 739, 753, 767, 781, 791, 797, 811, 821, 828, 839, 851, 870, 889, 904, 913, 924, 940, 955, 975, 984, 1008, 1027, 1042, 1068, 1086, 1104, 1120, 1130, 1140, 1157, 1179, 1187, 1199, 1217, 1217}
	};
	
	private static final String charSets[] = {
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789,./;'[]<>?:\"{}~!@#$%^&*()_+|-=\\",
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789,./;'[]<>?:\"{}~!@#$%^&*()_+|-=\\",
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789,./;'[]<>?:\"{}~!@#$%^&*()_+|-=\\",
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789,./;'[]<>?:\"{}~!@#$%^&*()_+|-=\\",
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789,./;'[]<>?:\"{}~!@#$%^&*()_+|-=\\",
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789,./;'[]<>?:\"{}~!@#$%^&*()_+|-=\\",
		"0123456789km.",
		"0123456789Km.",
		"0123456789",
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz,./;'[]<>?:\"{}~!@#$%^&*()_+|-=\\"
	};
	
	/**
	 * Pen position and active font, set by drawText before its loop and read or advanced by
	 * drawChar for each glyph.
	 */
	private int penX, penY, fontId;
	/**
	 * Graphics target of the current drawText call; drawChar clips and draws on it.
	 */
	private Graphics g;
	/**
	 * One strip image per font id 0 to 9, null until drawText first uses that id; if a load fails
	 * the field stays null, drawChar's drawImage then throws inside its empty catch, and nothing
	 * shows though the pen still advances.
	 */
	private Image smallHeaderStrip = null, footerStrip = null, 
					headingStrip = null, textStrip = null, footerBlackStrip = null,
					textBlackStrip = null, numberBlackStrip = null, numberWhiteStrip = null,
					numberStrip = null, largeStrip = null;
	/**
	 * Caller's clip at drawText entry; it bounds where glyphs may go and is put back after the
	 * loop, because drawChar overwrites the clip for every glyph.
	 */
	private int clipX, clipY, clipWidth, clipHeight;
	private static BitmapFont instance;
	
	/**
	 * Creates the single instance on the first call and returns that same one afterwards.
	 */
	public static BitmapFont getInstance(){
		if (instance == null) instance = new BitmapFont();
		return instance;
	}
	
	private BitmapFont() {
		instance = this;
	}
	
	/**
	 * Returns the cell height for a font id rather than a width: drawChar uses it as the clip
	 * height and drawText uses it in the bottom-edge test. Unknown ids give 0.
	 */
	public int getCharWidth(int fontId){
		switch (fontId){
			case 0: return 15; // header font
			case 1: return 14; // footer font
			case 2: return 17; // heading font
			case 3: return 11; // normal text font
			case 4: return 14; // footer font black
			case 5: return 11; // normal text black
			case 6: return 15; // number font black
			case 7: return 15; // number font white
			case 8: return 20; // number
			case 9: return 24; // large font
			default: return 0;
		}
	}
	
	/**
	 * Sums per-character advances in pixels: a space counts 6, a character in the font's set
	 * counts its glyph width, and any other character counts 5; null gives 0. For example, AB in
	 * font 0 is 15 for A plus 11 for B, 26.
	 */
	public int measureText(String text, int font){
		int bonusSpace = 0;
		int widdymax = 0;
		if (text != null){
			for (int i=0;i<text.length();i++){
				if (text.charAt(i)==' ')widdymax+=6;
				else widdymax += charWidth(text.charAt(i),font);
			}
		}
		return widdymax;
	}
	
	/**
	 * Width of glyph idx in font row c, as the gap to the next offset; in row 0, idx 1 (B) gives
	 * 26 minus 15, 11. idx must be below the row length minus one.
	 */
	private static int glyphAdvance(int idx, int c){
		return glyphOffsets[c][idx+1] - glyphOffsets[c][idx]; 
	}
	
	/**
	 * Finds the glyph by its position in the font's character set; characters outside the set,
	 * space included, count as 5 pixels, the same gap drawChar advances for them.
	 */
	private int charWidth(char c,int fontClip) {
		int idx = charSets[fontClip].indexOf(c);
		if(idx != -1){
			return glyphAdvance(idx,fontClip);
		}
		return 5;
	}

	public void drawText(Graphics mG, String strToDraw, int x, int y, int font, int align) {
		this.g = mG;
		this.clipX = this.g.getClipX();
		this.clipY = this.g.getClipY();
		this.clipWidth = this.g.getClipWidth();
		this.clipHeight = this.g.getClipHeight();

		// The width is needed before drawing so the pen can start left of x: right alignment
		// starts at x minus the width, and centring at x minus the width plus half of it, so a 31
		// pixel string centred at 100 starts at 100 minus 31 plus 15, which is 84.
		int strWidth = measureText(strToDraw, font);
		// 0 = left, 2 = right, 1 = center
		if (align == 0)
			penX = x;
		else if (align == 2)
			penX = x-strWidth;
		else if (align == 1)
			penX = x-strWidth + (strWidth/2);
		
		penY = y;
		fontId = font;
		try {
		// Each strip is loaded only when its font is first drawn and is then kept; a load error is
		// printed and drawing carries on.
		if (fontId == 0 && smallHeaderStrip == null) smallHeaderStrip = Image.createImage("/fontStrips/headerfont_small.png");
		if (fontId == 1 && footerStrip == null) footerStrip = Image.createImage("/fontStrips/footerfont.png");
		if (fontId == 2 && headingStrip == null) headingStrip = Image.createImage("/fontStrips/headingfont.png");
		if (fontId == 3 && textStrip == null) textStrip = Image.createImage("/fontStrips/textfont.png");
		if (fontId == 4 && footerBlackStrip == null) footerBlackStrip = Image.createImage("/fontStrips/footerfont_black.png");
		if (fontId == 5 && textBlackStrip == null) textBlackStrip = Image.createImage("/fontStrips/textfont_black.png");
		if (fontId == 6 && numberBlackStrip == null) numberBlackStrip = Image.createImage("/fontStrips/numberstrip_black.png");
		if (fontId == 7 && numberWhiteStrip == null) numberWhiteStrip = Image.createImage("/fontStrips/numberstrip_white.png");
		if (fontId == 8 && numberStrip == null) numberStrip = Image.createImage("/fontStrips/numberstrip.png");
		if (fontId == 9 && largeStrip == null) largeStrip = Image.createImage("/fontStrips/font_large.png");
		} catch (Exception e){ e.printStackTrace(); }
		
		if(strToDraw != null)
			for(int i=0, n=strToDraw.length(); i<n; i++){
				char c = strToDraw.charAt(i);
				// Stops at the first character whose right edge would pass the clip's right side,
				// or when the cell would pass the clip bottom, so the rest of the string is
				// dropped, not wrapped.
				if ((penX+charWidth(c,font) > clipX+clipWidth)
				|| (penY+getCharWidth(font) > clipY+clipHeight)) break;
				drawChar(c, font);
			}
		// Restores the caller's clip, which each drawChar call replaced with a one-glyph cell.
		g.setClip(clipX,clipY,clipWidth,clipHeight);
	}
	
	/**
	 * Returns 0 when the character is in the font, whether drawn or skipped for lying left of or
	 * above the clip, and 1 when it is not in the font.
	 */
	private int drawChar(char c,int fontClip) {
		int idx = charSets[fontClip].indexOf(c);
		if(idx != -1){
			// set clip to the current glyph
			int mWdt = glyphAdvance(idx,fontClip);
			int mHt = getCharWidth(fontClip);
			// Trims the cell so it never reaches past the saved clip's bottom or right edge.
			if (penY+mHt > clipY+clipHeight)
				mHt -= (penY+mHt) - (clipY+clipHeight);
			if (penX+mWdt > clipX+clipWidth)
				mWdt -= (penX+mWdt) - (clipX+clipWidth);
			// Narrowing the clip to the cell keeps the strip's neighbouring glyphs from showing.
			g.setClip(penX,penY,mWdt,mHt);
			
			// draw the current glyph and advance the pen
			if (penX >= clipX && penY >= clipY){
				// The strip's left edge goes at the pen minus the glyph's offset so the glyph
				// lands at the pen; for B in font 0 with the pen at x 100 the strip starts at 85
				// and only pixels 100 to 110 show. Anchor 0 places the image by its top left
				// corner.
				if (fontId == 0)
					try { g.drawImage(smallHeaderStrip, penX - glyphOffsets[fontClip][idx], penY, 0); } catch (Exception e){ }
				else if (fontId == 1)
					try { g.drawImage(this.footerStrip, penX - glyphOffsets[fontClip][idx], penY, 0); } catch (Exception e){ }
				else if (fontId == 2)
					try { g.drawImage(this.headingStrip, penX - glyphOffsets[fontClip][idx], penY, 0); } catch (Exception e){ }
				else if (fontId == 3)
					try { g.drawImage(this.textStrip, penX - glyphOffsets[fontClip][idx], penY, 0); } catch (Exception e){ }
				else if (fontId == 4)
					try { g.drawImage(this.footerBlackStrip, penX - glyphOffsets[fontClip][idx], penY, 0); } catch (Exception e){ }
				else if (fontId == 5)
					try { g.drawImage(this.textBlackStrip, penX - glyphOffsets[fontClip][idx], penY, 0); } catch (Exception e){ }
				else if (fontId == 6)
					try { g.drawImage(this.numberBlackStrip, penX - glyphOffsets[fontClip][idx], penY, 0); } catch (Exception e){ }
				else if (fontId == 7)
					try { g.drawImage(this.numberWhiteStrip, penX - glyphOffsets[fontClip][idx], penY, 0); } catch (Exception e){ }
				else if (fontId == 8)
					try { g.drawImage(this.numberStrip, penX - glyphOffsets[fontClip][idx], penY, 0); } catch (Exception e){ }
				else if (fontId == 9)
					try { g.drawImage(this.largeStrip, penX - glyphOffsets[fontClip][idx], penY, 0); } catch (Exception e){ }			
			}
			// The pen moves by the possibly trimmed width even when the glyph was skipped for
			// lying left of or above the clip.
			penX += mWdt;
			return 0; // no error
		}else {
			penX += 5;// unknown character: advance by a fixed gap
			return 1; // character not in the set
		}
	}
}
