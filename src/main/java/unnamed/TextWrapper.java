/*
 * Text helpers that measure with an LCDUI Font: one capitalises words, and two wrap text into
 * lines narrower than a limit. The wrappers walk the source space by space, appending each word
 * and its trailing space to a buffer. A literal two-character backslash-n marker in the buffer
 * forces a break, and once the buffer's width reaches the limit the line ends at the last space
 * before the newest word. When no space remains, the rest of the text ends the last line, or forms
 * a line of its own if adding it would reach the limit.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextWrapper {

    /**
     * Words are split on single spaces, blank ones are skipped, and each kept word gets its first
     * character upper-cased and the rest lower-cased; the leading space of newStr is trimmed away,
     * so hELLO wORLD gives Hello World.
     */
    public static String capitalizeWords(String orig) {
        String[] words = TextWrapper2.split(orig, ' ');
        String newStr = " ";
        for (int i = 0; i < words.length; i++) {
            if (!words[i].trim().equals("")) {
                String ucase = words[i].substring(0, 1);
                String lcase = words[i].substring(1);
                newStr += (" " + ucase.toUpperCase().trim() + lcase.toLowerCase());
            }
        }
        return newStr.trim();
    }

    /**
     * Returns a Vector of String lines; srcString and f must be non-null.
     */
    public static Vector wrap(String srcString, int lineWidth, Font f) {

        int i = 0, lastIndex = 0;
        int srcStrLen;

        Vector vect = new java.util.Vector();

        srcStrLen = srcString.length();

        StringBuffer sb = new StringBuffer();

        // each break restarts the scan from the updated position
        while (true) {
            for (int j = i; j <= srcStrLen; j++) {

                // No space is left after i, so this is the last word; wrap returns only from this
                // branch.
                if ((lastIndex = srcString.indexOf(' ', i)) == -1) {
                    if (f.stringWidth(sb.toString() + srcString.substring(i, srcStrLen)) >= lineWidth) {
                        vect.addElement(sb.toString());
                        vect.addElement(srcString.substring(i, srcStrLen));
                    } else {
                        sb.append(srcString.substring(i, srcStrLen));
                        vect.addElement(sb.toString());
                    }
                    return vect;
                } else {

                    // The word keeps its trailing space, so at this point the buffer ends with a
                    // space.
                    sb.append(srcString.substring(i, lastIndex + 1));


                    int flag = 0;
                    // The two characters in the search string are a backslash and n, not a
                    // newline; the text before the marker becomes a line, and flag + 2 removes
                    // that text together with the marker.
                    if ((flag = sb.toString().indexOf("\\n", 0)) != -1) {
                        String t2 = sb.toString().substring(0, flag);
                        if (f.stringWidth(t2) >= lineWidth) {

                            // When that text is too wide it is split at its last space into two
                            // lines; with no space, substring(0) emits it whole.
                            int tempLastIndex = t2.lastIndexOf(' ', t2.length());
                            if (tempLastIndex != -1) {
                                vect.addElement(t2.substring(0, tempLastIndex));
                            }
                            vect.addElement(t2.substring(tempLastIndex + 1));
                            sb.delete(0, flag + 2);
                            i = lastIndex + 1;
                            break;
                        } else {
                            vect.addElement(t2);
                            sb.delete(0, flag + 2);
                            i = lastIndex + 1;
                            break;
                        }
                    } else if (f.stringWidth(sb.toString()) >= lineWidth) {
                        int tempLastIndex = 0;
                        // Searching from length - 2 skips the trailing space, so the break falls
                        // before the newest word. Example: aa fits, then aa bb reaches the limit,
                        // the space at 2 is found, aa is emitted and bb stays in the buffer.
                        tempLastIndex = sb.toString().lastIndexOf(' ', sb.length() - 2);
                        // A lone word wider than the line emits a blank line and delete(0, 0)
                        // keeps the word, which later ends up on a line of its own.
                        if (tempLastIndex == -1) {
                            vect.addElement(" ");
                        } else {
                            vect.addElement(sb.toString().substring(0, tempLastIndex));
                        }
                        sb.delete(0, tempLastIndex + 1);
                        i = lastIndex + 1;
                        break;
                    } else {
                        i = lastIndex + 1;
                    }
                }
            }
        }
    }

    /**
     * Same rules as wrap, but it breaks at a fixed width of 207 pixels and returns an array.
     */
    public static String[] wrapLines(String srcString, int lineWidth, Font f) {

        int i = 0,
                lastIndex = 0,
                srcStrLen = 0;

        Vector vect = new java.util.Vector();

        srcStrLen = srcString.length();

        StringBuffer sb = new StringBuffer();

        String[] strArr = null;

        // each break restarts the scan from the updated position
        while (true) {
            for (int j = i; j <= srcStrLen; j++) {

                if ((lastIndex = srcString.indexOf(' ', i)) == -1) {
                    if (f.stringWidth(sb.toString() + srcString.substring(i, srcStrLen)) >= 207) {
                        vect.addElement(sb.toString());
                        vect.addElement(srcString.substring(i, srcStrLen));
                    } else {
                        sb.append(srcString.substring(i, srcStrLen));
                        vect.addElement(sb.toString());
                    }
                    // The collected lines are copied into an array of exactly vect.size() entries.
                    strArr = new String[vect.size()];
                    for (int k = 0; k < strArr.length; k++) {
                        strArr[k] = (String) vect.elementAt(k);
                    }
                    return strArr;
                } else {

                    sb.append(srcString.substring(i, lastIndex + 1));

                    int flag = 0;

                    // Same marker handling as wrap: the text before it becomes a line and the
                    // marker's two characters are dropped.
                    if ((flag = sb.toString().indexOf("\\n", 0)) != -1) {
                        String t2 = sb.toString().substring(0, flag);
                        if (f.stringWidth(t2) >= 207) {

                            int tempLastIndex = t2.lastIndexOf(' ', t2.length());
                            if (tempLastIndex != -1) {
                                vect.addElement(t2.substring(0, tempLastIndex));
                            }
                            vect.addElement(t2.substring(tempLastIndex + 1));
                            sb.delete(0, flag + 2);
                            i = lastIndex + 1;
                            break;
                        } else {
                            vect.addElement(t2);
                            sb.delete(0, flag + 2);
                            i = lastIndex + 1;
                            break;
                        }
                    } else if (f.stringWidth(sb.toString()) >= 207) {
                        int tempLastIndex = 0;
                        tempLastIndex = sb.toString().lastIndexOf(' ', sb.length() - 2);
                        if (tempLastIndex == -1) {
                            vect.addElement(" ");
                        } else {
                            vect.addElement(sb.toString().substring(0, tempLastIndex));
                        }
                        sb.delete(0, tempLastIndex + 1);
                        i = lastIndex + 1;
                        break;
                    } else {
                        i = lastIndex + 1;
                    }
                }
            }
        }
    }
}
