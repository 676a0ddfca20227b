package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One row of a ListBox: name with label beside it in a smaller font, value wrapped to two lines
 * below, then icon and hint.
 */
public final class MenuEntry {

    public String name;
    public String label;
    public Image icon;
    public String value;
    public String hint;

    /**
     * The argument order differs from the painted order, where value comes before icon.
     */
    public MenuEntry(String name, String label, Image icon, String value, String hint) {
        this.name = name;
        this.label = label;
        this.icon = icon;
        this.value = value;
        this.hint = hint;
    }
}
