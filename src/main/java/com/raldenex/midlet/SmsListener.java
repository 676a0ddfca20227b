package com.raldenex.midlet;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Runs a background thread that waits for a single text message and stores its payload on the
 * MIDlet.
 */
final class SmsListener implements Runnable {
	private final AppMIDlet midlet;
	private String address;
    private boolean stopped;

    
    private Thread thread;
    /**
     * Keeps the MIDlet and push address, then starts a thread that waits
     * for an incoming text message.
     */
    public SmsListener(AppMIDlet mlet, String addr)
    {
       
    	// We will need these later, so keep them around
        midlet = mlet;
        
        // Create and start a new thread on which to listen for messages
        thread = new Thread(this);
        stopped = false;
        address = addr;
        // The thread starts only after both fields are set, so run never sees a null address.
        thread.start();
    }
    
    /**
     * Waits on the SMS port until a text message arrives and stores its
     * payload in the MIDlet.
     */
    public final void run()
    {
        MessageConnection msgConn = null;
        
        try
        {
        	
            while(!stopped)
            {
                Message msg;
                
                if (address.startsWith("sms://") )
                {
                    // Connect to the message queue
                    msgConn = (MessageConnection)Connector.open("sms://:5000");
                    msg = msgConn.receive();
                   
                    if ((msg != null) && (msg instanceof TextMessage))
                    {
                    	// Set before the payload is stored so that the loop ends after this one
                    	// message.
                    	stopped=true;
                        TextMessage txtMsg = (TextMessage)msg;
                        
                        // The MIDlet reads pushedData later; it stays null until a text message
                        // arrives.
                        this.midlet.pushedData = txtMsg.getPayloadText();
                    }
                    else
                    {
                    	
                        continue;
                    }
                }
            }
            
           
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                // msgConn holds only the last connection opened, so this closes that one alone.
                if (msgConn != null)
                {
                    msgConn.close();
                }
            }
            catch (Exception ex)
            {
                // Ignore - at least we tried.
            }
        }
    }
}
