/*
 * Plays an intro as a sequence of pages from Texts.introPages, one per entry of pageModes, then
 * resets the chat screen and runs pending tasks. showNextPage advances pageIndex, update scrolls
 * the page and calls it again when scrolling ends, and the key handlers jump pageIndex to the end
 * to skip. initPageModes must run first because pageModes starts null.
 */
package app.auto;

public final class PageDialog extends Screen {
    private int pageIndex = 0;
    private String[] lines;
    private int scrollStep;
    private int scrollOffset;
    private int textHeight;
    private MenuItem panel;
    private TextAnimation animation = new TextAnimation();
    private static int[] pageModes = null;
    
    /**
     * A new int array is all zeros, so every entry is mode 0 until set.
     */
    public static void initPageModes() {
        if (ChatScreen.simpleMode || Settings.quickStart) {
            pageModes = new int[2];
        } else {
            pageModes = new int[3];
        }
    }
    
    public final void showNextPage() {
        // The skip item is built once and becomes the action item; its id -1 is the case
        // onKeyPressed handles.
        if (this.panel == null) {
            this.panel = new MenuItem(Texts.skipLabel, -1, this);
            this.panel.text = Texts.skipLabel;
            this.panel.draw(ChatScreen.centerX, ChatScreen.height - MenuItem.itemHeight, null, this.panel.text);
            this.actionItem = this.panel;
        }
        // Past the last page the dialog rewinds to page 0 and executes each queued task in order.
        if (this.pageIndex >= PageDialog.pageModes.length) {
            ChatScreen.instance.reset();
            ChatScreen.viewY = ChatScreen.centerY;
            this.pageIndex = 0;
            if (PendingTask.tasks != null) {
                for (int i = 0; i < PendingTask.tasks.size(); ++i) {
                    ((PendingTask) PendingTask.tasks.elementAt(i)).execute();
                    Game.instance.state = 1;
                }
            }
        } else {
            int width = 220;
            if (width > ChatScreen.width) {
                width = ChatScreen.width - 10;
            }
            // Mode 0 scrolls wrapped text; other modes use the text animation
            if (PageDialog.pageModes[this.pageIndex] == 0) {
                this.lines = Fonts.regular.wrap(Texts.introPages[this.pageIndex], width);
                // With 5 lines at lineHeight 12 this is 240, so at step 1 the page scrolls for 240
                // updates; pages under 4 lines move twice as fast.
                this.textHeight = 180 + this.lines.length * ChatScreen.lineHeight;
                this.scrollStep = 1;
                if (this.lines.length < 4) {
                    this.scrollStep = 2;
                }
            } else {
                this.animation.start(Texts.introPages[this.pageIndex], 0, ChatScreen.centerX - width / 2, ChatScreen.centerY, 220, Fonts.regular);
            }
            ++this.pageIndex;
        }
    }
    
    public final void render(final Canvas canvas) {
        canvas.setColor(0);
        canvas.fillRect(0, 0, ChatScreen.width, ChatScreen.height);
        canvas.fillBand(0, ChatScreen.centerY - 90, ChatScreen.width, 180);
        if (this.lines != null) {
            for (int i = 0; i < this.lines.length; ++i) {
                // Lines start 80 below centre and rise with scrollOffset; once it exceeds
                // textHeight the last line sits above the top of the 180-high band.
                Fonts.regular.drawString(canvas, this.lines[i], ChatScreen.centerX, ChatScreen.centerY + 80 + i * ChatScreen.lineHeight - this.scrollOffset, 2, true);
            }
        } else if (this.animation.content != null) {
            this.animation.render(canvas);
            ChatScreen.drawCommandBar(canvas);
            Feature.drawText(canvas, Texts.skipLabel, ChatScreen.centerX, ChatScreen.height - ChatScreen.barHeight / 2 - 4, 2);
        }
        super.render(canvas);
    }

    public final void update() {
        if (this.lines != null) {
            this.scrollOffset += this.scrollStep;
            if (this.scrollOffset > this.textHeight) {
                // lines is cleared first so a following animated page renders instead of the old
                // text.
                this.lines = null;
                this.showNextPage();
                this.scrollOffset = 0;
            }
        }
        else if (this.animation.content != null) {
            this.animation.update();
        }
    }
    
    public final void onKeyPressed(final int id, final int arg) {
        switch (id) {
            case -1: {
                // Setting pageIndex to the page count forces showNextPage into its finishing
                // branch.
                this.pageIndex = PageDialog.pageModes.length;
                this.showNextPage();
                break;
            }
        }
    }
    
    public final void handleInput() {
        if (ChatScreen.keyPressed[5]) {
            this.pageIndex = PageDialog.pageModes.length;
            this.showNextPage();
            ChatScreen.clearKeyPressed(5);
        }
        if (this.animation.content != null) {
            // A held key 5 advances an animated page only once its animation has finished.
            if (ChatScreen.keyHeld[5] && this.animation.isFinished()) {
                this.animation.content = null;
                this.showNextPage();
                ChatScreen.clearKeyHeld(5);
            }
            super.handleInput();
        }
    }
}
