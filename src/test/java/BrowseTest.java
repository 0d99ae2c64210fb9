/*
 * Drives the started app from its main menu through the recipe, classic and letter-index lists
 * with AppDriver key taps, checking each list's rows and the fields of the cocktail page it opens.
 * Each test begins at the main menu, because AppTest's @After walks back there, so the first open
 * of each test picks a main-menu row: 0 for the category list, 1 for the classics, 7 for the
 * letter index. The last two tests skip the screens and call the app's data tables by reflection,
 * the final one feeding fresh tables single text lines to check how a record parses.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Recipes, Classic Cocktails and the A-Z Index, and the tables they read. */
public class BrowseTest extends AppTest {
    @Test
    public void recipesListEachCategoryAndOpenACocktailPage() {
        // One list per category row, in the same order as the category list checked below, so
        // expected.get(i) is what category row i must show.
        List<List<String>> expected = Arrays.asList(
                Arrays.asList("Cosmopolitan", "Screwdriver", "Moscow Mule"),
                Arrays.asList("Old Fashioned", "Whiskey Sour"),
                Arrays.asList("Gin and Tonic", "Dry Martini"),
                Arrays.asList("Mojito", "Daiquiri", "Cuba Libre"),
                Arrays.asList("Air Mail", "Mimosa"),
                Arrays.asList("Margarita", "Tequila Sunrise"),
                Arrays.asList("Pina Colada"),
                Arrays.asList("Lemon Drop"),
                Arrays.asList("Strawberry Smoothie"),
                Arrays.asList("Virgin Mary"));
        AppDriver.open(0);
        Object categories = AppDriver.waitForScreen("categoryMenu");
        assertEquals(Arrays.asList("Vodka", "Whiskey", "Gin", "Rum", "Champagne", "Tequila", "Specialty",
                "Shooters", "Smoothies", "Mocktails"), AppDriver.rows(categories));
        // Waiting for categoryMenu before the next open matters: open reads getSelectedIndex from
        // whatever screen is current, and would otherwise steer the results list instead.
        for (int row = 0; row < expected.size(); row++) {
            AppDriver.open(row);
            assertEquals(expected.get(row), AppDriver.rows(AppDriver.waitForScreen("categoryResultsMenu")));
            AppDriver.keys(AppDriver.RIGHT);
            AppDriver.waitForScreen("categoryMenu");
        }

        // Row 3 is Rum, whose first result is Mojito.
        AppDriver.open(3);
        AppDriver.waitForScreen("categoryResultsMenu");
        AppDriver.open(0);
        // The page keeps its title in headerText and its body in text: the description first, one
        // ingredient per line, then the glass line last.
        Object page = AppDriver.waitForScreen("cocktailForm");
        assertEquals("Mojito", AppDriver.get(page, "headerText"));
        String text = (String) AppDriver.get(page, "text");
        assertTrue(text, text.startsWith("Muddle the mint"));
        // Fractions are drawn as the glyphs in the font's < = > slots.
        assertTrue(text, text.contains("2 oz White Rum\n> oz Lime Juice\n< oz Sugar Syrup\n8 leaves Mint Leaves\n"));
        assertTrue(text, text.endsWith("Glass: Collins"));
        // primaryItems holds the page's options; a cocktail not yet among the favourites offers
        // only Add Fav.
        assertEquals(Arrays.asList("Add Fav."), AppDriver.get(page, "primaryItems"));
    }

    @Test
    public void classicCocktailsListTheFlaggedOnesAndOpenTheirPages() {
        AppDriver.open(1);
        Object classics = AppDriver.waitForScreen("classicMenu");
        // The classics appear in the same order as they do across the categories above, so they
        // keep the table's order.
        assertEquals(Arrays.asList("Cosmopolitan", "Old Fashioned", "Whiskey Sour", "Dry Martini", "Mojito",
                "Daiquiri", "Margarita"), AppDriver.rows(classics));
        AppDriver.open(3);
        Object page = AppDriver.waitForScreen("cocktailForm");
        assertEquals("Dry Martini", AppDriver.get(page, "headerText"));
        // Read with the font's fraction cells, "2 < oz" is two and a half ounces.
        assertTrue(((String) AppDriver.get(page, "text")).contains("2 < oz Gin\n< oz Dry Vermouth"));
        AppDriver.keys(AppDriver.RIGHT);
        // Going back returns the same list object the page was opened from, not a new one.
        assertEquals(classics, AppDriver.current());
    }

