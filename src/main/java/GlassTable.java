/**
 * Loads the glass CSV into parallel arrays indexed by line: onLineCount must run first to size
 * them and set length, then onLine parses each line's four columns into the matching slot.
 * nameByUid and indexOfUid scan the uids array linearly to map a uid to a name or a slot.
 */
public class GlassTable extends TextResourceLoader {
    private CocktailMixerRemixed mixer;
    
    public int length = 0;
    public short[] uids;
    public String[] names;
    public String[] descriptions;
    public short[] volumes;
    
    public GlassTable(CocktailMixerRemixed mixer) {
        super("/glass.csv");   
        this.mixer = mixer;
    }
    
    public void onLineCount(int lineCount) {
        System.out.println("GlassTable: Allocating memory for " + lineCount + " records.");
        length = lineCount;
        uids = new short[length];
        names = new String[length];
        descriptions = new String[length];
        volumes = new short[length];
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
            e.printStackTrace();
        } try {
            names[index] = parts[1].trim();
        } catch (Exception e) {
            System.out.println("Parser Error: Record " + index + " unable to parse name");
        } try {
            descriptions[index] = parts[2].trim();
        } catch (Exception e) {
            System.out.println("Parser Error: Record " + index + " unable to parse description");
        } try {
            // A blank volume column is stored as 0 instead of failing the parse.
            if (parts[3].trim().length() == 0) {
                volumes[index] = 0;
            } else {
                volumes[index] = Short.parseShort(parts[3].trim());  
            }
        } catch (Exception e) {
            System.out.println("Parser Error: Record " + index + " unable to parse volume");   
        }
    }    
    
    /**
     * Returns the first matching name, or an empty string when no uid matches; the int argument is
     * compared against each short widened to int.
     */
    public String nameByUid(int uid) {
        for (int i = 0; i < uids.length; i++) {
            if (uids[i] == uid) {
                return names[i];
            }
        }
        
        return "";
    }
    
    /**
     * Returns the array index of the first matching uid, or -1 when none matches.
     */
    public short indexOfUid(short uid) {
        for (short i = 0; i < length; i++) {
            if (uids[i] == uid) {
                return i;
            }
        }
        
        return -1;
    }

}
