/*
 * Holds one route: its start and end Location2, an array of PathSegment, a name, a subtitle and an
 * int exposed through size(). get and getName return null or an empty string for an index out of
 * range. compact turns the segment types into running start offsets, and release drops the
 * references.
 */
package unnamed;

public final class PointCollection {

    private Location2 startFrame;
    private Location2 endFrame;
    private PathSegment[] frames;
    private String name;
    private String label;
    private int sequenceId;
    private int totalDuration;
    public boolean pointsLoaded;

    public PointCollection() {
        this.totalDuration = 0;
        this.pointsLoaded = false;
    }

    public PointCollection(final Location2 startFrame, final Location2 endFrame, final PathSegment[] frames, final String name, final String label, final int sequenceId, final int n, final String s) {
        this.totalDuration = 0;
        this.pointsLoaded = false;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.frames = frames;
        this.name = name;
        this.label = label;
        this.sequenceId = sequenceId;
    }

    public final Location2 getStart() {
        return this.startFrame;
    }

    public final Location2 getEnd() {
        return this.endFrame;
    }

    public final PathSegment[] getSegments() {
        return this.frames;
    }

    public final PathSegment get(final int n) {
        if (n >= 0 && n < this.frames.length) {
            return this.frames[n];
        }
        return null;
    }

    public final String getRouteName() {
        return this.name;
    }

    public final String getSubtitle() {
        return this.label;
    }

    public final int size() {
        return this.sequenceId;
    }

    public final String getName(final int n) {
        if (n < 0 || n >= this.frames.length) {
            return "";
        }
        return this.frames[n].getName();
    }

    public final int getIconId(final int n) {
        if (n >= 0) {
            return this.frames[n].getSize();
        }
        return -1;
    }

    /**
     * After this, size() returns -1, and any lookup on the segments throws because the array is
     * null.
     */
    public final void release() {
        this.startFrame = null;
        this.endFrame = null;
        this.frames = null;
        this.name = null;
        this.label = null;
        this.sequenceId = -1;
    }

    /**
     * Each entry is the sum of getType over the segments before it, and the full sum is kept for
     * getPointCount. For example, types 3, 5 and 2 give [0, 3, 8] with a total of 10. It needs the
     * segment array, so calling it after release throws.
     */
    public final int[] compact() {
        this.totalDuration = 0;
        final int[] array = new int[this.frames.length];
        for (int i = 0; i < this.frames.length; ++i) {
            array[i] = this.totalDuration;
            this.totalDuration += this.frames[i].getType();
        }
        return array;
    }

    /**
     * Valid only after compact.
     */
    public final int getPointCount() {
        return this.totalDuration;
    }
}
