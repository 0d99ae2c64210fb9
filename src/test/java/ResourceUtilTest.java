/*
 * Checks three static helpers of ResourceUtil against fixed strings: splitting on a delimiter
 * string, replacing every occurrence of a literal substring, and URL-encoding text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class ResourceUtilTest {
    @Test
    public void splitKeepsEmptyLinesBetweenDelimitersButNoTrailingEmptyOne() {
        // The empty piece between the two newlines is kept but nothing follows the last newline,
        // so "a\n\nb\n" gives three pieces; empty input gives an empty list.
        assertEquals(Arrays.asList("a", "", "b"), ResourceUtil.split("\n", "a\n\nb\n"));
        assertEquals(Arrays.asList("x", "y"), ResourceUtil.split(", ", "x, y"));
        assertEquals(Arrays.asList(), ResourceUtil.split("\n", ""));
    }

    @Test
    public void replaceAllReplacesEveryOccurrence() {
        // The 1/2 inside "1 1/2" is replaced as well, while text with no match, or empty text,
        // comes back unchanged.
        assertEquals("1 < oz and <", ResourceUtil.replaceAll("1/2", "<", "1 1/2 oz and 1/2"));
        assertEquals("2 oz", ResourceUtil.replaceAll("1/2", "<", "2 oz"));
        assertEquals("", ResourceUtil.replaceAll("1/2", "<", ""));
    }

    @Test
    public void urlEncodeEscapesUnsafeCharacters() {
        // Space becomes +, @ becomes %40, and & is expected as &amp; rather than a percent escape;
        // a tab becomes %09, and null comes back as null.
        assertEquals("jo+smith%40mail.example&amp;co", ResourceUtil.urlEncode("jo smith@mail.example&co"));
        assertEquals("a%09b", ResourceUtil.urlEncode("a\tb"));
        assertNull(ResourceUtil.urlEncode(null));
    }
}
