package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Reads a gzip reply; the inflating is handed on to the Java runtime MicroEmulator runs on.
 */
final class GzipInputStream extends GZIPInputStream {

    GzipInputStream(InputStream in) throws IOException {
        // The gzip header is read here, so a reply that is not gzip fails at construction with
        // IOException.
        super(in);
    }
}
