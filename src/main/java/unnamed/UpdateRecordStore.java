/*
 * Keeps update-related values in a record store named "updatemechanism" and reports the current
 * build to the server. The constructor reads the stored build, seeding the store with six records
 * on first run, then starts a GET request that carries the app's version and build id. savedFirst
 * and savedSecond are static copies of records 1 and 2: readStoredBuild fills them and
 * persistSavedValues writes them back. The other methods rely on record ids 1 to 6 existing, which
 * the seeding code sets up.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class UpdateRecordStore 
{
	/**
	 * Both are filled by readStoredBuild from records 1 and 2, or with the server URL on first
	 * run.
	 */
	public static String savedFirst = null;
	public static String savedSecond = null;
	
	private  String version;
    private  String buildId;
	
	private ServiceListener midlet;
	/**
	 * Any failure while reading the store or building the request is printed, and construction
	 * still completes.
	 */
	public UpdateRecordStore(ServiceListener midletUMS)
	{
		midlet = midletUMS;
        try
        {
			String storedVersion = readStoredBuild();
			version = AppContext.getInstance().getMidlet().getAppProperty("MIDlet-Version");
			buildId = AppContext.getInstance().getMidlet().getAppProperty("BUILD_ID");
                
			boolean val = (!(storedVersion==null ||storedVersion.equals(null) ||storedVersion.trim().equals("")));
			String curVersion = version;
			String curBuildId = buildId;
        
			String midletName = AppContext.getInstance().getMidlet().getAppProperty("MIDlet-Name");
			String platformUsed = System.getProperty("microedition.platform");
			TextWrapper2.split(platformUsed, '/');
			StringBuffer screenInfo = new StringBuffer();
			screenInfo.append(240);
			screenInfo.append("x");
			screenInfo.append(400);
		
		String jar_url = AppContext.getInstance().getMidlet().getAppProperty("MIDlet-Jar-URL");
		// The request reports the version and build id read from the application properties just
		// above.
		String url1=AppResources.serverUrl+"ProvApp/lg/subscriber?task=updateBuildById&version="+curVersion+"&buildId="+curBuildId;
		
		// The listener given to the constructor is passed along for the request's callbacks.
		HttpRequest request = new HttpRequest(url1, null, "GET", this.midlet);
		request.start(0L);
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
	}
    
	/**
	 * Writes its arguments into records 1 to 5. Record 6 always gets the text -1, not the
	 * buildImage value.
	 */
	public final void saveRecords(String platform,String midletName ,String version,String jarUrl,String urlSelected,int buildImage)
	{
		RecordStore recordStore = null;
		try
		{
			recordStore = RecordStore.openRecordStore("updatemechanism", true);
		}
		
		catch (Exception e)
		{
			e.printStackTrace();
		}
		byte[] platformBuf = platform.getBytes();
		byte[] midletNameBuf = midletName.getBytes();
		byte[] versionBuf = version.getBytes();
		byte[] jarUrlBuf = jarUrl.getBytes();
		byte[] urlSelectedBuf = urlSelected.getBytes();
		byte[] buildImageBuf = String.valueOf(-1).getBytes();
		try
		{
			if (recordStore != null)
			{
				// A new store is filled with six empty records first, because setRecord can only
				// replace ids that already exist.
				if (recordStore.getNumRecords() <= 0)
				{
					recordStore.addRecord("".getBytes(), 0, ( "".getBytes()).length); 	
					recordStore.addRecord("".getBytes(), 0, ( "".getBytes()).length); 
					recordStore.addRecord("".getBytes(), 0, ( "".getBytes()).length); 
					recordStore.addRecord("".getBytes(), 0, ( "".getBytes()).length); 
					recordStore.addRecord("".getBytes(), 0, ( "".getBytes()).length); 
					recordStore.addRecord("".getBytes(), 0, ( "".getBytes()).length); 
		    
				}
		
		   	}
		}
		catch(Exception e)
		{
			closeStore(recordStore);
			e.printStackTrace();
		}
		try
    	    	{
	    		recordStore.setRecord(1,platformBuf, 0,platformBuf.length);
	    		recordStore.setRecord(2,midletNameBuf, 0,midletNameBuf.length);
	    		recordStore.setRecord(3,versionBuf, 0,versionBuf.length);
	    		recordStore.setRecord(4, jarUrlBuf, 0, jarUrlBuf.length);
	    		recordStore.setRecord(5, urlSelectedBuf,0,urlSelectedBuf.length);
	    		recordStore.setRecord(6, buildImageBuf,0,buildImageBuf.length);
	    		closeStore(recordStore);
    	    	}
    	    	catch(Exception e)
    	    	{
    	   		closeStore(recordStore);
    	   		e.printStackTrace();
    	    	}
    	}
	
	/**
	 * Writes the static pair back to records 1 and 2, but only when the store already has at least
	 * two records.
	 */
	public final void persistSavedValues()
	{
		RecordStore recordStore = null;
		try
		{
			recordStore = RecordStore.openRecordStore("updatemechanism", true);
		}
		
		catch (Exception e)
		{
			e.printStackTrace();
		 }
		try
		{
			if (recordStore != null)
			{
				if (recordStore.getNumRecords() >= 2)
				{
					recordStore.setRecord(1,savedFirst.getBytes(), 0,savedFirst.getBytes().length);
					recordStore.setRecord(2, savedSecond.getBytes(), 0, savedSecond.getBytes().length);
					closeStore(recordStore);
				}
				
			}
		}
		catch(Exception e)
		{
			closeStore(recordStore);
			e.printStackTrace();
		}
		
    }
 
	/**
	 * Close errors are printed and not passed on, so callers can call this inside their own catch
	 * blocks.
	 */
	private static void closeStore(RecordStore rs)
    {
         try
         {
    	    rs.closeRecordStore();
         }
    	 catch (Exception e)
    	 {
    	      e.printStackTrace();
    	 }
    }
	    
	/**
	 * Returns records 1 and 2 as strings. Returns null when the store does not exist or any read
	 * fails.
	 */
	public final String[] loadValues() 
	{
         RecordStore recordStore = null;
         String[] viewRecords = null;
         boolean suit = true;
         // open a record store.
         try
         {
             recordStore = RecordStore.openRecordStore("updatemechanism", false);
         }
         catch(RecordStoreNotFoundException e)
         {
             suit = false;
         }
         catch(Exception e)
         {
             e.printStackTrace();
             viewRecords = null;
             return viewRecords;
         }
         if(suit)
         {
             viewRecords = new String[2];
             try 
             {
                 viewRecords[0] = new String(recordStore.getRecord(1));
                 viewRecords[1] = new String(recordStore.getRecord(2));
                 closeStore(recordStore) ;
             }
             catch (Exception e) 
             {
                 closeStore(recordStore) ;
                 e.printStackTrace();
                 return null;
             }
         }
         return viewRecords;
    }
    
    
    
   /**
    * Returns record 3 as text, or null on first run or on a read failure. As a side effect it sets
    * savedFirst and savedSecond.
    */
   private String readStoredBuild() 
   {

       RecordStore recordStore = null;
       String s = null;
       
       boolean suit = true;
       
       // open a record store.
       try 
       {
           // This first open only tests whether the store exists. Not finding it marks this as the
           // first run.
           recordStore = RecordStore.openRecordStore("updatemechanism", false);
       }
       catch(RecordStoreNotFoundException e)
       {
           suit = false;
       }
       catch(Exception e)
       {
           e.printStackTrace();
       }
       try
       {
           // Opens again, creating the store if needed, so the seeding and reading below always
           // have a store.
           recordStore = RecordStore.openRecordStore("updatemechanism", true);
       }
       catch(Exception e)
       {
       }
       // On first run, the two saved values start as the server URL and four empty records follow,
       // giving ids 1 to 6.
       if(!suit)
       {
           savedFirst = AppResources.serverUrl;
           savedSecond = AppResources.serverUrl;
           try
           {
               recordStore.addRecord((savedFirst.getBytes()), 0, (savedFirst.getBytes()).length);
               recordStore.addRecord((savedSecond.getBytes()), 0, (savedSecond.getBytes()).length);
               recordStore.addRecord("".getBytes(), 0, ("".getBytes()).length); 	
               recordStore.addRecord("".getBytes(), 0, ("".getBytes()).length); 
               recordStore.addRecord("".getBytes(), 0, ("".getBytes()).length);
               recordStore.addRecord("".getBytes(), 0, ("".getBytes()).length); 
			    
               closeStore(recordStore);
           }
           catch(Exception e)
           {
               closeStore(recordStore);
               e.printStackTrace();
           }
           return null;
       }
       else
       {
           savedFirst = null;
           savedSecond = null;
       }
       
       try
       {
           savedFirst = new String(recordStore.getRecord(1));
           savedSecond = new String(recordStore.getRecord(2));
           s = new String(recordStore.getRecord(3));
           closeStore(recordStore);
       }
       catch(Exception e)
       {
           closeStore(recordStore);
           return null;
       }
       return s;        
	}
}
