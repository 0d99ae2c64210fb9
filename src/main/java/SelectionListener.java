public interface SelectionListener {
    /**
     * command is one of the picker's ACTION_* values, or a key code the picker passes on.
     */
    public void onItemSelected(IngredientPicker ingredientPicker, int command);
    /**
     * Called when an option is chosen from an open menu, with the option's index.
     */
    public void onItemRangeAction(IngredientPicker ingredientPicker, int command, int menuIndex);
}
