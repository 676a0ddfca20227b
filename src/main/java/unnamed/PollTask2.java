/*
 * Drives a scrolling marquee for an OptionList. Each run moves the text by the list's gap until
 * its right end is more than 10 pixels left of the pending rectangle's x, then puts it back at
 * that x, marks it done and records the time; over two seconds later scrolling restarts.
 */
package unnamed;

import java.util.TimerTask;

final class PollTask2 extends TimerTask
{

    private final OptionList list;

    PollTask2(OptionList list)
    {
        this.list = list;
    }

    public void run()
        {
        try
        {
            if (!OptionList.isMarqueeDone(list))
            {
                OptionList.advanceMarqueeX(list, OptionList.getMarqueeGap(list));
                if (OptionList.getMarqueeX(list) + OptionList.getMarqueeWidth(list) < OptionList.getPendingRect(list).posX - 10)
                {
                    OptionList.setMarqueeX(list, OptionList.getPendingRect(list).posX);
                    OptionList.setMarqueeDone(list, true);
                    OptionList.setMarqueeTime(list, System.currentTimeMillis());
                }
                // The second copy of the text follows 10 pixels after the first one's end.
                OptionList.setMarqueeX2(list, OptionList.getMarqueeX(list) + OptionList.getMarqueeWidth(list) + 10);
                AppContext.getInstance().repaintCanvas();
            } else
            {
                if (2000L <
                    System.currentTimeMillis() - OptionList.getMarqueeTime(list))
                {
                    OptionList.setMarqueeDone(list, false);
                }
            }


        } catch (Exception e)
        {
        }
    }
}
