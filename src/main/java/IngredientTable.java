/**
 * Loads the ingredient CSV into parallel arrays with one slot per line: onLineCount sizes them
 * from the line count, then onLine parses each line's seven columns into the matching slot. When
 * trackOffsets is on, each record's byte offset and line length are kept as well. nameByUid and
 * indexOfUid scan uids linearly to map a uid to a name or a slot.
 */
public class IngredientTable extends TextResourceLoader {
    private CocktailMixerRemixed mixer;
    
    public int length = 0;
    public short[] uids;
    public String[] names;
    public String[] descriptions;
    public String[] brands;
    public String[] substitutes;
    public short[] alcoholContent;
    public boolean[] searchable;
    
    /**
     * Must keep the same value from onLineCount through the last onLine call, since offsets and
     * lengths are only allocated when it is true at allocation time.
     */
    public boolean trackOffsets = true;
    public short[] offsets;
    public short[] lengths;
    
    public IngredientTable(CocktailMixerRemixed mixer) {
        super("/ingredient.csv");   
        this.mixer = mixer;
    }
    
    public void onLineCount(int lineCount) {
        System.out.println("IngredientTable: Allocating memory for " + lineCount + " records.");
        length = lineCount;
        uids = new short[length];
        names = new String[length];
        descriptions = new String[length];
        substitutes = new String[length];
        brands = new String[length];
        alcoholContent = new short[length];
        searchable = new boolean[length];
        
        if (trackOffsets) {
            offsets = new short[length];
            lengths = new short[length];
        }
    }
    
    public void onLoaded() {
        
    }
    
    /**
     * Columns are uid, name, alcohol content, description, brands, searchable flag, substitutes;
     * each is parsed in its own try, so one bad column leaves only its slot at the default and the
     * others still load.
     */
    public void onLine(int index, String line, int byteOffset) {
        String[] parts = parseCsvLine(line, 7);
        
        //Report loading progress as a percentage.
        mixer.updateProgress(this, index*100/length);

        // The short casts keep the low 16 bits, so offsets and lengths are exact only up to 32767;
        // lengths counts the characters of the line as passed in.
        if (trackOffsets) {
            offsets[index] = (short)byteOffset;
            lengths[index] = (short)line.length();
        }
        
        try {
            uids[index] = Short.parseShort(parts[0].trim());
        } catch (Exception e) {
            System.out.println("Parser Error: Record " + index + " unable to parse UID");
        } try {
            names[index] = parts[1].trim();
        } catch (Exception e) {
            System.out.println("Parser Error: Record " + index + " unable to parse name");
        } try {
            // A blank alcohol column becomes 0 instead of a parse error.
            if (parts[2].trim().length() == 0) {
                alcoholContent[index] = 0;
            } else {
                alcoholContent[index] = Short.parseShort(parts[2].trim());  
            }
        } catch (Exception e) {
            System.out.println("Parser Error: Record " + index + " unable to parse alcohol content");   
        } try {
            descriptions[index] = parts[3].trim();
        } catch (Exception e) {
            System.out.println("Parser Error: Record " + index + " unable to parse description");  
        } try {
            brands[index] = parts[4].trim();
        } catch (Exception e) {
            System.out.println("Parser Error: Record " + index + " unable to parse brands");  
        } try {
            // Any nonzero integer counts as searchable, so "2" gives true and "0" false; an
            // unparsable value leaves the default false.
            int searchableInt = Integer.parseInt(parts[5].trim());
            searchable[index] = searchableInt != 0;             
        } catch (Exception e) {
            System.out.println("Parser Error: Record " + index + " unable to parse searchable flag");  
        } try {
            substitutes[index] = parts[6].trim();
        } catch (Exception e) {
            System.out.println("Parser Error: Record " + index + " unable to parse substitutes");  
        }
    }
    
    public String nameByUid(int uid) {
        for (int i = 0; i < length; i++) {
            if (uids[i] == uid) {
                return names[i];
            }
        }
        
        return "";
    }
    
    public short indexOfUid(short uid) {
        for (short i = 0; i < length; i++) {
            if (uids[i] == uid) {
                return i;
            }
        }
        
        return -1;
    }
}
