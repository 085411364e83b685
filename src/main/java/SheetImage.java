/*
 * Wraps an Image together with a rectangle inside it. The public constructor loads a whole
 * resource as a single frame, and split cuts it into sub-frames that all share the same Image.
 * Drawing shifts the whole sheet so that the frame's corner lands at (x, y), then clips to the
 * frame's size.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image, or one frame cut from a sheet image. A frame is drawn by clipping the sheet to the
 * frame's rectangle, so all frames of a sheet share one Image.
 */
public final class SheetImage {
    public Image image;
    // Offset of this frame inside the sheet.
    public int left;
    public int top;
    public int width;
    public int height;

    public SheetImage(String resourceName) {
        try {
            image = Image.createImage("/" + resourceName);
        } catch (IOException e) {
            // A missing image aborts with a RuntimeException naming the resource.
            throw new RuntimeException(resourceName);
        }
        width = image.getWidth();
        height = image.getHeight();
    }

    private SheetImage(Image image, int left, int top, int width, int height) {
        this.image = image;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    /**
     * Cuts the sheet into w x h frames, row by row.
     */
    public final SheetImage[] split(int w, int h) {
        // Partial frames at the right or bottom edge are dropped: a 50x20 sheet split into 16x16
        // frames gives 3 columns and 1 row, so 3 frames. Frame i sits at column i % columns and
        // row i / columns.
        int columns = width / w;
        SheetImage[] frames = new SheetImage[columns * (height / h)];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = new SheetImage(image, left + i % columns * w, top + i / columns * h, w, h);
        }
        return frames;
    }

    public final void draw(Graphics g, int x, int y) {
        drawTile(g, x, y);
        // draw resets the clip afterwards, so only drawTile leaves the frame's clip in place.
        GameCanvas.instance.resetClip(g);
    }

    /**
     * While GameCanvas.tileDrawing is set, the frame is drawn inside the clip the caller set;
     * otherwise inside the whole screen.
     */
    public final void drawTile(Graphics g, int x, int y) {
        if (!GameCanvas.tileDrawing) {
            GameCanvas.instance.resetClip(g);
        }
        g.clipRect(x, y, width, height);
        g.drawImage(image, x - left, y - top, Graphics.TOP | Graphics.LEFT);
    }
}
