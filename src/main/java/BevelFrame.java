/*
 * Draws a rectangular panel with a bevelled border. drawBevelFrame turns an anchor point into a
 * top-left corner. fillBevelFrame then paints the interior, tiled from an image or filled white.
 * Last it draws a black outline, a light-gray highlight, a dark-gray shadow and small corner
 * pixels.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BevelFrame
{
    public static void drawBevelFrame (Graphics g, int x, int y, int width, int height, int anchor, Image img)
    {
        // Anchor bits are tested as masks, and VCENTER wins over BOTTOM, HCENTER over RIGHT; other
        // anchors keep the point as top-left. Example: y = 100, height = 40 and VCENTER give y =
        // 80.
        if ((anchor & Graphics.VCENTER) == Graphics.VCENTER)
        {
            y -= height >> 1;
        }
        else if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM)
        {
            y -= height; 
        }
        if ((anchor & Graphics.HCENTER) == Graphics.HCENTER)
        {
            x -= width >> 1; 
        }
        else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT)
        {
            x -= width; 
        }
        fillBevelFrame(g, x, y, width, height, img);
    }
    public static void drawBevelFrameDefault (Graphics g, int x, int y, int width, int height)
    {
        drawBevelFrame(g, x, y, width, height, Graphics.TOP | Graphics.LEFT, null);
    }
    private static void fillBevelFrame (Graphics g, int x, int y, int width, int height, Image img)
    {
        if (img != null)
        {
            // save the clip
            int prevClipX = g.getClipX();
            // The caller's clip is saved because setClip replaces rather than intersects it;
            // without the restore below, later drawing would stay confined to the frame interior.
            int prevClipY = g.getClipY();
            int prevClipWidth = g.getClipWidth();
            int prevClipHeight = g.getClipHeight();
            // make a new clip 
            g.setClip(x + 2, y + 2, width - 4, height - 4);
            // iterate through x and y
            int imageWidth = img.getWidth();
            int imageHeight = img.getHeight();
            // Tiles step by the image size from the inset corner, so a 16-pixel image in a
            // 50-pixel-wide frame lands at x+2, x+18 and x+34, with the clip trimming the
            // overhang.
            for (int i = y + 2; i < y + height - 4; i += imageHeight)
            {
                for (int j = x + 2; j < x + width - 4; j += imageWidth)
                {
                    g.drawImage(img, j , i, Graphics.TOP |Graphics.LEFT);
                }
            }
            // restore clip
            g.setClip(prevClipX, prevClipY, prevClipWidth, prevClipHeight);
        }
        else
        {
            g.setColor(0x00FFFFFF);
            g.fillRect(x + 2, y + 2, width - 4, height - 4);
        }
        // Single black lines run along the top and left, stopping short of the corners, and
        // doubled black lines run along the right and bottom.
        g.setColor(0x00000000);
        g.drawLine(x + 2, y, x + width - 4, y);
        g.drawLine(x, y + 2, x, y + height - 4);
        g.drawLine(x + width - 1, y + 3, x + width - 1, y + height - 3);
        g.drawLine(x + width - 2, y + 3, x + width - 2, y + height - 3);
        g.drawLine(x + 3, y + height - 2, x + width - 3, y + height - 2);
        g.drawLine(x + 3, y + height - 1, x + width - 3, y + height - 1);
        g.setColor(0x00D9D9D9);
        g.drawLine(x + 2, y + 1, x + width - 4, y + 1);
        g.drawLine(x + 1, y + 2, x + 1, y + height - 4);
        g.setColor(0x00777777);
        g.drawLine(x + width - 3, y + 2, x + width - 3, y + height - 4);
        g.drawLine(x + 3, y + height - 3, x + width - 4, y + height - 3);
        // These pixels and the 3x3 block round off the corners, drawn after the edges so they
        // overwrite the line ends.
        g.setColor(0x00000000);
        g.drawLine(x + 1, y + 1, x + 2, y + 1);
        g.drawLine(x + 1, y + 1, x + 1, y + 2);
        g.setColor(0x00D9D9D9);
        g.drawLine(x + 2, y + 2, x + 2, y + 2);
        g.setColor(0x00000000);
        g.drawLine(x + width - 4, y + 1, x + width - 3, y + 1);
        g.drawLine(x + width - 3, y + 2, x + width - 2, y + 2);
        g.setColor(0x00D9D9D9);
        g.drawLine(x + width - 4, y + 2, x + width - 4, y + 2);
        g.setColor(0x00000000);
        g.fillRect(x + width - 4, y + height - 4, 3, 3);
        g.setColor(0x00777777);
        g.fillRect(x + width - 4, y + height - 4, 1, 1);
        g.setColor(0x00000000);
        g.drawLine(x + 1, y + height - 4, x + 1, y + height - 3);
        g.drawLine(x + 2, y + height - 3, x + 2, y + height - 2);
        g.setColor(0x00D9D9D9);
        g.drawLine(x + 2, y + height - 4, x + 2, y + height - 4);
    }
}
