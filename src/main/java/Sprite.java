/*
 * Keeps its position in 24.8 fixed point and converts back to pixels only in getX, getY and paint.
 * The caller drives it each frame, calling animate() for frames and velocity and step() after
 * moveTo for motion toward a target. The moving flag is only stored here; neither step nor animate
 * reads it.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A moving, animated picture. Positions and speeds are fixed point (GameCanvas.toFixed).
 * animate() shows the next frame and applies vx/vy; step() slides toward the moveTo target.
 */
public final class Sprite {
    public GameCanvas canvas;
    public int posX;
    public int posY;
    public int vx;
    public int vy;
    public int width;
    public int height;
    public SheetImage[] frames;
    public int frameIndex;
    public boolean looping;
    public int mode;
    public int kind;
    public int angle;
    // Fixed-point distance per step() toward the target.
    public int speed;
    public int targetX;
    public int targetY;
    public boolean moving;

    public Sprite() {
    }

    /**
     * If frames is not null it must hold at least one frame; width and height come from frame 0.
     * The default speed is 12 pixels per step (3072 in fixed point).
     */
    public Sprite(GameCanvas canvas, int x, int y, SheetImage[] frames) {
        this.canvas = canvas;
        this.frames = frames;
        if (frames != null) {
            width = frames[0].width;
            height = frames[0].height;
        }
        speed = GameCanvas.toFixed(12);
        setPosition(x, y);
    }

    /**
     * A shallow copy: the frames array and the canvas are shared with s, not duplicated.
     */
    public final void copyFrom(Sprite s) {
        canvas = s.canvas;
        posX = s.posX;
        posY = s.posY;
        vx = s.vx;
        vy = s.vy;
        width = s.width;
        height = s.height;
        frames = s.frames;
        frameIndex = s.frameIndex;
        looping = s.looping;
        mode = s.mode;
        kind = s.kind;
        angle = s.angle;
        speed = s.speed;
        targetX = s.targetX;
        targetY = s.targetY;
        moving = s.moving;
    }

    public final void setPosition(int x, int y) {
        posX = GameCanvas.toFixed(x);
        posY = GameCanvas.toFixed(y);
    }

    /**
     * The arithmetic shift floors: posX -128 (-0.5) gives -1.
     */
    public final int getX() {
        return posX >> GameCanvas.FIXED;
    }

    public final int getY() {
        return posY >> GameCanvas.FIXED;
    }

    public final void moveTo(int x, int y) {
        targetX = GameCanvas.toFixed(x);
        targetY = GameCanvas.toFixed(y);
    }

    public final void startMoving() {
        moving = true;
    }

    public final void stopMoving() {
        moving = false;
    }

    public final boolean isMoving() {
        return moving;
    }

    public final boolean isStopped() {
        return !moving;
    }

    /**
     * Exact equality works because step lands on the target exactly once it is within reach.
     */
    public final boolean hasArrived() {
        return posX == targetX && posY == targetY;
    }

    public final void step() {
        // Each axis moves by the remaining distance clamped to ±speed. From 0 toward 20 pixels
        // (5120) at speed 3072, it moves 3072 and then 2048, ending exactly on 5120.
        posX += Math.max(-speed, Math.min(speed, targetX - posX));
        posY += Math.max(-speed, Math.min(speed, targetY - posY));
    }

    /**
     * Shows the next frame, wrapping when looping and stopping at the last one otherwise, and
     * moves by vx/vy.
     */
    public final void animate() {
        if (frames != null) {
            frameIndex++;
            if (frameIndex >= frames.length) {
                frameIndex = looping ? 0 : frames.length - 1;
            }
        }
        posX += vx;
        posY += vy;
    }

    /**
     * dx and dy are whole-pixel offsets added after the fixed-point position is converted.
     */
    public final void paint(Graphics g, int dx, int dy) {
        if (frames != null) {
            frames[frameIndex].draw(g, getX() + dx, getY() + dy);
        }
    }
}
