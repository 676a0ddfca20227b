/*
 * Shows a splash image for about three seconds, then asks for state 149, which StateManager maps
 * to MainScreen, and creates an UpdateScreen. A thread started in the constructor watches the
 * elapsed time, while a key press or pointer release ends the splash early through handleKey. Both
 * routes clear running, so the thread's loop stops, and release the image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends BaseScreen implements Runnable {
    /**
     * Phase 2 is the showing state: paintContent draws only in it, and handleKey moves it to 3 so
     * a second key press does nothing.
     */
    private int phase = 2;
    private Thread thread;
    private boolean running = true;
    private boolean skipped = false;
    private long startTime;
 
    private Image splashImage;
    
    public SplashScreen() {
        
    	
    	try {
    	        splashImage = Image.createImage("/splash.png");
    	}catch(Exception e) {
    			System.out.println("Unable to create splash ");
        }
    	
    	
        this.phase = 2;
        this.startTime = System.currentTimeMillis();
        this.thread = new Thread(this);
        this.thread.start();
    }
    
    public final boolean onPointerDragged(int x, int y) {
        return false;
    }

    public final boolean onErrorKey(int keyCode, int errorCode) {
        return false;
    }

    public final boolean onPointerPressed(int x, int y) {
       return false;
    }

    public final boolean onPointerReleased(int x, int y) {
        // A tap counts as a key press with code -1, so releasing the pointer skips the splash.
        return this.handleKey(-1, 0);
    }

    public final void updateState(int state) {
    }

    public final void paintContent(Graphics g) {
        switch (this.phase) {
            case 2:
                g.setColor(0);
                // Fills a fixed 240 by 400 area black before drawing the image at the top-left
                // corner, since anchor 0 counts as TOP|LEFT.
                g.fillRect(0, 0, 240, 400);
                g.drawImage(splashImage, 0, 0, 0);
                return;
            default:
                return;
        }
    }

  // Leaves the splash screen after three seconds
  public final void run() {
      while (this.running) {
          // Loops without sleeping, rechecking the clock until more than 3000 ms have passed since
          // startTime.
          if (System.currentTimeMillis() - this.startTime > 3000L) {
            this.running = false;
            this.splashImage = null;
            AppContext.getInstance().setNextState(149);
            new UpdateScreen();
            AppContext.getInstance().repaintCanvas();
          }
        }
  }

   public final boolean handleKey(int keyCode, int gameAction) {
       if (this.phase == 1) {
        this.phase = 2;
        this.startTime = System.currentTimeMillis();
      } else {
        if (this.phase == 2) {
           this.phase = 3;
           this.splashImage = null;
          this.running = false;
          this.thread = null;
          new UpdateScreen();
          AppContext.getInstance().setNextState(149);
        }
      }
        return false;
    }
    
    public final void locationUpdate(Location2 location2) {
    }
    
    public final void onLocationException(String errMsg, int errorCode) {
    }
    
    public final void onDataTransferComplete(byte[] data) {
    }

    public final void onKeyReleased(final int keyCode, int gameAction) {
        
    }
}
