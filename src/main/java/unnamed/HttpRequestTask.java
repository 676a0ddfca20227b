/*
 * Sends one request on a timer thread over a connection held in static fields. run opens the
 * connection if none is open, writes any post data followed by a "^" marker, then reads bytes
 * until the stopper character and hands them to the listener. Because the connection and both
 * streams are static, every instance shares them until closeStreams closes and nulls all three.
 * abort only sets a flag that suppresses listener callbacks and discards incoming bytes. Each exit
 * path calls the listener's stopTimer unless drop is set.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public final class HttpRequestTask
  extends TimerTask
{
  private byte[] data = null;
  private String url;
  private ServiceListener observer;
  /**
   * Shared across all instances, so a later request reuses an open connection instead of reopening
   * it; closeStreams resets it to null.
   */
  private static StreamConnection c;
  private static InputStream inputStream;
  private static OutputStream outputStream;
  private Timer poller;
  private String postData;
  /**
   * Character that ends the response; it is consumed by the read loop but never added to the
   * result.
   */
  private char stopper;
  private boolean canceled = false;
  private boolean drop;
  
  public HttpRequestTask() {}
  
  public HttpRequestTask(String url, String postData, ServiceListener observer, char stopper)
  {
    this.url = url;
    this.observer = observer;
    this.postData = postData;
    this.stopper = stopper;
  }
  
  /**
   * Schedules this task to run at once on a fresh Timer; a TimerTask can be scheduled only once,
   * so each instance can be started a single time.
   */
  public final void start(long delay)
  {
    this.poller = new Timer();
    this.drop = false;
    this.poller.schedule(this, 0L);
  }
  
  public final void run()
  {
    try
    {
      if (c == null) {
        try
        {
          if (c == null) {
            c = (StreamConnection)Connector.open(this.url);
          }
        }
        catch (IllegalArgumentException e)
        {
          throw new IllegalArgumentException("Check the syntax of the URL");
        }
        catch (ConnectionNotFoundException e)
        {
          String protocol = this.url.substring(0, this.url.indexOf(":"));
          throw new ConnectionNotFoundException(protocol + " protocol not supported on your device");
        }
        catch (IOException e)
        {
          throw new IOException("Some IOException");
        }
        catch (SecurityException e)
        {
          String protocol = this.url.substring(0, this.url.indexOf(":"));
          throw new SecurityException("Access to this protocol(" + protocol + " is prohibited");
        }
      }
    }
    catch (Exception e)
    {
      if (!this.canceled) {
        // Code -10 marks a failure to open the connection; write and read failures report -1.
        this.observer.onException(e.getMessage(), -10);
      }
      closeStreams();
      if (!this.drop) {
        this.observer.stopTimer();
      }
      return;
    }
    if (this.postData != null) {
      try
      {
        if (c != null) {
          try
          {
            if (outputStream == null) {
              outputStream = c.openOutputStream();
            }
            outputStream.write(this.postData.getBytes());
            // The "^" byte follows the post data as an end marker on the same stream.
            outputStream.write("^".getBytes());
            outputStream.flush();
          }
          catch (IOException e)
          {
            throw new IOException("Some IOException while writing post parameters" + e);
          }
        }
      }
      catch (Exception e)
      {
        closeStreams();
        if (!this.canceled) {
          this.observer.onException(e.getMessage(), -1);
        }
        if (!this.drop) {
          this.observer.stopTimer();
        }
        return;
      }
    }
    try
    {
      this.data = readResponse();
    }
    catch (Exception e)
    {
      closeStreams();
      if (!this.canceled) {
        this.observer.onException(e.getMessage(), -1);
      }
      if (!this.drop) {
        this.observer.stopTimer();
      }
      return;
    }
    if (!this.canceled) {
      this.observer.onDataTransferComplete(this.data);
    }
    if (!this.drop) {
      this.observer.stopTimer();
    }
    // Reached only when the response was read without an exception.
    this.observer.setSubState(-1);
  }
  
  // Reads characters until the stopper character arrives
  private byte[] readResponse()
    throws Exception
  {
    if (c != null)
    {
      try
      {
        if (inputStream == null) {
          inputStream = c.openInputStream();
        }
      }
      catch (IOException e)
      {
        throw new IOException("Unable to read data from the server");
      }
      StringBuffer buffer = new StringBuffer();
      try
      {
        int i;
        // Each byte read is compared with the stopper and appended as one char, so multi-byte
        // characters are not reassembled; end of stream (-1) before the stopper fails the read.
        while ((i = inputStream.read()) != this.stopper) {
          if (i == -1) {
            throw new IOException("Connection closed before the response was complete");
          }
          if (!this.canceled) {
            buffer.append((char)i);
          }
        }
        // A canceled read still drains up to the stopper, then stops the timer and closes
        // everything; run then skips onDataTransferComplete because canceled is set.
        if (this.canceled)
        {
          if (this.poller != null)
          {
            this.poller.cancel();
            this.poller = null;
          }
          this.canceled = true;
          closeStreams();
          return null;
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
        throw new Exception("Unable to read data from the server" + e);
      }
      // The chars are turned back into bytes with the platform's default encoding.
      return buffer.toString().getBytes();
    }
    return null;
  }
  
  public final void abort(boolean flag)
  {
    this.canceled = true;
  }
  
  /**
   * Each close has its own try so one failure does not skip the others; nulling all three makes
   * the next run reopen the connection.
   */
  private void closeStreams()
  {
    try
    {
      if (c != null) {
        c.close();
      }
    }
    catch (Exception e) {}
    try
    {
      if (inputStream != null) {
        inputStream.close();
      }
    }
    catch (Exception e) {}
    try
    {
      if (outputStream != null) {
        outputStream.close();
      }
    }
    catch (Exception e) {}
    inputStream = null;
    outputStream = null;
    c = null;
    System.gc();
  }
}
