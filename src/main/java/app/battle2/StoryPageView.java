/*
 * Plays intro pages one at a time. showNextPage either splits a page's text into lines that
 * updateScroll moves up inside a 180-pixel clip, or starts the page animator. initPageTypes must
 * run first, since pageTypes sets the page count. Reaching that count through scrolling, key 5 or
 * the skip button opens the game screen and resumes each ActiveList.
 */
package app.battle2;

public final class StoryPageView extends Screen {
	private PageAnimator pageAnimator;
	private String[] lines;
	private int scrollOffset;
	private int totalHeight;
	private int scrollSpeed;
	private int pageIndex;
	private static int[] pageTypes;
	private Button skipButton;


	public static void initPageTypes() {
		if (!Game.reducedIntro && !Platform.reducedIntro) {
			pageTypes = new int[3];
		} else {
			pageTypes = new int[2];
		}
	}

	public StoryPageView() {
		pageIndex = 0;
		pageAnimator = new PageAnimator();
	}

	public void showNextPage() {
		// The skip button is built on the first call only and installed as the soft button.
		if (this.skipButton == null) {
			this.skipButton = new Button(GameConstants.skipText, -1, this);
			this.skipButton.text = GameConstants.skipText;
			this.skipButton.draw(Game.centerX, Game.screenHeight - Button.height, null, this.skipButton.text);
			this.softButton = this.skipButton;
		}

		// Past the last page, pageIndex returns to 0 so a later showing starts from the first
		// page.
		if (pageIndex >= pageTypes.length) {
			Game.gameScreen.open();
			pageIndex = 0;
			Game.viewCenterY = Game.centerY;
			if (ActiveList.all != null) {
				for (int i = 0; i < ActiveList.all.size(); i++) {
					ActiveList obj = (ActiveList) ActiveList.all.get(i);
					obj.resume();
					GameWorld.current.mode = 1;
				}
			}
		} else {
			int width = 220;
			if (width > Game.screenWidth) {
				width = Game.screenWidth - 10;
			}
			// Page type 0 scrolls wrapped text; other types are played by the page animator
			if (pageTypes[pageIndex] == 0) {
				lines = TextRenderer.normal.splitLines(GameConstants.introPages[pageIndex], width);
				// The extra 180 matches the clip height, so the last line scrolls fully out before
				// the next page. For example, 5 lines at lineHeight 12 give 240 pixels, scrolled 1
				// pixel per update.
				totalHeight = (lines.length * Game.lineHeight) + 180;
				scrollSpeed = 1;
				// Pages shorter than four lines scroll at double speed.
				if (lines.length < 4) {
					scrollSpeed = 2;
				}
			} else {
				pageAnimator.start(GameConstants.introPages[pageIndex], 0, (Game.centerX - (width / 2)), Game.centerY, 220, TextRenderer.normal);
			}
			++pageIndex;
		}
	}

	@Override
	public void renderPage(Canvas g) {
		g.setColor(0);
		g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
		g.setClip(0, (Game.centerY - 90), Game.screenWidth, 180);
		if (lines != null) {
			for (int i = 0; i < lines.length; ++i) {
				// Lines start near the clip's bottom edge and rise as scrollOffset grows.
				TextRenderer.normal.drawText(g, lines[i], Game.centerX, (Game.centerY + 80) + (i * Game.lineHeight) - scrollOffset, 2, true);
			}
		} else if (pageAnimator.content != null) {
			pageAnimator.paint(g);
			g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
			Game.paintBottomBar(g);
			Module.drawText(g, GameConstants.skipText, Game.centerX, (Game.screenHeight - Game.commandBarHeight / 2) - 4, 2);
		}

		super.renderPage(g);
	}

	public void updateScroll() {
		if (lines != null) {
			scrollOffset += scrollSpeed;
			if (scrollOffset > totalHeight) {
				lines = null;
				showNextPage();
				scrollOffset = 0;
			}
		} else if (pageAnimator.content != null) {
			pageAnimator.update();
		}
	}

	public void onMenuAction(int keyIndex, int keyChar) {
		switch (keyIndex) {
		case -1:
			// Setting pageIndex to the page count makes showNextPage take its finishing branch.
			pageIndex = pageTypes.length;
			showNextPage();
		}
	}

	@Override
	public void handleInput() {
		if (Game.keyPressed[5]) {
			pageIndex = pageTypes.length;
			showNextPage();

			Game.clearKeyPressed(5);
		}
		if (pageAnimator.content != null) {
			// An animated page advances only when key 5 is released after the animator reports it
			// finished.
			if (Game.keyReleased[5] && pageAnimator.isFinished()) {
				pageAnimator.content = null;
				showNextPage();

				Game.clearKeyReleased(5);
			}
			super.handleInput();
		}

	}
}
