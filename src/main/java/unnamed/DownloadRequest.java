/*
 * Runs one HTTP request on its own thread and turns the reply into map tile images. run() opens a
 * POST connection that sends body, or a GET connection, then checks the status. For a 2xx reply it
 * reads a stream of length-prefixed images, decodes each one into the next GeoRegion of images and
 * adds it to TileCache. Outcomes reach listener with requestId and a numeric code, or, when
 * listener is null, most error paths call map.refreshLoadingState instead. The connection and
 * streams are held in fields so closeConnection can release them from any exit.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class DownloadRequest extends Thread {

    private String url;
    private String body;
    private MapView map;
    private HttpConnection cnn = null;
    private OutputStream os = null;
    private InputStream is = null;
    private ByteArrayOutputStream baos = null;
    /**
     * Read buffer, sized to the bytes still needed for the current header or image; it also
     * briefly holds a finished image's bytes.
     */
    private byte[] b = null;
    private String method;
    /**
     * GeoRegion entries filled in response order: the n-th image in the body goes to element n-1.
     */
    public Vector images;
    /**
     * Expected number of images; when loadedCount reaches it, listener.removeIfDone is called.
     */
    public int imageCount = 0;
    public int requestId = -1;
    /**
     * May be null; the error paths that check it then call map.refreshLoadingState instead.
     */
    public TaskManager listener;
    public int loadedCount = 0;

    public DownloadRequest(String url, String body, MapView map, String method, Vector images) {

        this.url = url;
        this.body = body;        
        this.map = map;
        this.method = method;
        this.images = images;
    }
	
   	public final MapView getMap(){
		
		return map;		
	}
    
    public final void run() {
        try {            
            try {   
            	// A method other than POST or GET opens no connection, so cnn is still null at the
            	// status check below.
            	if(method.equals("POST")){
            		
		            cnn = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
		            cnn.setRequestMethod("POST");
		            
		            os = cnn.openOutputStream();
		            os.write(body.getBytes());
		            	
            	}else if(method.equals("GET")){

                    cnn = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
                    cnn.setRequestMethod("GET");
            	}
            } catch (IllegalArgumentException ie) {
                throw new IllegalArgumentException("Check the syntax of the URL");
            } catch (ConnectionNotFoundException ce) {
                String protocol = url;
                protocol = protocol.substring(0, protocol.indexOf(":"));
                throw new ConnectionNotFoundException(protocol + " protocol not supported on your device");
            } catch (IOException ie) {                
                throw new IOException("Some IOException");
            }catch (SecurityException sc) {
                String protocol = url;
                protocol = protocol.substring(0, protocol.indexOf(":"));

                if (listener != null) {
                    // Code 2 marks the refused connection permission; the return still runs the
                    // finally block, so the connection is closed and the task removed.
                    sc = null;
                    listener.resumeTask("GPRS Security Exception: This application requires packet data connection. You must say 'Yes' when it ask for your permission for creating a gprs connection. Now in order to again use this application you must restart the application.", 2, requestId);
                    return;
                } else {
                	map.refreshLoadingState();
                	return;
                }
            }
            // Stays 0 when reading the code fails with an unrecognised message, which then falls
            // through to the Server not found branch.
            int status = 0;
            try {
                status = cnn.getResponseCode();
            } catch (Exception e) {

                // Platform error numbers arrive as the exception message: -4161 is reported with
                // code 0 and -34 with code 1.
                String errNo = e.getMessage().trim();
                if (errNo.equals("-4161")) {
                    if (listener != null) {

                        listener.resumeTask("Packet data connection not available. This application requires GPRS service to be activated.", 0, requestId);

                        return;
                    } else {
                    	map.refreshLoadingState();
                    	return;
                    }
                } else if (errNo.equals("-34")) {
                    if (listener != null) {

                        listener.resumeTask("Unable to connect to the server. Please try after few seconds.", 1, requestId );

                        return;
                    } else {
                    	map.refreshLoadingState();
                    	return;
                    }
                }
            }
            // Both ends are inclusive, so a 300 reply is read as a success too.
            if (status >= 200 && status <= 300) {
                // getLength gives -1 when the length is unknown; that passes the zero check and
                // skips the upper bound check on each image length below.
                int contentLength = (int) cnn.getLength();
                if (contentLength == 0) {
                    listener.pauseTask("Data Not found", 5, requestId);
                    return;
                }
                is = cnn.openInputStream();
                baos = new ByteArrayOutputStream();
                b = null;

                // The response is a sequence of images, each one preceded by
                // its length written as 8 decimal digits.
                int read;
                int init_target_length = 8;
                int target_length = init_target_length;
                b = new byte[target_length];
                boolean isIndexDataAvailable = false;

                // A read never exceeds b.length, so each read stops at most at the end of the
                // current header or image. Example: header 00001500 sets target_length to 1500; a
                // read of 1000 leaves 500, the next buffer holds 500, and once that read fills it
                // baos holds all 1500 bytes.
                while ((read = is.read(b)) != -1) {

                    baos.write(b, 0, read);
                    // A full buffer means the current part is complete; the flag tells whether
                    // that part was the 8-digit header or the image after it.
                    if (read == target_length) {
                        if ( isIndexDataAvailable ) {

                            loadedCount++;
                            b = null;
                            b = baos.toByteArray();

                            baos.flush();
                            baos.reset();
                            if (images != null && images.size() > 0) {
                                // loadedCount is already incremented, so subtracting one gives
                                // this image's index.
                                GeoRegion imageElementAt = (GeoRegion) images.elementAt(loadedCount - 1);
                                try {
                                	imageElementAt.tileImage = Image.createImage(b, 0, b.length);
                                    TileCache.getInstance().addTile(imageElementAt);
                                } catch (Exception e) {
                                    // A decode failure is only printed; the loop goes on with the
                                    // next header.
                                    e.printStackTrace();
                                }
                            }
                            // Called once, when the number of images read equals imageCount.
                            if(loadedCount == imageCount){
                            	
                            	listener.removeIfDone(requestId);
                            }                            
                            b = null;
                            // Back to expecting the 8-byte header of the next image.
                            target_length = init_target_length;
                            isIndexDataAvailable = false;
                        } else {

                            byte[] byte_array = baos.toByteArray();
                            String index_str = new String(byte_array);
                            // Non-digit header text makes parseInt throw NumberFormatException, an
                            // IllegalArgumentException, which the outer catch reports with code 5.
                            target_length = Integer.parseInt(index_str);
                            // Rejects negative lengths and, when the content length is known, any
                            // image longer than the whole body.
                            if (target_length < 0 || (contentLength > 0 && target_length > contentLength)) {
                                throw new IOException("Invalid image length in server response");
                            }

                            isIndexDataAvailable = true;
                            baos.flush();
                            baos.reset();
                        }
                    } else {

                        // Short read: the remaining count shrinks and the next buffer is sized to
                        // exactly that many bytes.
                        target_length -= read;
                    }
                    b = new byte[target_length];
                }
            } else if (status == HttpConnection.HTTP_MOVED_TEMP) {

                // 302: the request is run again on the address given in the location header
                String big_url = cnn.getHeaderField("location");
                closeConnection();
                url = big_url;
                // The recursive call repeats the whole request on this thread, including its own
                // finally block, before this call's finally runs.
                run();
            } else if (status == HttpConnection.HTTP_UNAVAILABLE) {
                String switch_to_nokia_msg = "Unable to connect to the server. Please try after few seconds.";
                if (listener != null) {

                    listener.resumeTask(switch_to_nokia_msg, 1, requestId );


                } else {
                	map.refreshLoadingState();
                }

            } else {
                closeConnection();
                // Any status outside the handled ones is reported with code 3 through the outer
                // catch.
                throw new Exception("Server not found");
            }
        } catch (Exception e) {

            // Only IllegalArgumentException and its subclasses map to code 5; everything else maps
            // to 3. With no listener the map refreshes its loading state.
            if (e instanceof IllegalArgumentException) {

                if (listener != null) {

                    listener.resumeTask(e.getMessage(), 5, requestId);
                }
            } else {

                if (listener != null) {

                    listener.resumeTask(e.getMessage(), 3, requestId );
                }
            }
            if (listener == null) {
                map.refreshLoadingState();
            }
            e.printStackTrace();
        } finally {
            b = null;
            closeConnection();
            // A run that ends leaves the queue, as its thread cannot be started again.
            if (listener != null) {
                listener.removeTask(requestId);
            }
        }
    }

    /**
     * After the closes succeed the fields are cleared, so a later call, such as the one in the
     * finally block, skips them.
     */
    private void closeConnection() {

        try {

            if (cnn != null) {
                cnn.close();
            }
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
            is = null;
            os = null;
            cnn = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }    
}
