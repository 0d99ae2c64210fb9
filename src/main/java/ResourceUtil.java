import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class ResourceUtil {
    /**
     * Key codes reported for the soft keys; each list may hold several codes.
     */
    public static final int[] LEFT_SOFT_KEYS = { -6 };
    public static final int[] RIGHT_SOFT_KEYS = { -7 };
    
    public static final int[] ALT_KEYS = { -11 };
    
    public static Random random = new Random();
    
    public static boolean isLeftSoftKey(int key) {
        for (int i = 0; i < LEFT_SOFT_KEYS.length; i++) {
            if (key == LEFT_SOFT_KEYS[i]) {
                return true;
            }
        }
        return false;        
    }
    public static boolean isRightSoftKey(int key) {
        for (int i = 0; i < RIGHT_SOFT_KEYS.length; i++) {
            if (key == RIGHT_SOFT_KEYS[i]) {
                return true;
            }
        }
        return false;             
    }
    public static boolean isAltKey(int key) {
        if (ALT_KEYS != null) {
            for (int i = 0; i < ALT_KEYS.length; i++) {
                if (key == ALT_KEYS[i]) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }
    
    /**
     * Splits a string into substrings based on a delimiter. At most as many
     * delimiters are consumed as the trimmed source string has characters.
     * 
     * @param delimiter The delimiter string.
     * @param str The source string.
     * @return The resulting Vector of substrings.
     */
    public static Vector split(String delimiter, String str) {        
        Vector results = new Vector();
        int remaining = str.trim().length();
        
        while (remaining != 0) {
            int index = str.indexOf(delimiter);
            
            if (index >= 0) {
                String token = str.substring(0, index);
                results.addElement(token);
                str = str.substring(index+delimiter.length(), str.length());
                remaining--;
            } else {
                if (str.length() > 0) {
                    results.addElement(str);
                }
                break;
            }
        }
        
        return results;        
    }
    
    public static String loadText(String path) {
        System.out.println("Loading text " + path);
        
        StringBuffer buf = new StringBuffer();
        InputStream is = null;
        
        try {
            // The resource is read one byte at a time and each byte is cast to a char, so
            // multibyte text is not decoded. A missing resource returns the empty string, while a
            // read failure returns null.
            if ( (is = buf.getClass().getResourceAsStream(path)) != null) {
                int b;
                while ((b = is.read()) != -1) {
                    buf.append((char)b);
                }
                is.close();                
                is = null;
            }
        } catch (Exception e) {
            System.out.println("Unable to load text resource: " + path);
            return null;
        }
        
        return buf.toString();
    }
    
    public static Image loadImage(String path) {
        try {
            // Returns null instead of throwing, so callers must cope with a null image.
            return Image.createImage(path);
        } catch (Exception e) {
            System.out.println("Unable to load image: " + path);
        }
        
        return null;
    }
        
    /**
     * Returns a String in which all occurrences of one substring have 
     * been replaced by another substring.
     * 
     * @param pattern the pattern to replace
     * @param replace the substring to replace with
     * @param source the string to operate on
     */
    public static final String replaceAll(String pattern,String replace,String source) {
        StringBuffer result = new StringBuffer("");
        String remain = source;
        int x = 0;
        // An empty pattern matches at index 0 every pass without consuming input, so it never
        // terminates.
        while (remain.length()>0) {
            x = remain.indexOf(pattern);
            if (x==-1) {
                result.append(remain);
                break;
            }
            result.append(remain.substring(0,x)).append(replace);
            remain = remain.substring(x + pattern.length());
        }
        return result.toString();
    }
    
    /**
     * Encode the given URL. This method can be used to encode a URL which may contain
     * whitespaces.
     * 
     * @param url a string to encode into valid URL.
     * @return an URL converted to a URL by replacing whitespaces and special characters 
     * by corresponding modifiers beginning with % followed by hex values.
     */
    public static String urlEncode(String url) {
        
        // URL with null value, return the null
        if (url == null) return url;
        
        StringBuffer buf = new StringBuffer(url.length()*3);
        
        try {
            for (int i = 0; i < url.length(); i++) {
                char c = url.charAt(i);
                
                // Convert & to its entity form
                if (c == '&') {
                    buf.append("&amp;");
                } else if (c == ' ') {
                    // Convert space to plus character
                    buf.append('+');
                } else if (c >= ',' && c <= ';' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '?') {
                    // URL characters valid and safe, append as is
                    buf.append(c);
                } else {
                    // URL characters not valid or not safe, use modified
                    buf.append('%');
                    // Pads single-digit hex to two digits, for example a tab becomes %09.
                    // Characters above 0xFF give more than two hex digits.
                    if (c > 0x0F) buf.append(Integer.toHexString(c)); else {
                        buf.append("0" + Integer.toHexString(c));
                    }
                }
            }
        } catch (Exception ignored) {
            return null;
        }
        
        return buf.toString();
    }
}
