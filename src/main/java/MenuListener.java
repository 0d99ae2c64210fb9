public interface MenuListener
{
	/**
	 * Called when an item is activated, together with the key that triggered it.
	 */
	public void onItemAction (MenuItem item, int key);
	/**
	 * Called when a ranged item changes, with its new index and its upper bound.
	 */
	public void onItemRangeAction (MenuItem item, int index, int maxRange); 
}
