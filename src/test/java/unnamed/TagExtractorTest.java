/*
 * TagExtractor returns the first occurrence's text for index 0 and for index 1 ("a", not "b"), and
 * the string "NoTag" for a missing tag.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TagExtractorTest {

    @Test
    public void readsTheFirstTagAndNoTagWhenItIsMissing() {
        TagExtractor reply = new TagExtractor("<CD>1002</CD><MSG>a</MSG><MSG>b</MSG>");
        assertEquals("1002", reply.extractTag("CD", 0));
        assertEquals("a", reply.extractTag("MSG", 1));
        assertEquals("NoTag", reply.extractTag("LINK", 0));
    }
}
