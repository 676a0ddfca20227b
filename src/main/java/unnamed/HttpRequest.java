/*
 * Performs one HTTP request through the MIDP HttpConnection API on a Timer thread and reports the
 * result to a ServiceListener. start schedules run, which calls connect to open the connection,
 * write any POST body and read the status code. A 200 to 300 status reads the body with readBody,
 * a 302 goes through followRedirects, and other codes become onException calls. A received body is
 * then checked for a server status, by tag extraction in format 1 or JSON in format 2. A server
 * error text found there goes to onError when notifyOnError is set; otherwise the raw bytes go to
 * onDataTransferComplete. The cancelled flag is polled after connecting, during the read loop and
 * before delivery, and the static running flag is shared by every instance.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpRequest extends TimerTask {

    private String url;
    private String postData;
    private String method;
    private ServiceListener listener;
    private HttpConnection connection;
    private InputStream inputStream;
    private OutputStream outputStream;
    private boolean cancelled = false;
    private byte[] responseData = null;
    /**
     * 1 selects tag extraction of the response and 2 selects JSON parsing; any other value skips
     * the server status check and delivers the body as is.
     */
    private int format = 1;
    /**
     * When false, a server error text is not reported through onError, and the body is delivered
     * instead.
     */
    private boolean notifyOnError = true;
    /**
     * When true, run does not call the listener's stopTimer after reporting an outcome, except in
     * the two handlers for exceptions thrown by the listener.
     */
    private boolean keepAlive;
    /**
     * Set by connect to 0, 1, 2 or 3 depending on the failure, or by run to the server's non-200
     * status; passed to the listener with the reports that carry no fixed code.
     */
    private int errorCode = -1;
    /**
     * Never changed inside this class, so connect always asks for gzip; readBody decompresses only
     * when the response names gzip.
     */
    private boolean acceptGzip = true;
    /**
     * Shared by all instances: set true by start and run, and cleared just before a body read and
     * by finishRequest.
     */
    public static boolean running = false;
    private static boolean pending = false;
    private boolean started = false;
    private Timer timer;

    public HttpRequest() {
    }

    /**
     * Plain request; postData is written only when method is POST.
     */
    public HttpRequest(String url, String postData, String method, ServiceListener listener) {
        this.url = url;
        this.postData = postData;
        this.method = method;
        this.listener = listener;
        System.out.println("Url1 = " + this.url);
    }

    /**
     * Requests JSON: the appended suffix begins with &, so url must already contain a query
     * string; format becomes 2 and no post data is kept.
     */
    public HttpRequest(String url, String postData, String method, ServiceListener listener , int format) {
        this.url = url + "&format=application/x-json";
        this.format = 2;
        this.postData = null;
        this.method = method;
        this.listener = listener;
    }

    /**
     * Like the plain form but with notifyOnError cleared and no post data kept, so a server error
     * text does not stop the body from reaching onDataTransferComplete.
     */
    public HttpRequest(String url, String postData, String method, ServiceListener listener , boolean notifyOnError) {
        this.url = url;
        this.notifyOnError = false;
        this.postData = null;
        this.method = method;
        this.listener = listener;
    }

    /**
     * Schedules this task once, with no delay, on a new Timer; a TimerTask can be scheduled only
     * once, so each request needs a new instance.
     */
    public final void start(long delay) {
        running = true;
        timer = new Timer();
        timer.schedule(this, 0L);
    }

    public final void enableKeepAlive() {
        keepAlive = true;
    }

    /**
     * Cancels the timer so its thread can end, and marks the request cancelled so the later checks
     * in run skip delivery.
     */
    private void abort() {
        if (timer != null) {
            timer.cancel();
        }
        cancelled = true;
    }

    /**
     * Polled by run after connect, inside the body read loop and before delivery; setting it
     * during the read makes readBody return null.
     */
    public final void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * Returns the status code, or -1 when getResponseCode reports a missing connection; failures
     * are rethrown with a readable message, several of them after setting errorCode.
     */
    private int connect() throws SecurityException, ConnectionNotFoundException, IOException, IllegalArgumentException {
        try {
            // The third argument asks the platform for timeout exceptions, so a stalled connection
            // can fail rather than block.
            connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
            connection.setRequestMethod(method);
            if (acceptGzip) {
                connection.setRequestProperty("Accept-Encoding", "gzip");
            }
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Check the syntax of the URL");
        } catch (ConnectionNotFoundException e) {
            final String scheme = url.substring(0, url.indexOf(":"));
            errorCode = 1;
            throw new ConnectionNotFoundException(scheme + " protocol not supported on your device");
        } catch (IOException ioe) {
            errorCode = 3;
            throw new IOException("Some IOException");
        } catch (SecurityException ex) {
            final String scheme = url.substring(0, url.indexOf(":"));
            errorCode = 2;
            throw new SecurityException("Access to this protocol(" + scheme + " is prohibited");
        }

        // postData must be non-null here; the stream is left open and closed later by
        // finishRequest or closeStreams.
        if (method.equals("POST")) {
            try {
                outputStream = connection.openOutputStream();
                outputStream.write(postData.getBytes());
            } catch (IOException ioe) {
                throw new IOException("Some IOException while writing post parameters");
            }
        }

        int responseCode = -1;
        String errorMessage = "Sorry, data could not be retrieved at this time, Please try again later.";
        try {
            // On HttpConnection, asking for the status sends the request and moves the connection
            // to the connected state.
            responseCode = connection.getResponseCode();
        } catch (ConnectionNotFoundException ce) {
            errorCode = 0;
        } catch (IOException e) {
            // Two exact message texts get specific messages and codes; any other message keeps the
            // generic text and leaves errorCode unchanged.
            String errorResponse = e.getMessage().trim();
            if (errorResponse.equals("-4161")) {
                errorCode = 0;
                errorMessage = "Packet data connection not available. This application requires GPRS service to be activated.";
            } else if (errorResponse.equals("-34")) {
                errorCode = 1;
                errorMessage = "Unable to connect to the server";
            }
            throw new IOException(errorMessage);
        }
        return responseCode;
    }

    /**
     * Reads the whole body into memory in 512-byte chunks, through GzipInputStream when the
     * Content-Encoding header is exactly gzip; returns null after closing everything if the
     * request is cancelled during the read.
     */
    private byte[] readBody() throws SecurityException, IOException, Exception, NullPointerException {
        connection.getLength();
        try {
            String contentEncoding = connection.getHeaderField("Content-Encoding");
            if (contentEncoding != null && contentEncoding.compareTo("gzip") == 0) {
                inputStream = new GzipInputStream(connection.openInputStream());
            } else {
                inputStream = connection.openInputStream();
            }

        } catch (IOException ioe) {
            throw new IOException("Unable to read data from the server");
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int ch;
        byte[] buf = new byte[512];
        try {
            while ((ch = inputStream.read(buf)) != -1) {
                bos.write(buf, 0, ch);
                // Checked after each chunk is stored, so one further chunk may be read after a
                // cancel before the read stops.
                if (cancelled) {
                    abort();
                    finishRequest();
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("Unable to read data from the server");
        }
        return bos.toByteArray();
    }

    /**
     * Nulling the fields makes a second call, as after followRedirects, do no more than clear
     * running again.
     */
    private void finishRequest() {
        running = false;
        try {
            if (connection != null) {
                connection.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            inputStream = null;
            outputStream = null;
            connection = null;
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drives the whole request on the timer thread: connect, branch on the status, read the body,
     * check the server status and report.
     */
    public final void run() {
        int responseCode;
        String serverError = null;
        String resp = null;
        running = true;
        // The task is one-shot, so its Timer is cancelled to let the timer thread end; the current
        // run still completes.
        if (timer != null) {
            timer.cancel();
        }
        try {
            // Connect failures are reported before any body is read; an exception without a
            // message gets a GPRS hint.
            responseCode = connect();
        } catch (Exception e) {
            e.printStackTrace();
            if (e.getMessage() != null) {
                listener.onException(e.getMessage(), errorCode);
            } else {
                listener.onException("Unable to create create connection to the server. Please check your GPRS settings.", errorCode);
            }
            if (!keepAlive) {
                listener.stopTimer();
            }
            return;
        }
        // A cancel that arrived while connecting closes the connection without notifying the
        // listener.
        if (cancelled) {
            cancelled = false;
            abort();
            finishRequest();
            return;
        }
        // Statuses 200 through 300 inclusive count as success, so 300 itself is read as a body
        // rather than redirected.
        if (responseCode >= HttpConnection.HTTP_OK && responseCode <= HttpConnection.HTTP_MULT_CHOICE) {
            running = false;
            try {
                responseData = readBody();
                finishRequest();
            } catch (Exception e) {
                finishRequest();
                if (e.getMessage() != null) {
                    listener.onException(e.getMessage(), errorCode);
                } else {
                    listener.onException("Disconnected from server.", errorCode);
                }
                if (!keepAlive) {
                    listener.stopTimer();
                }
                return;
            }
        } else if (responseCode == HttpConnection.HTTP_MOVED_TEMP) {
            // Only 302 is followed from here; 301, 303 and 307 reach the generic error branch.
            try {
                responseData = followRedirects();
                finishRequest();
            } catch (Exception e) {
                finishRequest();
                listener.onException(e.getMessage(), errorCode);
                if (!keepAlive) {
                    listener.stopTimer();
                }
                return;
            }
        } else if (responseCode == HttpConnection.HTTP_NOT_FOUND) {
            // 404, 500 and 503 are reported with the fixed codes 4, 4 and 7 instead of errorCode.
            listener.onException("Page not found.", 4);
            if (!keepAlive) {
                listener.stopTimer();
            }
            return;
        } else if (responseCode == HttpConnection.HTTP_INTERNAL_ERROR) {
            listener.onException("Server encountered an internal error. Retrying may solve this problem.", 4);
            if (!keepAlive) {
                listener.stopTimer();
            }
            return;
        } else if (responseCode == HttpConnection.HTTP_UNAVAILABLE) {
            listener.onException("Service is temporarily unavailable.Please try again later.", 7);
            if (!keepAlive) {
                listener.stopTimer();
            }
            return;
        } else {
            // Covers the -1 from connect and any unlisted status, e.g. 401 or 301.
            listener.onException("Sorry, data could not be retrieved at this time, Please try again later.", errorCode);
            if (!keepAlive) {
                listener.stopTimer();
            }
            return;
        }
        // A request cancelled while its body was read has no body to deliver.
        if (cancelled) {
            return;
        }
        TagExtractor parser = null;
        JsonObject jObject = null;
        int responseCodeTemp = -1;
        // Decoded with the platform's default charset.
        resp = new String(responseData);

        if (format == 1) {
            parser = new TagExtractor(resp);

            try {
                // A missing or non-numeric tag throws, and the ERROR tag is consulted: unless it
                // equals notag ignoring case, its text becomes serverError and the status is taken
                // as 200, so it reaches onError with the current errorCode.
                responseCodeTemp = Integer.parseInt(parser.extractTag(
                        AppResources.getKey(27), 0));
            } catch (Exception e) {
                serverError = parser.extractTag("ERROR", 0);
                if (!serverError.toLowerCase().equals("notag")) {
                    responseCodeTemp = 200;
                }
            }
            // Example: the tag holds 401, so errorCode becomes 401 and serverError takes the tag
            // named by key 15; with neither tag present the status stays -1 and the same lookup
            // runs.
            if (responseCodeTemp != 200) {
                errorCode = responseCodeTemp;
                serverError = parser.extractTag(
                        AppResources.getKey(15), 0);
            }
        } else if (format == 2) {
            try {
                jObject = new JsonObject(resp);
                responseCodeTemp = Integer.parseInt(jObject.getString(AppResources.getKey(27)));
                // For a non-200 status only the error text is kept; the parsed object and decoded
                // string are dropped early, while responseData still holds the bytes.
                if (responseCodeTemp != 200) {
                    serverError = jObject.getString(
                            AppResources.getKey(15));
                    jObject = null;
                    resp = null;
                    System.gc();
                    errorCode = responseCodeTemp;
                }
            } catch (Exception e) {
                // Any parse failure, including a missing or non-numeric status field, is reported
                // as invalid data with code 6.
                listener.onException("Data recived from server is invalid.", 6);
                if (!keepAlive) {
                    listener.stopTimer();
                }
                return;
            }
        }
        try {
            // A server error text stops delivery whether or not the request was cancelled; only
            // the onError call depends on the cancelled flag.
            if (notifyOnError) {
                if (serverError != null && !serverError.toLowerCase().equals("notag")) {
                    if (!cancelled) {
                        listener.onError(serverError, errorCode);
                        if (!keepAlive) {
                            listener.stopTimer();
                        }
                    }
                    return;
                }
            }
        } catch (Exception e) {
            // An exception thrown by the listener is reported here, and stopTimer is called even
            // when keepAlive is set.
            listener.onException("Unhandled Exception!!!!", 3);
            listener.stopTimer();
            listener.setSubState(-1);
            return;
        }
        try {
            // The listener receives the raw bytes, not the decoded string.
            if (!cancelled) {
                listener.onDataTransferComplete(responseData);
                responseData = null;
                if (!keepAlive) {
                    listener.stopTimer();
                    // setSubState(-1) is skipped when a server error text was kept, which can
                    // happen here only with notifyOnError cleared.
                    if (serverError == null || serverError.toLowerCase().equals("notag")) {
                        listener.setSubState(-1);
                    }
                }
                return;
            }
        } catch (Exception e) {
            listener.onException("Unhandled Exception!!!!", 3);
            listener.stopTimer();
            listener.setSubState(-1);
            return;
        } finally {
            // Runs even after the returns inside this try; by then finishRequest has normally
            // nulled the fields, so little is left to close.
            closeStreams();
        }
    }

    /**
     * Same cleanup as finishRequest, but running is left untouched and the input stream is closed
     * before the connection.
     */
    private void closeStreams() {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
            if (connection != null) {
                connection.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            inputStream = null;
            outputStream = null;
            connection = null;
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setFormat(int format) {
        this.format = format;
    }

    /**
     * Follows Location headers, reconnecting each time; the first response that isn't 301, 302,
     * 303 or 307 has its body read and returned whatever its status, e.g. a 404 page, and five
     * redirects in a row end with null.
     */
    private byte[] followRedirects() throws Exception {
        int retryCount = 0;
        for (int i = retryCount; i < 5;) {
            // The header is read from the previous connection before connect replaces it.
            url = connection.getHeaderField("location");
            int respCode = -1;

            try {
                respCode = connect();
            } catch (Exception e) {
                throw new Exception(e.getMessage());
            }

            // Precedence groups this as 301 to 303, or 307; 304 is not treated as a redirect.
            if (respCode > HttpConnection.HTTP_MULT_CHOICE && respCode < HttpConnection.HTTP_NOT_MODIFIED || respCode == HttpConnection.HTTP_TEMP_REDIRECT) {
                i++;
            } else {
                try {
                    byte[] responseData = readBody();
                    finishRequest();
                    return responseData;
                } catch (Exception e) {
                    throw new Exception(e.getMessage());
                }
            }
        }
        return null;
    }

}
