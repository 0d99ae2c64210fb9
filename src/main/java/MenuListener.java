public interface MenuListener
{
	/**
	 * Called when an item is activated, together with the action of the key that triggered it.
	 */
	public void onItemAction (MenuItem item, int command);
	/**
	 * Called when an option is chosen from an open menu, with the option's index.
	 */
	public void onItemRangeAction (MenuItem item, int command, int menuIndex); 
}
