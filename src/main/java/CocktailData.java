/**
 * The cocktail data table
 */
public class CocktailData extends TextResourceLoader {
    /**
     * Receives a progress update for each parsed line.
     */
    private CocktailMixerRemixed owner;
    public int length = 0;
    public short[] ids;
    public byte[] glassIds;
    public String[] names;
    public String[] descriptions;
    public boolean[] classicFlags;
    public byte[] categoryIndices;
    /**
     * Must be set before loading starts, because onLineCount reads it to decide whether
     * startOffsets and lengths are allocated at all.
     */
    public boolean hasIndex = true;
    public short[] startOffsets;
    public short[] lengths;
    /**
     * Per-letter name counts, with slot 0 for A through slot 25 for Z, filled by buildLetterIndex.
     */
    public short[] letterCounts;
    public boolean indexed = false;
    
    public CocktailData(CocktailMixerRemixed owner) {
        super("/cocktail.csv");
        this.owner = owner;
    }
    
    @Override
    public void onLineCount(int count) {
        System.out.println("CocktailTable: Allocating memory for "+count+" records.");
        length = count;
        ids = new short[length];
        glassIds = new byte[length];
        names = new String[length];
        descriptions = new String[length];
        classicFlags = new boolean[length];
        categoryIndices = new byte[length];
        letterCounts = new short[26];
        
        if (hasIndex) {
            startOffsets = new short[length];
            lengths = new short[length];
        }
    }
    
    public void onLoaded() {
        
    }
    
    /**
     * Counts names by their uppercased first character, making one full pass over the records per
     * letter. Names that start with anything outside A to Z are not counted. The indexed flag
     * stops a second call from doubling the counts. letterCounts only exists after onLineCount.
     */
    public void buildLetterIndex() {
        if (indexed) { return; }
        System.out.println("Populating A-Z Index");
        for (int letter = 0;letter<26;letter++) {
            char currentLetter = (char)('A' + letter);
            
            for (int index = 0;index<length;index++) {
                if (this.names[index].toUpperCase().charAt(0) == currentLetter) {
                    this.letterCounts[letter]++;
                }
            }
        }
        indexed = true;
    }
    
    public void onLine(int index, String line, int byteOffset) {
        String[] fields = parseCsvLine(line,6);
        // Progress in percent. For example, record 50 of 200 gives 50 * 100 / 200 = 25.
        owner.updateProgress(this, (index * 100 / length));
        
        if (hasIndex) {
            // The byte offset and the line length are both stored as shorts for each record.
            startOffsets[index] = (short)byteOffset;
            lengths[index] = (short)line.length();
        }
        //uid
        try {
            ids[index] = Short.parseShort(fields[0].trim());
        } catch (Exception e) {
            System.out.println("Parser Error: Record "+index+" unable to parse UID");
        }
        
        //name
        try {
            names[index] = fields[1].trim();
        } catch (Exception e) {
            System.out.println("Parser Error: Record "+index+" unable to parse name");
        }
        
        //description
        try {
            descriptions[index] = fields[2].trim();
        } catch (Exception e) {
            System.out.println("Parser Error: Record "+index+" unable to parse description");
        }
        
        //glass type
        try {
            glassIds[index] = Byte.parseByte(fields[3].trim());
        } catch (Exception e) {
            System.out.println("Parser Error: Record "+index+" unable to parse Glass UID");
            glassIds[index] = 0;
        }
        
        //classic (1)
        try {
            byte tmp = Byte.parseByte(fields[4].trim());
            // Only an exact 1 marks the record classic.
            if (tmp == 1) {
                classicFlags[index] = true;
            } else {
                classicFlags[index] = false;
            }
        } catch (Exception e) {
            // A flag that cannot be parsed counts as not classic and is not logged.
            classicFlags[index] = false;
        }
        
        //category
        try {
            categoryIndices[index] = Byte.parseByte(fields[5].trim());
        } catch (Exception e) {
            System.out.println("Parser Error: Record "+index+" unable to parse subsection");
            categoryIndices[index] = 0;
        }
    }
    
    /**
     * Linear scan that returns the index of the first record with that id, or -1 when none
     * matches.
     */
    public short indexOfId(short uid) {
        for (short loop = 0;loop<length;loop++) {
            if (ids[loop] == uid) {
                return loop;
            }
        }
        
        return -1;
    }
    
    /**
     * Same scan as indexOfId, but it returns the name, or an empty string when no id matches.
     */
    public String nameById(short uid) {
        for (short loop = 0;loop<length;loop++) {
            if (ids[loop] == uid) {
                return names[loop];
            }
        }
        
        return "";
    }
    
}
