/*
 * A full-screen canvas that shows an optional header image, wrapped body text, three input rows
 * and a send button, and turns key events into SelectionListener callbacks. drawContent lays the
 * content out from top to bottom and shifts it by scrollY, which is zero or negative. recalcHeight
 * estimates the total height that scrolling and the scrollbar thumb depend on. keyPressed mostly
 * records pressed looks, while keyReleased runs actions such as opening soft-key option menus,
 * reporting menu choices and sending. handleKey moves the focus or the view, and clampScroll keeps
 * scrollY in range. showMessage overlays a dialog that the next key release closes.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class IngredientPicker extends FrameCanvas {
    /**
     * Action codes passed to the listener. ACTION_EDIT and ACTION_SELECT_MENU arrive together with
     * the chosen menu index.
     */
    public static int ACTION_NONE = 0;
    public static int ACTION_CANCEL = 1;
    public static int ACTION_SEND = 2;
    public static int ACTION_SELECT_PRIMARY = 3;
    public static int ACTION_SELECT_SECONDARY = 4;
    public static int ACTION_EDIT = 5;
    public static int ACTION_SELECT_MENU = 6;
    
    
    /**
     * Spacing added above and below each input row, and between text lines.
     */
    private int itemOffsetY = 3;
    private int marginLeft = 5;
    private int offsetTop = 0;
    private int scrollbarW = 5;
    /**
     * Vertical content shift in pixels, from 0 down to -(contentHeight - visible area).
     */
    private int scrollY = 0;
    private int scrollThumbHeight = 0;
    private int contentHeight = 0;
    /**
     * Focus position from 0 to itemCount, where the value itemCount means the send button.
     */
    private int selectedRow = 0;
    private int itemCount = 3;
    private String[] items = new String[itemCount];
    private Image headerImage = null;
    private Image iconImage = null;
    private boolean busy = false;
    private String text;
    private String header;
    private Vector headerLines;
    private Vector bodyLines;
    private boolean rightSoftPressed = false;
    private boolean leftSoftPressed = false;
    private Vector leftOptions = new Vector();
    private Vector rightOptions = new Vector();
    private boolean leftMenuOpen = false;
    private boolean rightMenuOpen = false;
    /**
     * Shared by whichever option menu is open, and reset to 0 each time a menu opens.
     */
    private int menuIndex = 0;
    private int softKeyHeight = 10;
    private String[] infoLines=null;
    private String infoTitle="";
    private boolean infoShown=false;
    
    private SelectionListener listener = null;
    
    private Image buttonDownImage,buttonUpImage,buttonSelectedImage;
    
    /**
     * True while FIRE is held with focus on the send button, which selects the pressed image.
     */
    private boolean buttonPressed=false;
    
    public IngredientPicker() {
        reset();
    }
    
    /**
     * Until this is called, buttonUpImage is null and the send button is not drawn, although focus
     * can still move onto it.
     */
    public void loadImages() {
        buttonUpImage = ResourceUtil.loadImage("/search_up.png");
        buttonSelectedImage = ResourceUtil.loadImage("/search_selected.png");
        buttonDownImage = ResourceUtil.loadImage("/search_down.png");
    }
    
    public void updateFrame(int ticks) {
        
    }
    
    /**
     * Resets to three empty rows. softKeyHeight is the soft-key bar's height, which is taken off the
     * visible area whenever options exist.
     */
    public void reset() {
        setFullScreenMode(true);
        this.headerImage = null;
        selectedRow = 0;
        itemCount = 3;
        // Filled with empty strings so that drawContent never hands a null label to drawString.
        items = new String[itemCount];
        for (int x=0;x<3;x++) items[x]="";
        softKeyHeight = SoftKeys.fontNormal.getHeight()+8;
        // init clears the text but does not call recalcHeight, so contentHeight keeps its old
        // value until setText or setImage runs.
        init();
    }
    
    /**
     * index must be between 0 and itemCount - 1, otherwise the array store throws.
     */
    public void setIngredient(String label,int index) {
        items[index]=label;
    }
    
    public int getSelectedIndex() {
        return selectedRow;
    }
    
    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }
    
    public void setLeftCommand(String val) {
        // Each call adds an option. With more than one option, the soft key opens a pop-up menu
        // instead of acting directly.
        leftOptions.addElement(val);
    }
    
    public void setRightCommand(String val) {
        rightOptions.addElement(val);
    }
    
    public void showMessage(String title,String body) {
        this.infoTitle=title;
        // Wraps to the width minus 70, so the text fits inside the dialog frame, which is the
        // width minus 50.
        infoLines=SoftKeys.fontNormal.wrapLines(body,getWidth()-70);
        infoShown=true;
    }
    
    private void init() {
        header = null;
        headerLines = new Vector();
        text = null;
        bodyLines = new Vector();
        selectedRow = 0;
    }

    /**
     * Estimates the total content height from the same pieces drawContent lays out. It also resets
     * scroll and selection to the top, so any content change jumps back to row 0.
     */
    private void recalcHeight() {
        // Any content change jumps back to the top.
        scrollY = 0;
        selectedRow = 0;
        int normalHeight=SoftKeys.fontNormal.getHeight();
        int redHeight=SoftKeys.fontRed.getHeight();
        int topY = offsetTop;
        if (headerImage!=null) { topY+=headerImage.getHeight(); }
        if (iconImage!=null) { topY+=iconImage.getHeight(); }
        topY+=5;
        // Header lines use the red font height and body lines use the normal font height. The body
        // term adds one spare line.
        topY+=headerLines.size()*(redHeight+itemOffsetY);
        if (headerLines.size()>0) {
            topY+=3;
        }
        topY+=(bodyLines.size()+1)*(normalHeight+itemOffsetY);
        // Covers the send button block (34 plus two gaps) and each input row at 25 + 2 *
        // itemOffsetY. With three rows this is 34 + 6 + 3 * 31 = 133 px.
        topY+=(34+(itemOffsetY*2)+itemCount*(25+(itemOffsetY*2)));
        topY+=(redHeight >> 2);
        contentHeight = topY;
        
        try {
            // This works out to about track squared divided by contentHeight. For example, a track
            // of 200 and content of 400 give 400 * 100 / 200 = 200, then 200 * 100 / 200 = 100, so
            // the thumb is half the track.
            scrollThumbHeight = ((getHeight()-2) * 100 / (contentHeight*100/(getHeight()-2)));
            if (scrollThumbHeight > getHeight()-2) { scrollThumbHeight = getHeight()-2; }
        } catch (Exception e) {
            scrollThumbHeight = getHeight() >> 1;
        }
        
        // Repaints only while the canvas is visible.
        if (this.isShown()) {
            repaint();
        }
    }

    
    public void setText(String text) {
        // A null value clears only the body lines. The previous text field is kept.
        if (text == null) {
            this.bodyLines = new Vector();
        } else {
            this.text = text.trim();

            // Wrapped to the width less the margin and the scrollbar, then split on newlines into
            // one Vector entry per line.
            this.bodyLines
                    = ResourceUtil.split(
                            "\n",
                            SoftKeys.fontNormal.wrapText(
                            this.text,
                            getWidth() - marginLeft - scrollbarW
                            )
                    );
        }
        recalcHeight();
    }
    
    public void setImage(Image image) {
        this.headerImage=image;
        recalcHeight();
    }
    
    /**
     * maxY is the bottom of the visible area. Text lines outside 0 to maxY are skipped, but topY
     * still advances, so the rows below stay in place.
     */
    private void drawContent(Graphics g,int maxY) {
        int redHeight=SoftKeys.fontRed.getHeight();
        int normalHeight=SoftKeys.fontNormal.getHeight();
        int topY = this.offsetTop;
        // Because scrollY is zero or negative, adding it moves everything up as the view scrolls
        // down.
        topY+=scrollY;
        if (headerImage!=null) {
            if (topY+headerImage.getHeight()>0) {
                g.drawImage(headerImage, 0,topY, Graphics.TOP|Graphics.LEFT);
            }
            topY+=headerImage.getHeight(); 
        }
        topY+=6;
        if (headerLines.size()>0) {
            Enumeration enumer=headerLines.elements();
            String line;
            while(enumer.hasMoreElements()) {
                line=(String)enumer.nextElement();
                if (topY+redHeight>0 && topY<maxY) {
                    SoftKeys.fontRed.drawString(g,line,marginLeft,topY);
                }
                topY+=redHeight+itemOffsetY;
            }
            topY+=3;
        }
        
        
        if (iconImage!=null) {
            if (topY+iconImage.getHeight()>0) {
                g.drawImage(iconImage, marginLeft, topY, Graphics.TOP|Graphics.LEFT);
            }
            topY+=iconImage.getHeight()+3;
        }
        if (bodyLines.size()>0) {
            Enumeration enumer=bodyLines.elements();
            String line;
            while(enumer.hasMoreElements()) {
                line=(String)enumer.nextElement();
                if (topY+redHeight>0 && topY<maxY) {
                    SoftKeys.fontNormal.drawString(g,line,marginLeft,topY);
                }
                topY+=normalHeight+itemOffsetY;
            }
        }
        
        int loop;
        
        // Input rows are drawn without a visibility test. Each label sits 7 px right and 5 px down
        // inside its field image.
        for (loop=0;loop<itemCount;loop++) {
            
            SoftKeys.fontNormal.drawString(g,items[loop],marginLeft+7,topY+5);
            
            if (loop==selectedRow) {
                g.drawImage(SoftKeys.inputSelectedImage,marginLeft,topY,Graphics.TOP|Graphics.LEFT);
            } else {
                g.drawImage(SoftKeys.inputDeselectedImage,marginLeft,topY,Graphics.TOP|Graphics.LEFT);
            }
            
            topY+=(25+itemOffsetY+itemOffsetY);
        }
        
        // The send button is drawn only after loadImages. selectedRow == itemCount means focus is
        // on the button, and buttonPressed shows the pressed image while FIRE is held.
        if (buttonUpImage!=null) {
            topY+=itemOffsetY+itemOffsetY;
            
            if (selectedRow==itemCount) {
                // Centred horizontally in the width that the scrollbar leaves free.
                g.drawImage((buttonPressed)?buttonDownImage:buttonSelectedImage,(getWidth()-scrollbarW-buttonUpImage.getWidth())/2,topY,Graphics.TOP|Graphics.LEFT);
            } else {
                g.drawImage(buttonUpImage,(getWidth()-scrollbarW-buttonUpImage.getWidth())/2,topY,Graphics.TOP|Graphics.LEFT);
            }
        }
    }
    
    /**
     * area is the visible content area: the screen less the soft-key bar when any left or
     * right option exists.
     */
    public void renderFrame(Graphics g,int w,int h) {
        
        int width=this.getWidth();
        int height=this.getHeight();
        int area = height;
        if ((leftOptions.size()>0) || (rightOptions.size()>0)) {
            area-=softKeyHeight;
        }
        
        
        g.setColor(0xFFFFFF);
        g.fillRect(0,0,width,height);
        
        // The thumb only moves once the view has scrolled. Otherwise it stays at the top.
        int thumbY = 0;
        if (scrollY<0) {
            int percent;
            
            try {
            // percent is the share of the maximum scroll. For example, with 200 px to scroll and
            // scrollY at -100: 100000 / 200 = 500, 500 * 100 / 1000 = 50. With a track of 180 and
            // a thumb of 60, the thumb then sits at 120 * 50 / 100 = 60.
            percent = 100000/(contentHeight-area)*Math.abs(scrollY)/1000;
            thumbY = ((area-scrollThumbHeight) * 10000 / 100 * percent /10000);
            } catch (Exception e) {
                percent = 0;
                thumbY = 0;
            }
            
            // Past 98 percent the thumb snaps to the bottom of the track, so rounding cannot leave
            // a gap.
            if (percent>98) {
                thumbY = area-scrollThumbHeight-2;
            }
        }
        
        drawContent(g,area);
        
        // Sets the clip to the whole screen for the overlays that follow.
        g.setClip(0,0, width,height); 
        
        if (busy) {
            g.drawImage(SoftKeys.loadingImage,width-SoftKeys.loadingImage.getWidth()-scrollbarW-1,1,Graphics.TOP | Graphics.LEFT);
        }
        
        g.setColor(0x666666);
        g.fillRect(width-scrollbarW, 0, scrollbarW, area);
        g.setColor(0xFFFFFF);
        g.fillRect(width-scrollbarW+1, thumbY+1, scrollbarW-2, scrollThumbHeight);
        
        if (infoShown) {
            int loop2,loop3;
            
            // Tiles the mesh image over the whole screen behind the dialog.
            for (loop2=0;loop2<width;loop2+=SoftKeys.meshImage.getWidth()) {
                for (loop3=0;loop3<height;loop3+=SoftKeys.meshImage.getHeight()) {
                    g.drawImage(SoftKeys.meshImage, loop2,loop3, Graphics.TOP|Graphics.LEFT);
                }
            }
            
            int formW = getWidth()-50;
            int formH = getHeight()/2;

            BevelFrame.drawBevelFrameDefault(g, (width-formW)/2, (height-formH)/2, formW, formH);
            
            // Starts the block so that the title, a 30 px gap and all the body lines sit centred
            // vertically as one unit.
            int lineY = ((getHeight()-SoftKeys.fontRed.getHeight()-30-(SoftKeys.fontNormal.getHeight()*infoLines.length))/2);
            SoftKeys.fontRed.drawString(g,infoTitle,(getWidth()-SoftKeys.fontRed.stringWidth(infoTitle))/2,lineY);
            lineY+=30;
            for (loop2=0;loop2<infoLines.length;loop2++) {
                SoftKeys.fontNormal.drawString(g,infoLines[loop2],(getWidth()-SoftKeys.fontNormal.stringWidth(infoLines[loop2]))/2,lineY);
                lineY+=SoftKeys.fontNormal.getHeight();
            }
            
        }
        // The final argument tells the soft-key drawing that the dialog is open.
        SoftKeys.drawSoftKeys(g,width,height,leftOptions,rightOptions,leftSoftPressed,rightSoftPressed,leftMenuOpen,rightMenuOpen,menuIndex,infoShown);
    }
    
    /**
     * Presses only set the pressed-look flags; actions fire on release. All keys are ignored while
     * busy. The left soft key is ignored while the dialog is open.
     */
    public void keyPressed(int keyCode) {
        if (busy) { return; }
        if (ResourceUtil.isLeftSoftKey(keyCode)) {
            if (infoShown) { return; }
            leftSoftPressed=true;
        } else if (ResourceUtil.isRightSoftKey(keyCode)) {
            rightSoftPressed=true;
        } else if (getGameAction(keyCode)==Canvas.FIRE) {
            if (selectedRow==itemCount) {
                buttonPressed = true;
            }
        } else {
            // Navigation keys act on press, not on release.
            handleKey(keyCode);
        }
    }
    
    
    public void keyReleased(int keyCode) {
        // Busy blocks releases too, so a press made before it started never completes.
        if (busy) { return; }
        // Any key closes an open info dialog
        if (infoShown) {
            infoShown=false;
            rightSoftPressed=false;
            leftSoftPressed=false;
            repaint();
            return;
        }
        
        // Left soft key: with more than one option and no menu open, it opens the left menu at
        // entry 0. With the left menu open it reports ACTION_EDIT, and with the right menu open it
        // reports ACTION_SELECT_MENU. Otherwise it reports ACTION_SELECT_PRIMARY. Nothing happens
        // without a listener.
        if (ResourceUtil.isLeftSoftKey(keyCode)) {
            if (listener != null) {
                leftSoftPressed = false;
                if ((leftOptions.size() > 1) && (!leftMenuOpen) && (!rightMenuOpen)) {
                    menuIndex = 0;
                    leftMenuOpen = true;
                } else if (leftMenuOpen) {
                    listener.onItemRangeAction(this, ACTION_EDIT, menuIndex);
                    leftMenuOpen = false;
                } else if (rightMenuOpen) {
                    listener.onItemRangeAction(this, ACTION_SELECT_MENU, menuIndex);
                    rightMenuOpen = false;
                } else {
                    listener.onItemSelected(this, ACTION_SELECT_PRIMARY);
                }
            }
        } else if (ResourceUtil.isRightSoftKey(keyCode)) {
            if (listener != null) {
                rightSoftPressed = false;
                // With either menu open, the right soft key only closes both menus. Otherwise it
                // opens the right menu when there are several options, or reports
                // ACTION_SELECT_SECONDARY.
                if (!leftMenuOpen && !rightMenuOpen) {
                    if ((rightOptions.size() > 1) && (!rightMenuOpen)) {
                        menuIndex = 0;
                        rightMenuOpen = true;
                    } else {
                        listener.onItemSelected(this, ACTION_SELECT_SECONDARY);
                    }
                } else {
                    leftMenuOpen = false;
                    rightMenuOpen = false;
                }
            }
        } else if (getGameAction(keyCode)==Canvas.FIRE) {
            buttonPressed = false;
            if (leftMenuOpen) {
                if (listener!=null) {
                    listener.onItemRangeAction(this,ACTION_EDIT,menuIndex);
                }
                leftMenuOpen=false;
            } else if (rightMenuOpen) {
                if (listener!=null) {
                    listener.onItemRangeAction(this,ACTION_SELECT_MENU,menuIndex);
                }
                rightMenuOpen=false;
            } else {
                listener.onItemSelected(this,ACTION_SEND);
            }
        } else if (ResourceUtil.isAltKey(keyCode)) {
            listener.onItemSelected(this,ACTION_CANCEL);
        } else if (getGameAction(keyCode)==Canvas.FIRE) {
            if (selectedRow==itemCount) {
                buttonPressed = false;
                listener.onItemSelected(this, ACTION_SEND);
            }
        }
    }
    
    
    
    /**
     * With a menu open, up and down cycle menuIndex with wrap-around. Otherwise the view first
     * scrolls 30 px per press while content is taller than the screen and not at its end.
     * selectedRow ranges over 0..itemCount, where itemCount is the send button.
     */
    public void handleKey(int keyCode) {
        // Same visible area as renderFrame: the screen, less the soft-key bar whenever any option
        // exists.
        int area = ((leftOptions.size()>0) || (rightOptions.size()>0)) ? getHeight()-softKeyHeight : getHeight();
        if (getGameAction(keyCode) == Canvas.DOWN) {
            if (leftMenuOpen || rightMenuOpen) {
                menuIndex++;
                
                if ((leftMenuOpen) && (menuIndex==leftOptions.size())) { menuIndex=0; }
                else if ((rightMenuOpen) && (menuIndex==rightOptions.size())) { menuIndex=0; }
            } else {
                if (selectedRow<itemCount) {
                    // Scrolls before moving focus. For example, with content of 400 and an area of
                    // 300, the view goes to -30, -60, -90, then -120, which is clamped to -100.
                    // Only after that does DOWN move the focus.
                    if ((contentHeight>area) && (Math.abs(scrollY)!=Math.abs(contentHeight-area))) {
                        scrollY-=30;
                        clampScroll();
                    } else { selectedRow++; }
                } else {
                    // Once on the send button, further DOWN presses only scroll.
                    scrollY-=30;
                clampScroll();
                }
            }
            repaint();
        } else if (getGameAction(keyCode) == Canvas.UP) {
            if (leftMenuOpen || rightMenuOpen) {
                menuIndex--;
                
                if (menuIndex < 0) {
                    if (leftMenuOpen) { menuIndex = leftOptions.size() - 1; }
                    else if (rightMenuOpen) { menuIndex = rightOptions.size() - 1; }
                }
            } else {
                if (selectedRow > 0) {
                    // Uses the same end test as DOWN, so UP scrolls the view up until it reaches
                    // the bottom-end position. From there, UP moves the focus instead.
                    if ((contentHeight>area) && (Math.abs(scrollY)!=Math.abs(contentHeight-area))) {
                        scrollY+=30;
                        clampScroll();
                    } else { selectedRow--; }
                } else {
                    // At row 0, UP always scrolls toward the top, and clampScroll stops it at 0.
                    scrollY+=30;
                clampScroll();
                }
            }
            repaint();
        } else if (getGameAction(keyCode)!=Canvas.FIRE && listener!=null) {
            listener.onItemSelected(this,keyCode);
        }
    }

    public void clampScroll() {
        int area = getHeight();
        if ((leftOptions.size()>0) || (rightOptions.size()>0)) {
            area-=softKeyHeight;
        }

        // When the content fits, the view is pinned at the top.
        if (contentHeight <= area) {
            scrollY = 0;
            return;
        }

        if (scrollY > 0) { scrollY = 0; }
        // For example, with content of 400 and an area of 300, any scrollY below -100 becomes
        // -100.
        if (Math.abs(scrollY)>Math.abs(contentHeight-area)) {
            scrollY=-(contentHeight-area);
        }
    }
}
