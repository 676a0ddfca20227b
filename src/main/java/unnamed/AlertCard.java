/*
 * Builds a non-interactive banner. layout() wraps the title to a width and sizes a TextItem at
 * least 40 px tall. It then places the box vertically by alignment and, when an icon is present,
 * beside it. paint() fills a 240-px-wide strip behind the box before drawing the text and any
 * icon. All input handlers return false, so key and pointer events are never consumed here.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AlertCard extends Component {

    private String title;
    private int alignment = 1;
    private int imagePosition = 5;
    private int fontStyle = 8;
    private TextItem textBox;
    private int margin = 5;
    private Image icon;
    private int backgroundColor = 0xc9f0ff;
    private int extraHeight = 0;
    private Bounds iconBounds;

    /**
     * Keeps alignment 1, which puts the bottom of the text box at y 378.
     */
    public AlertCard(String title, Image icon) {
        this.title = title;
        this.icon = null;
        layout();
    }

    /**
     * 
     * @param title
     * @param fontSize
     * @param icon
     */
    public AlertCard(String title, int fontSize, Image icon) {
        this.title = title;
        // Alignment 2 centres the text box vertically around y 200.
        this.alignment = 2;
        this.icon = null;
        layout();
    }

    private void layout() {
        int textBoxX = 0, textBoxY = 0;
        int iconX = 0, iconY = 0;
        int width;
        if (icon != null) {
            width = 192;
        } else {
            // Without an icon the text spans the width minus a margin on each side: 240 - 10 =
            // 230.
            width = 240 - (margin << 1);
        }
        String[] lines = TextWrapper2.wrap(title, FontFactory.getFont(fontStyle), fontStyle, width);
        // Each wrapped line takes the font height plus 2 px, so 3 lines of a 14-px font give 42 +
        // 6 = 48.
        int height = (lines.length * FontFactory.getFont(fontStyle).getHeight()) + (lines.length << 1);
        iconY = 0;

        textBoxX = margin;
        if (height < 40 ){
            height = 40;
        }
        // The box is created at y 0 and only gets its final position from setBounds at the end of
        // layout().
        textBox = new TextItem(title, null, 20, (byte) 1,
                textBoxX, textBoxY, width, height);
        textBox.setBodyFontSize(fontStyle);
        textBox.setBodyColor(0);
        // Alignment 3 puts the top at margin + 25 = 30; any other value leaves the box at y 0.
        switch (this.alignment) {
            case 1:
                textBoxY = 378 - height;
                break;
            case 2:
                textBoxY = 200 - height / 2;
                break;
            case 3:
                textBoxY = margin + 25;
                break;
        }
        if (icon != null) {
            switch (imagePosition) {
                case 4:
                    textBoxX = 240 - width - margin;
                    iconX = margin;
                    break;
                case 5:
                    textBoxX = margin;
                    int iconHalfWidth = icon.getWidth() / 2;
                    // Centres the icon on x = width + 24, the middle of the 48-px column right of
                    // the 192-px text.
                    iconX = width + (24 - iconHalfWidth);

                    break;
            }
            // Centres the icon vertically on the text box, then shifts it up by the margin.
            iconY = textBoxY - margin + ( (height >> 1) - (icon.getHeight() >> 1));
            iconBounds = new Bounds(iconX, iconY, 0, 0);

        }
        textBox.setBounds(textBoxX, textBoxY, width, height);
    }

    public final void paint(Graphics g) {
        if (textBox != null) {
            // The background starts one margin above the box so the text is not flush with the
            // strip's top edge.
            int y = textBox.getBounds().posY - margin;
            int h = textBox.getBounds().height + margin;
            g.setColor(backgroundColor);
            g.fillRect(0, y, 240, h);
            textBox.paint(g);
        }
        if (icon != null) {
            g.drawImage(icon, iconBounds.posX, iconBounds.posY, 0);
        }
    }

    public final boolean handleKey(int key, int gameAction) {
        return false;

    }

    public final boolean keyRepeated(int keyCode, int gameAction) {
        return false;
    }

    public final boolean pointerPressed(int x, int y) {
        return false;
    }

    public final boolean pointerReleased(int x, int y) {
        return false;
    }

    public final boolean pointerDragged(int x, int y) {
        return false;
    }
}
