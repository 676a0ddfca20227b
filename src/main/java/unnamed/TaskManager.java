/*
 * Runs download requests through one shared queue, keyed by increasing integer ids, and keeps at
 * most maxRunning of them started at once. addTask registers a request and tries to start queued
 * ones. removeTask, removeIfDone, pauseTask and resumeTask drop a request and offer its freed slot
 * back to the queue. runningCount is raised when a request is started and lowered when a request
 * that reports itself alive is removed, and it gates every start. Id lists come from sortedIds,
 * which orders them highest id first.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class TaskManager
{
    /**
     * Created lazily on the first addTask, so until then the methods that read it see null.
     */
    private Hashtable tasks;
    /**
     * Upper bound on started requests that startQueued enforces; the default of 1 runs them one at
     * a time.
     */
    private int maxRunning = 1;
    private static TaskManager instance = null;
    private int nextId = 0;
    private int runningCount = 0;
    
    private TaskManager() {
    }
    
    public static TaskManager getInstance() {
        if (TaskManager.instance == null) {
            TaskManager.instance = new TaskManager();
        }
        return TaskManager.instance;
    }
    
    /**
     * Ids start at 1 because the counter is raised before use, and an id is never reused, even
     * after removal. The request is given this manager as its listener before it is queued.
     */
    public final int addTask(final DownloadRequest downloadRequest) {
        if (this.tasks == null) {
            this.tasks = new Hashtable();
        }
        ++this.nextId;
        downloadRequest.listener = this;
        downloadRequest.requestId = this.nextId;
        this.tasks.put(new Integer(this.nextId), downloadRequest);
        this.startQueued();
        return this.nextId;
    }
    
    public final void setMaxRunning(final int maxRunning) {
        this.maxRunning = maxRunning;
    }
    
    /**
     * Does nothing unless a slot is free and at least one request reports not alive, which also
     * counts requests never started. It then walks the ids from highest down and starts each
     * request that is not alive until runningCount reaches maxRunning. With maxRunning 1 and ids 1
     * to 3 all idle, only request 3 is started.
     */
    private void startQueued() {
        if (this.tasks == null || this.tasks.size() <= 0) {
            return;
        }
        final int countFinished = this.countFinished();
        if (this.runningCount >= this.maxRunning || countFinished <= 0) {
            return;
        }
        final int[] sortedIds = this.sortedIds();
        for (int size = this.tasks.size(), i = 0; i < size; ++i) {
            final DownloadRequest downloadRequest;
            if (!(downloadRequest = (DownloadRequest)this.tasks.get(new Integer(sortedIds[i]))).isAlive()) {
                downloadRequest.start();
                ++this.runningCount;
                if (this.runningCount == this.maxRunning) {
                    break;
                }
            }
        }
    }
    
    /**
     * Counts requests whose isAlive is false, so queued requests that were never started are
     * counted along with ones that have ended.
     */
    public final int countFinished() {
        final int[] sortedIds = this.sortedIds();
        int n = 0;
        if (this.tasks != null && this.tasks.size() > 0) {
            for (int i = 0, length = sortedIds.length; i < length; ++i) {
                final Integer key = new Integer(sortedIds[i]);
                DownloadRequest downloadRequest;
                if ((downloadRequest = (DownloadRequest)this.tasks.get(key)) != null && !downloadRequest.isAlive()) {
                    ++n;
                }
            }
        }
        return n;
    }
    
    public final int countAlive() {
        final int[] sortedIds = this.sortedIds();
        int n = 0;
        if (this.tasks != null && this.tasks.size() > 0) {
            for (int i = 0, length = sortedIds.length; i < length; ++i) {
                final Integer key = new Integer(sortedIds[i]);
                DownloadRequest downloadRequest;
                if ((downloadRequest = (DownloadRequest)this.tasks.get(key)) != null && downloadRequest.isAlive()) {
                    ++n;
                }
            }
        }
        return n;
    }
    
    /**
     * Every pair (j, k) is compared and swapped when the value at j is larger, which leaves the
     * ids in descending order. For keys 1, 2, 3 the array goes from [1,2,3] to [2,1,3] when j is
     * 1, then to [3,2,1] once j reaches 2.
     */
    private int[] sortedIds() {
        if (this.tasks == null) {
            return null;
        }
        final Enumeration keys = this.tasks.keys();
        final Vector vector = new Vector();
        while (keys.hasMoreElements()) {
            vector.addElement(keys.nextElement());
        }
        final int size = vector.size();
        final int[] array = new int[size];
        for (int i = 0; i < size; ++i) {
            array[i] = (Integer)vector.elementAt(i);
        }
        vector.removeAllElements();
        for (int j = 0; j < size; ++j) {
            for (int k = 0; k < size; ++k) {
                final int n = array[j];
                if (array[j] > array[k]) {
                    array[j] = array[k];
                    array[k] = n;
                }
            }
        }
        return array;
    }
    
    /**
     * An id that is not in the table is ignored. The running count is lowered only if the request
     * is still alive at removal.
     */
    public final void removeTask(final int n) {
        final Integer key = new Integer(n);
        if (this.tasks == null || !this.tasks.containsKey(key)) {
            return;
        }
        final DownloadRequest downloadRequest;
        if ((downloadRequest = (DownloadRequest)this.tasks.get(key)) != null && downloadRequest.isAlive()) {
            --this.runningCount;
        }
        this.tasks.remove(key);
    }
    
    /**
     * Exceptions raised while clearing are printed rather than passed on. Unlike removeTask, this
     * does not try to start anything afterwards.
     */
    public final synchronized void clearAll() {
        try {
            if (this.tasks != null) {
                final int size = this.tasks.size();
                if (size > 0) {
                    final int[] sortedIds = this.sortedIds();
                    for (int i = 0; i < size; ++i) {
                        final DownloadRequest downloadRequest;
                        if ((downloadRequest = (DownloadRequest)this.tasks.get(new Integer(sortedIds[i]))) != null && downloadRequest.isAlive()) {
                            --this.runningCount;
                        }
                        this.tasks.remove(new Integer(sortedIds[i]));
                    }
                }
            }
        }
        catch (final Exception t) {
            t.printStackTrace();
        }
    }
    
    /**
     * The request is removed only when all its tiles have loaded. A freed slot is then
     * offered to the queue.
     */
    public final void removeIfDone(final int n) {
        final DownloadRequest downloadRequest = (DownloadRequest)this.tasks.get(new Integer(n));
        if (downloadRequest.loadedCount == downloadRequest.imageCount) {
            this.removeTask(n);
            this.startQueued();
        }
    }
    
    /**
     * The pause is handed to the request's map, and the request then leaves the queue. startQueued
     * runs even when the id is not found.
     */
    public final void pauseTask(final String s, final int n, final int n2) {
        final DownloadRequest downloadRequest;
        if ((downloadRequest = (DownloadRequest)this.tasks.get(new Integer(n2))) != null) {
            downloadRequest.getMap().pauseDownload();
            this.removeTask(n2);
        }
        this.startQueued();
    }
    
    /**
     * The map is told to refresh its loading state, and the request leaves the queue just as a
     * paused one does.
     */
    public final void resumeTask(final String s, final int n, final int n2) {
        final DownloadRequest downloadRequest;
        if ((downloadRequest = (DownloadRequest)this.tasks.get(new Integer(n2))) != null) {
            downloadRequest.getMap().refreshLoadingState();
            this.removeTask(n2);
        }
        this.startQueued();
    }
    
    /**
     * Returns null rather than an empty array when nothing is queued. The array follows sortedIds,
     * so the newest request comes first.
     */
    public final DownloadRequest[] getTasks() {
        DownloadRequest[] array = null;
        if (this.tasks != null) {
            final int size;
            if ((size = this.tasks.size()) > 0) {
                array = new DownloadRequest[size];
                final int[] sortedIds = this.sortedIds();
                int n = 0;
                for (int i = 0; i < size; ++i) {
                    array[n++] = (DownloadRequest)this.tasks.get(new Integer(sortedIds[i]));
                }
            }
        }
        return array;
    }
}
