package unnamed;

import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;

/**
 * Gets one GPS fix through the location API (JSR-179) on its own thread and reports it to the
 * listener as a Location2 with lat/longi strings, or a failure through onLocationException:
 * 115 no provider is in service, 116 no provider meets the criteria, 117 no fix could be had,
 * 118 location access is not allowed, 119 the fix has no coordinates (enter the place manually).
 */
public final class LocationFetcher implements Runnable {

    /** Set by any reported failure; callers then stop starting new fetchers. */
    public static boolean hasError = false;
    /** When set, a request gives up after TIMEOUT seconds instead of the provider's default. */
    public static boolean timerEnabled = false;
    /**
     * In seconds, as getLocation takes them; -1 asks for the provider's default timeout.
     */
    private static final int TIMEOUT = 60;

    private ServiceListener listener;
    private Criteria criteria = new Criteria();
    /**
     * Volatile because cancel runs on another thread than run.
     */
    private volatile boolean cancelled = false;
    private int errorCode;
    private String errorMessage;

    public final void setListener(final ServiceListener listener) {
        this.listener = listener;
    }

    public final void resetCriteria() {
        this.criteria = new Criteria();
    }

    public final void startLocating() {
        // Each call starts a new thread, so two calls run two requests to the same listener.
        this.cancelled = false;
        new Thread(this).start();
    }

    /**
     * After cancel the pending request reports nothing.
     */
    public final void cancel() {
        this.cancelled = true;
    }

    /**
     * One blocking try; null when no fix was had.
     */
    public final Location2 fetchPosition() {
        LocationProvider provider;
        try {
            // getInstance throws when every matching provider is out of service and returns null
            // when none meets the criteria.
            provider = LocationProvider.getInstance(this.criteria);
        }
        catch (final LocationException e) {
            return this.fail(115, e.getMessage());
        }
        catch (final SecurityException e) {
            return this.fail(118, e.getMessage());
        }
        if (provider == null) {
            return this.fail(116, null);
        }
        final Location location;
        try {
            location = provider.getLocation(LocationFetcher.timerEnabled ? TIMEOUT : -1);
        }
        catch (final LocationException e) {
            return this.fail(117, e.getMessage());
        }
        catch (final SecurityException e) {
            return this.fail(118, e.getMessage());
        }
        catch (final InterruptedException e) {
            // An interrupt counts as a cancel, so run reports nothing.
            this.cancelled = true;
            return null;
        }
        final QualifiedCoordinates c;
        if (!location.isValid() || (c = location.getQualifiedCoordinates()) == null) {
            return this.fail(119, null);
        }
        // The coordinates are handed on as decimal-degree text.
        return new Location2(String.valueOf(c.getLatitude()), String.valueOf(c.getLongitude()), null);
    }

    private Location2 fail(final int code, final String message) {
        this.errorCode = code;
        // The message is null for codes 116 and 119.
        this.errorMessage = message;
        return null;
    }

    public final void run() {
        final Location2 fix = this.fetchPosition();
        // A cancelled fetch reports neither the fix nor a failure, and hasError stays as it was.
        if (this.cancelled) {
            return;
        }
        if (fix != null) {
            // The listener is called on the fetcher's thread, not the UI thread.
            this.listener.locationUpdate(fix);
        }
        else {
            // Static and never cleared here, so one failure holds for every fetcher.
            LocationFetcher.hasError = true;
            this.listener.onLocationException(this.errorMessage, this.errorCode);
        }
    }
}
