/**
 * Loads a CSV resource of link records into parallel arrays, one slot per line: onLineCount sizes
 * every array and sets length, then onLine fills slot index and reports progress to the mixer. The
 * arrays share indexes, so record i is uids[i], ingredientUids[i], cocktailUids[i] and amounts[i].
 */
public class CocktailIngredientTable extends TextResourceLoader {
    private CocktailMixerRemixed mixer;
    
    public int length = 0;
    public short[] uids;
    public short[] cocktailUids;
    public short[] ingredientUids;
    public String[] amounts;
    
    public CocktailIngredientTable(CocktailMixerRemixed mixer) {
        super("/cocktail_ingredient.csv");   
        this.mixer = mixer;
    }
    
    public void onLineCount(int lineCount) {
        System.out.println("CocktailIngredientTable: Allocating memory for " + lineCount + " records.");
        length = lineCount;
        uids = new short[length];
        cocktailUids = new short[length];
        ingredientUids = new short[length];
        amounts = new String[length];
    }
    
    public void onLoaded() {
        
    }
    
    public void onLine(int index, String line, int byteOffset) {
        String[] parts = parseCsvLine(line, 4);
        
        //Report loading progress as a percentage.
        mixer.updateProgress(this, index*100/length);

        try {
            uids[index] = Short.parseShort(parts[0].trim());
        } catch (Exception e) {
            System.out.println("Parser Error: Record " + index + " unable to parse UID");
        } try {
            ingredientUids[index] = Short.parseShort(parts[1].trim());
        } catch (Exception e) {
            System.out.println("Parser Error: Record " + index + " unable to parse ingredient uid");
        } try {
            cocktailUids[index] = Short.parseShort(parts[2].trim());
        } catch (Exception e) {
            System.out.println("Parser Error: Record " + index + " unable to parse cocktail uid");  
        } try {
            amounts[index] = parts[3].trim();
        } catch (Exception e) {
            System.out.println("Parser Error: Record " + index + " unable to parse amount");  
        }
    }
}