    @Test
    public void azIndexCountsLettersAndListsALettersCocktails() {
        // Only letters that start some name get a row: the counts add up to 18, the same as the
        // cocktails listed per category in the first test.
        List<String> letters = Arrays.asList("A (1 cocktails)", "C (2 cocktails)", "D (2 cocktails)",
                "G (1 cocktails)", "L (1 cocktails)", "M (4 cocktails)", "O (1 cocktails)", "P (1 cocktails)",
                "S (2 cocktails)", "T (1 cocktails)", "V (1 cocktails)", "W (1 cocktails)");
        AppDriver.open(7);
        assertEquals(letters, AppDriver.rows(AppDriver.waitForScreen("letterMenu")));
        // Row 5 is M, the letter with 4 cocktails.
        AppDriver.open(5);
        // Moscow Mule, Mojito, Mimosa, Margarita come from the Vodka, Rum, Champagne and Tequila
        // lists in that order, so a letter's list keeps table order rather than sorting by name.
        assertEquals(Arrays.asList("Moscow Mule", "Mojito", "Mimosa", "Margarita"),
                AppDriver.rows(AppDriver.waitForScreen("letterResultsMenu")));
        AppDriver.open(2);
        assertEquals("Mimosa", AppDriver.get(AppDriver.waitForScreen("cocktailForm"), "headerText"));

        // The letters are counted once: opening the index again gives the same counts.
        AppDriver.backToMenu();
        AppDriver.open(7);
        assertEquals(letters, AppDriver.rows(AppDriver.waitForScreen("letterMenu")));
    }

    @Test
    public void tablesFindRecordsByUidAndAnswerUnknownOnes() {
        Object cocktails = AppDriver.get(AppDriver.app, "cocktailData");
        // Id 8 sits at index 7. The (short) casts box the arguments as Short, since reflection
        // will not narrow an Integer to a short parameter.
        assertEquals((short) 7, AppDriver.call(cocktails, "indexOfId", (short) 8));
        assertEquals("Mojito", AppDriver.call(cocktails, "nameById", (short) 8));
        assertEquals((short) -1, AppDriver.call(cocktails, "indexOfId", (short) 99));
        // An unknown id answers -1 for its index and an empty string for its name.
        assertEquals("", AppDriver.call(cocktails, "nameById", (short) 99));

        Object ingredients = AppDriver.get(AppDriver.app, "ingredientData");
        // Ingredient uid 7 sits at index 6, and glass uid 6 at index 5 below.
        assertEquals("Lime Juice", AppDriver.call(ingredients, "nameByUid", 7));
        assertEquals((short) 6, AppDriver.call(ingredients, "indexOfUid", (short) 7));
        assertEquals("", AppDriver.call(ingredients, "nameByUid", 99));
        assertEquals((short) -1, AppDriver.call(ingredients, "indexOfUid", (short) 99));

        Object glasses = AppDriver.get(AppDriver.app, "glassData");
        assertEquals("Collins", AppDriver.call(glasses, "nameByUid", 6));
        assertEquals((short) 5, AppDriver.call(glasses, "indexOfUid", (short) 6));
        assertEquals("", AppDriver.call(glasses, "nameByUid", 99));
        assertEquals((short) -1, AppDriver.call(glasses, "indexOfUid", (short) 99));
    }

    @Test
    public void aBadNumericFieldKeepsItsDefaultWhileTheRecordLoads() throws Exception {
        // The tables report their progress to the splash, which is only there while loading.
        Object splash = AppDriver.appClass("SplashScreen").getConstructor(AppDriver.app.getClass()).newInstance(AppDriver.app);
        // The tables report loading progress to the app's splash field, so one is set for the
        // duration; the finally clears it again so the shared app shows no splash afterwards.
        AppDriver.set(AppDriver.app, "splash", splash);
        try {
            Object table = AppDriver.appClass("CocktailData").getConstructor(AppDriver.app.getClass()).newInstance(AppDriver.app);
            // onLineCount sizes the arrays for one record before onLine fills row 0.
            AppDriver.call(table, "onLineCount", 1);
            // Fields run id, name, description, glass, classic flag, category. "x1" and "tall" are
            // not numbers, so ids and glassIds keep 0, while the quoted description keeps its
            // comma.
            AppDriver.call(table, "onLine", 0, "x1,Negroni,\"Stir, then strain.\",tall,1,2", 0);
            assertEquals((short) 0, ((short[]) AppDriver.get(table, "ids"))[0]);
            assertEquals((byte) 0, ((byte[]) AppDriver.get(table, "glassIds"))[0]);
            assertEquals("Negroni", ((String[]) AppDriver.get(table, "names"))[0]);
            assertEquals("Stir, then strain.", ((String[]) AppDriver.get(table, "descriptions"))[0]);
            assertTrue(((boolean[]) AppDriver.get(table, "classicFlags"))[0]);
            assertEquals((byte) 2, ((byte[]) AppDriver.get(table, "categoryIndices"))[0]);

            Object glasses = AppDriver.appClass("GlassTable").getConstructor(AppDriver.app.getClass()).newInstance(AppDriver.app);
            AppDriver.call(glasses, "onLineCount", 1);
            // The volume field is empty and stays 0, while the uid 3 is read.
            AppDriver.call(glasses, "onLine", 0, "3,Tumbler,Short.,", 0);
            assertEquals((short) 0, ((short[]) AppDriver.get(glasses, "volumes"))[0]);
            assertEquals("Tumbler", ((String[]) AppDriver.get(glasses, "names"))[0]);
            assertFalse(((short[]) AppDriver.get(glasses, "uids"))[0] == 0);
        } finally {
            AppDriver.set(AppDriver.app, "splash", null);
        }
    }
}
