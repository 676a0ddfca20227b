package unnamed;

/**
 * A class that represents product catalog...
 *
 */
public final class ProductCatalog
{

    /**
     * Product items...
     */
    private Location2[] items;

    /**
     * Number of items in product...
     */
    private int count;
    

    /**
     * @return Returns the items.
     */
    public final Location2[] getLocations()
    {
        return items;
    }
    /**
     * Parses the catalog text into items. Any failure, including null input, is only printed and
     * leaves items null, not partly filled. The array length comes from the count field, not from
     * the array, so a shorter array fails at the first missing record.
     */
    public final void parseItems(byte[] srcData)
    {
        try
        {
        	if (srcData != null)
        	{
        		String catalogStr = new String(srcData);
        		JsonObject catalogParser = new JsonObject(catalogStr);
        		JsonObject catalogInfo = catalogParser.getObject(AppResources.getKey(26));
        		count = catalogInfo.getInt(AppResources.getKey(4));
        		this.items = new Location2[count];
        		JsonArray jsonArray = catalogInfo.getArray(AppResources.getKey(18));
        		JsonObject record = null;
        		String temp = null;
        		for (int i=0; i<count; i++)
        		{
        			record = jsonArray.get(i);
        			this.items[i] = new Location2();
        			temp = record.getString(AppResources.getKey(6));
        			// A bare "0" is stored as "0.0"; any other text is kept unchanged. A missing
        			// field makes temp null and the call throws.
        			if(temp.equals("0"))
        				this.items[i].setLat("0.0");
        			else
        				this.items[i].setLat(temp);
        			
        			temp = record.getString(AppResources.getKey(7));
        			if(temp.equals("0"))
        				this.items[i].setLongi("0.0");
        			else
        				this.items[i].setLongi(temp);
        				
        			temp =  record.getString(AppResources.getKey(17));
        			String id = "0";
        			// An empty id becomes "0", so every item gets a non-empty tag when the field
        			// is present.
        			id = record.getString(AppResources.getKey(47)); 
        			if(id.equals(""))
        			{
        				id = "0";
        			}
        			this.items[i].setTag(id);
        			this.items[i].setAdd(temp);
        		}
        	}
        	else
        	{
        		throw new NullPointerException(AppResources.getString(31));
        	}
        }
        catch (Exception e)
        {
        	this.items = null;
        	e.printStackTrace();
        }
    }

    public final Location2 getPlace(int index)
    {
        // Out-of-range indexes return null instead of throwing, but items must already be parsed
        // or this throws.
        if (index >= 0 && index < items.length)
        {
            return items[index];
        }
        return null;
    }
        public final void setLocation(int index, Location2 item)
    {
        if (index >= 0 && index < items.length)
        {
            // Copies the fields into the existing item, so callers holding the old reference see
            // the change. The tag is not copied.
            items[index].setAdd(item.getAdd());
            items[index].setLat(item.getLat());
            items[index].setLongi(item.getLongi());
        }
    }
          
}
