/*
 * Runs the game's menus: a sound prompt, then the logo and title sequence, the main menu,
 * character choice, a level map split into three groups, the in-game pause menu, confirmation and
 * text screens, and an extras area that can send network requests. setScreen sets the screen id,
 * picks the item table for it (currentItems), lays out icon positions by the table's row count,
 * and places the cursor. Each frame update reads the canvas keys, moves the cursor through
 * navigateCursor and acts on fire or back by calling setScreen again. paint draws the layers for
 * the same screen id. A level is addressed as group * 4 + item, and the slot sprites slide to show
 * the current group. Choosing a level only sets startPending, and the next update call starts the
 * game.
 */
import javax.microedition.lcdui.Graphics;

public final class MainMenu {
    /**
     * Room for eight rectangles of four ints (x, y, w, h), written by setRect with a 1-based
     * index.
     */
    public int[] rects = new int[32];
    // Row 0 flags the soft-key icons; each further row is {text index, icon, x, y}.
    public int[][] mainMenuItems;
    /**
     * Like mainMenuItems, each of these tables has the soft-key row first and then one row per
     * selectable icon. setScreen overwrites the x and y entries of every item row when the table
     * becomes current.
     */
    public int[][] levelSelectItems;
    public int[][] confirmQuitItems;
    public int[][] confirmRestartItems;
    public int[][] confirmExitItems;
    public int[][] infoItems;
    public int[][] helpItems;
    public int[][] requestFailedItems;
    public int[][] unlockedItems;
    public int[][] characterItems;
    public int[][] gameMenuItems;
    public int[][] soundItems;
    public int[][] extraItems;
    /**
     * Screen ids used here: 0 main menu, 2 level map, 3 character choice, 4 logos and title, 5
     * in-game menu, 6 version text, 7 about text, 8 quit confirm, 9 exit confirm, 10 sound prompt,
     * 11 extras, 12 level text, 13 restart confirm, 14 request failed, 15 unlocked message.
     */
    public int screen;
    /**
     * Row index into currentItems. It stays in 1..currentItems.length - 1 because row 0 holds the
     * soft-key flags, not an item.
     */
    public int selected;
    /**
     * Saved when fire is pressed on a menu, and restored by updateCursor after a back press
     * returns to a menu.
     */
    public int lastSelected;
    public int[][] currentItems;
    public GameCanvas canvas;
    public Sprite[] characterSprites;
    public Sprite[] characterHighlights;
    public SheetImage[] menuIcons;
    public SheetImage lockImage;
    public SheetImage restartImage;
    public SheetImage levelSelectorImage;
    public SheetImage cnLogo;
    public SheetImage titleImage;
    public SheetImage logoImage;
    public SheetImage mapMarker;
    public Sprite[] slotSprites;
    public int slideSpeed;
    public Sprite[] flakes;
    public Sprite cursor;
    /**
     * Current group on the level map, kept in 0..2 by nextSlot and prevSlot.
     */
    public int group;
    /**
     * Position within the group, 0..2. The level index is group * 4 + item, so group 1, item 2 is
     * level 6.
     */
    public int item;
    /**
     * Frame counts for the logo stages of screen 4. A stage advances when stageTimer exceeds its
     * entry.
     */
    public int[] stageDelays;
    public int stage;
    public int stageTimer;
    /**
     * animFrame counts up from 0 and wraps back to 0 once it passes this value, so it cycles
     * through 0..32.
     */
    public int animLimit;
    public int animFrame;
    public int blinkFrame;
    public String[] versionLines;
    public String[] aboutLines;
    public String[] messageLines;
    public String[] errorLines;
    public String[] successLines;
    /**
     * Set when the level map is opened from extras. Fire on a level then shows text instead of
     * starting the game, and back returns to extras.
     */
    public boolean inExtra;
    public boolean inGameMenu;
    /**
     * In extras, picks whether the level text comes from canvas.levelMessages, which must be
     * fetched by a request, or from canvas.getLevelText.
     */
    public boolean messagesMode;
    public boolean messagesLoaded;
    public boolean allUnlocked;
    /**
     * Static and set by fire on an unlocked level. The next update call reads it, starts the
     * level, and clears it.
     */
    public static boolean startPending;
    public static int chosenCharacter = 0;

    /**
     * Drops the references to the logo and title images before gameplay starts, then asks the VM
     * to collect garbage. Screen 4 paints these images, so it needs them loaded again before it
     * can be shown.
     */
    public final void releaseImages() {
        titleImage = null;
        logoImage = null;
        cnLogo = null;
        System.gc();
    }

