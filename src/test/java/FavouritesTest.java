/*
 * Adds favourites from cocktail pages, lists, opens and deletes them in My Favourites, and
 * compares the bytes the app keeps in record favs. The helpers are static so EmailTest can reuse
 * them to reach a favourite. The tests share one started app and its record store, so favourites
 * added by one test can still be there in the next; the delete test reads the list size rather
 * than assuming it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

/** My Favourites, and the record store that keeps them. */
public class FavouritesTest extends AppTest {
    /** Opens a Rum cocktail's page and adds it with "Add Fav.". */
    static Object addRumFavourite(int row) {
        // Category row 3 is Rum, whose results are Mojito, Daiquiri and Cuba Libre; LEFT on the
        // page picks Add Fav., and backToMenu leaves callers at the main menu.
        AppDriver.open(0);
        AppDriver.waitForScreen("categoryMenu");
        AppDriver.open(3);
        AppDriver.waitForScreen("categoryResultsMenu");
        AppDriver.open(row);
        Object page = AppDriver.waitForScreen("cocktailForm");
        AppDriver.keys(AppDriver.LEFT);
        AppDriver.backToMenu();
        return page;
    }

    static Object openFavourites() {
        AppDriver.open(5);
        return AppDriver.waitForScreen("favouritesMenu");
    }

    static byte[] storedFavourites() {
        return (byte[]) AppDriver.call(AppDriver.appClass("RecordStoreHelper"), "loadRecord", "favs");
    }

    @Test
    public void addFavFromACocktailPageStoresItAndMyFavouritesListsIt() {
        Object page = addRumFavourite(0);
        assertEquals("Favourite Added", AppDriver.get(page, "messageTitle"));
        // Once added, the page offers nothing more, so the same cocktail is not added twice from
        // it.
        assertEquals(Collections.emptyList(), AppDriver.get(page, "primaryItems"));
        // Four bytes holding the count 1, then two bytes holding id 8; the empty list below is the
        // count 0 alone.
        assertArrayEquals(new byte[] {0, 0, 0, 1, 0, 8}, storedFavourites());

        Object favourites = openFavourites();
        assertEquals(Arrays.asList("Mojito"), AppDriver.rows(favourites));
        assertEquals(Arrays.asList("Select", "Delete", "Email"), AppDriver.get(favourites, "leftOptions"));
        AppDriver.open(0);
        Object favouritePage = AppDriver.waitForScreen("cocktailForm");
        assertEquals("Mojito", AppDriver.get(favouritePage, "headerText"));
        // Opened from the favourites, the page offers Email instead of Add Fav.
        assertEquals(Arrays.asList("Email"), AppDriver.get(favouritePage, "primaryItems"));
    }

    @Test
    public void deleteKeepsTheSelectionInRangeAndTheStoreReloadsTheSameList() {
        addRumFavourite(1);
        addRumFavourite(2);
        Object favourites = openFavourites();
        List<String> before = AppDriver.rows(favourites);
        int last = before.size() - 1;
        // Opening the last row and coming back leaves the list's selection on that last row before
        // it is deleted.
        AppDriver.open(last);
        AppDriver.waitForScreen("cocktailForm");
        AppDriver.keys(AppDriver.RIGHT);
        AppDriver.waitForScreen("favouritesMenu");

        // The left menu: Select, Delete, Email.
        AppDriver.keys(AppDriver.LEFT, AppDriver.DOWN, AppDriver.LEFT);
        assertEquals(before.subList(0, last), AppDriver.rows(favourites));
        // After the last row goes, the selection moves up to the new last row, index last - 1,
        // rather than past the end.
        assertEquals(last - 1, AppDriver.call(favourites, "getSelectedIndex"));

        Vector kept = (Vector) AppDriver.get(AppDriver.app, "favourites");
        // Emptying the in-memory list and calling loadFavourites rebuilds it from the store; an
        // equal result shows the store matches what the app held.
        AppDriver.set(AppDriver.app, "favourites", new Vector());
        AppDriver.call(AppDriver.app, "loadFavourites");
        assertEquals(kept, AppDriver.get(AppDriver.app, "favourites"));

        while (!AppDriver.rows(favourites).isEmpty()) AppDriver.keys(AppDriver.LEFT, AppDriver.DOWN, AppDriver.LEFT);
        // With no rows left, the left menu is empty and only Back remains on the right.
        assertEquals(Collections.emptyList(), AppDriver.get(favourites, "leftOptions"));
        assertEquals(Arrays.asList("Back"), AppDriver.get(favourites, "rightOptions"));
        assertArrayEquals(new byte[] {0, 0, 0, 0}, storedFavourites());
    }

    @Test
    public void recordStoreHelperAddsTheFirstRecordThenOverwritesIt() {
        Class helper = AppDriver.appClass("RecordStoreHelper");
        assertEquals(false, AppDriver.call(helper, "exists", "helper_test"));
        // The first save creates the record and the second overwrites it, so the load returns only
        // {3}.
        AppDriver.call(helper, "saveRecord", new byte[] {1, 2}, "helper_test");
        AppDriver.call(helper, "saveRecord", new byte[] {3}, "helper_test");
        assertEquals(true, AppDriver.call(helper, "exists", "helper_test"));
        assertArrayEquals(new byte[] {3}, (byte[]) AppDriver.call(helper, "loadRecord", "helper_test"));
    }
}
