package unnamed;

/**
 * Class that represents a list of string values...
 * 
 */
public final class StringList
{

    /**
     * Array of strings...
     */
    private String[] values;

    /**
     * Sets the values...
     * @param srcValues The values to be set...
     */
    public final void setValues(String[] srcValues)
    {
        // The array made here is dropped at once; values ends up as the caller's own array.
        values = new String[srcValues.length];
        values = srcValues;
    }

    /**
     * @return Returns the values.
     */
    public final String[] getValues()
    {
        return values;
    }

}
