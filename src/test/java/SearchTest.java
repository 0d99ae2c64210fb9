/*
 * Drives the running app through AppDriver to check search by name and the My Drinks picker, which
 * ranks cocktails by how many of up to three picked ingredients each uses. Each test opens rows by
 * index, waits for a named screen, then reads rows, fields and images of the app by name. The pick
 * helper fills one picker slot from the ingredient list, and icons reads the rank images of the
 * latest results menu so they can be compared with its rows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/** Search by name, and My Drinks: search by up to three ingredients. */
public class SearchTest extends AppTest {
    /**
     * Row indexes in the ingredient list; row 0 is the no-ingredient entry, which empties a slot
     * instead of filling it.
     */
    static final int NONE = 0, WHITE_RUM = 2, CHAMPAGNE = 6, LIME_JUICE = 7;



    @Test
    public void searchByTheButtonListsMatchingNamesWithCaseIgnored() {
        AppDriver.open(2);
        Object form = AppDriver.waitForScreen("searchForm");
        AppDriver.enterText(form, "MAR");
        // Moving down puts the selection on the search button, so the LEFT that follows opens the
        // left menu from the button.
        AppDriver.hold(AppDriver.DOWN, 150);
        // With the button selected, FIRE in the open left menu still chooses its row: Edit.
        AppDriver.keys(AppDriver.LEFT);
        // The text is entered again after Edit, and the next FIRE runs the search from the button.
        AppDriver.enterText(form, "MAR");
        AppDriver.keys(AppDriver.FIRE);
        // MAR matches at the start or inside a name, whatever its case, and the three results come
        // in this order.
        assertEquals(Arrays.asList("Dry Martini", "Margarita", "Virgin Mary"), AppDriver.rows(AppDriver.waitForScreen("searchResultsMenu")));
        // Row 1 of the results is Margarita, so its cocktail form must show that name.
        AppDriver.open(1);
        assertEquals("Margarita", AppDriver.get(AppDriver.waitForScreen("cocktailForm"), "headerText"));
    }

    @Test
    public void searchByTheMenuWithNoMatchSaysNoCocktailsFound() {
        AppDriver.open(2);
        Object form = AppDriver.waitForScreen("searchForm");
        // Moving up keeps the selection off the button, so the search here comes from the left
        // menu.
        AppDriver.hold(AppDriver.UP, 150);
        AppDriver.enterText(form, "zzz");
        // The left menu holds Edit and Search.
        AppDriver.keys(AppDriver.LEFT, AppDriver.DOWN, AppDriver.LEFT);
        Object results = AppDriver.waitForScreen("searchResultsMenu");
        assertEquals(0, AppDriver.rows(results).size());
        // An empty result list shows this text and offers no left-menu options.
        assertEquals("No cocktails found.", AppDriver.get(results, "emptyText"));
        assertEquals(0, ((Vector) AppDriver.get(results, "leftOptions")).size());
    }

    /** Picks a row of the ingredient list into a slot of the My Drinks picker. */
    static void pick(int slot, int ingredientRow) {
        // Opening a slot shows the ingredient list, and opening an ingredient returns to the
        // picker; waiting for the picker lets the next pick start from it.
        AppDriver.open(slot);
        AppDriver.waitForScreen("ingredientMenu");
        AppDriver.open(ingredientRow);
        AppDriver.waitForScreen("mixerForm");
    }

    static Vector icons() {
        // Reads the app's stored results menu rather than the current screen, one image per row in
        // row order.
        return (Vector) AppDriver.get(AppDriver.get(AppDriver.app, "searchResultsMenu"), "imageList");
    }

