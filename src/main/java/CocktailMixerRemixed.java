/*
 * A MIDlet for browsing a cocktail recipe database. It loads ingredient, glass, recipe-ingredient
 * and cocktail tables, then lets the user browse by category, first letter, classics, name search
 * or up to three chosen ingredients, read reference text, keep favourites and email one. Slow work
 * runs on one worker thread: startTask stores a task code in state, and run() dispatches on it,
 * builds the next screen and makes it current. Screens report user actions back through onCommand,
 * onCommandWithIndex, onItemAction, onItemRangeAction and onItemSelected, which compare the sender
 * with the screen fields to choose the next screen. Every cocktail list menu is paired with a
 * Vector of cocktail ids in row order, so a selected row number picks the id. Favourites and the
 * last email address persist in the record store, and releaseScreens drops the per-task lists and
 * images between tasks.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The same object is passed as owner to the table loaders, the splash screens and EmailSender, and
 * it receives the callbacks of every screen it creates.
 */
public class CocktailMixerRemixed extends MIDlet implements Runnable,
		MenuListener, AppHost, SelectionListener, SplashListener {

	private Thread				worker;
	/**
	 * Task code read by run(): 0 splash, 1 full load, 2 letter index, 3 letter results, 4 name
	 * search, 5 ingredient search, 6 games, 7 classics, 8 category results, 9 closing canvas. It
	 * is written only by startTask.
	 */
	private int					state;
	private Display				display;
	/**
	 * Screen that Back from searchResultsMenu returns to. Task 4 sets it to searchForm and task 5
	 * sets it to mixerForm, because both searches share one results menu.
	 */
	private Displayable			returnScreen;

	private MenuItem			mainMenu, letterMenu, letterResultsMenu,
			categoryMenu, infoMenu, searchResultsMenu, favouritesMenu,
			gamesMenu, classicMenu, categoryResultsMenu;
	private MessageScreen		searchForm, infoDetailForm, gameDetailForm,
			emailForm;
	private SplashScreen		splash;
	private SplashCanvas adScreen;
	/**
	 * lastListScreen is the list a cocktail was opened from: Back on cocktailForm returns to it,
	 * and showCocktail checks it to pick the classic header image. emailReturnScreen plays the
	 * same role for Back on emailForm.
	 */
	private Displayable			lastListScreen, emailReturnScreen;

	private MessageScreen		cocktailForm;
	/**
	 * Set by showCocktail and read when the form's primary command fires: the id to add as a
	 * favourite, and whether that command means Email instead.
	 */
	private short				selectedCocktailId;
	private boolean				fromFavourites;

	private MenuItem			ingredientMenu;
	private MessageScreen		ingredientForm;
	/**
	 * Ingredient uid for each ingredientMenu row, kept parallel to the rows. In filter mode, row 0
	 * holds -1 for "(No Ingredient)".
	 */
	private Vector				ingredientIds;
	/**
	 * True when ingredientMenu was opened from the mixer picker, which lists searchable
	 * ingredients only and sends the choice back to a slot. False when it was opened from
	 * Information, which lists all ingredients and shows details.
	 */
	private boolean				ingredientFilterOn;

	private MenuItem			glassMenu;
	private MessageScreen		glassForm;

	private IngredientPicker	mixerForm;
	/**
	 * One entry per picker slot 0..2. The first array holds the ingredientMenu row chosen, so it
	 * can be reselected later; the second holds the ingredient uid that task 5 searches for. -1 in
	 * both means the slot is empty.
	 */
	private int[]				selectedIngredientIndices, selectedIngredientIds;

	private Image				mainImage, indexImage, recipesImage, searchImage,
			resultsImage, gamesImage, classicImage, infoImage,
			favouritesImage, mixerImage, starImage, halfStarImage,
			quarterStarImage;

	private CocktailData		cocktailData;
	private CocktailIngredientTable		recipeIngredients;
	private IngredientTable		ingredientData;
	private GlassTable			glassData;

	/**
	 * favourites holds cocktail ids in menu order and is the persisted list. The other vectors are
	 * rebuilt by their tasks and map result menu rows to cocktail ids.
	 */
	private Vector				favourites, classicList, letterList,
			searchResults, categoryResults;
	private String				searchTerm, emailAddress;

	/**
	 * Row chosen in categoryMenu. Task 8 compares it directly with cocktailData.categoryIndices,
	 * so the order of categoryNames must match the category numbering in that data.
	 */
	private int					categoryIndex;
	private static final String	categoryNames[] = { "Vodka", "Whiskey", "Gin",
			"Rum", "Champagne", "Tequila", "Specialty", "Shooters",
			"Smoothies", "Mocktails"				};

	/**
	 * First character read from the chosen letterMenu row. Task 3 lists the cocktails whose name
	 * starts with exactly this char.
	 */
	private char				selectedLetter;

	/**
	 * Configuration handed to VservManager (an app id and a viewMandatory flag). It is built again
	 * before both the start screen and the end screen.
	 */
	static Hashtable				configHashTable;
	/**
	 * Static guard: startApp creates the start-screen manager only on its first call while
	 * VservManager.startMainApp is unset, and later calls skip that branch.
	 */
	static boolean					isStartInstanceRunning	= false;

	/**
	 * Worker thread body. It performs the single task selected by state, makes the resulting
	 * screen current, then clears worker so startTask accepts the next request. Tasks 2 and 4 to 9
	 * call releaseScreens first, so the previous list and its images can be collected before new
	 * ones are built.
	 */
	public void run()
	{
		// Task 0 only shows the splash; the full load waits for task 1, which startLoading
		// requests.
		if (state == 0)
		{
			splash = new SplashScreen(this);
			splash.loadImages();
			display.setCurrent(splash);
		}
		else if (state == 1)
		{
			// create the favourites vector
			favourites = new Vector();
			// Favourites and the email address load before the tables. loadFavourites replaces the
			// empty Vector only when a saved record is read, so favourites is never null after
			// this point.
			loadFavourites();
			loadEmail();
			// The four tables load one after another. updateProgress gives each loader its own
			// fifth of the splash bar, at bases 0, 20, 40 and 60, and progress reported with a
			// null sender after the tables falls in the last fifth.
			ingredientData = new IngredientTable(this);
			ingredientData.load();
			glassData = new GlassTable(this);
			glassData.load();
			recipeIngredients = new CocktailIngredientTable(this);
			recipeIngredients.load();
			cocktailData = new CocktailData(this);
			cocktailData.load();

			SoftKeys.loadAssets();
			
			// Initialise the promotion
			PromoConfig.initPromo(this);

			// load main menu images
			updateProgress(null, 20);
			// With a null sender updateProgress uses base 80. The values 20, 40, 60, 70, 80, 90
			// and 100 passed in this task therefore put the bar at 84, 88, 92, 94, 96, 98 and 100.
			mainImage = ResourceUtil.loadImage("/mainmenu.jpg");
			recipesImage = ResourceUtil.loadImage("/recipes.jpg");
			classicImage = ResourceUtil.loadImage("/classic.jpg");
			updateProgress(null, 40);
			infoImage = ResourceUtil.loadImage("/info.jpg");
			favouritesImage = ResourceUtil.loadImage("/favs.jpg");
			searchImage = ResourceUtil.loadImage("/namesearch.jpg");
			mixerImage = ResourceUtil.loadImage("/mydrinks.jpg");
			updateProgress(null, 60);

			// main menu
			mainMenu = new MenuItem();
			// Row order here fixes the ids switched on in onItemAction: 0 Recipes through 7 A-Z
			// Index, 8 the promo row when enabled, then Exit at 9, or at 8 when the promo row is
			// absent.
			mainMenu.setImage(mainImage);
			mainMenu.setListener(this);
			mainMenu.append("Recipes");
			mainMenu.append("Classic Cocktails");
			mainMenu.append("Search");
			mainMenu.append("My Drinks");
			mainMenu.append("Drinking Games");
			mainMenu.append("My Favourites");
			mainMenu.append("Information");
			mainMenu.append("A-Z Index");
			if (PromoConfig.promoEnabled) mainMenu.append(PromoConfig.promoLabel);
			mainMenu.append("Exit");
			mainMenu.setLeftCommand("Select");
			mainMenu.setRightCommand("Exit");
			updateProgress(null, 70);

			// build categories menu
			categoryMenu = new MenuItem();
			categoryMenu.setImage(recipesImage);
			categoryMenu.setLeftCommand("Select");
			categoryMenu.setRightCommand("Back");
			categoryMenu.setListener(this);
			// Rows follow categoryNames, so the selected row number is used unchanged as
			// categoryIndex.
			for (int i = 0; i < categoryNames.length; i++)
				categoryMenu.append(categoryNames[i]);
			updateProgress(null, 80);

			// build information menu
			infoMenu = new MenuItem();
			infoMenu.setImage(infoImage);
			infoMenu.setLeftCommand("Select");
			infoMenu.setRightCommand("Back");
			infoMenu.setListener(this);
			// onItemAction dispatches on rows 0..4. Rows 0, 1 and 4 open help texts 0, 1 and 4;
			// rows 2 and 3 open the ingredient and glass lists.
			infoMenu.append("Help");
			infoMenu.append("Glossary");
			infoMenu.append("Ingredients");
			infoMenu.append("Glass Types");
			infoMenu.append("About");

			// build the search form
			searchForm = new MessageScreen();
			searchForm.setImage(searchImage);
			searchForm.setLeftCommand("Search");
			searchForm.setRightCommand("Back");
			searchForm
					.setText("This section allows you to search for a cocktail name in the database.\n\nEnter the search term below:");
			searchForm.setInput("", display);
			searchForm.setListener(this);
			// Input mode 1 marks the name-search input; onCommand runs the search on ACTION_SEND
			// only when inputMode is 1.
			searchForm.setInputMode(1);
			searchForm.show();
			updateProgress(null, 90);

			// build the mix your own form
			mixerForm = new IngredientPicker();
			// Picker rows 0 to 2 are ingredient slots and row 3 starts the search, as handled in
			// onItemSelected and onItemRangeAction.
			mixerForm.reset();
			mixerForm.loadImages();
			mixerForm.setImage(mixerImage);
			mixerForm.setLeftCommand("Select");
			mixerForm.setLeftCommand("Search");
			mixerForm.setRightCommand("Back");
			mixerForm
					.setText("Select 3 ingredients below to find cocktails that include them:");
			mixerForm.setListener(this);
			updateProgress(null, 100);

			// clear the ingredient indices
			for (int i = 0; i < 3; i++)
			{
				// -1 marks an empty slot in both arrays. The arrays are allocated in
				// constructorMainApp, which has to run before this task writes into them.
				selectedIngredientIndices[i] = -1;
				selectedIngredientIds[i] = -1;
			}

			// all ok
			display.setCurrent(mainMenu);

			// release screen images that aren't needed yet
			releaseScreens();
		}
		else if (state == 2)
		{
			// The letter index is rebuilt on each visit; buildLetterIndex fills letterCounts with
			// one count per letter from 'A'.
			releaseScreens();

			// build index list
			indexImage = ResourceUtil.loadImage("/index.jpg");
			letterMenu = new MenuItem();
			letterMenu.setImage(indexImage);
			letterMenu.setListener(this);
			letterMenu.setLeftCommand("Select");
			letterMenu.setRightCommand("Back");

			cocktailData.buildLetterIndex();
			for (int i = 0; i < cocktailData.letterCounts.length; i++)
			{
				String text = "";
				if (cocktailData.letterCounts[i] > 0)
				{
					// Index i in letterCounts is the letter 'A' + i. Letters with no cocktails are
					// skipped, which means a menu row number is not a letter offset.
					// The selection handler therefore reads the letter back from the row text.
					text = text + (char) ('A' + i);
					// For i = 1 with 12 cocktails, the row text becomes "B (12 cocktails)".
					text = text + " (";
					text = text + cocktailData.letterCounts[i];
					text = text + " cocktails)";
					letterMenu.append(text);
				}
			}

			// all ok
			display.setCurrent(letterMenu);
			// Clears the busy flag that onItemAction set on mainMenu before starting this task.
			mainMenu.setBusy(false);
		}
		else if (state == 3)
		{
			// Task 3 does not call releaseScreens, so letterMenu stays alive for Back from the
			// results list.
			letterResultsMenu = new MenuItem();
			letterResultsMenu.setListener(this);
			letterResultsMenu.setImage(indexImage);
			letterResultsMenu.setRightCommand("Back");
			letterResultsMenu.setLeftCommand("Select");

			// perform search
			letterList = new Vector();
			for (int i = 0; i < cocktailData.length; i++)
			{
				// The comparison is exact and case-sensitive. letterList receives each id at the
				// same position as its menu row.
				if (cocktailData.names[i].charAt(0) == selectedLetter)
				{
					letterList.addElement(new Short(cocktailData.ids[i]));
					letterResultsMenu.append(cocktailData.names[i]);
				}
			}

			// all ok
			display.setCurrent(letterResultsMenu);
			// Clears the busy flag that onItemAction set on letterMenu.
			letterMenu.setBusy(false);
		}
		else if (state == 4)
		{
			releaseScreens();

			resultsImage = ResourceUtil.loadImage("/searchresults.jpg");
			returnScreen = searchForm;
			searchResultsMenu = new MenuItem();
			searchResultsMenu.setListener(this);
			searchResultsMenu.setImage(resultsImage);
			searchResultsMenu.setRightCommand("Back");
			searchResultsMenu.setEmptyText("No cocktails found.");

			// perform search
			searchResults = new Vector();
			for (int i = 0; i < cocktailData.length; i++)
			{
				// searchTerm is already lowercased and trimmed in onCommand, and each name gets
				// the same treatment here, so this is a case-insensitive substring test: "gin"
				// matches "Gin Fizz" and "Virgin Mary". An empty term matches every cocktail,
				// because indexOf of an empty string returns 0.
				if (cocktailData.names[i].toLowerCase().trim()
						.indexOf(searchTerm) >= 0)
				{
					searchResults.addElement(new Short(cocktailData.ids[i]));
					searchResultsMenu.append(cocktailData.names[i]);
				}
			}
			// With no results no left command is set, so the empty menu offers only Back.
			if (searchResults.size() > 0)
				searchResultsMenu.setLeftCommand("Select");

			// all ok
			display.setCurrent(searchResultsMenu);
			// Clears the busy flag that onCommand or onCommandWithIndex set on searchForm before
			// task 4 started.
			searchForm.setBusy(false);
		}
		else if (state == 5)
		{
			releaseScreens();

			// prepare the result lists and ingredient matrix
			resultsImage = ResourceUtil.loadImage("/searchresults.jpg");
			// The three star images grade each result by how many of the chosen ingredients the
			// cocktail contains.
			starImage = ResourceUtil.loadImage("/star.png");
			halfStarImage = ResourceUtil.loadImage("/half_star.png");
			quarterStarImage = ResourceUtil.loadImage("/quarter_star.png");
			returnScreen = mixerForm;
			searchResultsMenu = new MenuItem();
			searchResultsMenu.setListener(this);
			searchResultsMenu.setImage(resultsImage);
			searchResultsMenu.setRightCommand("Back");
			searchResultsMenu.setEmptyText("No cocktails found.");
			searchResults = new Vector();
			// matchList[i] collects, in recipe table order, the ids of cocktails whose recipe uses
			// the ingredient in slot i. An empty slot leaves its list empty.
			Vector[] matchList = new Vector[3];

			// perform search
			for (int i = 0; i < 3; i++)
			{
				matchList[i] = new Vector();
				if (selectedIngredientIds[i] != -1)
				{
					System.out.println("Searching for ingredient "
							+ selectedIngredientIds[i]);
					for (int j = 0; j < recipeIngredients.length; j++)
					{
						if (recipeIngredients.ingredientUids[j] == selectedIngredientIds[i])
							matchList[i].addElement(new Short(
									recipeIngredients.cocktailUids[j]));
					}
				}
			}

			// identify existing columns
			boolean col0 = (matchList[0].size() > 0), col1 = (matchList[1]
					.size() > 0), col2 = (matchList[2].size() > 0);
			Image starIcon = null;
			// tier counts the slots whose match list is non-empty, not the slots that were
			// selected, so an ingredient that appears in no recipe counts as an empty slot. If
			// slots A and B have matches and C is empty, tier is 2. If no slot has matches, tier
			// is 0, every pass is skipped and the menu shows its empty text.
			int tier = 3;
			if (col0 == false) tier--;
			if (col1 == false) tier--;
			if (col2 == false) tier--;
			short cocktailId;

			// search for exact matches first
			if (col0 == true && col1 == true && col2 == true)
			{
				// A cocktail found in all three lists is a full match and gets the full star. This
				// pass runs only when tier is 3.
				for (int i = 0; i < matchList[0].size(); i++)
				{
					cocktailId = ((Short) matchList[0].elementAt(i))
							.shortValue();
					if (containsId(matchList[1], cocktailId)
							&& containsId(matchList[2], cocktailId))
					{
						searchResults.addElement(new Short(cocktailId));
						searchResultsMenu.appendWithImage(cocktailData
								.nameById(cocktailId), starImage);
					}
				}
			}

			// then search for two-star matches
			if (tier == 2) starIcon = starImage;
			else if (tier == 3) starIcon = halfStarImage;
			// Two-ingredient matches get the full star when tier is 2, because they then use every
			// non-empty list, and the half star when tier is 3. With tier 1 neither two-list pass
			// runs, so starIcon staying null is never used.
			if (col0 == true && (col1 == true || col2 == true))
			{
				for (int i = 0; i < matchList[0].size(); i++)
				{
					cocktailId = ((Short) matchList[0].elementAt(i))
							.shortValue();
					// The containsId check on searchResults skips cocktails already listed by an
					// earlier, better-graded pass.
					if ((containsId(matchList[1], cocktailId) || containsId(
							matchList[2], cocktailId))
							&& containsId(searchResults, cocktailId) == false)
					{
						searchResults.addElement(new Short(cocktailId));
						searchResultsMenu.appendWithImage(cocktailData
								.nameById(cocktailId), starIcon);
					}
				}
			}
			if (col1 == true && col2 == true)
			{
				for (int i = 0; i < matchList[1].size(); i++)
				{
					cocktailId = ((Short) matchList[1].elementAt(i))
							.shortValue();
					if (containsId(matchList[2], cocktailId)
							&& containsId(searchResults, cocktailId) == false)
					{
						searchResults.addElement(new Short(cocktailId));
						searchResultsMenu.appendWithImage(cocktailData
								.nameById(cocktailId), starIcon);
					}
				}
			}

			// then add one-star results
			Image oneStarIcon;
			// One-ingredient matches get the half star when two lists are non-empty, the quarter
			// star when three are, and the full star when only one list exists. For example, with
			// tier 3 a cocktail containing only slot B's ingredient gets the quarter star.
			if (tier == 2) oneStarIcon = halfStarImage;
			else if (tier == 3) oneStarIcon = quarterStarImage;
			else oneStarIcon = starImage;
			// The single-list passes run in slot order and skip ids already added, so the finished
			// list runs from best grade to worst, and searchResults stays parallel to the menu
			// rows.
			if (col0 == true)
			{
				for (int i = 0; i < matchList[0].size(); i++)
				{
					cocktailId = ((Short) matchList[0].elementAt(i))
							.shortValue();
					if (containsId(searchResults, cocktailId) == false)
					{
						searchResults.addElement(new Short(cocktailId));
						searchResultsMenu.appendWithImage(cocktailData
								.nameById(cocktailId), oneStarIcon);
					}
				}
			}
			if (col1 == true)
			{
				for (int i = 0; i < matchList[1].size(); i++)
				{
					cocktailId = ((Short) matchList[1].elementAt(i))
							.shortValue();
					if (containsId(searchResults, cocktailId) == false)
					{
						searchResults.addElement(new Short(cocktailId));
						searchResultsMenu.appendWithImage(cocktailData
								.nameById(cocktailId), oneStarIcon);
					}
				}
			}
			if (col2 == true)
			{
				for (int i = 0; i < matchList[2].size(); i++)
				{
					cocktailId = ((Short) matchList[2].elementAt(i))
							.shortValue();
					if (containsId(searchResults, cocktailId) == false)
					{
						searchResults.addElement(new Short(cocktailId));
						searchResultsMenu.appendWithImage(cocktailData
								.nameById(cocktailId), oneStarIcon);
					}
				}
			}

			// all ok
			if (searchResults.size() > 0)
				searchResultsMenu.setLeftCommand("Select");
			display.setCurrent(searchResultsMenu);
			searchForm.setBusy(false);
		}
		else if (state == 6)
		{
			releaseScreens();

			// setup drinking games screen
			gamesImage = ResourceUtil.loadImage("/games.jpg");
			// Game rows come from /games/list.txt, one per line. showGameDetail opens row i as
			// /games/game<i>.txt, so the list and the file numbering must stay in step.
			gamesMenu = new MenuItem();
			gamesMenu.setImage(gamesImage);
			gamesMenu.setLeftCommand("Select");
			gamesMenu.setRightCommand("Back");
			gamesMenu.setListener(this);

			// load the list we need to fill in
			Vector lines = ResourceUtil.split("\n", ResourceUtil
					.loadText("/games/list.txt"));

			// fill in the items
			for (int i = 0; i < lines.size(); i++)
				gamesMenu.append(((String) lines.elementAt(i)).trim());

			// all ok
			display.setCurrent(gamesMenu);
		}
		else if (state == 7)
		{
			releaseScreens();

			// setup classic menu
			classicList = new Vector();
			classicMenu = new MenuItem();
			classicMenu.setImage(classicImage);
			classicMenu.setLeftCommand("Select");
			classicMenu.setRightCommand("Back");
			classicMenu.setListener(this);

			// populate the items
			// classicList is parallel to classicMenu rows, and onItemAction indexes it by the
			// selected row.
			for (int i = 0; i < cocktailData.length; i++)
			{
				if (cocktailData.classicFlags[i])
				{
					classicList.addElement(new Short(cocktailData.ids[i]));
					classicMenu.append(cocktailData.names[i]);
				}
			}

			// all ok
			display.setCurrent(classicMenu);
		}
		else if (state == 8)
		{
			releaseScreens();

			// setup category results menu
			categoryResults = new Vector();
			categoryResultsMenu = new MenuItem();
			categoryResultsMenu.setImage(recipesImage);
			categoryResultsMenu.setLeftCommand("Select");
			categoryResultsMenu.setRightCommand("Back");
			categoryResultsMenu.setListener(this);

			// populate the items
			for (int i = 0; i < cocktailData.length; i++)
			{
				// Lists only the cocktails whose category number equals the chosen categoryMenu
				// row; categoryResults keeps their ids in row order.
				if (cocktailData.categoryIndices[i] == categoryIndex)
				{
					categoryResults.addElement(new Short(cocktailData.ids[i]));
					categoryResultsMenu.append(cocktailData.names[i]);
				}
			}

			// all ok
			display.setCurrent(categoryResultsMenu);
		}
		else if (state == 9)
		{
			releaseScreens();
			// Task 9 shows the closing canvas, given 5000 and mainMenu's width and height.
			// onSplashFinished is the callback that receives this canvas.
			adScreen = new SplashCanvas(
					this, 5000, mainMenu.getWidth(), mainMenu.getHeight()
			);
			adScreen.loadImages();
			display.setCurrent(adScreen);
		}
		// Cleared last, after the new screen is current. A request made while this task ran was
		// refused by startTask; requests after this line start a new worker.
		worker = null;
	}

	/**
	 * Drops the splash, the per-task lists, their id vectors and their header images so they can
	 * be collected. The menus built by task 1 (main, categories, info, search form, mixer) and
	 * favouritesMenu are untouched. Any list nulled here must be rebuilt by its task before use,
	 * which is why tasks 2 and 4 to 9 call this before building their own screen.
	 */
	public void releaseScreens()
	{
		if (splash != null)
			splash.releaseImages();
		splash = null;
		gamesImage = null;
		gamesMenu = null;
		resultsImage = null;
		quarterStarImage = null;
		halfStarImage = null;
		starImage = null;
		searchResultsMenu = null;
		indexImage = null;
		letterMenu = null;
		letterResultsMenu = null;
		letterList = null;
		classicMenu = null;
		classicList = null;
		categoryResultsMenu = null;
		categoryResults = null;
		System.gc();
	}

	/**
	 * Linear scan of a Vector of Short that returns false for an empty vector. The ingredient
	 * ranking calls it inside loops, so its cost grows with the product of the list sizes.
	 */
	public boolean containsId(Vector idList, short id)
	{
		int count = idList.size();
		int data;

		for (int i = 0; i < count; i++)
		{
			data = ((Short) idList.elementAt(i)).shortValue();
			if (id == data) return true;
		}
		return false;
	}

	/**
	 * Maps a loader's own 0..100 progress onto one fifth of the splash bar: a base chosen by
	 * sender plus progress / 5. For glassData at 50, the bar shows 20 + 10 = 30. Any other sender,
	 * null included, uses base 80. splash must be non-null when this is called.
	 */
	public void updateProgress(TextResourceLoader sender, int progress)
	{
		int base;
		if (sender == ingredientData) base = 0;
		else if (sender == glassData) base = 20;
		else if (sender == recipeIngredients) base = 40;
		else if (sender == cocktailData) base = 60;
		else base = 80;
		splash.progress = base + progress / 5;
	}

	/**
	 * Begins the full load as task 1. It goes through startTask, so it does nothing while another
	 * worker is alive.
	 */
	public void startLoading()
	{
		startTask(1);
	}

	/**
	 * Starts one worker at a time. A request made while worker is non-null is dropped, not queued,
	 * so callers that set a busy flag first rely on run() clearing worker.
	 */
	public void startTask(int task)
	{
		if (worker == null)
		{
			state = task;
			worker = new Thread(this);
			worker.start();
		}
	}

	/**
	 * which is both the help file number and the infoMenu row used for the title, so showHelp(4)
	 * reads /help/help4.txt under the "About" row title. The list references are dropped
	 * beforehand to free memory; those screens are rebuilt when next opened.
	 */
	public void showHelp(int which)
	{
		favouritesMenu = null;
		cocktailForm = null;
		searchResultsMenu = null;
		letterMenu = null;
		letterResultsMenu = null;
		ingredientMenu = null;
		glassMenu = null;
		System.gc();

		String text = ResourceUtil.loadText("/help/help" + which + ".txt");
		// Turns the fraction texts into the single characters used in their place on screen.
		// showCocktail applies the same mapping, so the two must change together.
		text = ResourceUtil.replaceAll("1/2", "<", text);
		text = ResourceUtil.replaceAll("1/4", "=", text);
		text = ResourceUtil.replaceAll("3/4", ">", text);
		text = ResourceUtil.replaceAll("1/3", "{", text);
		text = ResourceUtil.replaceAll("2/3", "|", text);

		infoDetailForm = new MessageScreen();
		infoDetailForm.setImage(infoImage);
		infoDetailForm.setListener(this);
		infoDetailForm.setRightCommand("Back");
		infoDetailForm.setTitle(infoMenu.getString(which));
		infoDetailForm.setText(text);
		display.setCurrent(infoDetailForm);
	}

	public void showGameDetail(int which)
	{
		String text = ResourceUtil.loadText("/games/game" + which + ".txt");
		// Game files store line breaks as a backslash followed by n; this turns each pair into a
		// real newline.
		text = ResourceUtil.replaceAll("\\n", "\n", text);

		gameDetailForm = new MessageScreen();
		gameDetailForm.setImage(gamesImage);
		gameDetailForm.setListener(this);
		gameDetailForm.setRightCommand("Back");
		gameDetailForm.setTitle(gamesMenu.getString(which));
		gameDetailForm.setText(text);
		display.setCurrent(gameDetailForm);
	}

	/**
	 * Built on each call, with rows in glassData order, so onItemAction maps a row straight to
	 * glassData.uids[row].
	 */
	public void showGlassMenu()
	{
		favouritesMenu = null;
		cocktailForm = null;
		searchResultsMenu = null;
		letterMenu = null;
		letterResultsMenu = null;
		ingredientMenu = null;
		infoDetailForm = null;
		System.gc();
		glassMenu = new MenuItem();
		glassMenu.setImage(infoImage);
		glassMenu.setLeftCommand("Select");
		glassMenu.setRightCommand("Back");
		glassMenu.setListener(this);

		// Populate the menu
		for (int i = 0; i < glassData.length; i++)
			glassMenu.append(glassData.names[i]);
		display.setCurrent(glassMenu);
	}

	/**
	 * Builds a new list on each call. Filter mode starts with a "(No Ingredient)" row and lists
	 * only searchable ingredients, so rows no longer line up with ingredientData; ingredientIds is
	 * kept parallel to the rows for that reason. In detail mode rows match ingredientData one to
	 * one.
	 */
	public void showIngredientMenu(boolean searchMode)
	{
		favouritesMenu = null;
		cocktailForm = null;
		searchResultsMenu = null;
		letterMenu = null;
		letterResultsMenu = null;
		glassMenu = null;
		infoDetailForm = null;
		System.gc();

		ingredientFilterOn = searchMode;
		ingredientIds = new Vector();
		ingredientMenu = new MenuItem();
		ingredientMenu.setLeftCommand("Select");
		ingredientMenu.setRightCommand("Back");
		ingredientMenu.setListener(this);

		// add "none selected" option when searching
		if (searchMode)
		{
			ingredientMenu.append("(No Ingredient)");
			ingredientIds.addElement(new Short((short) -1));
		}
		else ingredientMenu.setImage(infoImage);

		// Populate the menu
		for (int i = 0; i < ingredientData.length; i++)
		{
			if (searchMode == false || ingredientData.searchable[i])
			{
				ingredientMenu.append(ingredientData.names[i]);
				ingredientIds.addElement(new Short(ingredientData.uids[i]));
			}
		}
		display.setCurrent(ingredientMenu);
	}

	/**
	 * Recreates both the email form, prefilled with the remembered address, and the favourites
	 * list on each visit, so the list always reflects the current favourites Vector.
	 */
	public void showFavourites()
	{
		favouritesMenu = null;
		cocktailForm = null;
		searchResultsMenu = null;
		letterMenu = null;
		letterResultsMenu = null;
		infoDetailForm = null;
		System.gc();

		// Create the email entry form
		emailForm = new MessageScreen();
		emailForm.setImage(favouritesImage);
		emailForm.setRightCommand("Back");
		emailForm.setLeftCommand("Send");
		emailForm
				.setText("Enter you email address below to send your chosen cocktail recipe to:");
		emailForm.setListener(this);
		emailForm.setInput(emailAddress, display);
		// Input mode 2 marks the email input; onCommand sends on ACTION_SEND only when inputMode
		// is 2.
		emailForm.setInputMode(2);
		emailForm.show();

		favouritesMenu = new MenuItem();
		favouritesMenu.setImage(favouritesImage);
		favouritesMenu.setListener(this);
		favouritesMenu.setRightCommand("Back");
		favouritesMenu.setEmptyText("You have no favourites");
		if (favourites.size() > 0)
		{
			// Commands are added in the order Select, Delete, Email. onItemRangeAction treats
			// options 0, 1 and 2 in that same order.
			favouritesMenu.setLeftCommand("Select");
			favouritesMenu.setLeftCommand("Delete");
			favouritesMenu.setLeftCommand("Email");
			short cocktailId, index;
			for (int i = 0; i < favourites.size(); i++)
			{
				cocktailId = ((Short) favourites.elementAt(i)).shortValue();
				// Names are found by id through indexOfId, so the list depends on the saved ids
				// still existing in the loaded cocktail data.
				index = cocktailData.indexOfId(cocktailId);
				favouritesMenu.append(cocktailData.names[index]);
			}
		}
		display.setCurrent(favouritesMenu);
	}

	/**
	 * Does nothing when the uid is not in glassData (-1). Otherwise the form shows the
	 * description, a blank line, then the volume in ml.
	 */
	public void showGlassDetail(short uid)
	{
		short which = glassData.indexOfUid(uid);
		if (which == -1) return;

		glassForm = new MessageScreen();
		glassForm.setImage(infoImage);
		glassForm.setListener(this);
		glassForm.setRightCommand("Back");
		String text = glassData.descriptions[which] + "\n" + "\n";
		text += "Volume: " + glassData.volumes[which] + "ml" + "\n";

		glassForm.setTitle(glassData.names[which]);
		glassForm.setText(text);
		display.setCurrent(glassForm);
	}

	/**
	 * The Brands and Substitutes lines are added only when their text is non-empty; the alcohol
	 * line is always shown.
	 */
	public void showIngredientDetail(short uid)
	{
		short which = ingredientData.indexOfUid(uid);
		if (which == -1) return;

		ingredientForm = new MessageScreen();
		ingredientForm.setImage(infoImage);
		ingredientForm.setListener(this);
		ingredientForm.setRightCommand("Back");
		String text = ingredientData.descriptions[which] + "\n" + "\n";
		text += "Alcohol: " + ingredientData.alcoholContent[which] + "%" + "\n";
		if (ingredientData.brands[which].length() > 0)
			text += "Brands: " + ingredientData.brands[which] + "\n";
		if (ingredientData.substitutes[which].length() > 0)
			text += "Substitutes: " + ingredientData.substitutes[which] + "\n";

		ingredientForm.setTitle(ingredientData.names[which]);
		ingredientForm.setText(text);
		display.setCurrent(ingredientForm);
	}

	/**
	 * Builds the recipe view for one id and returns silently for an unknown id, leaving the
	 * previous screen current. From favourites the left command is Email; otherwise it is "Add
	 * Fav.", unless the id is already a favourite, in which case only Back is offered.
	 */
	public void showCocktail(short cocktailId, boolean fromFavourites)
	{
		short which = cocktailData.indexOfId(cocktailId);
		if (which == -1) return;
		selectedCocktailId = cocktailId;
		this.fromFavourites = fromFavourites;

		cocktailForm = new MessageScreen();
		if (fromFavourites) cocktailForm.setImage(favouritesImage);
		else if (lastListScreen == classicMenu)
			cocktailForm.setImage(classicImage);
		else cocktailForm.setImage(recipesImage);
		cocktailForm.setListener(this);
		cocktailForm.setRightCommand("Back");
		boolean alreadyFav = false;
		short data;

		if (fromFavourites == false)
		{
			for (int i = 0; i < favourites.size(); i++)
			{
				data = ((Short) favourites.elementAt(i)).shortValue();
				if (cocktailId == data)
				{
					alreadyFav = true;
					break;
				}
			}
			if (alreadyFav == false) cocktailForm.setLeftCommand("Add Fav.");
		}
		else cocktailForm.setLeftCommand("Email");

		cocktailForm.setTitle(cocktailData.names[which]);
		String text = cocktailData.descriptions[which] + "\n" + "\n";
		text = ResourceUtil.replaceAll("1/2", "<", text);
		text = ResourceUtil.replaceAll("1/4", "=", text);
		text = ResourceUtil.replaceAll("3/4", ">", text);
		text = ResourceUtil.replaceAll("1/3", "{", text);
		text = ResourceUtil.replaceAll("2/3", "|", text);

		short ingredient;
		String amount;
		// Ingredient lines come from a scan of the whole recipe table, in table order, one line
		// per row with this cocktail id: the amount, a space, then the ingredient name.
		for (int i = 0; i < recipeIngredients.length; i++)
		{
			if (recipeIngredients.cocktailUids[i] == cocktailId)
			{
				ingredient = recipeIngredients.ingredientUids[i];
				amount = recipeIngredients.amounts[i];
				amount = ResourceUtil.replaceAll("1/2", "<", amount);
				amount = ResourceUtil.replaceAll("1/4", "=", amount);
				amount = ResourceUtil.replaceAll("3/4", ">", amount);
				amount = ResourceUtil.replaceAll("1/3", "{", amount);
				amount = ResourceUtil.replaceAll("2/3", "|", amount);
				text += amount + " " + ingredientData.nameByUid(ingredient);
				text += "\n";
			}
		}
		text += "\nGlass: "
				+ glassData.nameByUid(cocktailData.glassIds[which]) + "\n";
		cocktailForm.setText(text);
		display.setCurrent(cocktailForm);
	}

	/**
	 * Routes message-screen commands by comparing the sender with each form field. The promo error
	 * alert is checked first, and only its secondary command returns to the main menu.
	 */
	public void onCommand(MessageScreen sender, int command)
	{
		if (sender == PromoConfig.errorAlert)
		{
			if (command == MessageScreen.ACTION_SELECT_SECONDARY)
				display.setCurrent(mainMenu);
			return;
		}
		
		if (sender == cocktailForm)
		{
			if (command == MessageScreen.ACTION_SELECT_PRIMARY)
			{
				if (fromFavourites)
				{
					emailReturnScreen = cocktailForm;
					display.setCurrent(emailForm);
				}
				else
				{
					// After adding, the commands shrink to Back only, so the same form cannot add
					// the cocktail a second time. The list is saved straight away.
					favourites.addElement(new Short(selectedCocktailId));
					cocktailForm.showMessage("Favourite Added",
							cocktailData.nameById(selectedCocktailId)
									+ " has been added to your list of "
									+ "favourite cocktails.");
					cocktailForm.clearCommands();
					cocktailForm.setRightCommand("Back");
					saveFavourites();
				}
			}
			else if (command == MessageScreen.ACTION_SELECT_SECONDARY
					|| command == MessageScreen.ACTION_CANCEL)
				display.setCurrent(lastListScreen);
		}
		else if (sender == ingredientForm)
		{
			if (command == MessageScreen.ACTION_SELECT_SECONDARY
					|| command == MessageScreen.ACTION_CANCEL)
				display.setCurrent(ingredientMenu);
		}
		else if (sender == glassForm)
		{
			if (command == MessageScreen.ACTION_SELECT_SECONDARY
					|| command == MessageScreen.ACTION_CANCEL)
				display.setCurrent(glassMenu);
		}
		else if (sender == searchForm)
		{
			if (command == MessageScreen.ACTION_SELECT_SECONDARY
					|| command == MessageScreen.ACTION_CANCEL)
				display.setCurrent(mainMenu);
			else if (command == MessageScreen.ACTION_SEND
					&& searchForm.inputMode == 1)
			{
				// The busy flag stays on until task 4 clears it. The term is normalised here once,
				// so run() compares it as is.
				searchForm.setBusy(true);
				searchTerm = (searchForm.getInput().toLowerCase().trim());
				startTask(4);
			}
		}
		else if (sender == infoDetailForm)
		{
			if (command == MessageScreen.ACTION_SELECT_SECONDARY
					|| command == MessageScreen.ACTION_CANCEL)
				display.setCurrent(infoMenu);
		}
		else if (sender == gameDetailForm)
		{
			if (command == MessageScreen.ACTION_SELECT_SECONDARY
					|| command == MessageScreen.ACTION_CANCEL)
				display.setCurrent(gamesMenu);
		}
		else if (sender == emailForm)
		{
			if (command == MessageScreen.ACTION_SELECT_SECONDARY
					|| command == MessageScreen.ACTION_CANCEL)
				display.setCurrent(emailReturnScreen);
			else if (command == MessageScreen.ACTION_SEND
					&& emailForm.inputMode == 2)
				sendFavouriteEmail();
		}
	}

	public void sendFavouriteEmail()
	{
		// Check if the email address is valid
		emailAddress = emailForm.getInput().trim();
		if (emailAddress.indexOf("@") == -1 || emailAddress.indexOf(".") == -1
				|| emailAddress.length() < 7)
		{
			emailForm.showMessage("Email Problem",
					"Sorry, your email address is invalid.\n\n"
							+ "Please correct and try again.");
			return;
		}

		// Remember the email address
		saveEmail();

		// Set the form to busy
		emailForm.clearCommands();
		emailForm.setRightCommand("Back");
		// Only Back remains while sending; showEmailResult turns the send result code into a
		// message and restores the commands.
		short cocktailId = ((Short) favourites.elementAt(favouritesMenu
				.getSelectedIndex())).shortValue();
		emailForm.setSending(true);

		// Initiate the email to be sent
		EmailSender sender = new EmailSender(this, cocktailId,
				emailAddress);
		sender.start();
	}

	/**
	 * ACTION_EDIT with index 1 is the form's second command. For searchForm it starts the same
	 * name search as ACTION_SEND; for emailForm it sends, without the inputMode check used in
	 * onCommand.
	 */
	public void onCommandWithIndex(MessageScreen sender, int command, int index)
	{
		if (sender == searchForm)
		{
			if (command == MessageScreen.ACTION_EDIT
					&& index == 1)
			{
				searchForm.setBusy(true);
				searchTerm = (searchForm.getInput().toLowerCase().trim());
				startTask(4);
			}
		}
		else if (sender == emailForm)
		{
			if (command == MessageScreen.ACTION_EDIT
					&& index == 1)
				sendFavouriteEmail();
		}
	}

	/**
	 * Codes 0 to 3 have their own messages; any other value, negative included, shows as a network
	 * error with the code in the title. The commands are then reset to Back plus the Select and
	 * Email options.
	 */
	public void showEmailResult(int code)
	{
		// Display result to user
		if (code == 0)
			emailForm.showMessage("Cocktail Sent",
					"Cocktail recipe sent successfully!");
		else if (code == 1)
			emailForm.showMessage("Email Error",
					"Sorry, there was a problem with your email address, "
							+ "please check and try again.");
		else if (code == 2)
			emailForm.showMessage("Internal Error",
					"Sorry, an internal error has occurred.");
		else if (code == 3)
			emailForm.showMessage("Network Error",
					"Sorry, there was a problem sending your cocktail.");
		else
			emailForm.showMessage("Network Error " + code,
					"Sorry, there was a problem connecting to the mobile "
							+ "network.\n\nPlease check your settings and try "
							+ "again.");

		// Disable busy cursor and update menu options
		emailForm.setSending(false);
		emailForm.clearCommands();
		emailForm.setRightCommand("Back");
		emailForm.setLeftCommand("Select");
		emailForm.setLeftCommand("Email");
	}

	/**
	 * Primary and send both count as selection and use the selected row. Secondary and cancel
	 * count as Back and return to the sender's parent screen.
	 */
	public void onItemAction(MenuItem sender, int command)
	{
		if (command == MenuItem.ACTION_SELECT_PRIMARY || command == MenuItem.ACTION_SEND)
		{
			int id = sender.getSelectedIndex();
			// main menu
			if (sender == mainMenu)
			{
				// Without the promo row, Exit sits at row 8; shifting it to 9 lets one switch
				// serve both layouts.
				if (!PromoConfig.promoEnabled && id == 8) id++;
				switch (id)
				{
				case 0:
					display.setCurrent(categoryMenu);
					break;
				case 1:
					startTask(7);
					break;
				case 2:
					display.setCurrent(searchForm);
					break;
				case 3:
					display.setCurrent(mixerForm);
					break;
				case 4:
					startTask(6);
					break;
				case 5:
					showFavourites();
					break;
				case 6:
					infoMenu.setSelectedIndex(0);
					display.setCurrent(infoMenu);
					break;
				case 7:
					// The menu shows busy until task 2 clears it.
					mainMenu.setBusy(true);
					startTask(2);
					break;
				case 8:
					try
					{
						// platformRequest returns true when the MIDlet has to
						// exit before the request can be handled
						if (platformRequest(PromoConfig.promoUrl) && !PromoConfig.ignoreExitRequest) startTask(9);
					}
					catch (Exception e)
					{
						// Any failure of the platform request shows the promo error alert;
						// onCommand returns from it to the main menu.
						display.setCurrent(PromoConfig.errorAlert);
					}
					break;
				case 9:
					startTask(9);
					break;
				}
			}
			else if (sender == infoMenu)
			{
				switch (id)
				{
				case 0:
					showHelp(0);
					break;
				case 1:
					showHelp(1);
					break;
				case 2:
					showIngredientMenu(false);
					break;
				case 3:
					showGlassMenu();
					break;
				case 4:
					showHelp(4);
					break;
				}
			}
			else if (sender == ingredientMenu)
			{
				// In filter mode, row 0 ("(No Ingredient)") clears the current slot. Any other row
				// gives the slot its name, its row number for later reselection, and its uid from
				// ingredientIds. In detail mode the row maps straight to ingredientData.
				if (ingredientFilterOn)
				{
					// return to search form
					if (ingredientMenu.getSelectedIndex() == 0)
					{
						mixerForm.setIngredient("", mixerForm
								.getSelectedIndex());
						selectedIngredientIndices[mixerForm.getSelectedIndex()] = -1;
						selectedIngredientIds[mixerForm.getSelectedIndex()] = -1;
					}
					else
					{
						mixerForm.setIngredient(ingredientMenu.getSelectedText(), mixerForm.getSelectedIndex());
						selectedIngredientIndices[mixerForm.getSelectedIndex()] = ingredientMenu.getSelectedIndex();
						selectedIngredientIds[mixerForm.getSelectedIndex()] = ((Short) ingredientIds.elementAt(ingredientMenu.getSelectedIndex())).shortValue();
					}
					display.setCurrent(mixerForm);
				}
				else showIngredientDetail(ingredientData.uids[id]);
			}
			else if (sender == categoryMenu)
			{
				categoryIndex = id;
				startTask(8);
			}
			else if (sender == glassMenu)
			{
				showGlassDetail(glassData.uids[id]);
			}
			else if (sender == letterMenu)
			{
				selectedLetter = letterMenu.getSelectedText().charAt(0);
				// letterMenu stays busy until task 3 clears it.
				letterMenu.setBusy(true);
				startTask(3);
			}
			else if (sender == letterResultsMenu)
			{
				// The row number indexes the id vector that was built alongside this menu.
				short selectId = ((Short) letterList.elementAt(id)).shortValue();
				lastListScreen = letterResultsMenu;
				showCocktail(selectId, false);
			}
			else if (sender == searchResultsMenu)
			{
				short selectId = ((Short) searchResults.elementAt(id)).shortValue();
				lastListScreen = searchResultsMenu;
				showCocktail(selectId, false);
			}
			else if (sender == favouritesMenu)
			{
				short selectedFav = ((Short) favourites.elementAt(id)).shortValue();
				lastListScreen = favouritesMenu;
				showCocktail(selectedFav, true);
			}
			else if (sender == gamesMenu)
			{
				// The game row number doubles as the game file number.
				showGameDetail(id);
			}
			else if (sender == classicMenu)
			{
				short selectId = ((Short) classicList.elementAt(id)).shortValue();
				lastListScreen = classicMenu;
				showCocktail(selectId, false);
			}
			else if (sender == categoryResultsMenu)
			{
				short selectId = ((Short) categoryResults.elementAt(id)).shortValue();
				lastListScreen = categoryResultsMenu;
				showCocktail(selectId, false);
			}
		}
		else if (command == MenuItem.ACTION_SELECT_SECONDARY || command == MenuItem.ACTION_CANCEL)
		{
			// ACTION_CANCEL (the alt key) on the main menu is excluded here, so only Back starts the
			// closing canvas.
			if (sender == letterMenu || sender == categoryMenu || sender == infoMenu
					|| sender == favouritesMenu || sender == gamesMenu
					|| sender == classicMenu)
				display.setCurrent(mainMenu);
			else if (sender == ingredientMenu)
			{
				if (ingredientFilterOn)
					display.setCurrent(mixerForm);
				else
					display.setCurrent(infoMenu);
			}
			else if (sender == glassMenu)
				display.setCurrent(infoMenu);
			else if (sender == letterResultsMenu)
				display.setCurrent(letterMenu);
			else if (sender == mainMenu && command != MenuItem.ACTION_CANCEL)
			{
				// Back on the main menu starts task 9, the closing canvas, rather than exiting
				// directly.
				startTask(9);
			}
			// from search results back to original search
			else if (sender == searchResultsMenu)
				display.setCurrent(returnScreen);
			// from categories (recipe) to regular results
			else if (sender == categoryResultsMenu)
				display.setCurrent(categoryMenu);
		}
	}

	/**
	 * Handles the favourites menu's Select, Delete and Email options by option number; other
	 * senders and commands are ignored.
	 */
	public void onItemRangeAction(MenuItem sender, int command, int menuIndex)
	{
		// favourites actions
		if (sender == favouritesMenu && command == MenuItem.ACTION_EDIT)
		{
			int id = favouritesMenu.getSelectedIndex();
			if (menuIndex == 0)
			{
				short selectedFav = ((Short) favourites.elementAt(id)).shortValue();
				lastListScreen = favouritesMenu;
				showCocktail(selectedFav, true);
			}
			else if (menuIndex == 1)
			{
				// remove the item
				favourites.removeElementAt(favouritesMenu.getSelectedIndex());
				// Removing from both the Vector and the menu at the same row keeps them parallel,
				// and saving right away persists the deletion.
				favouritesMenu.delete(favouritesMenu.getSelectedIndex());
				saveFavourites();

				// if empty, remove the left command and activate the right
				if (favourites.size() == 0)
				{
					favouritesMenu.clearCommands();
					favouritesMenu.setRightCommand("Back");
				}
				// not empty
				else
				{
					// When the last row was deleted, the selection moves up one: with 3 favourites
					// and row 2 deleted, the size becomes 2 and row 1 is selected.
					if (id >= favourites.size())
						favouritesMenu.setSelectedIndex(id - 1);
				}
			}
			else if (menuIndex == 2)
			{
				emailReturnScreen = favouritesMenu;
				display.setCurrent(emailForm);
			}
		}
	}

	/**
	 * Picker row 3 is the search action. Rows 0 to 2 open the filtered ingredient list with that
	 * slot's earlier row preselected, which is -1 when the slot is empty.
	 */
	public void onItemSelected(IngredientPicker sender, int command)
	{
		if (sender == mixerForm)
		{
			if (command == IngredientPicker.ACTION_SELECT_SECONDARY
					|| command == IngredientPicker.ACTION_CANCEL)
				display.setCurrent(mainMenu);
			else if (command == IngredientPicker.ACTION_SEND)
			{
				if (mixerForm.getSelectedIndex() == 3) runIngredientSearch();
				else
				{
					showIngredientMenu(true);
					ingredientMenu
							.setSelectedIndex(selectedIngredientIndices[mixerForm
									.getSelectedIndex()]);
				}
			}
		}
	}

	/**
	 * Gives the picker's ACTION_EDIT command the same behaviour that onItemSelected gives
	 * ACTION_SEND.
	 */
	public void onItemRangeAction(IngredientPicker sender, int command, int menuIndex)
	{
		if (sender == mixerForm)
		{
			if (command == IngredientPicker.ACTION_EDIT) 
			{
				if (mixerForm.getSelectedIndex() == 3) runIngredientSearch();
				else
				{
					showIngredientMenu(true);
					ingredientMenu
							.setSelectedIndex(selectedIngredientIndices[mixerForm
									.getSelectedIndex()]);
				}
			}
		}
	}

	/**
	 * Task 5 needs at least one non-empty slot. With all three at -1, a message is shown and no
	 * task starts.
	 */
	public void runIngredientSearch()
	{
		// verify that a search can be performed
		if (selectedIngredientIds[0] == -1
				&& selectedIngredientIds[1] == -1
				&& selectedIngredientIds[2] == -1)
		{
			mixerForm.showMessage("Select Ingredient",
					"You must select at least one ingredient to perform a "
							+ "search.");
			return;
		}

		// ok to search
		startTask(5);
	}

	/**
	 * When VservManager.startMainApp is set, this calls startMainApp, which is empty here.
	 * Otherwise the first call builds the configuration and shows the start screen through
	 * VservManager.
	 */
	protected void startApp()
	{
		if(VservManager.startMainApp)
		{
			startMainApp();
		}
		else
		{
			if(!isStartInstanceRunning)
			{
				isStartInstanceRunning = true;
				configHashTable = new Hashtable();
		        configHashTable.put("appId", "YOUR_VSERV_APP_ID");
			    configHashTable.put("viewMandatory", "true");
			    VservManager vservmanager=new VservManager(this, configHashTable);
			    vservmanager.showAtStart();
				
			}			
		}
	}

	/**
	 * Resets the app state, and must run before task 1, which writes into the three-slot arrays
	 * allocated here. It gets the Display, starts a DisplayPoller on it, then starts task 0 to
	 * show the splash.
	 */
	public void constructorMainApp()
	{
		worker = null;
		state = 0;

		// setup variables
		fromFavourites = false;
		ingredientFilterOn = true;
		selectedIngredientIndices = new int[3];
		selectedIngredientIds = new int[3];
		searchTerm = "";
		emailAddress = "";
		categoryIndex = 0;

		// start the loader screen
		display = Display.getDisplay(this);
		(new DisplayPoller(display)).start();
		startTask(0);
	}

	/**
	 * Empty hook; startApp calls it when VservManager.startMainApp is set.
	 */
	public void startMainApp()
	{
	}

	/**
	 * Empty, so destroyApp and onSplashFinished release nothing through it.
	 */
	public void destroyMainApp(boolean flag)
	{
	}

	/**
	 * Empty; pauseApp reaches it only when VservManager.startMainApp is set.
	 */
	public void pauseMainApp()
	{
	}

	// Separate method to save the email address in the record store.
	public void saveEmail()
	{
		try
		{
			// Failures are ignored, so the address is then simply not remembered for the next run.
			RecordStoreHelper.saveStringRecord(emailAddress, "favs_email");
		}
		catch (Exception e)
		{}
	}

	// Separate method to read the email address from the record store.
	public void loadEmail()
	{
		try
		{
			// Any error leaves the address empty, which prefills the email form with nothing.
			if (RecordStoreHelper.exists("favs_email"))
			{
				emailAddress = RecordStoreHelper.readUtfString(RecordStoreHelper
						.loadRecord("favs_email"));
			}
		}
		catch (Exception e)
		{
			emailAddress = "";
		}
	}

	/**
	 * Record layout: an int count followed by one short per id, both big-endian as
	 * DataOutputStream writes them, so two favourites take 4 + 2 + 2 = 8 bytes. Write errors are
	 * ignored.
	 */
	public void saveFavourites()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		try
		{
			dos.writeInt(favourites.size());
			for (int i = 0; i < favourites.size(); i++)
				dos.writeShort(((Short) favourites.elementAt(i)).shortValue());
			RecordStoreHelper.saveRecord(baos.toByteArray(), "favs");
		}
		catch (Exception e)
		{}
	}

	public void loadFavourites()
	{
		int count;

		try
		{
			if (RecordStoreHelper.exists("favs"))
			{
				byte[] data = RecordStoreHelper.loadRecord("favs");
				if (data != null)
				{
					DataInputStream stream = new DataInputStream(
							new ByteArrayInputStream(data));
					try
					{
						// favourites is replaced before the ids are read, so a truncated record
						// leaves only the ids read before the failure. A missing record keeps the
						// empty Vector created by run().
						count = stream.readInt();
						favourites = new Vector();
						for (int i = 0; i < count; i++)
							favourites.addElement(new Short(stream.readShort()));
					}
					catch (Exception e)
					{}
				}
			}
		}
		catch (Exception e)
		{}
	}

	public void pauseApp()
	{
		// Pause is passed on only when VservManager.startMainApp is set.
		if (!VservManager.startMainApp) return;

		pauseMainApp();
	}

	public void destroyApp(boolean flag)
	{
		destroyMainApp(flag);
	}

	/**
	 * Runs after the closing canvas from task 9. It calls destroyApp, which only forwards to the
	 * empty hook, then rebuilds the configuration and shows the end screen.
	 */
	public void onSplashFinished(SplashCanvas sender)
	{
		destroyApp(false);
		configHashTable = new Hashtable();
		configHashTable.put("appId", "YOUR_VSERV_APP_ID");
		configHashTable.put("viewMandatory", "true");
		VservManager vservmanager = new VservManager(this, configHashTable);
		vservmanager.showAtEnd();
	}
}
