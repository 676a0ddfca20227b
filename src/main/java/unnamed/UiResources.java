/*
 * Holds shared dialog label strings and one bold medium system font in static fields. The static
 * block sets the font when the class first loads.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * UIResources
 */
public final class UiResources
{
    /**
     * Labels...
     */
    public static String doneLabel = "Done";
    public static String cancelLabel = "Cancel";
    public static String timeLabel = "Time";

    public static String timeFormat = "(HH:MM:SS)";


    public static Font font;

    /**
     * Only the medium font is stored. The large and small getFont results are discarded.
     */
    static
    {
        Font.getFont(Font.FACE_SYSTEM,
                     Font.STYLE_BOLD,
                     Font.SIZE_LARGE);
        font = Font.getFont(Font.FACE_SYSTEM,
                            Font.STYLE_BOLD,
                            Font.SIZE_MEDIUM);
        Font.getFont(Font.FACE_SYSTEM,
                     Font.STYLE_BOLD,
                     Font.SIZE_SMALL);
        Font.getFont(Font.FACE_SYSTEM,
                     Font.STYLE_BOLD,
                     Font.SIZE_SMALL);
    }
}
