/*
 * Opens Drinking Games and the Information pages from the main menu and compares headers and texts
 * of games, help pages, ingredients and glasses. Every page stores its unwrapped body in the text
 * field, so the checks read that rather than what is drawn. The last test calls the normal font's
 * wrapText and wrapLines directly on a known width.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** Drinking Games and Information: texts and the ingredient and glass tables. */
public class InfoTest extends AppTest {
    static String text(Object screen) {
        return (String) AppDriver.get(screen, "text");
    }

    @Test
    public void drinkingGamesListTheGamesAndOpenEachText() {
        // Main-menu row 4 is Drinking Games; row 6 below is Information.
        AppDriver.open(4);
        assertEquals(Arrays.asList("Never Have I Ever", "Fuzzy Duck", "Quarters", "Buzz"),
                AppDriver.rows(AppDriver.waitForScreen("gamesMenu")));
        AppDriver.open(1);
        Object game = AppDriver.waitForScreen("gameDetailForm");
        assertEquals("Fuzzy Duck", AppDriver.get(game, "headerText"));
        // The files write line breaks as backslash-n.
        assertTrue(text(game), text(game).startsWith("Sit in a circle. The first player says \"Fuzzy Duck\" to the next, who passes it on.\n\nAny player"));
    }

    @Test
    public void informationShowsHelpGlossaryAboutIngredientsAndGlassTypes() {
        AppDriver.open(6);
        Object info = AppDriver.waitForScreen("infoMenu");
        assertEquals(Arrays.asList("Help", "Glossary", "Ingredients", "Glass Types", "About"), AppDriver.rows(info));
        // Rows 2 and 3 open lists, not infoDetailForm, so their entries are null and the loop
        // skips them.
        String[] titles = {"Help", "Glossary", null, null, "About"};
        String[] starts = {"Use the up and down keys", "Build: pour", null, null, "Cocktail Mixer Remixed"};
        // The step adds 3 after row 1, so row takes 0, 1 and then 4.
        for (int row = 0; row < 5; row += row == 1 ? 3 : 1) {
            AppDriver.open(row);
            Object page = AppDriver.waitForScreen("infoDetailForm");
            assertEquals(titles[row], AppDriver.get(page, "headerText"));
            assertTrue(text(page), text(page).startsWith(starts[row]));
            AppDriver.keys(AppDriver.RIGHT);
            AppDriver.waitForScreen("infoMenu");
        }
        // The loop ends on row 4, so the shared form now holds the About text.
        assertTrue(text(AppDriver.get(AppDriver.app, "infoDetailForm")).contains("Version 1.0.0"));

        AppDriver.open(2);
        Object ingredients = AppDriver.waitForScreen("ingredientMenu");
        assertEquals(27, AppDriver.rows(ingredients).size());
        AppDriver.open(0);
        Object vodka = AppDriver.waitForScreen("ingredientForm");
        assertEquals("Vodka", AppDriver.get(vodka, "headerText"));
        // An ingredient's text is its description, a blank line, then its alcohol and brand lines.
        assertEquals("A clear spirit distilled from grain or potatoes with very little flavour of its own.\n\n"
                + "Alcohol: 40%\nBrands: Smirnoff, Absolut, Stolichnaya", text(vodka));
        AppDriver.keys(AppDriver.RIGHT);
        AppDriver.waitForScreen("ingredientMenu");
        AppDriver.open(1);
        assertTrue(text(AppDriver.waitForScreen("ingredientForm")).endsWith("Substitutes: Gold rum"));
        // Two backs: page to ingredient list, then list to the information menu.
        AppDriver.keys(AppDriver.RIGHT, AppDriver.RIGHT);
        AppDriver.waitForScreen("infoMenu");

        AppDriver.open(3);
        assertEquals(8, AppDriver.rows(AppDriver.waitForScreen("glassMenu")).size());
        // Glass row 5 is Collins, the same index glassData gives uid 6.
        AppDriver.open(5);
        Object collins = AppDriver.waitForScreen("glassForm");
        assertEquals("Collins", AppDriver.get(collins, "headerText"));
        assertEquals("A tall narrow tumbler a little taller than a highball.\n\nVolume: 350ml", text(collins));
    }

    @Test
    public void textIsWrappedBetweenWordsToTheWidthKeepingItsLineBreaks() {
        // Cells of the font's glyph sheet are 7 pixels wide: 63 pixels hold 9 characters.
        Object font = AppDriver.get(AppDriver.appClass("SoftKeys"), "fontNormal");
        // With 9 characters a line, "one two" fills 7; adding " three" would make 13, so three
        // starts a new line, and both newlines before four are kept.
        assertEquals("one two\nthree\n\nfour", AppDriver.call(font, "wrapText", "one two three\n\nfour", 63));
        // An 11-letter word has no space to break at, so it splits after 9 characters, leaving jk.
        assertEquals("abcdefghi\njk", AppDriver.call(font, "wrapText", "abcdefghijk", 63));
        // The empty line between the two breaks stays as an empty element.
        assertEquals(Arrays.asList("a b", "", "c"), Arrays.asList((String[]) AppDriver.call(font, "wrapLines", "a b\n\nc", 63)));
    }
}
