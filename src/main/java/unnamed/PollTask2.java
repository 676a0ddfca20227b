package unnamed;

import java.util.TimerTask;

/**
 * Timer step for the option list marquee: scrolls the text, wraps it when fully off to the left,
 * then pauses 2 s before moving again.
 */
final class PollTask2 extends TimerTask
{

    private final OptionList scheduler;

    PollTask2(OptionList scheduler)
    {
        this.scheduler = scheduler;
    }

    public void run()
        {
        try
        {
            if (!OptionList.isMarqueeDone(scheduler))
            {
                OptionList.advanceMarqueeX(scheduler, OptionList.getMarqueeGap(scheduler));
                // Once the text's right edge is more than 10 px left of the pending rect's x, it
                // restarts at that x and the pause begins.
                if (OptionList.getMarqueeX(scheduler) + OptionList.getMarqueeWidth(scheduler) < OptionList.getPendingRect(scheduler).posX - 10)
                {
                    OptionList.setMarqueeX(scheduler, OptionList.getPendingRect(scheduler).posX);
                    OptionList.setMarqueeDone(scheduler, true);
                    OptionList.setMarqueeTime(scheduler, System.currentTimeMillis());
                }
                // Second copy trails the first by its width plus a 10 px gap.
                OptionList.setMarqueeX2(scheduler, OptionList.getMarqueeX(scheduler) + OptionList.getMarqueeWidth(scheduler) + 10);
                AppContext.getInstance().repaintCanvas();
            } else
            {
                if (2000L <
                    System.currentTimeMillis() - OptionList.getMarqueeTime(scheduler))
                {
                    OptionList.setMarqueeDone(scheduler, false);
                }
            }


        } catch (Exception e)
        {
        }
    }
}
