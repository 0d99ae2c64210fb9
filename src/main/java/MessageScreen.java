/*
 * Full-screen canvas that shows a scrollable page: a wrapped red title, an optional icon, wrapped
 * body text, an optional edit line and an optional centred action button, with soft-key commands
 * and pop-up menus drawn through SoftKeys. setTitle, setText, setImage and setInput wrap their
 * content and call recalcLayout, which fills contentHeight and thumbHeight for renderFrame and
 * clampScrollOffset. keyPressed either sets pressed flags or passes the key to handleKey, which
 * moves the menu cursor or sets scrollDirection. updateFrame then scrolls 30 pixels per frame
 * until keyReleased clears it, and keyReleased also fires the listener callbacks. Editing swaps
 * the Display to a Form, and its OK command copies the typed text back.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public class MessageScreen extends FrameCanvas implements CommandListener {
  /**
   * Codes passed to AppHost.onCommand and onCommandWithIndex; handleKey also passes raw key codes
   * through the same onCommand call.
   */
  public static int ACTION_NONE = 0;
  public static int ACTION_CANCEL = 1;
  public static int ACTION_SEND = 2;
  public static int ACTION_SELECT_PRIMARY = 3;
  public static int ACTION_SELECT_SECONDARY = 4;
  public static int ACTION_EDIT = 5;
  public static int ACTION_SELECT_MENU = 6;
  private int itemSpacing = 3;
  private int leftMargin = 5;
  private int scrollBarWidth = 5;
  /**
   * Always zero or negative: content is drawn shifted up by its magnitude, and clampScrollOffset
   * keeps it within -(contentHeight - visible height) to 0.
   */
  private int scrollOffset = 0;
  private int thumbHeight = 0;
  private int contentHeight = 0;
  private Image headerImage = null;
  private Image iconImage = null;
  /**
   * Set through setBusy and setSending; each one draws its own icon at the top right.
   */
  private boolean busy = false;
  private boolean sending = false;
  private String text;
  private String headerText;
  private Vector headerLines;
  private Vector textLines;
  private boolean leftSoftPressed = false;
  private boolean rightSoftPressed = false;
  /**
   * Labels for the left and right soft keys; with more than one entry, releasing the key opens a
   * menu instead of firing a command.
   */
  private Vector primaryItems = new Vector();
  private Vector secondaryItems = new Vector();
  private boolean primaryMenuOpen = false;
  private boolean secondaryMenuOpen = false;
  /**
   * Menu cursor shared by both menus, reset to 0 whenever either menu opens.
   */
  private int selectedIndex = 0;
  private int bottomBarHeight = 10;
  /**
   * Wrapped text of the overlay message; set by showMessage before showMessage turns true, so
   * renderFrame can read its length.
   */
  private String[] messageLines = null;
  private String messageTitle = "";
  private boolean showMessage = false;
  private int editHeight = 30;
  private String editText = "";
  private boolean hasEdit = false;
  private Display display;
  private Form editForm;
  private TextField editField;
  private Command okCommand;
  private Command cancelCommand;
  private AppHost listener = null;
  /**
   * 1 scrolls down (the offset decreases), 2 scrolls up, 0 stops; handleKey sets it and every key
   * release clears it.
   */
  private int scrollDirection = 0;
  /**
   * 0 means no action button; 1 and 2 choose the button images in show; any nonzero value reserves
   * room for the button and enables FIRE as send.
   */
  public int inputMode = 0;
  private Image buttonUpImage;
  private Image buttonDownImage;
  private Image buttonSelectedImage;
  private boolean buttonPressed = false;
  /**
   * renderFrame draws the edit field as selected while this is 0 and the action button as selected
   * while it is 1.
   */
  public int buttonState = 0; // 1 once scrolled down (button selected), 0 once scrolled up

  public MessageScreen() { this.initUi(null); }

  private void initUi(Image headerImage) {

    setFullScreenMode(true);
    
    this.headerImage = headerImage;
    okCommand = new Command("OK", Command.OK, 0);
    cancelCommand = new Command("Cancel", Command.BACK, 1);
    // The edit field accepts at most 30 characters.
    editField = new TextField(null, editText, 30, TextField.ANY);
    editForm = new Form("Edit");
    editForm.append(editField);
    editForm.addCommand(okCommand);
    editForm.addCommand(cancelCommand);
    editForm.setCommandListener(this);
    bottomBarHeight = SoftKeys.fontNormal.getHeight() + 8;
    init();
  }

  /**
   * Loads the action button images. Call it after setInputMode and before rendering, since
   * renderFrame reads buttonUpImage's width whenever inputMode is nonzero.
   */
  public void show() {
    if (inputMode == 1) {
      buttonUpImage = ResourceUtil.loadImage("/search_up.png");
      buttonSelectedImage = ResourceUtil.loadImage("/search_selected.png");
      buttonDownImage = ResourceUtil.loadImage("/search_down.png");
    } else if (inputMode == 2) {
      buttonUpImage = ResourceUtil.loadImage("/send_up.png");
      buttonSelectedImage = ResourceUtil.loadImage("/send_selected.png");
      buttonDownImage = ResourceUtil.loadImage("/send_down.png");
    }
  }

  public void setListener(AppHost listener) { this.listener = listener; }

  public void setLeftCommand(String item) { primaryItems.addElement(item); }

  public void setRightCommand(String item) { secondaryItems.addElement(item); }

  public void clearCommands() {
    primaryItems.removeAllElements();
    secondaryItems.removeAllElements();
  }

  /**
   * Wraps the text 70 pixels narrower than the screen so it fits inside the frame, which
   * renderFrame draws 50 pixels narrower. While the overlay is shown, the next key release only
   * dismisses it.
   */
  public void showMessage(String title, String message) {
    this.messageTitle = title;
    this.messageLines = SoftKeys.fontNormal.wrapLines(message, getWidth() - 70);
    this.showMessage = true;
  }

  private void init() {
    this.headerText = null;
    this.headerLines = new Vector();
    this.text = null;
    this.textLines = new Vector();
  }

  /**
   * Resets the view to the top and derives the scroll geometry. The visible height h always
   * subtracts the bottom bar here, even with no commands. Content adds icon, 5 px top padding,
   * each title line, a 3 px gap, each text line, 30 px for an edit line, and 34 px plus two
   * spacings for the button. Example thumb: h=200 and contentHeight=400 give
   * 198*100/(40000/198=202) = 98 px.
   */
  private void recalcLayout() {
    this.scrollOffset = 0;
    int h = getHeight() - this.bottomBarHeight;
		
    if (this.headerImage != null) {
      h -= this.headerImage.getHeight();
    }
		
    int normalHeight = SoftKeys.fontNormal.getHeight();
    int redHeight = SoftKeys.fontRed.getHeight();
    int total = 0;
		
    if (this.iconImage != null) {
      total += this.iconImage.getHeight();
    }
		
    total += 5;
    total += this.headerLines.size() * (redHeight + this.itemSpacing);
		
    if (this.headerLines.size() > 0) {
      total += 3;
    }
		
    total += this.textLines.size() * (normalHeight + this.itemSpacing);
		
    if (this.hasEdit) {
      total += this.editHeight;
    }
		
    if (this.inputMode != 0) {
      total = total + 34 + this.itemSpacing + this.itemSpacing;
    }

    // Adds a quarter of the red font height as bottom slack.
    this.contentHeight = total + (redHeight >> 2);
    try {
      this.thumbHeight = ((h - 2) * 100 / (this.contentHeight * 100 / (h - 2)));
			
      // Content shorter than the view yields a thumb taller than the track, so it is capped at the
      // full track.
      if (this.thumbHeight > h - 2) {
	this.thumbHeight = (h - 2);
      }
    } catch (Exception e) {
      // Reached on division by zero: when contentHeight*100 is less than h-2 the inner quotient is
      // 0, and then half the view height is used.
      this.thumbHeight = h >> 1;
    }
  }

  /**
   * A null argument clears the wrapped lines but keeps the previous text string. Otherwise the
   * text is wrapped to the width left of the margin and scroll bar, then split on newlines.
   */
  public void setText(String t) {
    if (t == null) {
      textLines = new Vector();
    } else {
      text = t.trim();
      textLines = ResourceUtil.split("\n", SoftKeys.fontNormal.wrapText(text, getWidth() - leftMargin - scrollBarWidth));
    }
    recalcLayout();
  }

  public void setImage(Image img) {
    headerImage = img;
    recalcLayout();
  }

  public void setTitle(String t) {
    if (t == null) {
      headerLines = new Vector();
    } else {
      headerText = t.trim();
      headerLines = ResourceUtil.split("\n", SoftKeys.fontRed.wrapText(headerText, getWidth() - leftMargin - scrollBarWidth));
    }
    recalcLayout();
  }

  /**
   * frame is unused; each call moves 30 px in the held direction. Scrolling down gives the button
   * focus and scrolling up gives the edit field focus.
   */
  public void updateFrame(int frame) {
    if (scrollDirection == 1) {
      buttonState = 1;
      scrollOffset = scrollOffset - 30;
      clampScrollOffset();
    } else if (scrollDirection == 2) {
      buttonState = 0;
      scrollOffset = scrollOffset + 30;
      clampScrollOffset();
    }
  }
	
  /**
   * Draws in layers: white background, then the scrolled title, icon, text and edit line. Next
   * comes the header image on top, so scrolled content passes under it, then status icons, button,
   * scroll bar, the message overlay and finally the soft keys over everything.
   */
  public void renderFrame(Graphics g, int width, int height) {
    int headerLocation = 0;
    int screenHeight = getHeight();
		
    if (primaryItems.size() > 0 || secondaryItems.size() > 0) {
      screenHeight -= this.bottomBarHeight;
		}
		
    g.setColor(0xFFFFFF);
    g.fillRect(0, 0, getWidth(), getHeight());
		
    if (headerImage != null) {
      screenHeight -= headerImage.getHeight();
      headerLocation = headerImage.getHeight();
    }
		
    int redHeight = SoftKeys.fontRed.getHeight();
    int normalHeight = SoftKeys.fontNormal.getHeight();
    
    // Content starts below the header image with 5 px padding, shifted by the non-positive
    // scrollOffset.
    int thisY = headerLocation + 5 + scrollOffset;
		
    if (headerLines.size() > 0) {
      for (int i = 0; i < headerLines.size(); i++) {
	// Only lines that overlap the visible band are drawn; their height is still added to thisY.
	if (thisY + redHeight > 0 && thisY < headerLocation + screenHeight) {
	  SoftKeys.fontRed.drawString(g, (String) headerLines.elementAt(i), leftMargin, thisY);
	}
				
	thisY = thisY + redHeight + itemSpacing;
      }
				
      thisY = thisY + 3;
    }
		
    if (iconImage != null) {
      if (thisY + iconImage.getHeight() > 0) {
	g.drawImage(iconImage, leftMargin, thisY, Graphics.TOP | Graphics.LEFT);
      }
			
      thisY = thisY + iconImage.getHeight() + 3;
    }
    
    if (textLines.size() > 0) {
      for (int i = 0; i < textLines.size(); i++) {
	if (thisY + redHeight > headerLocation && thisY < headerLocation + screenHeight) {
	  SoftKeys.fontNormal.drawString(g, (String) textLines.elementAt(i), leftMargin, thisY);
	}
				
	thisY = thisY + normalHeight + itemSpacing;
      }
    }
		
    if (hasEdit) {
      SoftKeys.fontNormal.drawString(g, editText, leftMargin + 6, thisY + 5);
      g.drawImage((buttonState == 0) ? SoftKeys.inputSelectedImage : SoftKeys.inputDeselectedImage, leftMargin, thisY, Graphics.TOP | Graphics.LEFT);
    }
		
    if (hasEdit) thisY = thisY + 5 + SoftKeys.inputSelectedImage.getHeight() + 5;
    g.setClip(0, 0, getWidth(), getHeight());
		
    if (headerImage != null) {
      g.drawImage(headerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
		
    if (busy) {
      // While busy is set, keyPressed and keyReleased ignore every key.
      g.drawImage(SoftKeys.loadingImage, getWidth() - SoftKeys.loadingImage.getWidth() - scrollBarWidth - 1, 1, Graphics.TOP | Graphics.LEFT);
    }
		
    if (sending) {
      g.drawImage(SoftKeys.networkImage, getWidth() - SoftKeys.networkImage.getWidth() - scrollBarWidth - 1, 1, Graphics.TOP | Graphics.LEFT);
    }
		
    // The button sits below all content, centred in the width left of the scroll bar, and it
    // scrolls with the page.
    if (inputMode != 0) {
      thisY = thisY + itemSpacing + itemSpacing;
			
      if (buttonState == 1) {
	g.drawImage(buttonPressed ? buttonDownImage : buttonSelectedImage, (getWidth() - scrollBarWidth - buttonUpImage.getWidth()) / 2, thisY, Graphics.TOP | Graphics.LEFT);
      } else {
	g.drawImage(buttonUpImage, (getWidth() - scrollBarWidth - buttonUpImage.getWidth()) / 2, thisY, Graphics.TOP | Graphics.LEFT);
      }
    }
		
    int percent = 0;
    int thumbLocation = 0;
		
    if (scrollOffset < 0) {
      try {
	// Scroll position as a percentage, then thumb offset. Example: contentHeight 400, screenHeight
	// 200, thumb 98, offset -100 gives 100000/200=500, 500*100/1000=50 percent, and
	// (200-98)*100*50/10000 = 51 px. contentHeight equal to screenHeight divides by zero, so the
	// thumb stays at the top.
	percent = ((100000) / (contentHeight - screenHeight)) * Math.abs(scrollOffset) / 1000;
	thumbLocation = (screenHeight - thumbHeight) * 10000 / 100 * percent / 10000;
      } catch (Exception e) {
	percent = 0;
	thumbLocation = 0;
      }
			
      // Near the end, integer rounding could leave a gap, so the thumb is pinned to the bottom of
      // the track.
      if (percent > 98) {
	thumbLocation = screenHeight - thumbHeight - 2;
      }
    }
		
    g.setColor(0x666666);
    g.fillRect(getWidth() - scrollBarWidth, headerLocation, scrollBarWidth, screenHeight);
    g.setColor(0xFFFFFF);
    g.fillRect(getWidth() - scrollBarWidth + 1, thumbLocation + 1 + headerLocation, scrollBarWidth - 2, thumbHeight);
		
    // Tiles the mesh image over the whole screen to dim the page. It then draws a bevel frame 50
    // px narrower than the screen and half its height, and centres the title above the wrapped
    // lines with a 30 px gap.
    if (showMessage) {
      for (int tileX = 0; tileX < getWidth(); tileX += SoftKeys.meshImage.getWidth()) {
	for (int tileY = 0; tileY < getHeight(); tileY += SoftKeys.meshImage.getHeight()) {
	  g.drawImage(SoftKeys.meshImage, tileX, tileY, Graphics.TOP | Graphics.LEFT);
	}
      }
			
      int w = getWidth() - 50;
      int h = getHeight() / 2;
			
      BevelFrame.drawBevelFrameDefault(g, (getWidth() - w) / 2, (getHeight() - h) / 2, w, h);
      thisY = (getHeight() - SoftKeys.fontRed.getHeight() - 30 - messageLines.length * SoftKeys.fontNormal.getHeight()) / 2;
      SoftKeys.fontRed.drawString(g, messageTitle, (getWidth() - SoftKeys.fontRed.stringWidth(messageTitle))/2, thisY);
      thisY = thisY + 30;
			
      for (int i = 0; i < messageLines.length; i++ ) {
				SoftKeys.fontNormal.drawString(g, messageLines[i], (getWidth() - SoftKeys.fontNormal.stringWidth(messageLines[i]))/2, thisY);
				thisY = thisY + SoftKeys.fontNormal.getHeight();
      }
    }
		
    SoftKeys.drawSoftKeys(g, getWidth(), getHeight(), primaryItems, secondaryItems, leftSoftPressed, rightSoftPressed, primaryMenuOpen, secondaryMenuOpen, selectedIndex, showMessage);
  }
	
  /**
   * Presses only set pressed flags, except keys passed to handleKey.
   */
  public void keyPressed(int keyCode) {
    if (!busy) {
      // While the message overlay is shown, a left soft-key press leaves the pressed flag unset.
      if (ResourceUtil.isLeftSoftKey(keyCode)) {
				if (primaryItems.size() > 0) {
		  		if (showMessage) {
		  			return;
					}
		    	leftSoftPressed = true;
		  	}
			} else if (ResourceUtil.isRightSoftKey(keyCode)) {
				if (secondaryItems.size() > 0) {
		  		rightSoftPressed = true;
				}
	    } else if (inputMode != 0 && getGameAction(keyCode) == Canvas.FIRE && buttonState == 1 && !primaryMenuOpen && !secondaryMenuOpen) {
				buttonPressed = true;
	    } else {
				handleKey(keyCode);
	    }
		}
  }
	
  public void keyReleased(int keyCode) {
    // Runs before the busy check, so scrolling stops even while busy.
    scrollDirection = 0;
		
    if (!busy) {
      // The first release after showMessage only dismisses the overlay and clears the pressed
      // flags; the key has no other effect.
      if (showMessage) {
				showMessage = false;
				rightSoftPressed = false;
				leftSoftPressed = false;
				buttonPressed = false;
				return;
      }
	    if (ResourceUtil.isLeftSoftKey(keyCode)) {
			if (listener != null) {
				leftSoftPressed = false;
				// With several primary items and no menu open, the left key opens the primary
				// menu; with a single item it fires ACTION_SELECT_PRIMARY.
				if (primaryItems.size() > 1 && primaryMenuOpen == false && secondaryMenuOpen == false) {
							selectedIndex = 0;
							primaryMenuOpen = true;
				} else if (primaryMenuOpen == true) {
					// With editing active, index 0 is the "Edit" entry inserted by setInput.
					if (hasEdit && selectedIndex == 0) {
							editField.setString(editText);
							display.setCurrent(editForm);
				} else if (listener != null) {
							listener.onCommandWithIndex(this, MessageScreen.ACTION_EDIT, selectedIndex);
					}
								
					primaryMenuOpen = false;
				} else if (secondaryMenuOpen == true) {
					// The left key also confirms the right-hand menu, the same as FIRE does in
					// handleKey.
					listener.onCommandWithIndex(this, MessageScreen.ACTION_SELECT_MENU, selectedIndex);
					secondaryMenuOpen = false;
				} else if (primaryItems.size() > 0) {
					listener.onCommand(this, MessageScreen.ACTION_SELECT_PRIMARY);
				}
			}
	    } else if (ResourceUtil.isRightSoftKey(keyCode)) {
			if (listener != null) {
				rightSoftPressed = false;
				
				// The right key first closes any open menu, and only on a later release opens its
				// own menu or fires ACTION_SELECT_SECONDARY.
				if (primaryMenuOpen || secondaryMenuOpen) {
					primaryMenuOpen = false;
					secondaryMenuOpen = false;
				} else if (secondaryItems.size() > 1 && secondaryMenuOpen == false) {
					selectedIndex = 0;
					secondaryMenuOpen = true;
				} else if (secondaryItems.size() > 0) {
					listener.onCommand(this, MessageScreen.ACTION_SELECT_SECONDARY);
				}
			}
	    } else if (ResourceUtil.isAltKey(keyCode)) {
			listener.onCommand(this, MessageScreen.ACTION_CANCEL);
	    } else if (inputMode != 0 && getGameAction(keyCode) == Canvas.FIRE) {
	      if (buttonPressed) {
					buttonPressed = false;
					listener.onCommand(this, MessageScreen.ACTION_SEND);
	      }
	    }
    }
  }

  /**
   * UP and DOWN move the cursor within the bounds of the open menu, or otherwise start scrolling.
   * FIRE confirms an open menu as the left soft key does, or opens the editor when an edit line
   * exists. Any other key is forwarded raw to onCommand.
   */
  public void handleKey(int keyCode) {
    if (getGameAction(keyCode) == Canvas.DOWN) {
      if (primaryMenuOpen == true) {
				if (selectedIndex < primaryItems.size() - 1) {
					selectedIndex++;
				}
      } else if (secondaryMenuOpen == true) {
				if (selectedIndex < secondaryItems.size() - 1) {
					selectedIndex++;
				}
      } else {
				scrollDirection = 1;
      }
    } else if (getGameAction(keyCode) == Canvas.UP) {
      if (primaryMenuOpen == false && secondaryMenuOpen == false) {
				scrollDirection = 2;
      } else {
				if (selectedIndex > 0) {
					selectedIndex--;
				}
      }
    } else if (getGameAction(keyCode) == Canvas.FIRE) {
      if (primaryMenuOpen == true) {
				if (hasEdit && selectedIndex == 0) {
					editField.setString(editText);
					display.setCurrent(editForm);
				} else if (listener != null) {
					listener.onCommandWithIndex(this, MessageScreen.ACTION_EDIT, selectedIndex);
				}
				
				primaryMenuOpen = false;
      } else if (secondaryMenuOpen == true) {
				if (listener != null) {
					listener.onCommandWithIndex(this, MessageScreen.ACTION_SELECT_MENU, selectedIndex);
				}
				
				secondaryMenuOpen = false;
      } else if (hasEdit) {
				editField.setString(editText);
				display.setCurrent(editForm);
      }
    } else if (listener != null) {
      listener.onCommand(this, keyCode);
    }
  }

  /**
   * Visible height matches renderFrame: the bottom bar counts only when commands exist. Content
   * that fits pins the view to the top; otherwise the offset is clamped. Example: contentHeight
   * 400, visible height 200 and offset -230 become -200.
   */
  public void clampScrollOffset() {
    int h = getHeight();

    if (primaryItems.size() > 0 || secondaryItems.size() > 0) {
      h -= bottomBarHeight;
    }

    if (headerImage != null) {
      h -= headerImage.getHeight();
    }

    if (contentHeight <= h) {
      scrollOffset = 0;
      return;
    }

    if (scrollOffset > 0) {
      scrollOffset = 0;
    }

    if (Math.abs(scrollOffset) > Math.abs(contentHeight - h)) {
      scrollOffset = -(contentHeight - h);
    }
  }

  public void setBusy(boolean visible) { busy = visible; }

  public void setSending(boolean visible) { sending = visible; }
	
  /**
   * Inserts "Edit" at index 0 of the primary items, shifting the others by one, so index 0 of the
   * primary menu opens the editor.
   */
  public void setInput(String text, Display display) {
    this.editText = text;
    this.display = display;
    hasEdit = true;
    primaryItems.insertElementAt("Edit", 0);
    recalcLayout();
  }
	
  public String getInput() { return editText; }

  /**
   * OK copies the field text back into editText, while Cancel keeps the old text; both return the
   * display to this canvas.
   */
  public void commandAction(Command c, Displayable d) {
    if (c == okCommand) {
      editText = editField.getString();
      display.setCurrent(this);
    } else if (c == cancelCommand) {
      display.setCurrent(this);
    }
  }

  public void setInputMode(int mode) { this.inputMode = mode; }
}
