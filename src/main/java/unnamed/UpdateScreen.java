/*
 * Handles an update-check response and the prompt it may raise. onDataTransferComplete pulls
 * tagged fields out of the response bytes, may repoint the service base URLs in AppResources and
 * persist them through UpdateRecordStore, and shows the update menu when CD is 1002 and B_UPDATED
 * is y. commandAction then acts on the chosen command: launch opens the download link and exits,
 * later saves and returns to the screen that was current when the response arrived, resume returns
 * to the canvas, and exit ends the MIDlet. onException handles only code 2, with a blocking alert.
 * The other listener callbacks do nothing.
 */
package unnamed;

import com.raldenex.midlet.AppMIDlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class UpdateScreen implements CommandListener, ServiceListener {
	private AppMIDlet midlet;
	private UpdateMenu menu;
	/**
	 * Static, so it is shared by all instances; it is captured when a response arrives and shown
	 * again by the later command.
	 */
	private static Displayable previousScreen;
	private UpdateRecordStore store;
    /**
     * Filled from the response tags and passed to saveRecords by the launch and later commands.
     */
    private String downloadLink,version,message;
   
	public UpdateScreen(){
		midlet = AppContext.getInstance().getMidlet();
		menu = new UpdateMenu();
		menu.setListener(this);
		this.store = new UpdateRecordStore(this);
	}
	
	public final void commandAction(Command comm, Displayable dis) {
		// Commands are matched by identity against the ones the menu hands out. If platformRequest
		// throws, the MIDlet is still destroyed, but saveRecords is skipped.
		if( comm == menu.getLaunchCommand()) {
			try {
		            midlet.platformRequest(downloadLink);
		             store.saveRecords(UpdateRecordStore.savedFirst,UpdateRecordStore.savedSecond,version,downloadLink,message, -1);
		             midlet.notifyDestroyed();
		        } catch(ConnectionNotFoundException e) {
		        	e.printStackTrace();
		            midlet.notifyDestroyed();
		      }
		} else if(comm == menu.getLaterCommand()) {
			// Saves the same values as launch, so choosing later still records the offered version
			// and link.
			this.store.saveRecords(UpdateRecordStore.savedFirst,UpdateRecordStore.savedSecond,version,downloadLink,message,-1);
		    midlet.getDisplay().setCurrent(previousScreen);
		    midlet.getCanvas().setFullScreenMode(true);
		    System.gc();
		}else if(comm == menu.getResumeCommand() ){
			System.gc();
			AppContext.getInstance().getMidlet().getDisplay().setCurrent(AppContext.getInstance().getMidlet().getCanvas());
			AppContext.getInstance().getMidlet().getCanvas().setFullScreenMode(true);
		} else if( comm == menu.getExitCommand() ){
			AppContext.getInstance().getMidlet().notifyDestroyed();
		}
	}
	
	public final void stopAnimation(){
		
	}
	
	public final void setSubState(int state) {
		
	}
	
	/**
	 * Tags are read in order; if one extraction throws, the rest are skipped and their variables
	 * keep their earlier values, null for the locals.
	 */
	public final void onDataTransferComplete(byte[] data) {
	    TagExtractor xme = new TagExtractor(new String(data)); 
	    String code=null, b_updated=null, liveUrl=null, urlUpdated=null;           
	    try {
	      code = xme.extractTag("CD",0).trim();
	      b_updated = xme.extractTag("B_UPDATED",0).trim();
	      downloadLink = xme.extractTag("LINK",0).trim();
	      message = xme.extractTag("MSG",0).trim();
	      version = xme.extractTag("VER",0).trim();
	      urlUpdated = xme.extractTag("URL_UPDATED",0).trim();
	      liveUrl = xme.extractTag("LIVE_URL",0).trim();
	    } catch(Exception e){ e.printStackTrace(); }
	   
	    // The alert text is set before deciding whether the menu is shown at all.
	    menu.getAlert().setString(message+"(Version: "+version+")");
	    previousScreen = AppContext.getInstance().getMidlet().getDisplay().getCurrent();
	 
	    // This branch runs when VER is notag, URL_UPDATED is not y, or LIVE_URL is notag; the else
	    // branch runs only when a version, a y flag and a live URL are all present.
	    if(version.toLowerCase().trim().equals("notag") || !urlUpdated.toLowerCase().trim().equals("y") || liveUrl.toLowerCase().trim().equals("notag")) {
		      if(version.toLowerCase().trim().equals("notag")){
	    	      // Only the URL changed: both saved slots and serverUrl switch to the live URL,
	    	      // the two service paths are rebuilt from it, and the result is persisted at
	    	      // once.
	    	      if(urlUpdated.toLowerCase().trim().equals("y")&& !liveUrl.toLowerCase().trim().equals("notag")){
	    	    	UpdateRecordStore.savedSecond = liveUrl;
	    	        UpdateRecordStore.savedFirst = liveUrl;
	    	        AppResources.serverUrl = liveUrl;
	    	        AppResources.setString(AppResources.baseUrl,liveUrl+"saarthimmi/lg/");
	    	        AppResources.setString(AppResources.SERVICES_GMAPS,liveUrl+"llpLG/v3/");
	    	        store.persistSavedValues();
	    	        System.gc();
	    	      }else{
	    	      // No usable live URL: when savedSecond differs from the current maps service
	    	      // string, the stored pair is reloaded, with entry 0 feeding savedSecond and the
	    	      // base path and entry 1 feeding savedFirst and the maps path. If nothing is
	    	      // stored, both paths are rebuilt from serverUrl.
	    	      if(!UpdateRecordStore.savedSecond.toLowerCase().trim().equals(AppResources.getString(AppResources.SERVICES_GMAPS).toLowerCase().trim())){
		    	    String []strarr = null;
		    	    
		    	    if((strarr = store.loadValues())!=null){
		    	        UpdateRecordStore.savedSecond = strarr[0];
		    	        UpdateRecordStore.savedFirst = strarr[1];
		    	        AppResources.setString(AppResources.baseUrl,strarr[0]+"saarthimmi/lg/");
		    	        AppResources.setString(AppResources.SERVICES_GMAPS,strarr[1]+"llpLG/v3/");
		    	        store.persistSavedValues();
		    	    }else{
		    	    	AppResources.setString(AppResources.baseUrl,AppResources.serverUrl +"saarthimmi/lg/");
		          		AppResources.setString(AppResources.SERVICES_GMAPS,AppResources.serverUrl+"llpLG/v3/");
		    	        store.persistSavedValues();
		    	    }
	    	     }
		      }
	        }else{
	        	System.out.println("Only build is updated");
	        	if(code.equals("1002") && b_updated.toLowerCase().equals("y")){
	        		menu.show();
	        	}
	        }
	    }else{
	    	System.out.println("Both builds and Urls are updated");
	    	// The URLs are switched here without persistSavedValues; they reach the store when the
	    	// user picks launch or later, because both pass savedFirst and savedSecond to
	    	// saveRecords.
	    	if(code.equals("1002") && b_updated.toLowerCase().equals("y")){
	    		UpdateRecordStore.savedSecond = liveUrl;
	          	UpdateRecordStore.savedFirst = liveUrl;
	          	AppResources.serverUrl = liveUrl;
	          	AppResources.setString(AppResources.baseUrl,liveUrl+"saarthimmi/lg/");
	          	AppResources.setString(AppResources.SERVICES_GMAPS,liveUrl+"llpLG/v3/");
	         menu.show();
	      }
	    }
	}
	
	public final void onException(String connUrl, int exceptionCode) {
		switch(exceptionCode) {
		            // The alert never times out, so it stays until resume or exit is chosen, yet
		            // exitApp is called right after it is shown.
		            case  2 :{
		            	    Alert alert = new Alert("Access Denied");
		            	    alert.setType(AlertType.ERROR);
		            	    alert.setString("You denied network connection.\nFor further network activity you need to restart this application.");
		            	    alert.setTimeout(Alert.FOREVER);
		        			alert.addCommand(menu.getResumeCommand());
		        			alert.addCommand(menu.getExitCommand());
		        			alert.setCommandListener(this);
		        			AppContext.getInstance().getMidlet().getDisplay().setCurrent(alert);
		        			AppContext.getInstance().exitApp();
		            }
		            break;
		            default:
		          
		      }
	}

	public final void onError(String page_type, int par_form_id) { }
    public final void stopTimer(){ }

	public final void onLocationException(String page_type, int par_form_id) { }

	public final void locationUpdate(Location2 par_location) {  }
}