    /**
     * Builds the item tables, loads every menu image, and ends by entering screen 10 (the sound
     * prompt). The text blocks are wrapped to 114 pixels for the text screens.
     */
    public MainMenu(GameCanvas canvas) {
        // Row 0 {8, -1} shows the select icon but not the back icon, because paintMenuItems draws
        // a soft-key icon only for a positive entry. Fire on a row is dispatched by its icon type:
        // 2 character choice, 6 sound toggle, 4 extras, 5 about text, 14 version text, 3 exit
        // confirm.
        mainMenuItems = new int[][] { 
                {8, -1}, {13, 2, 0, 0}, {38, 6, 32, 0}, 
                {49, 4, 0, 0}, {14, 5, 32, 0}, 
                {16, 14, 32, 0}, {15, 3, 32, 0}};

        // Holds only the soft-key row. The level map draws its own markers and has no cursor
        // items.
        levelSelectItems = new int[][] { 
                {8, 9}};

        confirmQuitItems = new int[][] { 
                {8, 9}, {44, 13, 32, 0}};

        confirmRestartItems = new int[][] { 
                {8, 9}, {80, 16, 32, 0}};

        confirmExitItems = new int[][] { 
                {8, 9}, {45, 3, 32, 0}};

        // A -1 in row 0 hides the select icon, so the text and message screens show only the back
        // icon.
        infoItems = new int[][] { 
                {-1, 9}};

        helpItems = new int[][] { 
                {-1, 9}};

        requestFailedItems = new int[][] { 
                {-1, 9}};

        unlockedItems = new int[][] { 
                {-1, 9}};

        characterItems = new int[][] { 
                {8, 9}};

        // In the in-game menu, icon 13 leads to the quit confirm, 16 to the restart confirm, 5 to
        // the about text and 6 toggles sound.
        gameMenuItems = new int[][] { 
            {8, 9}, {14, 5, 0, 0}, {38, 6, 32, 0}, {11, 13, 32, 0}, {79, 16, 32, 0}
        };
        // Both rows use icon 6. They are told apart by text index: 39 turns sound on, and 40 turns
        // it off and gets the icon 7 overlay in paintMenuItems.
        soundItems = new int[][] {
                {8, -1}, {39, 6, 0, 0},
                {40, 6, 0, 0}
                };
        // Dispatched by text index: 70 opens level texts, 69 opens level messages, and 71 sends
        // the unlock-all request.
        extraItems = new int[][] { 
                {8, 9}, {70, 4, 0, 0}, {69, 4, 0, 0}, {71, 4, 0, 0}};

        // Replaced straight away by setScreen(10) near the end of this constructor.
        screen = 0;
        lastSelected = 1;
        characterSprites = new Sprite[3];
        characterHighlights = new Sprite[3];
        slotSprites = new Sprite[3];
        // Fixed-point value used as the horizontal speed of the character sprites in
        // layoutCharacterSprites.
        slideSpeed = GameCanvas.toFixed(40);
        flakes = new Sprite[5];
        // With the update logic, stage 0 and stage 1 each last 21 frames (stageTimer must reach 21
        // to exceed 20). Stage 2 is final and has no timer, so its entry is not read there.
        stageDelays = new int[] { 20, 20, 30 };
        stage = 0;
        stageTimer = 0;
        animLimit = 32;
        animFrame = 0;
        blinkFrame = 0;
        inExtra = false;
        inGameMenu = false;
        messagesMode = false;
        // Starts true, but setScreen(0) clears it. The main menu is always passed through before
        // extras, so the first messages request is still sent.
        messagesLoaded = true;
        allUnlocked = false;
        this.canvas = canvas;
        // This replaces the one-row characterItems built above. drawIcon draws icons 17-19 from
        // frame 2 of characterSprites[0..2], and choosing one sets chosenCharacter to 0, 1 or 2.
        characterItems = new int[][] { 
                {8, 9}, {6, 17, 0, 0}, {7, 18, 0, 0}, {8, 19, 32, 0}};
        cnLogo = new SheetImage("cn_logo.png");
        initFlakes();
        // These start positions are replaced by resetSlots at the end of the constructor.
        for (int i = 0; i < slotSprites.length; i++) {
            slotSprites[i] = new Sprite(this.canvas, 128 + i * 126, 0, null);
            slotSprites[i].stopMoving();
        }
        levelSelectorImage = new SheetImage("levelselector.png");
        lockImage = new SheetImage("lock.png");
        logoImage = new SheetImage("logo1.png");
        mapMarker = new SheetImage("map_marker.png");
        // menu_icons.png is cut into 23x23 cells, which drawIcon indexes by icon type. The cursor
        // offset of 11 used throughout is about half a cell, which centres the cursor on an icon.
        menuIcons = new SheetImage("menu_icons.png").split(23, 23);
        restartImage = new SheetImage("restart.png");
        // Each character's three frames share one image, so the frames[2] used by drawIcon shows
        // the same picture as frame 0.
        SheetImage[][] selectorImages = new SheetImage[3][3];
        for (int i = 0; i < selectorImages.length; i++) {
            selectorImages[i][0] = new SheetImage(
                    "p_sel_" + i + ".png");
            selectorImages[i][1] = selectorImages[i][0];
            selectorImages[i][2] = selectorImages[i][0];
        }
        characterSprites[0] = new Sprite(this.canvas, 128, -1, selectorImages[0]);
        characterSprites[0].mode = 3;
        characterSprites[0].kind = 0;
        // The highlight entries are the same sprite objects as characterSprites, not separate
        // copies.
        characterHighlights[0] = characterSprites[0];
        characterSprites[0].vy = 26 + GameCanvas.random(128);
        characterSprites[1] = new Sprite(this.canvas, 128, -1, selectorImages[1]);
        characterSprites[1].mode = 7;
        characterSprites[1].kind = 1;
        characterHighlights[1] = characterSprites[1];
        characterSprites[1].vy = 128 + GameCanvas.random(128);
        characterSprites[2] = new Sprite(this.canvas, 128, -1, selectorImages[2]);
        characterSprites[2].mode = 9;
        characterSprites[2].kind = 2;
        characterHighlights[2] = characterSprites[2];
        characterSprites[2].vy = 26 + GameCanvas.random(128);
        // The arrow sheet is cut into 13x14 frames. looping keeps its animation cycling while the
        // cursor slides.
        cursor = new Sprite(this.canvas, 0, 0, new SheetImage("select_arrow.png").split(13, 14));
        cursor.looping = true;
        titleImage = new SheetImage("title.png");
        GameCanvas.loadCommon();
        resetSlots();
        // The app opens on the sound prompt. Choosing on or off there leads to screen 4, and only
        // then to the main menu.
        setScreen(10);
        // Text 17 is formatted with the MIDlet-Version application property and wrapped for the
        // version screen.
        versionLines = GameCanvas.wrapText(
                Text.format(17,
                        new String[] {
                            GameCanvas.midlet
                                    .getAppProperty("MIDlet-Version")}),
                114, Settings.font);
        aboutLines = GameCanvas.wrapText(Text.format(18, Settings.aboutArgs), 114,
                Settings.font);
        errorLines = GameCanvas.wrapText(Text.strings[82], 114, Settings.font);
        successLines = GameCanvas.wrapText(Text.strings[83], 114,
                Settings.font);
        // Stored on the canvas and tiled behind the level map in paint.
        this.canvas.mountains = new SheetImage("umountains.png");
    }

    /**
     * The index is 1-based: i = 1 writes rects[0..3], and i = 8 writes rects[28..31], the last
     * valid block.
     */
    public final void setRect(int i, int x, int y, int w, int h) {
        i--;
        rects[i * 4] = x;
        rects[i * 4 + 1] = y;
        rects[i * 4 + 2] = w;
        rects[i * 4 + 3] = h;
    }

    /**
     * Screen 5 is entered with inGameMenu set, so leaving help (screen 7) comes back here
     * instead of going to the main menu.
     */
    public final void openGameMenu() {
        setScreen(5);
        inGameMenu = true;
    }

    /**
     * Goes back to group 0, lines the three slots up at x = 150, 276 and 402, stopped, and then
     * starts only slot 0 sliding toward (1, 0). updateSlots keeps the other two beside it.
     */
    public final void resetSlots() {
        group = 0;
        for (int i = 0; i < slotSprites.length; i++) {
            slotSprites[i].setPosition(150 + i * 126, 0);
            slotSprites[i].stopMoving();
        }
        slotSprites[group].moveTo(1, 0);
        slotSprites[group].startMoving();
    }

    /**
     * Only the current group's sprite moves itself. The other two are placed each frame at one
     * slotSprites[2].width to its left or right, so the row slides as one piece. For example, with
     * group 1 slot 0 sits at slot1.x - width and slot 2 at slot1.x + width. When the moving sprite
     * arrives, every slot is stopped.
     */
    public final void updateSlots() {
        if (slotSprites[group].isMoving()) {
            slotSprites[group].animate();
            slotSprites[group].step();
            if (slotSprites[group].hasArrived()) {
                stopSlots();
            }
        }
        switch (group) {
            case 0:
                slotSprites[1].setPosition(
                        slotSprites[0].getX() + slotSprites[2].width,
                        slotSprites[2].getY());
                slotSprites[2].setPosition(
                        slotSprites[1].getX() + slotSprites[2].width,
                        slotSprites[2].getY());
                break;
            case 1:
                slotSprites[0].setPosition(
                        slotSprites[1].getX() - slotSprites[2].width,
                        slotSprites[2].getY());
                slotSprites[2].setPosition(
                        slotSprites[1].getX() + slotSprites[2].width,
                        slotSprites[2].getY());
                break;
            case 2:
                slotSprites[1].setPosition(
                        slotSprites[2].getX() - slotSprites[2].width,
                        slotSprites[2].getY());
                slotSprites[0].setPosition(
                        slotSprites[1].getX() - slotSprites[2].width,
                        slotSprites[2].getY());
                break;
        }
    }

