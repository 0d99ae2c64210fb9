/*
 * Checks TextResourceLoader through a subclass that records every callback: the count taken from
 * the first line, each later line with its index and the number passed beside it, and the end of
 * the load. A missing resource must still end the load, and parseCsvLine is checked on quoted
 * commas, a leading doubled quote and backslash-n.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TextResourceLoaderTest {
    /** Records what the loader dispatches. */
    static class Recorder extends TextResourceLoader {
        /**
         * Stays -1 until onLineCount runs, which lets the missing-resource test see that no count
         * was read.
         */
        int count = -1;
        final List<String> lines = new ArrayList<String>();
        final List<Integer> offsets = new ArrayList<Integer>();
        boolean loaded;

        Recorder(String name) {
            super(name);
        }

        public void onLineCount(int lines) {
            count = lines;
        }

        public void onLine(int index, String line, int recordSize) {
            // The index must equal the number of lines recorded so far, so lines have to arrive in
            // order from 0 with none skipped.
            assertEquals(lines.size(), index);
            lines.add(line);
            offsets.add(recordSize);
        }

        public void onLoaded() {
            loaded = true;
        }
    }

    @Test
    public void theFirstLineGivesTheCountAndEachFollowingLineIsDispatchedWithItsOffset() {
        Recorder recorder = new Recorder("/loader.csv");
        recorder.load();
        assertEquals(3, recorder.count);
        // Every line that ends in a newline is dispatched, the count notwithstanding.
        assertEquals(4, recorder.lines.size());
        assertEquals("1,\"Stir, then strain.\",10", recorder.lines.get(0));
        assertEquals("4,not dispatched", recorder.lines.get(3));
        assertEquals(Integer.valueOf(0), recorder.offsets.get(0));
        // The first dispatched line is 25 characters, so 26 with its newline, and the count line
        // "3\n" adds 2, giving 28.
        assertEquals(Integer.valueOf("3\n".length() + 26), recorder.offsets.get(1));
        assertEquals(true, recorder.loaded);
    }

    @Test
    public void aMissingResourceStillEndsTheLoad() {
        Recorder recorder = new Recorder("/missing.csv");
        recorder.load();
        // With no resource there is no count and no line, yet onLoaded still runs.
        assertEquals(-1, recorder.count);
        assertEquals(0, recorder.lines.size());
        assertEquals(true, recorder.loaded);
    }

    @Test
    public void csvFieldsKeepQuotedCommasAndALeadingDoubledQuoteAndTurnBackslashNIntoALineBreak() {
        Recorder parser = new Recorder("/loader.csv");
        // The second argument is the number of fields; a quoted field keeps its comma and loses
        // its quotes.
        assertArrayEquals(new String[] {"1", "Stir, then strain.", "10"}, parser.parseCsvLine("1,\"Stir, then strain.\",10", 3));
        // The doubled quote at the start of the field becomes one literal quote, and the third
        // quote opens the quoted part.
        assertArrayEquals(new String[] {"2", "\"Hi, there", "20"}, parser.parseCsvLine("2,\"\"\"Hi, there\",20", 3));
        // The two-character backslash-n turns into a real line break, and the missing third field
        // is left null.
        assertArrayEquals(new String[] {"3", "One\nTwo", null}, parser.parseCsvLine("3,One\\nTwo", 3));
    }
}
