/*
 * Callback interface for a background service: it reports sub-state changes, received data,
 * location updates, animation and timer stops, and three kinds of error, each with a flag.
 */
package unnamed;

public interface ServiceListener{
    public void setSubState( int state );

    public void onDataTransferComplete( byte[] data );
    public void locationUpdate(Location2 loc);

    public void stopAnimation();

    public void stopTimer();

    public void onError(String error, int flag);
    public void onException(String error, int flag);
    public void onLocationException(String error, int flag);
}
