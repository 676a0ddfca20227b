/*
 * Turns a numeric font id into a MIDP system font; ids 0 to 11 use the monospace face and 12 to 35
 * the proportional face.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public abstract class FontFactory {
	/**
	 * Within each block of twelve, the offset divided by three picks the style (italic 2, plain 0,
	 * bold 1, underlined 4 in that order) and the offset modulo three picks the size (large,
	 * medium, small). For example id 20 is offset 8 in its block: 8 / 3 = 2 gives bold and 8 % 3 =
	 * 2 gives small, so Font.getFont(64, 1, 8).
	 */
	public static Font getFont(int id) {
		Font f = null;
		switch (id) {
		case 1:
			// Arguments are face, style and size: 32 is monospace face, 64 is proportional face, and
			// size 0, 8 or 16 is medium, small or large.
			f = Font.getFont(32, 2, 0);
			break;
		case 7:
			f = Font.getFont(32, 1, 0);
			break;
		case 10:
			f = Font.getFont(32, 4, 0);
			break;
		case 4:
			f = Font.getFont(32, 0, 0);
			break;
		case 2:
			f = Font.getFont(32, 2, 8);
			break;
		case 8:
			f = Font.getFont(32, 1, 8);
			break;
		case 11:
			f = Font.getFont(32, 4, 8);
			break;
		case 5:
			f = Font.getFont(32, 0, 8);
			break;
		case 0:
			f = Font.getFont(32, 2, 16);
			break;
		case 6:
			f = Font.getFont(32, 1, 16);
			break;
		case 9:
			f = Font.getFont(32, 4, 16);
			break;
		case 3:
			f = Font.getFont(32, 0, 16);
			break;
		case 13:
			f = Font.getFont(64, 2, 0);
			break;
		case 19:
			f = Font.getFont(64, 1, 0);
			break;
		case 22:
			f = Font.getFont(64, 4, 0);
			break;
		case 16:
			f = Font.getFont(64, 0, 0);
			break;
		case 14:
			f = Font.getFont(64, 2, 8);
			break;
		case 20:
			f = Font.getFont(64, 1, 8);
			break;
		case 23:
			f = Font.getFont(64, 4, 8);
			break;
		case 17:
			f = Font.getFont(64, 0, 8);
			break;
		case 12:
			f = Font.getFont(64, 2, 16);
			break;
		case 18:
			f = Font.getFont(64, 1, 16);
			break;
		case 21:
			f = Font.getFont(64, 4, 16);
			break;
		case 15:
			f = Font.getFont(64, 0, 16);
			break;
		// Ids 24 to 35 repeat the fonts of 12 to 23 one for one; 34 and 22 both give proportional
		// underlined medium.
		case 34:
			f = Font.getFont(64, 4, 0);
			break;
		case 28:
			f = Font.getFont(64, 0, 0);
			break;
		case 25:
			f = Font.getFont(64, 2, 0);
			break;
		case 31:
			f = Font.getFont(64, 1, 0);
			break;
		case 26:
			f = Font.getFont(64, 2, 8);
			break;
		case 32:
			f = Font.getFont(64, 1, 8);
			break;
		case 35:
			f = Font.getFont(64, 4, 8);
			break;
		case 29:
			f = Font.getFont(64, 0, 8);
			break;
		case 24:
			f = Font.getFont(64, 2, 16);
			break;
		case 30:
			f = Font.getFont(64, 1, 16);
			break;
		case 33:
			f = Font.getFont(64, 4, 16);
			break;
		case 27:
			f = Font.getFont(64, 0, 16);
			break;
		// Any other id leaves f null, so the caller gets null rather than a default font.
		default:
			break;
		}
		return f;
	}
}
