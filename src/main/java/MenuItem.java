/*
 * A full-screen scrolling list of wrapped text items, each with an optional icon, plus soft-key
 * option menus, that reports choices to a MenuListener. Three parallel Vectors hold each item's
 * wrapped lines, its icon and its pixel height under the same index, and appendWithImage and
 * delete change all three together. Scrolling moves in whole items: startIndex is the first item
 * shown at the top, and scrollOffsetY is the negative sum of the heights above it. renderFrame
 * records selectedOffsetY and lastItemVisible, which selectNext and selectPrevious read, so each
 * scroll decision depends on the last drawn frame. Holding UP or DOWN sets keyDirection, which
 * updateFrame turns into repeated moves.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuItem extends FrameCanvas {
    public static int ACTION_NONE = 0;
    public static int ACTION_CANCEL = 1;
    public static int ACTION_SEND = 2;
    public static int ACTION_SELECT_PRIMARY = 3;
    public static int ACTION_SELECT_SECONDARY = 4;
    public static int ACTION_EDIT = 5;
    public static int ACTION_SELECT_MENU = 6;
    
    private static int COLOR_BG = 0xFFFFFF;
    private static int COLOR_FG = 0x333333;
    private static int COLOR_FG_SEL = 0xFFFFFF;
    private static int COLOR_BG_SEL = 0x999999;
    private static int COLOR_SCROLL = 0x666666;
    private static int COLOR_SCROLL_BG = 0xFFFFFF;
    
    private static int marginLeft = 5;
    private static int scrollbarWidth = 5;
    private static int offsetTop = 0;
    /**
     * Padding above the first line of each item. itemOffsetY follows the last line, and
     * lineOffsetY separates the lines.
     */
    private static int offsetY = 6;
    private static int itemOffsetY = 3;
    private static int lineOffsetY = 3;
    
    /**
     * Each entry is a Vector of wrapped line strings. The icon in imageList and the Integer height
     * in heightList share its index.
     */
    private Vector itemList;
    private Vector imageList;
    private Vector heightList;
    
    private int selectedIndex = 0;
    private MenuListener listener = null;
    private int scrollOffsetY;
    /**
     * Top y of the selected item as of the last renderFrame call.
     */
    private int selectedOffsetY;
    private int startIndex = 0;
    /**
     * Set by renderFrame when the bottom of the last item lies inside the list area. It stops
     * selectNext from scrolling further.
     */
    private boolean lastItemVisible = false;
    private Image headerImage;
    private boolean locked = false;
    private boolean leftSoftPressed = false;
    private boolean rightSoftPressed = false;
    
    private Vector leftOptions = new Vector();
    private Vector rightOptions = new Vector();
    private boolean showLeftOptions = false;
    private boolean showRightOptions = false;
    private int menuIndex = 0;
    private int softKeyHeight = 10;
    private String emptyText = "No items";
    /**
     * 0 means no key is held, 1 means UP and 2 means DOWN.
     */
    private int keyDirection = 0;
    private long lastKeyTime = 0;
    
    public MenuItem() {
        setFullScreenMode(true);
        itemList = new Vector();
        imageList = new Vector();
        heightList = new Vector();
        selectedIndex = 0;
        listener = null;
        scrollOffsetY = 0;
        selectedOffsetY = 0;
        startIndex = 0;
        headerImage = null;
        softKeyHeight = SoftKeys.fontNormal.getHeight()+8;
    }
    
    
    public void updateFrame(int ticks) {
        // A held key starts repeating 250 ms after the press, then moves one item on each
        // following updateFrame call until release.
        if (System.currentTimeMillis() - lastKeyTime < 250) { return; }
        if (keyDirection==2) {
            selectNext();
        } else if (keyDirection == 1) {
            selectPrevious();
        }
    }
    
    
    public void setListener(MenuListener listener) {
        this.listener = listener;
    }
    
    public void setImage(Image image) {
        headerImage = image;
    }
    
    public void setLeftCommand(String option) {
        // Each call adds an option. With more than one option, the soft key opens a pop-up menu.
        leftOptions.addElement(option);
    }
    
    public void setRightCommand(String option) {
        rightOptions.addElement(option);
    }
    
    public void clearCommands() {
        leftOptions.removeAllElements();
        rightOptions.removeAllElements();
    }
    
    /**
     * Add a menuItem
     *
     * @param text The item label
     * @param image Optional icon for the item label
     */
    public void appendWithImage(String text,Image image) {
        // A null text adds nothing, so the three Vectors stay the same length.
        if (text == null) { return; }
        Vector lines = 
                ResourceUtil.split(
                "\n", 
                SoftKeys.fontNormal.wrapText(
                        text, 
                        getWidth()-scrollbarWidth-marginLeft-2
                )
        );
        
        itemList.addElement(lines);
        imageList.addElement(image);
        
        // For example, with a 12 px font a line takes 15 px, so two lines give 30 + 6 + 3 = 39 px.
        int height = ((SoftKeys.fontNormal.getHeight()+lineOffsetY)*lines.size())+offsetY+itemOffsetY;
        heightList.addElement(new Integer(height));
    }
    
    
    public void append(String label) {
        appendWithImage(label,null);
    }
    
    public void delete(int index) throws ArrayIndexOutOfBoundsException {
        // An invalid index throws on the first removal, before any Vector has changed.
        // selectedIndex and startIndex are left as they are.
        try {
            itemList.removeElementAt(index);
            imageList.removeElementAt(index);
            heightList.removeElementAt(index);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw e;
        }
    }
    
    public int getSelectedIndex() {
        return selectedIndex;
    }
    
    /**
     * Negative indexes become 0, but there is no upper bound: an index past the end throws here.
     * The loop walks back from the selection until the heights exceed half the screen, so the
     * selection lands near the middle. If they never do, the list starts at the top.
     */
    public void setSelectedIndex(int i) {
        if (i<0) {
            selectedIndex=0;
        } else {
            selectedIndex = i;
        }
        
        int total = 0;
        startIndex = 0;
        // For example, on a 200 px screen with items of 39 px, selecting item 5 adds 39, 78, then
        // 117 at item 3. That passes 100, so startIndex becomes 3 and scrollOffsetY becomes -117.
        for (int loop=selectedIndex;loop>=0;loop--) {
            total += ((Integer)heightList.elementAt(loop)).intValue();
            
            if (total>getHeight()/2) {
                startIndex = loop;
                break;
            }
        }
        
        scrollOffsetY=0;
        for (int loop=0;loop<startIndex;loop++) {
            scrollOffsetY-=((Integer)heightList.elementAt(loop)).intValue();
        }
    }
    
    public String getSelectedText() {
        // With an empty list, this throws from getString.
        return this.getString(selectedIndex);
    }
    
    /**
     * Joins the wrapped lines with single spaces, so the wrap points come back as spaces.
     */
    public String getString(int index) throws ArrayIndexOutOfBoundsException{
        String text="";
        try {
            Vector lines=(Vector)itemList.elementAt(index);
            for (int loop=0;loop<lines.size();loop++) {
                if (loop>0) { text+=" "; }
                text+=(String)lines.elementAt(loop);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            throw e;
        }
        return text;
    }
    
    /**
     * listTop is the header height, meaning the top of the list area. listHeight is the list height
     * below it, less the soft-key bar.
     */
    public void renderFrame(Graphics g,int w,int h) {
        int height = this.getHeight();
        int width = this.getWidth();
        
        int listTop = 0;
        
        int listHeight = height;
        
        if ((leftOptions.size()>0) || (rightOptions.size()>0)) {
            listHeight-=softKeyHeight;
        }
        
        g.setColor(COLOR_BG);
        g.fillRect(0,0,w,h);
        
        // Item positions start from the scroll offset, then move down past the header image.
        int itemY = scrollOffsetY;
        int lineHeight = SoftKeys.fontNormal.getHeight()+lineOffsetY;
        
        if (headerImage!=null) {
            g.drawImage(headerImage,0,0,Graphics.TOP|Graphics.LEFT);
            itemY+=headerImage.getHeight();
            listHeight-=headerImage.getHeight();
            listTop=headerImage.getHeight();
        }
        itemY+=offsetTop;

        lastItemVisible = false;
        
        if (itemList.size() == 0) {
            // Centred on the whole screen, not on the list area.
            SoftKeys.fontNormal.drawString(g,emptyText,(getWidth()-SoftKeys.fontNormal.stringWidth(emptyText))/2,(getHeight()-SoftKeys.fontNormal.getHeight())/2);
        }
        for (int loop=0;loop<itemList.size();loop++) {
            Vector lines=(Vector)itemList.elementAt(loop);
            Image icon=(Image)imageList.elementAt(loop);
            
            int itemHeight=((Integer)heightList.elementAt(loop)).intValue();
            
            if (selectedIndex==loop) {
                // Records the selected item's y for selectNext and selectPrevious, then fills its
                // full height with the selection colour.
                selectedOffsetY = itemY;
                g.setColor(COLOR_BG_SEL);
                g.fillRect(0,itemY,width,itemHeight);
                g.setColor(COLOR_FG_SEL);
            } else {
                g.setColor(COLOR_FG);
            }
            if ((loop==itemList.size()-1) && itemY+itemHeight<=listHeight+listTop) {
                lastItemVisible = true;
            }
            
            int lineY=itemY+offsetY;
            int sep = 0;
            
            if (icon!=null) {
                // Lines outside listTop to listTop + listHeight are skipped, but lineY still
                // advances, so later items keep their positions.
                if (lineY<=listHeight+listTop && lineY+lineHeight>=listTop) {
                    g.drawImage(icon,marginLeft,lineY,Graphics.TOP|Graphics.LEFT);
                    // Text is indented by the icon width plus 4 px.
                    sep = icon.getWidth()+4;
                }
            }
            
            for (int loop2=0;loop2<lines.size();loop2++) {
                String line=(String)lines.elementAt(loop2);
                if (lineY<=listHeight+listTop && lineY+lineHeight>=listTop) {
                    if (selectedIndex == loop) {
                        SoftKeys.fontWhite.drawString(g,line,marginLeft+sep,lineY);
                    } else {
                        SoftKeys.fontNormal.drawString(g,line,marginLeft+sep,lineY);
                    }
                }

                lineY+=lineHeight;
            }
            
            // Moves down by exactly the height stored in heightList: offsetY, then the lines, then
            // itemOffsetY.
            itemY = lineY+itemOffsetY;
        }
        
        
        if (locked) {
            g.drawImage(SoftKeys.loadingImage,width-SoftKeys.loadingImage.getWidth()-1,1,Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(COLOR_SCROLL);
        g.fillRect(width-scrollbarWidth,listTop,scrollbarWidth,listHeight);
        g.setColor(COLOR_SCROLL_BG);
        
        // Thumb size and position are kept scaled by 100 until the final division
        int scrollThumbHeight = (100 * (listHeight-2));
        if (itemList.size()>0) {
            // One thumb step per item. For example, a 180 px list with 6 items gives 3000, so 30
            // px, and item 2 puts the thumb at 60 px.
            scrollThumbHeight = (100 * listHeight/itemList.size());
        }
        int thumbY = (100 * selectedIndex * scrollThumbHeight / 100);
        // The thumb is at least 15 px. thumbY was already computed from the smaller step, so with
        // 20 items the step stays 9 px.
        if (scrollThumbHeight/100<15) {
            scrollThumbHeight=15*100;
        }
        
        thumbY/=100;
        scrollThumbHeight/=100;
        
        // Pulls the thumb back up so it stays inside the track.
        if (thumbY+1+scrollThumbHeight>=listHeight) {
            thumbY=listHeight-scrollThumbHeight-2;
        }
        
        g.fillRect(width-scrollbarWidth+1,listTop+thumbY+1,scrollbarWidth-2,scrollThumbHeight);
        
        SoftKeys.drawSoftKeys(g,width,height,leftOptions,rightOptions,leftSoftPressed,rightSoftPressed,showLeftOptions,showRightOptions,menuIndex);
    }
    
    public void keyPressed(int keyCode) {
        // While locked, all key presses are ignored. Soft keys only set their pressed look here.
        if (!locked) {
            if (ResourceUtil.isLeftSoftKey(keyCode)) {
                leftSoftPressed = true;
                repaint();
            } else if (ResourceUtil.isRightSoftKey(keyCode)) {
                rightSoftPressed = true;
                repaint();
            } else {
                handleKey(keyCode, false);
            }
        }
    }
    
    /**
     * Platform repeat events are ignored. Held keys repeat through keyDirection and updateFrame
     * instead.
     */
    public void keyRepeated(int keyCode) {
    }
    
    
    public void keyReleased(int keyCode) {
        // Cleared even while locked, so a held key stops repeating when it is released.
        keyDirection = 0;
        if (!locked) {
            // Left soft key: with more than one option and no menu open, it opens the left menu at
            // entry 0. With the left menu open it reports ACTION_EDIT, and with the right menu
            // open it reports ACTION_SELECT_MENU. Otherwise it reports ACTION_SELECT_PRIMARY.
            if (ResourceUtil.isLeftSoftKey(keyCode)) {
                if (this.listener!=null) {
                    leftSoftPressed=false;
                    if ((leftOptions.size()>1) && (!showLeftOptions) && (!showRightOptions)) {
                        menuIndex=0;
                        showLeftOptions = true;
                    } else if (showLeftOptions) {
                        listener.onItemRangeAction(this,ACTION_EDIT,menuIndex);
                        showLeftOptions = false;
                    } else if (showRightOptions) {
                        listener.onItemRangeAction(this,ACTION_SELECT_MENU,menuIndex);
                        showRightOptions = false;
                    } else {
                        listener.onItemAction(this,ACTION_SELECT_PRIMARY);
                    }
                }
                repaint();
            } else if (ResourceUtil.isRightSoftKey(keyCode)) {
                if (listener!=null) {
                    rightSoftPressed=false;
                    // With either menu open, the right soft key only closes both menus.
                    if ((showLeftOptions) || (showRightOptions)) {
                        showLeftOptions=false;
                        showRightOptions=false;
                    } else {
                        if ((rightOptions.size()>1) && (!showRightOptions)) {
                            menuIndex=0;
                            showRightOptions=true;
                        } else {
                            listener.onItemAction(this,ACTION_SELECT_SECONDARY);
                        }
                    }
                }
                repaint();
            } else if (ResourceUtil.isAltKey(keyCode)) {
                if (listener!=null) {
                    listener.onItemAction(this,ACTION_CANCEL);
                }
            } else {
                handleKey(keyCode,true);
            }
        }
    }
    
    
    /**
     * UP and DOWN act on press, and FIRE acts on release. Outside a menu, a press also arms
     * auto-repeat with the current time.
     */
    public void handleKey(int keyCode,boolean released) {
        if (released) { keyDirection = 0; }
        if (!released && getGameAction(keyCode)==Canvas.DOWN) {
            if (!showLeftOptions && !showRightOptions) {
                selectNext();
                keyDirection=2;
                lastKeyTime = System.currentTimeMillis();
            } else {
                // Inside a menu, moving past either end wraps around to the other end.
                menuIndex++;
                if (showLeftOptions && (menuIndex==leftOptions.size())) {
                    menuIndex=0;
                } else if (showRightOptions && (menuIndex==rightOptions.size())) {
                    menuIndex=0;
                }
            }
            repaint();
        } else if (!released && getGameAction(keyCode)==Canvas.UP) {
            if (!showLeftOptions && !showRightOptions) {
                selectPrevious();
                keyDirection=1;
                lastKeyTime = System.currentTimeMillis();
            } else {
                menuIndex--;
                if (menuIndex<0) {
                    if (showLeftOptions) {
                        menuIndex=leftOptions.size()-1;
                    } else if (showRightOptions) {
                        menuIndex=rightOptions.size()-1;
                    }
                }
            }
            repaint();
        } else if (released && getGameAction(keyCode) == Canvas.FIRE) {
            if (showLeftOptions) {
                if (listener!=null) {
                    listener.onItemRangeAction(this,ACTION_EDIT,menuIndex);
                }
                showLeftOptions = false;
            } else if (showRightOptions) {
                if (listener!=null) {
                    listener.onItemRangeAction(this,ACTION_SELECT_MENU,menuIndex);
                }
                showRightOptions = false;
            } else {
                // With no menu open, FIRE sends only when there is at least one item and a
                // listener.
                if (itemList.size()>0 && listener!=null) {
                    listener.onItemAction(this,ACTION_SEND);
                }
            }
            repaint();
        }
    }
    
    public void pointerPressed(int x,int y) {
    }

    public void setBusy(boolean b) {
        // While locked, key presses are ignored and the loading image is drawn in the corner.
        locked=b;
        repaint();
    }

    public void setEmptyText(String string) {
        emptyText=string;
    }

    public void selectNext() {
        // Nothing happens at the last item.
        if (selectedIndex<itemList.size()-1) {
            selectedIndex++;
        } else {
            return;
        }

        int itemHeight = ((Integer)heightList.elementAt(selectedIndex)).intValue();
                        
        // Scrolls by one item when the previously drawn selection top plus the new item's height
        // passes mid-screen, unless the last item is already fully shown. The offset is then
        // recomputed from the stored heights.
        if (selectedOffsetY+itemHeight>getHeight()/2 && !lastItemVisible) {
            startIndex++;
            scrollOffsetY=0;
            for (int loop=0;loop<startIndex;loop++) {
                scrollOffsetY-=((Integer)heightList.elementAt(loop)).intValue();
            }
        }
    }

    public void selectPrevious() {
        if (selectedIndex>0) {
            selectedIndex--;
        } else {
            return;
        }

        int itemHeight = ((Integer)heightList.elementAt(selectedIndex)).intValue();
                        
        // Scrolls back by one item when the previously drawn selection top minus the new item's
        // height is at or above mid-screen. startIndex never goes below 0, which gives an offset
        // of 0.
        if (selectedOffsetY-itemHeight<=getHeight()/2) {
            if (startIndex>0) {
                startIndex--;
            }
            scrollOffsetY=0;
            for (int loop=0;loop<startIndex;loop++) {
                scrollOffsetY-=((Integer)heightList.elementAt(loop)).intValue();
            }
        }
    }
}