    public final void stopSlots() {
        for (int i = 0; i < slotSprites.length; i++) {
            slotSprites[i].stopMoving();
        }
    }

    /**
     * The level map ignores left, right, fire and back until this is true, so key presses during a
     * slide are not acted on.
     */
    public final boolean isCurrentSlotReady() {
        if (slotSprites[group].isStopped()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Every entry resets the cursor row to 1, resets the text scroll and clears the keys. Screens
     * 1 and 12 keep the previous currentItems, and screen 4 returns before the layout and cursor
     * steps.
     */
    public final void setScreen(int screen) {
        this.screen = screen;
        selected = 1;
        canvas.textScroll = 0;
        canvas.clearKeys();
        switch (screen) {
            // Entering the main menu restarts the menu music, clears the extras and in-game flags,
            // and resets the character sprites and the level slots.
            case 0:
                Settings.playMusic(0, true);
                inGameMenu = false;
                selected = 1;
                inExtra = false;
                messagesLoaded = false;
                allUnlocked = false;
                currentItems = mainMenuItems;
                layoutCharacterSprites();
                resetSlots();
                break;
            case 1:
                break;
            case 2:
                item = 0;
                currentItems = levelSelectItems;
                break;
            case 3:
                currentItems = characterItems;
                break;
            case 4:
                stage = 0;
                stageTimer = 0;
                animFrame = 0;
                return;
            case 5:
                // The in-game menu opens with the cursor on its second item instead of the first.
                selected = 2;
                Settings.playMusic(0, true);
                currentItems = gameMenuItems;
                break;
            case 6:
                currentItems = infoItems;
                break;
            case 7:
                currentItems = helpItems;
                break;
            case 8:
                currentItems = confirmQuitItems;
                break;
            case 9:
                currentItems = confirmExitItems;
                break;
            case 10:
                currentItems = soundItems;
                break;
            case 11:
                // When extras are disabled, this goes straight to the level map in extras mode.
                // The nested setScreen(2) sets this.screen to 2, and the layout below then runs
                // again on the one-row levelSelectItems, which has no effect.
                if (canvas.extrasEnabled) {
                    currentItems = extraItems;
                    messagesMode = false;
                    inExtra = false;
                } else {
                    inExtra = true;
                    setScreen(2);
                }
                break;
            case 12:
                break;
            case 13:
                currentItems = confirmRestartItems;
                break;
            case 14:
                currentItems = requestFailedItems;
                break;
            case 15:
                currentItems = unlockedItems;
                break;
        }
        int x = 0;
        int y = 0;
        // Positions are fixed by the number of items, not by the screen. A single item sits at
        // (53, 26). Two items sit side by side at x = 30 and 76, lower on the sound prompt (y =
        // 49). Four items form a diamond around (53, 37).
        switch (currentItems.length - 1) {
            case 0:
                break;
            case 1:
                currentItems[1][2] = 53;
                currentItems[1][3] = 26;
                setRect(1, -1, -1, -1, -1);
                break;
            case 2:
                y = 26;
                if (screen == 10) {
                    y = 49;
                }
                currentItems[1][2] = 30;
                currentItems[1][3] = y;
                currentItems[2][2] = 76;
                currentItems[2][3] = y;
                break;
            // With three items, x starts at 32 and steps by 32, and each icon is placed at x - 11.
            // That gives 21, 53 and 85, with the middle icon 11 pixels lower at y = 37.
            case 3:
                x = 32;
                for (int i = 1; i < currentItems.length; i++) {
                    currentItems[i][2] = (x - 11);
                    currentItems[i][3] = 26;
                    if (i == 2) {
                        currentItems[i][3] += 11;
                    }
                    x += 32;
                }
                break;
            case 4:
                currentItems[1][2] = 21;
                currentItems[1][3] = 37;
                currentItems[2][2] = 53;
                currentItems[2][3] = 14;
                currentItems[3][2] = 85;
                currentItems[3][3] = 37;
                currentItems[4][2] = 53;
                currentItems[4][3] = 60;
                break;
            case 5:
                currentItems[1][2] = 21;
                currentItems[1][3] = 26;
                currentItems[2][2] = 53;
                currentItems[2][3] = 15;
                currentItems[3][2] = 85;
                currentItems[3][3] = 26;
                currentItems[5][2] = currentItems[1][2] + 23;
                currentItems[5][3] = 49;
                currentItems[4][2] = currentItems[3][2] - 11;
                currentItems[4][3] = 49;
                break;
            case 6:
                currentItems[1][2] = 21;
                currentItems[1][3] = 24;
                currentItems[2][2] = 53;
                currentItems[2][3] = 15;
                currentItems[3][2] = 85;
                currentItems[3][3] = 24;
                currentItems[6][2] = 23;
                currentItems[6][3] = 51;
                currentItems[5][2] = 55;
                currentItems[5][3] = 60;
                currentItems[4][2] = 87;
                currentItems[4][3] = 51;
                break;
            case 7:
                currentItems[1][2] = 18;
                currentItems[1][3] = 26;
                currentItems[2][2] = 41;
                currentItems[2][3] = 15;
                currentItems[3][2] = 64;
                currentItems[3][3] = 15;
                currentItems[4][2] = 87;
                currentItems[4][3] = 26;
                currentItems[7][2] = 30;
                currentItems[7][3] = 49;
                currentItems[6][2] = 53;
                currentItems[6][3] = 60;
                currentItems[5][2] = 76;
                currentItems[5][3] = 49;
                break;
            case 8:
                currentItems[1][2] = 18;
                currentItems[1][3] = 26;
                currentItems[2][2] = 41;
                currentItems[2][3] = 15;
                currentItems[3][2] = 64;
                currentItems[3][3] = 15;
                currentItems[4][2] = 87;
                currentItems[4][3] = 26;
                currentItems[5][2] = 18;
                currentItems[5][3] = 49;
                currentItems[6][2] = 41;
                currentItems[6][3] = 60;
                currentItems[7][2] = 64;
                currentItems[7][3] = 60;
                currentItems[8][2] = 87;
                currentItems[8][3] = 49;
                break;
        }
        // setPosition places the cursor at once, so it does not slide in from where it was on the
        // previous screen.
        if (currentItems.length > 1) {
            cursor.setPosition(
                    currentItems[selected][2] + 11,
                    currentItems[selected][3] + 11);
            cursor.stopMoving();
        }
    }

    /**
     * Moves to the next level on the map. It returns true only when the group changed, and returns
     * false without moving when the next level in the group is locked. Within a group, for example
     * group 0 item 1, level 2 is checked first and item becomes 2.
     */
    public final boolean advanceItem() {
        boolean groupChanged = false;
        if (item < 2) {
            int level = group * 4 + (item + 1);
            if (!canvas.isLevelUnlocked(level)) {
                return false;
            }
        }
        item++;
        // Stepping past item 2 wraps to item 0 and changes group; groupChanged reports that change.
        if (item > 2) {
            item = 0;
            groupChanged = true;
            if (group == 2) {
                item = 0;
                group = 1;
                prevSlot();
                item = 0;
                return true;
            }
        }
        // group has not changed yet at this point, so this checks level group * 4 of the current
        // group before nextSlot moves on. For example, from group 0 item 2, level 0 is checked and
        // then nextSlot makes the selection group 1, item 0.
        int level = group * 4 + item;
        if (!canvas.isLevelUnlocked(level)) {
            item--;
        } else {
            if (groupChanged) {
                nextSlot();
            }
        }
        return groupChanged;
    }

    /**
     * Moves to the previous level, without checking locks. From the very first level (group 0,
     * item 0) the move happens only when canvas.isLevelUnlocked(11) is true. It then wraps to
     * group 2, item 2, because group is set to 1 and nextSlot raises it to 2.
     */
    public final boolean retreatItem() {
        boolean groupChanged = false;
        if (!(group == 0 && item == 0)
                || canvas.isLevelUnlocked(11)) {
            item--;
            if (item < 0) {
                item = 2;
                if (group == 0) {
                    group = 1;
                    nextSlot();
                    item = 2;
                    return true;
                } else {
                    groupChanged = true;
                    // All three cases do the same thing: prevSlot moves to the previous group.
                    // When that reaches group 0, prevSlot sets item to 0, so item is put back to 2
                    // after it. For example, group 1 item 0 becomes group 0 item 2.
                    switch (group) {
                        case 0:
                            prevSlot();
                            break;
                        case 1:
                            prevSlot();
                            break;
                        case 2:
                            prevSlot();
                            break;
                    }
                    if (group == 0) {
                        item = 2;
                    }
                }
            }
            return groupChanged;
        } else {
            return false;
        }
    }

    /**
     * Restores the row saved by the last fire press and snaps the cursor onto it without a slide.
     * It expects lastSelected to be a valid row of the current table.
     */
    public final void updateCursor() {
        selected = lastSelected;
        cursor.setPosition(
                currentItems[selected][2] + 11,
                currentItems[selected][3] + 11);
        cursor.stopMoving();
    }

    public final void update() {
        // Order matters here. The character choice is read before images are released, and the flag
        // is cleared before loadLevel. The music track is levelIndex / 4 + 1; track 0 is the menu
        // music.
        if (startPending) {
            GameCanvas.gameState = 10;
            GameCanvas.instance.stopSound();
            canvas.playerChoice = pickCharacter();
            releaseImages();
            GameCanvas.instance.startGame();
            startPending = false;
            canvas.loadLevel(group * 4 + item);
            // For example, level 6 plays track 6 / 4 + 1 = 2.
            Settings.playMusic(canvas.levelIndex / 4 + 1, true);
            return;
        }
        // The flakes move on every screen, including the logo sequence, but not on the frame that
        // starts the game.
        updateFlakes();
        switch (screen) {
            case 0:
            case 5:
            case 8:
            case 9:
            case 10:
            case 11:
            case 13:
                navigateCursor();
                // Fire counts only while keyReady is set. resetInputLock then re-arms input, and
                // the selected row is saved so a later back press can return to it.
                if (canvas.isFirePressed() && canvas.keyReady) {
                    resetInputLock();
                    lastSelected = selected;
                    switch (screen) {
                        case 10:
                            GameCanvas.instance.stopSound();
                            // The sound prompt is dispatched by text index. Both choices save the
                            // settings and go on to the logo sequence, and only "on" starts the
                            // menu music.
                            switch (currentItems[selected][0]) {
                                case 39:
                                    GameCanvas.soundEnabled = true;
                                    Settings.playMusic(0, true);
                                    GameCanvas.saveSettings(0);
                                    setScreen(4);
                                    break;
                                case 40:
                                    GameCanvas.soundEnabled = false;
                                    GameCanvas.saveSettings(0);
                                    setScreen(4);
                                    break;
                            }
                            break;
                        case 0:
                            // The main menu and the in-game menu are dispatched by icon type, so
                            // the same icon does the same thing on either menu.
                            switch (currentItems[selected][1]) {
                                case 2:
                                    setScreen(3);
                                    break;
                                case 3:
                                    setScreen(9);
                                    break;
                                case 4:
                                    setScreen(11);
                                    break;
                                case 5:
                                    setScreen(7);
                                    canvas.setText(aboutLines);
                                    break;
                                case 6:
                                    // Toggling sound starts or stops the menu music at once and
                                    // saves the setting.
                                    GameCanvas.soundEnabled = !GameCanvas.soundEnabled;
                                    if (GameCanvas.soundEnabled) {
                                        Settings.playMusic(0, true);
                                    } else {
                                        Settings.stopMusic();
                                    }
                                    GameCanvas.saveSettings(0);
                                    break;
                                case 15:
                                    GameCanvas.vibrationEnabled = !GameCanvas.vibrationEnabled;
                                    GameCanvas.saveSettings(0);
                                    break;
                                case 14:
                                    setScreen(6);
                                    canvas.setText(versionLines);
                                    break;
                            }
                            break;
                        case 5:
                            switch (currentItems[selected][1]) {
                                case 13:
                                    setScreen(8);
                                    break;
                                case 16:
                                    setScreen(13);
                                    break;
                                case 5:
                                    setScreen(7);
                                    canvas.setText(aboutLines);
                                    break;
                                case 6:
                                    GameCanvas.soundEnabled = !GameCanvas.soundEnabled;
                                    if (GameCanvas.soundEnabled) {
                                        Settings.playMusic(0, true);
                                    } else {
                                        Settings.stopMusic();
                                    }
                                    GameCanvas.saveSettings(0);
                                    break;
                                case 15:
                                    GameCanvas.vibrationEnabled = !GameCanvas.vibrationEnabled;
                                    GameCanvas.saveSettings(0);
                                    break;
                            }
                            break;
                        // Confirming quit returns to the main menu, confirming exit saves the
                        // settings and closes the app, and confirming restart hands over to
                        // canvas.restartLevel.
                        case 8:
                            setScreen(0);
                            break;
                        case 9:
                            GameCanvas.saveSettings(0);
                            canvas.exitApp();
                            break;
                        case 11:
                            switch (currentItems[selected][0]) {
                                case 70:
                                    inExtra = true;
                                    messagesMode = false;
                                    setScreen(2);
                                    break;
                                case 69:
                                    inExtra = true;
                                    messagesMode = true;
                                    setScreen(2);
                                    break;
                                case 71:
                                    // If no entry of GameCanvas.unlocked is false, no request is
                                    // sent and the success message is shown directly.
                                    int foundLocked = 0;
                                    for (int k = 0; k < GameCanvas.unlocked.length; k++) {
                                        if (!GameCanvas.unlocked[k]) {
                                            foundLocked = 1;
                                            break;
                                        }
                                    }
                                    if (foundLocked == 0) {
                                        allUnlocked = true;
                                    }
                                    // Sends request type 1 and adds one entry per locked slot,
                                    // pairing its code with its value as a string. Exceptions
                                    // thrown while building the request are caught and dropped, so
                                    // the outcome is read only from GameCanvas.requestFailed.
                                    if (!allUnlocked) {
                                        canvas.beginRequest();
                                        try {
                                            canvas.sendRequest(
                                                    canvas.requestTarget, 1);
                                            for (int k = 0; k < GameCanvas.unlocked.length; k++) {
                                                if (!GameCanvas.unlocked[k]) {
                                                    canvas.addEntry(
                                                            GameCanvas.itemCodes[k],
                                                            ""
                                                                    + GameCanvas.itemValues[k],
                                                            k, 0);
                                                }
                                            }
                                        } catch (Exception e) {
                                        }
                                        if (GameCanvas.requestFailed) {
                                            GameCanvas.requestFailed = false;
                                            setScreen(14);
                                            // The message box is placed at (8, 70), 112 pixels
                                            // wide, and is exactly as tall as the wrapped lines:
                                            // line count times Settings.lineHeight.
                                            canvas.showTextBox(8, 70, 112,
                                                    errorLines.length
                                                            * Settings.lineHeight,
                                                    errorLines, 8);
                                        } else {
                                            // On success every level is marked unlocked and saved.
                                            // messagesLoaded is cleared so the next level-messages
                                            // request is sent again.
                                            allUnlocked = true;
                                            messagesLoaded = false;
                                            for (int k = 0; k < GameCanvas.unlocked.length; k++) {
                                                GameCanvas.unlocked[k] = true;
                                            }
                                            GameCanvas
                                                    .saveSettings(0);
                                            setScreen(15);
                                            canvas.showTextBox(8, 70, 112,
                                                    successLines.length
                                                            * Settings.lineHeight,
                                                    successLines, 8);
                                        }
                                        // Cleared after both outcomes, so a failed request also
                                        // ends the active request.
                                        GameCanvas.requestActive = false;
                                    } else {
                                        setScreen(15);
                                        canvas.showTextBox(8, 70, 112,
                                                successLines.length
                                                        * Settings.lineHeight,
                                                successLines, 8);
                                    }
                                    break;
                            }
                            break;
                        case 13:
                            canvas.restartLevel();
                            break;
                    }
                } else {
                    // Back first clears the key slot used for back, which is keys[7] when the soft
                    // keys are swapped and keys[8] otherwise, so the press is not read again on
                    // the next screen.
                    if (canvas.isBackPressed() && canvas.keyReady) {
                        if (GameCanvas.keysSwapped) {
                            canvas.keys[7] = false;
                        } else {
                            canvas.keys[8] = false;
                        }
                        canvas.keyReady = false;
                        int preScreen = screen;
                        switch (screen) {
                            case 9:
                            case 11:
                                setScreen(0);
                                break;
                            case 8:
                            case 13:
                                openGameMenu();
                                break;
                            // Back on the in-game menu resumes play. The game state saved on the
                            // canvas is restored, the level's music track is restarted, and the
                            // canvas is flagged as resumed.
                            case 5:
                                inGameMenu = false;
                                canvas.clearKeys();
                                GameCanvas.gameState = canvas.savedState;
                                Settings.playMusic(canvas.levelIndex / 4 + 1, true);
                                canvas.resumed = true;
                                break;
                        }
                        // Back on the main menu or the sound prompt does nothing, so the cursor is
                        // not moved there.
                        if (preScreen != 0 && preScreen != 10) {
                            updateCursor();
                        }
                    }
                }
                break;
            case 1:
                break;
            case 2:
                updateSlots();
                if (isCurrentSlotReady()) {
                    // keys[3] steps back a level and keys[4] steps forward. Each press clears
                    // keyReady, so one press moves one level.
                    if (canvas.keys[3] && canvas.keyReady) {
                        canvas.keyReady = false;
                        retreatItem();
                    } else if (canvas.keys[4] && canvas.keyReady) {
                        canvas.keyReady = false;
                        advanceItem();
                    }
                    if (canvas.isFirePressed() && canvas.keyReady) {
                        resetInputLock();
                        if (!inExtra) {
                            // A locked level ignores fire. An unlocked one only sets startPending,
                            // and the next update call does the loading.
                            if (canvas.isLevelUnlocked(group * 4 + item)) {
                                canvas.stopSound();
                                startPending = true;
                            }
                        } else {
                            if (!messagesMode) {
                                setScreen(12);
                                messageLines = GameCanvas.wrapText(
                                        canvas.getLevelText(group * 4 + item),
                                        114, Settings.font);
                                canvas.setText(messageLines);
                            } else {
                                // The request is sent only once. messagesLoaded stays true until
                                // setScreen(0) or a successful unlock-all clears it.
                                if (!messagesLoaded) {
                                    canvas.beginRequest();
                                    try {
                                        canvas.sendRequest(
                                                canvas.requestTarget, 2);
                                    } catch (Exception e) {
                                    }
                                    if (GameCanvas.requestFailed) {
                                        GameCanvas.requestFailed = false;
                                        setScreen(14);
                                        canvas
                                                .showTextBox(8,
                                                        70,
                                                        112,
                                                        errorLines.length
                                                                * Settings.lineHeight,
                                                        errorLines, 8);
                                    } else {
                                        messagesLoaded = true;
                                        setScreen(12);
                                        messageLines = GameCanvas
                                                .wrapText(canvas
                                                        .levelMessages[(group * 4 + item)],
                                                        114,
                                                        Settings.font);
                                        canvas.setText(messageLines);
                                    }
                                    GameCanvas.requestActive = false;
                                } else {
                                    setScreen(12);
                                    messageLines = GameCanvas
                                            .wrapText(canvas.levelMessages[(group * 4 + item)],
                                                    114, Settings.font);
                                    canvas.setText(messageLines);
                                }
                            }
                        }
                    }
                    // From the normal map, back returns to character choice. From extras it
                    // returns to the extras menu, or to the main menu when extras are disabled.
                    if (canvas.isBackPressed() && canvas.keyReady) {
                        canvas.keyReady = false;
                        if (!inExtra) {
                            setScreen(3);
                        } else {
                            if (canvas.extrasEnabled) {
                                setScreen(11);
                            } else {
                                setScreen(0);
                            }
                        }
                    }
                }
                break;
            case 3:
                navigateCursor();
                if (canvas.isFirePressed() && canvas.keyReady) {
                    resetInputLock();
                    lastSelected = selected;
                    // The three character icons set chosenCharacter to 0, 1 or 2. pickCharacter
                    // returns that value unless a character sprite is in mode 4.
                    switch (currentItems[selected][1]) {
                        case 17:
                            chosenCharacter = 0;
                            break;
                        case 18:
                            chosenCharacter = 1;
                            break;
                        case 19:
                            chosenCharacter = 2;
                            break;
                    }
                    setScreen(2);
                } else {
                    if (canvas.isBackPressed() && canvas.keyReady) {
                        canvas.keyReady = false;
                        setScreen(0);
                    }
                }
                break;
            case 4:
                // animFrame cycles 0..32 and blinkFrame cycles 0..10. paint shows the title prompt
                // while blinkFrame < 7, which is 7 of every 11 frames.
                animFrame++;
                if (animFrame > animLimit) {
                    animFrame = 0;
                }
                blinkFrame++;
                if (blinkFrame > 10) {
                    blinkFrame = 0;
                }
                // stage stops at stageDelays.length - 1 = 2. Entering that stage discards any key
                // already down, so a press held through the logos does not skip the title.
                if (stage < stageDelays.length - 1) {
                    stageTimer++;
                    if (stageTimer > stageDelays[stage]) {
                        stageTimer = 0;
                        if (stage < stageDelays.length - 1) {
                            stage++;
                        }
                        if (stage >= stageDelays.length - 1) {
                            if (canvas.keyHit) {
                                canvas.keyReady = false;
                            }
                        }
                    }
                }
                // On the title stage, a fresh key hit that is not held and is not back moves on to
                // the main menu.
                if (stage >= stageDelays.length - 1) {
                    if (canvas.keyHit && !canvas.isKeyHeld()
                            && !canvas.isBackPressed() && canvas.keyReady) {
                        setScreen(0);
                        canvas.keyReady = false;
                    }
                }
                break;
            case 12:
            case 15:
            case 14:
            case 6:
            case 7:
                // Text screens scroll with canvas.updateText. Screens 12, 14 and 15 are entered
                // from the map or extras, and 6 and 7 from the menus.
                canvas.updateText();
                // On screen 12, currentItems is still levelSelectItems, because setScreen(12)
                // keeps the previous table. Its select icon is hidden here and set back to 8 when
                // back is pressed.
                if (screen == 12 && inExtra) {
                    currentItems[0][0] = -1;
                }
                if (canvas.isBackPressed() && canvas.keyReady) {
                    canvas.keyReady = false;
                    if (screen == 15 || screen == 14) {
                        setScreen(11);
                    } else {
                        if (screen == 12) {
                            currentItems[0][0] = 8;
                        }
                        // Returning to the map skips updateCursor, because the map table has no
                        // item rows for the cursor.
                        if (inExtra) {
                            setScreen(2);
                            return;
                        } else {
                            if (inGameMenu && screen == 7) {
                                openGameMenu();
                            } else {
                                setScreen(0);
                            }
                        }
                        updateCursor();
                    }
                }
                break;
        }
    }

    /**
     * Acts only when canvas.activeKey is 0. It passes -5 to keyReleased and sets keyReady again,
     * so the next press is accepted after fire has been handled.
     */
    private void resetInputLock() {
        if (canvas.activeKey == 0) {
            canvas.keyReleased(-5);
            canvas.keyHit = false;
            canvas.keyReady = true;
        }
    }

    /**
     * keys[3] or keys[1] moves to the previous row, and keys[4] or keys[2] to the next, wrapping
     * within rows 1..length-1. On the seven-row main menu, going back from row 1 gives row 6. The
     * cursor slides to its target and is animated and stepped each frame while it moves.
     */
    public final void navigateCursor() {
        if ((canvas.keys[3] || canvas.keys[1])
                && canvas.keyReady) {
            canvas.keyReady = false;
            selected--;
            if (selected < 1) {
                selected = currentItems.length - 1;
            }
            cursor.moveTo(
                    currentItems[selected][2] + 11,
                    currentItems[selected][3] + 11);
            cursor.startMoving();
        }
        if ((canvas.keys[4] || canvas.keys[2])
                && canvas.keyReady) {
            canvas.keyReady = false;
            selected++;
            if (selected > currentItems.length - 1) {
                selected = 1;
            }
            cursor.moveTo(
                    currentItems[selected][2] + 11,
                    currentItems[selected][3] + 11);
            cursor.startMoving();
        }
        if (cursor.isMoving()) {
            cursor.animate();
            cursor.step();
        }
    }

    /**
     * Starts the next group's slot sliding toward (1, 0) and raises group, which stays at 2. At
     * group 2 no slot is started and the selection stays put.
     */
    public final void nextSlot() {
        if (group < 2) {
            slotSprites[group + 1].moveTo(1, 0);
            slotSprites[group + 1].startMoving();
        }
        group++;
        if (group > 2) {
            group = 2;
        }
    }

    /**
     * Mirror of nextSlot. Reaching group 0 also resets item to 0, so callers that want another
     * item must set it afterwards.
     */
    public final void prevSlot() {
        if (group > 0) {
            slotSprites[group - 1].moveTo(1, 0);
            slotSprites[group - 1].startMoving();
        }
        group--;
        if (group <= 0) {
            group = 0;
            item = 0;
        }
    }

    /**
     * Blends each colour channel on its own: from + (to - from) * blendStage / totalStages. Stage
     * 0 and the last stage return the end colours exactly. For example, 0x38bef3 toward 0xffffff
     * at stage 4 of 9 gives red 56 + 199 * 4 / 9 = 144, green 190 + 65 * 4 / 9 = 218 and blue 243
     * + 12 * 4 / 9 = 248, which is 0x90daf8.
     */
    public static final int blendColor(int fromRgb, int toRgb,
            int blendStage, int totalStages) {
        if (blendStage == 0) {
            return fromRgb;
        } else if (blendStage == totalStages) {
            return toRgb;
        } else {
            // Red and green are kept in their shifted positions, and the products are masked so
            // the low bits they gain in the division do not spill into the channels below.
            int r1 = fromRgb & 0xff0000;
            int g1 = fromRgb & 0xff00;
            int b1 = fromRgb & 0xff;
            return (((toRgb & 0xff0000) - r1)
                    * blendStage / totalStages & 0xff0000)
                    + r1
                    | (((toRgb & 0xff00) - g1)
                            * blendStage / totalStages & 0xff00)
                    + g1
                    | ((toRgb & 0xff) - b1)
                            * blendStage / totalStages + b1;
        }
    }

    /**
     * Every screen except 4 paints the gradient, then the flakes and item icons, then its own
     * layer on top. Screen 4 paints only its current logo stage and returns.
     */
    public final void paint(Graphics gfx) {
        switch (screen) {
            case 0:
            case 5:
            case 8:
            case 9:
            case 10:
            case 11:
            case 13:
            case 6:
            case 7:
            case 12:
            case 14:
            case 15:
            case 2:
            case 1:
                paintBackground(gfx);
                break;
            case 3:
                paintBackground(gfx);
                break;
            case 4:
                switch (stage) {
                    case 0:
                        gfx.setColor(0xffffff);
                        gfx.fillRect(0, 0, 128, 140);
                        // Stage 0 fills the screen white and centres the cnLogo image on (64, 70).
                        // Stage 1 centres logoImage on the same point.
                        cnLogo.draw(gfx, 64 - (cnLogo.width >> 1),
                                70 - (cnLogo.height >> 1));
                        return;
                    case 2:
                        titleImage.draw(gfx, 0, 0);
                        if (blinkFrame < 7) {
                            canvas.drawText(
                                    gfx,
                                    Text.get(85),
                                    64, 93,
                                    0xffffff, Graphics.HCENTER | Graphics.BOTTOM);
                        }
                        break;
                    case 1:
                        canvas.fillBackground(gfx, 0);
                        logoImage.draw(gfx,
                                64 - (logoImage.width >> 1),
                                70 - (logoImage.height >> 1));
                        return;
                    default:
                        break;
                }
                return;
        }
        paintFlakes(gfx);
        paintMenuItems(gfx);
        switch (screen) {
            case 2:
                // The mountains are tiled across the 128-pixel width, clipped to the top 98 rows
                // so they stop at the bottom banner. GameCanvas.tileDrawing is set only while each
                // tile is drawn.
                for (int x = 0; x < 128; x += canvas.mountains.width) {
                    gfx.setClip(0, 0, 128, 98);
                    GameCanvas.tileDrawing = true;
                    canvas.mountains.drawTile(gfx, x, 0);
                    GameCanvas.tileDrawing = false;
                    GameCanvas.instance.resetClip(gfx);
                }
                // Level names are text 26 onward in level order, so level 5 shows
                // Text.strings[31].
                int text = 26 + (group * 4 + item);
                paintBanner(gfx, Text.strings[text], 98);
                if (!inExtra) {
                    switch (group) {
                        case 0:
                            paintBanner(gfx, Text.strings[21], 2);
                            break;
                        case 1:
                            paintBanner(gfx, Text.strings[22], 2);
                            break;
                        case 2:
                            paintBanner(gfx, Text.strings[23], 2);
                            break;
                    }
                } else {
                    if (messagesMode) {
                        paintBanner(gfx, Text.strings[84], 2);
                    } else {
                        paintBanner(gfx, Text.strings[49], 2);
                    }
                }
                paintSlotLines(gfx, 22);
                int level = group * 4 + item;
                paintSlotMarkers(gfx, 22);
                // The selector frame over the chosen level is drawn only while bit 4 of the frame
                // counter is set, so it shows for 4 frames and hides for 4.
                if (canvas.isLevelUnlocked(level)
                        && (GameCanvas.frameCounter & 4) > 0) {
                    levelSelectorImage
                            .draw(gfx,
                                    22 + Settings.mapPositions[level][0] - 1,
                                    0 + Settings.mapPositions[level][1] - 1);
                }
                // Icons 1 and 0 are drawn at the left edge and at x = 105, just below the slot
                // sprite's height, once level 1 is unlocked.
                if (canvas.isLevelUnlocked(1)) {
                    drawIcon(gfx, 1, 0, 0 + slotSprites[0].height);
                    drawIcon(gfx, 0, 105, 0 + slotSprites[0].height);
                }
                break;
            case 3:
                paintTitleBar(gfx);
                cursor.paint(gfx, -6, -6);
                break;
            case 6:
            case 7:
            case 12:
            case 14:
            case 15:
                canvas.paintText(gfx);
                // The heading is drawn once the canvas text state reaches 2, only on the version,
                // about and level text screens. The level screen reuses the level name.
                if (canvas.textState >= 2
                        && (screen == 6 || screen == 7 || screen == 12)) {
                    gfx.setColor(0xffffff);
                    gfx.setFont(Settings.font);
                    switch (screen) {
                        case 6:
                            gfx.drawString(
                                    Text.strings[16], 64,
                                    12, Graphics.TOP | Graphics.HCENTER);
                            break;
                        case 7:
                            gfx.drawString(
                                    Text.strings[14], 64,
                                    12, Graphics.TOP | Graphics.HCENTER);
                            break;
                        case 12:
                            gfx.drawString(
                                    Text.strings[26
                                            + (group * 4 + item)], 64, 12,
                                    Graphics.TOP | Graphics.HCENTER);
                            break;
                    }
                }
                break;
            case 0:
            case 5:
            case 8:
            case 9:
            case 10:
            case 11:
            case 13:
                paintTitleBar(gfx);
                cursor.paint(gfx, 0, 0);
                if (screen == 10) {
                    paintBanner(gfx, Text.strings[68], 98);
                }
                break;
        }
    }

    /**
     * Paints nine 16-pixel bands from 0x38bef3 downward. The index runs 0..8 out of 9, so the
     * bottom band is one step short of white. Band 4 (rows 64 to 79) is 0x90daf8.
     */
    private void paintBackground(Graphics gfx) {
        for (int i = 0; i < 9; i++) {
            gfx.setColor(blendColor(0x38bef3, 0xffffff, i,
                    9));
            gfx.fillRect(0, i * 16, 128, 16);
        }
    }

    /**
     * Marks the three levels of the current group: the lock image for a locked level, the map
     * marker one pixel further left for an unlocked one.
     */
    public final void paintSlotMarkers(Graphics gfx, int xoff) {
        int i = group * 4;
        for (int j = i; j < i + 3; j++) {
            if (!canvas.isLevelUnlocked(j)) {
                lockImage.draw(gfx, xoff
                        + Settings.mapPositions[j][0], 0
                        + Settings.mapPositions[j][1]);
            } else {
                mapMarker.draw(gfx, xoff
                        + Settings.mapPositions[j][0] - 1, 0
                        + Settings.mapPositions[j][1]);
            }
        }
    }

    /**
     * Draws two segments, level 0 to 1 and level 1 to 2 of the group. Both ends are offset by half
     * the size of level k's own image, so an end beside a differently sized image is shifted by
     * the same amount.
     */
    public final void paintSlotLines(Graphics gfx, int xoff) {
        int j = group * 4;
        gfx.setColor(0x738791);
        for (int k = j; k < j + 3 - 1; k++) {
            int halfWidth = canvas.isLevelUnlocked(k) ? mapMarker.width >> 1
                    : lockImage.width >> 1;
            int halfHeight = canvas.isLevelUnlocked(k) ? mapMarker.height >> 1
                    : lockImage.height >> 1;
            gfx.drawLine(xoff
                    + Settings.mapPositions[k][0] + halfWidth, 0
                    + Settings.mapPositions[k][1] + halfHeight, xoff
                    + Settings.mapPositions[(k + 1)][0] + halfWidth, 0
                    + Settings.mapPositions[(k + 1)][1] + halfHeight);
        }
    }

    /**
     * Returns the kind of the first character sprite in mode 4; otherwise returns chosenCharacter.
     */
    public final int pickCharacter() {
        for (int i = 0; i < characterSprites.length; i++) {
            if (characterSprites[i].mode == 4) {
                switch (characterSprites[i].kind) {
                    case 0:
                        return 0;
                    case 1:
                        return 1;
                    case 2:
                        return 2;
                }
                // Reached only when a mode-4 sprite's kind is not 0, 1 or 2. The sprite's index is
                // then stored and returned.
                chosenCharacter = i;
                break;
            }
        }
        return chosenCharacter;
    }

    public final void paintSelectIcon(Graphics gfx) {
        // The select icon sits at x = 1 and back at x = 104, both at y = 115. When the keys are
        // swapped the two positions are exchanged.
        drawIcon(gfx, 8, GameCanvas.keysSwapped ? 104 : 1, 115);
    }

    public final void paintBackIcon(Graphics gfx) {
        drawIcon(gfx, 9, GameCanvas.keysSwapped ? 1 : 104, 115);
    }

    /**
     * Types 17-19 take frame 2 of the matching character sprite, type 16 takes the restart image,
     * and any other type takes menuIcons[type]. Type 7 is drawn over an icon as an "off" mark.
     */
    public final void drawIcon(Graphics gfx, int type,
            int x, int y) {
        SheetImage image = null;
        if (type == 17) {
            image = characterSprites[0].frames[2];
        } else {
            if (type == 18) {
                image = characterSprites[1].frames[2];
            } else {
                if (type == 19) {
                    image = characterSprites[2].frames[2];
                }
            }
        }
        // If no character image was chosen, this falls back to menuIcons[type], so any other type
        // must be a valid index into the 23x23 icon cells.
        if (type == 16) {
            image = restartImage;
        } else {
            if (image == null) {
                image = menuIcons[type];
            }
        }
        image.draw(gfx, x, y);
    }

    public final void paintBanner(Graphics gfx, String s,
            int y) {
        // Clears the clip first, so the black bar of Settings.barHeight spans the full width even
        // after a clipped draw. The text is centred at x = 64, two pixels below the bar's top.
        canvas.resetClip(gfx);
        gfx.setColor(0);
        gfx.fillRect(0, y, 128, Settings.barHeight);
        canvas.drawText(gfx, s, 64, 2
                + y, 0x93e6fc, Graphics.TOP | Graphics.HCENTER);
    }

    public final void paintTitleBar(Graphics gfx) {
        canvas.resetClip(gfx);
        gfx.setColor(0);
        gfx.fillRect(0, 98, 128, Settings.barHeight);
    	// Tables with only the soft-key row have no item text, so the bar is left empty for them.
    	if (currentItems.length > 1) {
    		canvas.drawText(gfx, Text.strings[currentItems[selected][0]], 64, 99, 0x93e6fc, Graphics.TOP | Graphics.HCENTER);
    	}
    }

    public final void paintMenuItems(Graphics gfx) {
        // Row 0 holds the soft-key flags: a positive entry draws the select or back icon, and 0 or
        // -1 hides it.
        if (currentItems[0][0] > 0) {
            paintSelectIcon(gfx);
        }
        if (currentItems[0][1] > 0) {
            paintBackIcon(gfx);
        }
        for (int i = 1; i < currentItems.length; i++) {
            drawIcon(gfx, currentItems[i][1],
                    currentItems[i][2], currentItems[i][3]);
            // Icon 7 is drawn over a row as an off mark: on the sound icon when sound is off, on
            // the text-40 row, and on the vibration icon when vibration is off. On the sound
            // prompt both rows use icon 6, so only the "off" row is marked there.
            if (screen != 10) {
                if ((!GameCanvas.soundEnabled && currentItems[i][1] == 6)
                        || currentItems[i][0] == 40) {
                    drawIcon(gfx, 7, currentItems[i][2],
                            currentItems[i][3]);
                }
            } else {
                if (currentItems[i][0] == 40) {
                    drawIcon(gfx, 7, currentItems[i][2],
                            currentItems[i][3]);
                }
            }
            if (!GameCanvas.vibrationEnabled
                    && currentItems[i][1] == 15) {
                drawIcon(gfx, 7, currentItems[i][2],
                        currentItems[i][3]);
            }
        }
    }

    /**
     * Character 0 starts at the right edge moving left, character 1 starts just off the left edge
     * moving right, and character 2 starts at x = 20 moving right.
     */
    public final void layoutCharacterSprites() {
        // Called each time the main menu opens. It restores the sprites' construction modes and
        // sends them sliding at slideSpeed.
        if (characterSprites != null) {
            for (int i = 0; i < characterSprites.length; i++) {
                if (characterSprites[i] != null) {
                    switch (i) {
                        case 0:
                            characterSprites[i].mode = 3;
                            characterSprites[i]
                                    .setPosition(128, characterSprites[i].getY());
                            characterSprites[i].vx = -slideSpeed;
                            break;
                        case 1:
                            characterSprites[i].mode = 7;
                            characterSprites[i].setPosition(
                                    -characterSprites[i].width,
                                    characterSprites[i].getY());
                            characterSprites[i].vx = slideSpeed;
                            break;
                        case 2:
                            characterSprites[i].mode = 9;
                            characterSprites[i].setPosition(20, characterSprites[i].getY());
                            characterSprites[i].vx = slideSpeed;
                            break;
                    }
                }
            }
        }
    }

    /**
     * Only the first flake loads the 7x7 sheet. The others copy it, then get their own random
     * position within 128x140, start frame, phase angle and speed, which is 2 plus random(4) in
     * fixed point. vy is set to the same value as speed.
     */
    public final void initFlakes() {
        flakes[0] = new Sprite(canvas, 0, 0, new SheetImage("flakes.png").split(7,
                7));
        flakes[0].vx = 0;
        flakes[0].angle = GameCanvas.random(360);
        flakes[0].speed = GameCanvas
                .toFixed(2 + GameCanvas.random(4));
        flakes[0].vy = flakes[0].speed;
        for (int i = 1; i < flakes.length; i++) {
            flakes[i] = new Sprite();
            flakes[i].copyFrom(flakes[0]);
            flakes[i].setPosition(GameCanvas.random(128),
                    GameCanvas.random(140));
            flakes[i].frameIndex = GameCanvas
                    .random(flakes[0].frames.length)
                    % flakes[0].frames.length;
            flakes[i].vx = 0;
            flakes[i].angle = GameCanvas.random(360);
            flakes[i].speed = GameCanvas
                    .toFixed(2 + GameCanvas.random(4));
            flakes[i].vy = flakes[i].speed;
        }
    }

    public final void updateFlakes() {
        for (int i = 0; i < flakes.length; i++) {
            flakes[i].animate();
            // The angle advances 8 degrees per frame and wraps once past 360, so 356 becomes 364
            // and then 4. The sine of the angle scaled by speed sways the flake sideways.
            flakes[i].angle += 8;
            if (flakes[i].angle > 360) {
                flakes[i].angle -= 360;
            }
            flakes[i].posX += GameCanvas.mulFixed(
                    GameCanvas.sin(flakes[i].angle),
                    flakes[i].speed);
            // A flake that leaves either side is parked at y = 148. The check below then sees y >
            // 140 in the same pass and respawns it just above the top at a random x.
            if (flakes[i].getX() < -flakes[i].width
                    || flakes[i].getX() > 128) {
                flakes[i].setPosition(0, 148);
            }
            if (flakes[i].getY() > 140) {
                flakes[i].setPosition(GameCanvas.random(128), -flakes[i].height);
                flakes[i].vx = 0;
                flakes[i].angle = GameCanvas.random(360);
            }
        }
    }

    public final void paintFlakes(Graphics gfx) {
        // Flakes are painted before the menu items, so the icons and cursor appear over them.
        for (int i = 0; i < flakes.length; i++) {
            flakes[i].paint(gfx, 0, 0);
        }
    }

}
