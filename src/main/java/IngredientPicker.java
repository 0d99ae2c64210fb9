import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class IngredientPicker extends FrameCanvas {
    /**
     * Action codes passed to the listener; MenuItem declares the same values.
     */
    public static int ACTION_NONE = 0;
    public static int ACTION_CANCEL = 1;
    public static int ACTION_SEND = 2;
    public static int ACTION_SELECT_PRIMARY = 3;
    public static int ACTION_SELECT_SECONDARY = 4;
    public static int ACTION_EDIT = 5;
    public static int ACTION_SELECT_MENU = 6;
    
    
    private int itemOffsetY = 3;
    private int marginLeft = 5;
    private int offsetTop = 0;
    private int scrollbarW = 5;
    private int scrollY = 0;
    private int scrollThumbHeight = 0;
    private int height = 0;
    private int selected_row = 0;
    private int itemCount = 3;
    private String[] items = new String[itemCount];
    private Image image = null;
    private Image footer = null;
    private boolean progress = false;
    private String text;
    private String header;
    private Vector headerLines;
    private Vector bodyLines;
    private boolean downButton = false;
    private boolean upButton = false;
    private Vector options = new Vector();
    private Vector optRight = new Vector();
    private boolean optionA = false;
    private boolean optionB = false;
    private int menuIndex = 0;
    private int infoH = 10;
    private String[] infoLines=null;
    private String infoTitle="";
    private boolean infoShown=false;
    
    private SelectionListener listener = null;
    
    private Image downImage,selUpImage,selDownImage;
    
    private boolean pressLeft=false;
    
    public IngredientPicker() {
        reset();
    }
    
    public void loadImages() {
        selUpImage = ResourceUtil.loadImage("/search_up.png");
        selDownImage = ResourceUtil.loadImage("/search_selected.png");
        downImage = ResourceUtil.loadImage("/search_down.png");
    }
    
    public void updateFrame(int ticks) {
        
    }
    
    /**
     * Resets to three empty rows. infoH is the height of the soft-key bar, which is taken off the
     * visible area whenever options exist.
     */
    public void reset() {
        setFullScreenMode(true);
        this.image = null;
        selected_row = 0;
        itemCount = 3;
        items = new String[itemCount];
        for (int x=0;x<3;x++) items[x]="";
        infoH = SoftKeys.fontNormal.getHeight()+8;
        init();
    }
    
    public void setIngredient(String label,int index) {
        items[index]=label;
    }
    
    public int getSelectedIndex() {
        return selected_row;
    }
    
    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }
    
    public void setLeftCommand(String val) {
        options.addElement(val);
    }
    
    public void setRightCommand(String val) {
        optRight.addElement(val);
    }
    
    public void showMessage(String title,String body) {
        this.infoTitle=title;
        infoLines=SoftKeys.fontNormal.wrapLines(body,getWidth()-70);
        infoShown=true;
    }
    
    private void init() {
        header = null;
        headerLines = new Vector();
        text = null;
        bodyLines = new Vector();
        selected_row = 0;
    }

    /**
     * Estimates the total content height from the same pieces drawImage lays out. It also resets
     * scroll and selection to the top, so any content change jumps back to row 0.
     */
    private void recalcHeight() {
        scrollY = 0;
        selected_row = 0;
        int fontH=SoftKeys.fontNormal.getHeight();
        int fontH2=SoftKeys.fontRed.getHeight();
        int topY = offsetTop;
        if (image!=null) { topY+=image.getHeight(); }
        if (footer!=null) { topY+=footer.getHeight(); }
        topY+=5;
        topY+=headerLines.size()*(fontH2+itemOffsetY);
        if (headerLines.size()>0) {
            topY+=3;
        }
        topY+=(bodyLines.size()+1)*(fontH+itemOffsetY);
        // This adds the send button (34 plus two gaps) and each input row (25 plus two gaps). With
        // itemOffsetY 3 that is 40 + 3*31 = 133 px.
        topY+=(34+(itemOffsetY*2)+itemCount*(25+(itemOffsetY*2)));
        topY+=(fontH2 >> 2);
        height = topY;
        
        try {
            // The thumb height is about visible²/height, done through a percent so integer
            // division keeps precision. For a 202 px screen and a 400 px height:
            // 200*100/(40000/200) = 100. A zero divisor, including a height under 1% of the
            // screen, is caught and gives half the screen.
            scrollThumbHeight = ((getHeight()-2) * 100 / (height*100/(getHeight()-2)));
            // When the content is shorter than the screen, the formula exceeds the track, so it is
            // capped.
            if (scrollThumbHeight > getHeight()-2) { scrollThumbHeight = getHeight()-2; }
        } catch (Exception e) {
            scrollThumbHeight = getHeight() >> 1;
        }
        
        if (this.isShown()) {
            repaint();
        }
    }

    
    /**
     * Null clears only the wrapped body lines and keeps the previous text. Otherwise the text is
     * wrapped to the width left of the scrollbar, then split on the inserted newlines.
     */
    public void setText(String text) {
        if (text == null) {
            this.bodyLines = new Vector();
        } else {
            this.text = text.trim();

            GameFont font = SoftKeys.fontNormal;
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
        this.image=image;
        recalcHeight();
    }
    
    /**
     * Draws all content shifted by scrollY (always <= 0). Header and body lines outside 0..maxY
     * are skipped. The input rows and button are drawn without that check.
     */
    private void drawImage(Graphics g,int maxY) {
        int fontH2=SoftKeys.fontRed.getHeight();
        int fontH=SoftKeys.fontNormal.getHeight();
        int topY = this.offsetTop;
        topY+=scrollY;
        if (image!=null) {
            if (topY+image.getHeight()>0) {
                g.drawImage(image, 0,topY, javax.microedition.lcdui.Graphics.TOP|javax.microedition.lcdui.Graphics.LEFT);
            }
            topY+=image.getHeight(); 
        }
        topY+=6;
        if (headerLines.size()>0) {
            Enumeration enumer=headerLines.elements();
            String temp;
            while(enumer.hasMoreElements()) {
                temp=(String)enumer.nextElement();
                if (topY+fontH2>0 && topY<maxY) {
                    SoftKeys.fontRed.drawString(g,temp,marginLeft,topY);
                }
                topY+=fontH2+itemOffsetY;
            }
            topY+=3;
        }
        
        
        if (footer!=null) {
            if (topY+footer.getHeight()>0) {
                g.drawImage(footer, marginLeft, topY, javax.microedition.lcdui.Graphics.TOP|javax.microedition.lcdui.Graphics.LEFT);
            }
            topY+=footer.getHeight()+3;
        }
        if (bodyLines.size()>0) {
            Enumeration enumer=bodyLines.elements();
            String temp;
            while(enumer.hasMoreElements()) {
                temp=(String)enumer.nextElement();
                if (topY+fontH2>0 && topY<maxY) {
                    SoftKeys.fontNormal.drawString(g,temp,marginLeft,topY);
                }
                topY+=fontH+itemOffsetY;
            }
        }
        
        int loop;
        
        for (loop=0;loop<itemCount;loop++) {
            
            SoftKeys.fontNormal.drawString(g,items[loop],marginLeft+7,topY+5);
            
            if (loop==selected_row) {
                g.drawImage(SoftKeys.inputSelectedImage,marginLeft,topY,javax.microedition.lcdui.Graphics.TOP|javax.microedition.lcdui.Graphics.LEFT);
            } else {
                g.drawImage(SoftKeys.inputDeselectedImage,marginLeft,topY,javax.microedition.lcdui.Graphics.TOP|javax.microedition.lcdui.Graphics.LEFT);
            }
            
            topY+=(25+itemOffsetY+itemOffsetY);
        }
        
        // The send button is drawn only after loadImages. selected_row == itemCount means focus is
        // on the button, and pressLeft shows the pressed image while FIRE is held.
        if (selUpImage!=null) {
            topY+=itemOffsetY+itemOffsetY;
            
            if (selected_row==itemCount) {
                // The button is centred in the width left of the scrollbar, using the up image's
                // width for every state.
                g.drawImage((pressLeft)?downImage:selDownImage,(getWidth()-scrollbarW-selUpImage.getWidth())/2,topY,javax.microedition.lcdui.Graphics.TOP|javax.microedition.lcdui.Graphics.LEFT);
            } else {
                g.drawImage(selUpImage,(getWidth()-scrollbarW-selUpImage.getWidth())/2,topY,javax.microedition.lcdui.Graphics.TOP|javax.microedition.lcdui.Graphics.LEFT);
            }
        }
    }
    
    /**
     * itemHeight is the visible content area: the screen less the soft-key bar when any left or
     * right option exists.
     */
    public void renderFrame(Graphics g,int w,int h) {
        
        int w2=this.getWidth();
        int h2=this.getHeight();
        int itemHeight = h2;
        if ((options.size()>0) || (optRight.size()>0)) {
            itemHeight-=infoH;
        }
        
        
        g.setColor(0xFFFFFF);
        g.fillRect(0,0,w2,h2);
        
        int tempY=0;
        int scrollySt = 0;
        if (scrollY<0) {
            int percent;
            
            try {
            // This is how far through the scroll travel we are, in percent. Scaling by 1000 keeps
            // precision. For height 400, area 200 and scrollY -100: 100000/200*100/1000 = 50%,
            // which puts the thumb at (200-100)*50/100 = 50 px. A zero travel is caught and leaves
            // the thumb at the top.
            percent = 100000/(height-itemHeight)*Math.abs(scrollY)/1000;
            scrollySt = ((itemHeight-scrollThumbHeight) * 10000 / 100 * percent /10000);
            } catch (Exception e) {
                percent = 0;
                scrollySt = 0;
            }
            
            // Near the end, the thumb snaps to the bottom so rounding leaves no gap.
            if (percent>98) {
                scrollySt = itemHeight-scrollThumbHeight-2;
            }
        }
        
        drawImage(g,itemHeight);
        
        g.setClip(0,0, w2,h2); 
        
        if (progress) {
            g.drawImage(SoftKeys.loadingImage,w2-SoftKeys.loadingImage.getWidth()-scrollbarW-1,1,Graphics.TOP | Graphics.LEFT);
        }
        
        g.setColor(0x666666);
        g.fillRect(w2-scrollbarW, 0, scrollbarW, itemHeight);
        g.setColor(0xFFFFFF);
        g.fillRect(w2-scrollbarW+1, scrollySt+1, scrollbarW-2, scrollThumbHeight);
        
        // This modal dialog tiles the mesh over the whole screen, then draws a frame 50 px
        // narrower than the screen and half its height. The title and lines are centred vertically
        // as one block, with a 30 px gap after the title.
        if (infoShown) {
            int loop2,loop3;
            
            for (loop2=0;loop2<w2;loop2+=SoftKeys.meshImage.getWidth()) {
                for (loop3=0;loop3<h2;loop3+=SoftKeys.meshImage.getHeight()) {
                    g.drawImage(SoftKeys.meshImage, loop2,loop3, javax.microedition.lcdui.Graphics.TOP|javax.microedition.lcdui.Graphics.LEFT);
                }
            }
            
            int formW = getWidth()-50;
            int formH = getHeight()/2;

            BevelFrame.drawBevelFrameDefault(g, (w2-formW)/2, (h2-formH)/2, formW, formH);
            
            int tempY4 = ((getHeight()-SoftKeys.fontRed.getHeight()-30-(SoftKeys.fontNormal.getHeight()*infoLines.length))/2);
            SoftKeys.fontRed.drawString(g,infoTitle,(getWidth()-SoftKeys.fontRed.stringWidth(infoTitle))/2,tempY4);
            tempY4+=30;
            for (loop2=0;loop2<infoLines.length;loop2++) {
                SoftKeys.fontNormal.drawString(g,infoLines[loop2],(getWidth()-SoftKeys.fontNormal.stringWidth(infoLines[loop2]))/2,tempY4);
                tempY4+=SoftKeys.fontNormal.getHeight();
            }
            
        }
        // Soft keys are drawn last so they stay on top of the content and the dialog.
        SoftKeys.drawSoftKeys(g,w2,h2,options,optRight,upButton,downButton,optionA,optionB,menuIndex,infoShown);
    }
    
    /**
     * Presses only set the pressed-look flags; actions fire on release. All keys are ignored while
     * progress is shown. The left soft key is ignored while the dialog is open.
     */
    public void keyPressed(int keyCode) {
        if (progress) { return; }
        if (ResourceUtil.isLeftSoftKey(keyCode)) {
            if (infoShown) { return; }
            upButton=true;
        } else if (ResourceUtil.isRightSoftKey(keyCode)) {
            downButton=true;
        } else if (getGameAction(keyCode)==Canvas.FIRE) {
            // FIRE shows a pressed button only when focus is on the send button.
            if (selected_row==itemCount) {
                pressLeft = true;
            }
        } else {
            handleKey(keyCode);
        }
    }
    
    
    public void keyReleased(int keyCode) {
        // Progress blocks releases too, so a press made before progress started never completes.
        if (progress) { return; }
        // Any key closes an open info dialog
        if (infoShown) {
            infoShown=false;
            downButton=false;
            upButton=false;
            repaint();
            return;
        }
        
        if (ResourceUtil.isLeftSoftKey(keyCode)) {
            if (listener != null) {
                upButton = false;
                // With more than one left option, the first release opens the menu and the next
                // reports menuIndex as ACTION_EDIT. A single option fires ACTION_SELECT_PRIMARY at
                // once.
                if ((options.size() > 1) && (!optionA) && (!optionB)) {
                    menuIndex = 0;
                    optionA = true;
                } else if (optionA) {
                    listener.onItemHighlighted(this, ACTION_EDIT, menuIndex);
                    optionA = false;
                } else if (optionB) {
                    listener.onItemHighlighted(this, ACTION_SELECT_MENU, menuIndex);
                    optionB = false;
                } else {
                    listener.onItemSelected(this, ACTION_SELECT_PRIMARY);
                }
            }
        } else if (ResourceUtil.isRightSoftKey(keyCode)) {
            if (listener != null) {
                downButton = false;
                // If either menu is open, the right soft key closes it without reporting anything.
                if (!optionA && !optionB) {
                    if ((optRight.size() > 1) && (!optionB)) {
                        menuIndex = 0;
                        optionB = true;
                    } else {
                        listener.onItemSelected(this, ACTION_SELECT_SECONDARY);
                    }
                } else {
                    optionA = false;
                    optionB = false;
                }
            }
        } else if (getGameAction(keyCode)==Canvas.FIRE) {
            pressLeft = false;
            if (optionA) {
                if (listener!=null) {
                    listener.onItemHighlighted(this,ACTION_EDIT,menuIndex);
                }
                optionA=false;
            } else if (optionB) {
                if (listener!=null) {
                    listener.onItemHighlighted(this,ACTION_SELECT_MENU,menuIndex);
                }
                optionB=false;
            } else {
                listener.onItemSelected(this,ACTION_SEND);
            }
        } else if (ResourceUtil.isAltKey(keyCode)) {
            listener.onItemSelected(this,ACTION_CANCEL);
        } else if (getGameAction(keyCode)==Canvas.FIRE) {
            if (selected_row==itemCount) {
                pressLeft = false;
                listener.onItemSelected(this, ACTION_SEND);
            }
        }
    }
    
    
    
    /**
     * With a menu open, up and down cycle menuIndex with wrap-around. Otherwise the view first
     * scrolls 30 px per press while content is taller than the screen and not at its end.
     * selected_row ranges over 0..itemCount, where itemCount is the send button.
     */
    public void handleKey(int keyCode) {
        int area = ((options.size()>0) || (optRight.size()>0)) ? getHeight()-infoH : getHeight();
        if (getGameAction(keyCode) == Canvas.DOWN) {
            if (optionA || optionB) {
                menuIndex++;
                
                if ((optionA) && (menuIndex==options.size())) { menuIndex=0; }
                else if ((optionB) && (menuIndex==optRight.size())) { menuIndex=0; }
            } else {
                if (selected_row<itemCount) {
                    if ((height>area) && (Math.abs(scrollY)!=Math.abs(height-area))) {
                        scrollY-=30;
                        clampScroll();
                    } else { selected_row++; }
                } else {
                    scrollY-=30;
                clampScroll();
                }
            }
            repaint();
        } else if (getGameAction(keyCode) == Canvas.UP) {
            if (optionA || optionB) {
                menuIndex--;
                
                if (menuIndex < 0) {
                    if (optionA) { menuIndex = options.size() - 1; }
                    else if (optionB) { menuIndex = optRight.size() - 1; }
                }
            } else {
                if (selected_row > 0) {
                    if ((height>area) && (Math.abs(scrollY)!=Math.abs(height-area))) {
                        scrollY+=30;
                        clampScroll();
                    } else { selected_row--; }
                } else {
                    scrollY+=30;
                clampScroll();
                }
            }
            repaint();
        } else if (getGameAction(keyCode)!=Canvas.FIRE && listener!=null) {
            listener.onItemSelected(this,keyCode);
        }
    }

    /**
     * Keeps scrollY within [-(height - area), 0] and pins it to 0 when everything fits. For height
     * 400 and area 190 the range is -210..0.
     */
    public void clampScroll() {
        int itemHeight = getHeight();
        if ((options.size()>0) || (optRight.size()>0)) {
            itemHeight-=infoH;
        }

        if (height <= itemHeight) {
            scrollY = 0;
            return;
        }

        if (scrollY > 0) { scrollY = 0; }
        if (Math.abs(scrollY)>Math.abs(height-itemHeight)) {
            scrollY=-(height-itemHeight);
        }
    }
}
