/*
 * Holds shared images and fonts for the UI and draws the bottom soft-key bar, optionally with a
 * pop-up menu above one side. loadAssets must run before drawSoftKeys, which reads fontNormal and
 * fontWhite for every label and for the bar height. Callers pass the left and right item lists on
 * each draw along with highlight and menu flags; the class keeps no per-screen state.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SoftKeys {
    // Images
    public static Image meshImage;
    public static Image loadingImage;
    public static Image networkImage;
    public static Image inputSelectedImage;
    public static Image inputDeselectedImage;
    
    // Flag indicating shared resources have been loaded.
    private static boolean loaded = false;
    
    public static GameFont fontNormal = null;
    public static GameFont fontWhite = null;
    public static GameFont fontRed = null;
    
    /**
     * Background and highlight are RGB values given to Graphics.setColor; menu borders are drawn
     * in black.
     */
    private static int bgColor = 0xffffff;
    private static int highlightColor = 0x999999;
    
    /**
     * Each image load goes through ResourceUtil.loadImage, which prints a message and returns null
     * on failure, so a missing file leaves that image null without stopping the rest.
     */
    public static void loadAssets(){
        meshImage = ResourceUtil.loadImage("/mesh.png");
        loadingImage = ResourceUtil.loadImage("/ui_loading.png");
        inputSelectedImage = ResourceUtil.loadImage("/ui_input_selected.png");
        inputDeselectedImage = ResourceUtil.loadImage("/ui_input_deselected.png");
        networkImage = ResourceUtil.loadImage("/ui_network.png");

        fontNormal = new GameFont("/fonts/swis16pt");
        fontWhite = new GameFont("/fonts/swis16pt_white");
        fontRed = new GameFont("/fonts/swis16pt_hv_red");
        loaded = true;
    }
    
    /**
     * Same as the full overload with okOnly false.
     */
    public static void drawSoftKeys(Graphics g, int width, int height, Vector leftItems, Vector rightItems, boolean leftHighlighted, boolean rightHighlighted, boolean leftMenu, boolean rightMenu, int menuSel) {
        drawSoftKeys(g, width, height, leftItems, rightItems, leftHighlighted, rightHighlighted, leftMenu, rightMenu, menuSel, false);
    }
    
    public static void drawSoftKeys(Graphics g, int width, int height, Vector leftItems, Vector rightItems, boolean leftHighlighted, boolean rightHighlighted, boolean leftMenu, boolean rightMenu, int menuSel, boolean okOnly) {
        // The bar is one font line plus 4 px above and below the text; with a 16 px font it is 24
        // px tall and its top, Y, sits 24 px above the bottom edge.
        int softHeight = fontNormal.getHeight()+8;
        int Y = height-softHeight;
        
        // When both lists are empty nothing is drawn at all, even if okOnly is set.
        if (leftItems.size() > 0 || rightItems.size() > 0) {
            g.setColor(bgColor);
            g.fillRect(0, Y, width, softHeight);
            
            if (leftHighlighted || rightHighlighted) {
                g.setColor(highlightColor);
                // A highlight only fills its half when that side has items to show.
                if (leftHighlighted && leftItems.size() > 0) g.fillRect(0, Y, width/2, softHeight);
                if (rightHighlighted && rightItems.size() > 0) g.fillRect(width/2, Y, width/2, softHeight);
            }
            
            g.setColor(highlightColor);
            // The vertical line splits the bar at width/2 and the horizontal one separates it from
            // the content above.
            g.drawLine(width/2,Y,width/2,Y+softHeight);
            g.drawLine(0,Y,width,Y);
            
            // okOnly shows only OK on the right and ignores the item lists.
            if (okOnly) {
                if (rightHighlighted) {
                    fontWhite.drawString(g, "OK", width-fontNormal.stringWidth("OK")-3, Y+4);
                } else {
                    fontNormal.drawString(g, "OK", width-fontNormal.stringWidth("OK")-3, Y+4);
                }
            } else {
                // An open left menu takes precedence over rightMenu; both menus replace the bar
                // labels with Select on the left and Cancel on the right.
                if (leftMenu) {
                    if (leftHighlighted) {
                        fontWhite.drawString(g, "Select", 3, Y+4);
                    } else {
                        fontNormal.drawString(g, "Select", 3, Y+4);
                    }                
                    if (rightHighlighted) {
                        fontWhite.drawString(g, "Cancel", width-fontNormal.stringWidth("Cancel")-3, Y+4);
                    } else {
                        fontNormal.drawString(g, "Cancel", width-fontNormal.stringWidth("Cancel")-3, Y+4);
                    }
                    
                    // Each menu row is font height plus 8 px and the box sits 2 px above the bar;
                    // for example a 16 px font and 3 items give 24 px rows, a 72 px box, and menuY
                    // = Y - 74.
                    int menuHeight = leftItems.size() * (fontNormal.getHeight()+8);
                    int menuY = Y-menuHeight-2;
                    
                    g.setColor(bgColor);
                    g.fillRect(1, menuY, 70, menuHeight);
                    g.setColor(0x000000);
                    g.drawRect(1, menuY, 70, menuHeight);
                    
                    //Draw the items in the menu
                    menuY += 4;
                    // Text is drawn 4 px below each row's top, so the highlight fill starts at
                    // menuY-4 to cover the whole row; a menuSel outside the list highlights no
                    // row.
                    for (int i = 0; i < leftItems.size(); i++) {
                        if (i == menuSel) {
                            g.setColor(highlightColor);
                            g.fillRect(1, menuY-4, 70, fontNormal.getHeight()+8);
                            fontWhite.drawString(g, (String)leftItems.elementAt(i), 5, menuY);
                        } else {
                            fontNormal.drawString(g, (String)leftItems.elementAt(i), 5, menuY);
                        }
                        menuY += fontNormal.getHeight()+8;
                    }
                } else if (rightMenu) {
                    if (leftHighlighted) {
                        fontWhite.drawString(g, "Select", 3, Y+4);
                    } else {
                        fontNormal.drawString(g, "Select", 3, Y+4);
                    }                
                    if (rightHighlighted) {
                        fontWhite.drawString(g, "Cancel", width-fontNormal.stringWidth("Cancel")-3, Y+4);
                    } else {
                        fontNormal.drawString(g, "Cancel", width-fontNormal.stringWidth("Cancel")-3, Y+4);
                    }
                    
                    int menuHeight = rightItems.size() * (fontNormal.getHeight()+8);
                    int menuY = Y-menuHeight-2;
                    
                    g.setColor(bgColor);
                    // The right menu box is 70 px wide and ends 2 px from the right edge, and item
                    // text starts 7 px inside it.
                    g.fillRect(width-70-2, menuY, 70, menuHeight);
                    g.setColor(0x000000);
                    g.drawRect(width-70-2, menuY, 70, menuHeight);
    
                    //Draw the items in the menu
                    menuY += 4;
                    for (int i = 0; i < rightItems.size(); i++) {
                        if (i == menuSel) {
                            g.setColor(highlightColor);
                            g.fillRect(width-70-2, menuY-4, 70, fontNormal.getHeight()+8);
                            fontWhite.drawString(g, (String)rightItems.elementAt(i), width-70+5, menuY);
                        } else {
                            fontNormal.drawString(g, (String)rightItems.elementAt(i), width-70+5, menuY);
                        }
                        menuY += fontNormal.getHeight()+8;
                    }                    
                } else {    
                    // With no menu open, a side with two or more items shows More . . . and a side
                    // with a single item shows that item's text.
                    if (leftItems.size() > 1) {
                        if (leftHighlighted) {
                            fontWhite.drawString(g, "More . . .", 3, Y+4);
                        } else {
                            fontNormal.drawString(g, "More . . .", 3, Y+4);
                        }
                    } else if (leftItems.size() > 0) {
                        if (leftHighlighted) {     
                            fontWhite.drawString(g, (String)leftItems.elementAt(0), 3, Y+4);
                        } else {
                            fontNormal.drawString(g, (String)leftItems.elementAt(0), 3, Y+4);
                        }
                    }
        
                    if (rightItems.size() > 1) {
                        if (rightHighlighted) {
                            fontWhite.drawString(g, "More . . .", width-fontNormal.stringWidth("More . . .")-3, Y+4);
                        } else {
                            fontNormal.drawString(g, "More . . .", width-fontNormal.stringWidth("More . . .")-3, Y+4);
                        }
                    } else if (rightItems.size() > 0) {                        
                        // Right-side labels are right-aligned 3 px from the edge, measured with
                        // fontNormal even when drawn in fontWhite.
                        if (rightHighlighted) {
                            fontWhite.drawString(g, (String)rightItems.elementAt(0), width-fontNormal.stringWidth((String)rightItems.elementAt(0))-3, Y+4);
                        } else {
                            fontNormal.drawString(g, (String)rightItems.elementAt(0), width-fontNormal.stringWidth((String)rightItems.elementAt(0))-3, Y+4);
                        }                
                    }                
                }
            }
        }        
    }
}
