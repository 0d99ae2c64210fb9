public interface SelectionListener {
    /**
     * itemSelected is an index into the picker's items.
     */
    public void onItemSelected(IngredientPicker ingredientPicker, int itemSelected);
    /**
     * zone is passed through as given by the picker.
     */
    public void onItemHighlighted(IngredientPicker ingredientPicker, int itemSelected, int zone);
}