    @Test
    public void myDrinksRanksCocktailsByHowManyPickedIngredientsTheyUse() {
        AppDriver.open(3);
        Object picker = AppDriver.waitForScreen("mixerForm");
        // The search button (row 3) is drawn from these images.
        assertNotNull(AppDriver.get(picker, "buttonUpImage"));
        pick(0, LIME_JUICE);
        pick(1, WHITE_RUM);
        pick(2, CHAMPAGNE);
        // Each slot's item holds the name of the ingredient picked into it.
        assertEquals(Arrays.asList("Lime Juice", "White Rum", "Champagne"),
                Arrays.asList((String[]) AppDriver.get(picker, "items")));
        // Row 3 of the picker runs the search.
        AppDriver.open(3);

        // Air Mail uses all three picks, Mojito, Daiquiri and Cuba Libre use two, and the
        // remaining five use one.
        assertEquals(Arrays.asList("Air Mail", "Mojito", "Daiquiri", "Cuba Libre", "Cosmopolitan", "Moscow Mule",
                "Margarita", "Pina Colada", "Mimosa"), AppDriver.rows(AppDriver.waitForScreen("searchResultsMenu")));
        Object all = AppDriver.get(AppDriver.app, "starImage");
        Object two = AppDriver.get(AppDriver.app, "halfStarImage");
        Object one = AppDriver.get(AppDriver.app, "quarterStarImage");
        // The image follows the share of picks a cocktail matches: with three picked, 3 of 3 gets
        // a full star, 2 of 3 a half star and 1 of 3 a quarter star.
        assertEquals(Arrays.asList(all, two, two, two, one, one, one, one, one), icons());
        AppDriver.open(0);
        assertEquals("Air Mail", AppDriver.get(AppDriver.waitForScreen("cocktailForm"), "headerText"));
    }

    @Test
    public void withTwoPickedAMatchOfBothGetsAFullStarAndOfOneAHalfStar() {
        AppDriver.open(3);
        AppDriver.waitForScreen("mixerForm");
        pick(0, LIME_JUICE);
        // Clearing the middle slot leaves two picks, Lime Juice and Champagne.
        pick(1, NONE);
        pick(2, CHAMPAGNE);
        AppDriver.open(3);

        // Without White Rum, Mojito, Daiquiri and Cuba Libre fall to one match and drop below
        // Cosmopolitan and Moscow Mule, and Pina Colada, which matched only the rum, is gone.
        assertEquals(Arrays.asList("Air Mail", "Cosmopolitan", "Moscow Mule", "Mojito", "Daiquiri", "Cuba Libre",
                "Margarita", "Mimosa"), AppDriver.rows(AppDriver.waitForScreen("searchResultsMenu")));
        Object both = AppDriver.get(AppDriver.app, "starImage");
        Object one = AppDriver.get(AppDriver.app, "halfStarImage");
        // With two picked, 2 of 2 gets a full star, while 1 of 2 gets the half star that 2 of 3
        // got above.
        assertEquals(Arrays.asList(both, one, one, one, one, one, one, one), icons());
    }

    @Test
    public void noIngredientClearsASlotAndNoneLeftGivesTheSelectIngredientMessage() {
        AppDriver.open(3);
        Object picker = AppDriver.waitForScreen("mixerForm");
        pick(0, LIME_JUICE);
        // Every slot is cleared, including the one just filled, so all three items end up empty.
        for (int slot = 0; slot < 3; slot++) pick(slot, NONE);
        assertEquals(Arrays.asList("", "", ""), Arrays.asList((String[]) AppDriver.get(picker, "items")));
        // Kept so that the end of the test can show no new results menu was stored.
        Object lastResults = AppDriver.get(AppDriver.app, "searchResultsMenu");

        AppDriver.open(3);
        AppDriver.pause(300);
        // Searching with no ingredients shows this message instead of a result list.
        assertTrue((Boolean) AppDriver.get(picker, "infoShown"));
        assertEquals("Select Ingredient", AppDriver.get(picker, "infoTitle"));
        // The picker stays on screen, and the stored results menu is still the same object, so no
        // search ran.
        assertEquals(picker, AppDriver.current());
        assertEquals(lastResults, AppDriver.get(AppDriver.app, "searchResultsMenu"));
    }
}
