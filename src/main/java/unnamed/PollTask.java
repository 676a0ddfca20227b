/*
 * Each timer tick moves a text item's text left by its scroll gap and repaints; once the text's
 * right end passes 10 pixels left of the overflow area's x, scrolling restarts at that x and
 * pauses until 2000 ms have passed, after which the scrolled flag is cleared and movement resumes.
 */
package unnamed;

import java.util.TimerTask;

final class PollTask extends TimerTask{
	   private final TextItem textItem;

	   PollTask(TextItem textItem) {
	      this.textItem = textItem;
	   }

	   public final void run() {
	      try {
	         if(!TextItem.isScrolled(this.textItem)) {
	            TextItem.subtractScrollX(this.textItem, TextItem.getScrollGap(this.textItem));
	            if(TextItem.getScrollX(this.textItem) + TextItem.getTextWidth(this.textItem) < TextItem.getOverflowRect(this.textItem).posX - 10) {
	               TextItem.setScrollX(this.textItem, TextItem.getOverflowRect(this.textItem).posX);
	               TextItem.setScrolled(this.textItem, true);
	               TextItem.setLastTime(this.textItem, System.currentTimeMillis());
	            }

	            // scrollX2 sits 10 pixels after the end of the text.
	            TextItem.setScrollX2(this.textItem, TextItem.getScrollX(this.textItem) + TextItem.getTextWidth(this.textItem) + 10);
	            AppContext.getInstance().repaintCanvas();
	         } else if(2000L < System.currentTimeMillis() - TextItem.getLastTime(this.textItem)) {
	            TextItem.setScrolled(this.textItem, false);
	         }

	      } catch (Exception e) {
	      }
	   }
	}
