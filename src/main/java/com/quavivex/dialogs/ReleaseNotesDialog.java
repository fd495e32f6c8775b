/*
 * Shows a release-notes dialog with a scrollable message, a tappable link and a row of reward
 * items, and grants those rewards when the claim button is pressed. show builds the reward row
 * through ItemsManager, swaps a layout placeholder for a ScrollPane whose table addLabels fills,
 * and wires the claim button. Claiming records SHOW_VERSION in the settings, adds each
 * REWARDS_INFO row to the player's props, starts fly animations from the reward icons and closes
 * the dialog one second later. Closing notifies, at most once, the Listener that was put in the
 * static field before construction.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.loader.beans.ItemBean;
import com.quavivex.managers.DDNAManager;
import com.quavivex.screen.BaseScreen;
import com.quavivex.utils.NumberFormatUtils;
import com.quavivex.utils.listeners.LClickListener;
import com.quavivex.utils.listeners.SoundButtonListener;
import com.quavivex.utils.zlibgdx.Label4;
import com.quavivex.utils.zlibgdx.ZGame;

import java.util.Scanner;

public class ReleaseNotesDialog extends BaseDialog {
	/**
	 * Each row is {item id, count}, read the same way by setItems, gainProps and
	 * showItemFlyAnimation; here item 22 gets 10 and item 1 gets 1500. Only the first five rows
	 * can be displayed, because ItemsManager has five slots.
	 */
	private static final int[][] REWARDS_INFO = new int[][] {
			{ 22, 10 },
			{ 1, 1500 },
	};
	/**
	 * Saved to the settings as the last shown release-dialog version when the rewards are claimed.
	 */
	private static final int SHOW_VERSION = 41;
	/**
	 * Hand-off slot: it must be set before the dialog is constructed, because the instance reads
	 * it only during construction.
	 */
	public static Listener listener;

	/**
	 * Field initializers run after super(g, screen) returns and before the constructor body, so
	 * the static listener is captured here before the body clears it.
	 */
	private final Listener mListener = listener;

	public ReleaseNotesDialog(Group g, BaseScreen screen) {
		super(g, screen);
		// Cleared so the next dialog built does not inherit this one's listener unless it is set
		// again.
		listener = null;
	}

	/**
	 * Call the listener on close if the dialog is not closed.
	 */
	@Override
	public void close() {
		// The isClosed check makes onClose fire at most once, even if close is called again later.
		if (!isClosed()) {
			if (mListener != null)
				mListener.onClose();
		}

		// Runs whether or not the dialog was already closed.
		super.close();
	}

	@Override
	public void onBack() {
		// no-op, back is ignored
	}

	private ItemsManager itemsManager;
	/**
	 * Shared by every plane icon image; it must be assigned before createScrollPane runs
	 * addLabels.
	 */
	private Drawable planeIconDrawable;
	private Actor claimBtn;
	/**
	 * Set on the first claim so further taps during the one-second close delay do nothing.
	 */
	private boolean claimed;

	/**
	 * Determines whether the dialog should be shown.
	 *
	 * @return always false
	 */
	public static boolean shouldShow() {
		return false;
	}

	@Override
	public void show(Group g) {
		super.show(g);

		// Must come before createScrollPane, since addLabels builds the plane icons from this
		// drawable.
		planeIconDrawable = new TextureRegionDrawable(Assets.instance.ui.findRegion("release_dialog_plane_icon"));

		itemsManager = new ItemsManager((Group) this.group.findActor("reward_items"));
		itemsManager.setItems(REWARDS_INFO);

		createScrollPane();

		claimBtn = this.group.findActor("btn_claim");
		claimBtn.addListener(new SoundButtonListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				onClaimButtonClicked();
			}
		});
	}

	/**
	 * Swaps the layout's placeholder for a ScrollPane with the same bounds and fills its table
	 * with the message labels and the link.
	 */
	private void createScrollPane() {
		Actor scrollPanePlaceholder = group.findActor("scroll_pane_placeholder");

		Table labelTable = new DrawTwiceTable();

		TextureAtlas.AtlasRegion regionBar = Assets.instance.ui.findRegion("release_notes_dialog_scroll_bar_bg");
		// NinePatch splits are left, right, top, bottom: 8, 8, 21, 21, so only the middle of the
		// bar stretches with the pane's height.
		NinePatch nineBar = new NinePatch(regionBar, 8, 8, 21, 21);

		TextureAtlas.AtlasRegion regionKnob = Assets.instance.ui.findRegion("release_notes_dialog_scroll_bar_knob");
		NinePatch nineKnob = new NinePatch(regionKnob, 8, 8, 10, 10);

		NinePatchDrawable drawableBar = new NinePatchDrawable(nineBar);
		NinePatchDrawable drawableKnob = new NinePatchDrawable(nineKnob);

		// Arguments are background, horizontal bar, horizontal knob, vertical bar, vertical knob;
		// with the first three null, only a vertical scroll bar is drawn.
		ScrollPane.ScrollPaneStyle scrollPaneStyle = new ScrollPane.ScrollPaneStyle(
				null, null, null,
				drawableBar,
				drawableKnob);

		ScrollPane scrollPane = new ScrollPane(labelTable, scrollPaneStyle);

		scrollPane.setBounds(
				scrollPanePlaceholder.getX(), scrollPanePlaceholder.getY(),
				scrollPanePlaceholder.getWidth(), scrollPanePlaceholder.getHeight());

		// Keeps the bar always shown instead of fading it out when scrolling stops.
		scrollPane.setFadeScrollBars(false);

		// Inserting right after the placeholder and then removing it gives the pane the
		// placeholder's drawing order in the same parent.
		scrollPanePlaceholder.getParent().addActorAfter(scrollPanePlaceholder, scrollPane);
		scrollPanePlaceholder.remove();

		// The placeholder keeps its size after remove. The table leaves room for the wider of bar
		// and knob, so wrapped text never runs under the bar; a 600-wide placeholder with a
		// 16-wide bar gives a 584-wide table.
		labelTable.setWidth(scrollPanePlaceholder.getWidth() - Math.max(
				scrollPaneStyle.vScroll.getMinWidth(),
				scrollPaneStyle.vScrollKnob.getMinWidth()));

		// Add labels
		{
			BitmapFont font = Assets.instance.fontMap.get("general_24");
			// Colors are RGBA8888 values; the label color is opaque white, and colorLinkClicked
			// replaces colorLink only while the link is pressed.
			Color colorLabel = new Color(0xffffffff);
			Color colorLink = new Color(0x10e377ff);
			Color colorLinkClicked = new Color(0x54c7ffff);

			// Add the first part.
			addLabels(MESSAGE_PART1, new Label.LabelStyle(font, colorLabel), labelTable);

			// Add the link.
			{
				// A null font color leaves the actor color as the only tint, so setColor here and
				// in the listener recolors both the text and, through UnderlineLabel4.draw, the
				// underline.
				final Label4 linkLabel = new UnderlineLabel4(MESSAGE_LINK, new Label.LabelStyle(font, null));

				// Same wrap, scale and line-height settings as createLabel, so the link matches
				// the surrounding text.
				linkLabel.setWrap(true);
				linkLabel.setFontScale(1.36f);
				linkLabel.setModLineHeight(3);

				linkLabel.setColor(colorLink);

				// colspan(2) spans the two columns that plane-icon rows use (icon, text), keeping
				// the table's column grid aligned.
				labelTable
						.add(linkLabel).padBottom(8f)
						.expand().fill().colspan(2);

				// Ends the link's row so part two starts on a fresh row beneath it.
				labelTable.row();

				// Add the rest.
				addLabels(MESSAGE_PART2, new Label.LabelStyle(font, colorLabel), labelTable);

				// touched tints the link while it is held, release restores the normal color, and
				// clicked opens the link text itself as a URI through Gdx.net.openURI.
				linkLabel.addListener(new LClickListener() {
					@Override
					protected void touched(InputEvent event) {
						linkLabel.setColor(colorLinkClicked);
					}

					@Override
					public void release(Event event) {
						linkLabel.setColor(colorLink);
					}

					@Override
					public void clicked(InputEvent event, float x, float y) {
						Gdx.net.openURI(MESSAGE_LINK);
					}
				});
			}
		}
	}

	/**
	 * Splits msg into lines, merges consecutive plain lines into one wrapped label spanning both
	 * columns, and gives each line starting with "[pi]" its own row of plane icon plus text. For
	 * MESSAGE_PART1 the lines " ", "Dear Captain,", " " become one label, "[pi]Christmas Tour"
	 * flushes it and adds an icon row, and the remaining two lines become a final label.
	 */
	private void addLabels(String msg, Label.LabelStyle style, Table container) {
		StringBuilder sb = new StringBuilder();
		Scanner scanner = new Scanner(msg);
		String line;

		while (scanner.hasNextLine()) {
			line = scanner.nextLine();

			// Lines starting with "[pi]" get a plane icon in front of them.
			if (line.startsWith("[pi]")) {
				// Flushing first keeps the buffered text above the icon row, in message order.
				if (sb.length() > 0) {
					container.add(createLabel(sb.toString(), style)).fill().expand().colspan(2);
					container.row();
					sb.setLength(0);
				}

				container.add(createPlaneIcon())
						.padLeft(8.0f).padRight(8.0f)
						.padTop(12.0f).padBottom(12.0f);

				// replace removes every "[pi]" in the line, not only the leading marker.
				container
						.add(createLabel(line.replace("[pi]", ""), style))
						.expand().fill();
				container.row();

			} else {
				// The separator is added only when the buffer already holds text, so empty lines
				// at the start of a block or right after an icon row add nothing; a line holding
				// one space counts as text.
				if (sb.length() > 0) sb.append('\n');
				sb.append(line);
			}
		}

		// Emits whatever plain text is still buffered after the last line.
		if (sb.length() > 0) {
			container.add(createLabel(sb.toString(), style)).fill().expand().colspan(2);
			container.row();
		}
	}

	/**
	 * A new Image per row, all drawing the one shared planeIconDrawable.
	 */
	private Image createPlaneIcon() {
		Image planeIcon = new Image();
		planeIcon.setDrawable(planeIconDrawable);
		return planeIcon;
	}

	private Label4 createLabel(String text, Label.LabelStyle style) {
		Label4 label = new Label4(text, style);

		label.setWrap(true);
		label.setFontScale(1.36f);
		label.setModLineHeight(3);

		return label;
	}

	/**
	 * Order: save the shown version, set the guard, add props, start the fly animation, refresh
	 * the screen, then schedule the close.
	 */
	private void onClaimButtonClicked() {
		if (claimed)
			return;

		// Remember the shown version.
		Configuration.settingData.setLastReleaseDialogShownVersion(SHOW_VERSION);

		claimed = true;

		gainProps();

		// The fly starts from the reward icons' current positions, so it runs while the dialog is
		// still shown; the close waits one second.
		itemsManager.showItemFlyAnimation(REWARDS_INFO);

		screen.update();

		// The delayed run calls close as the group acts, so the listener is notified after the
		// one-second delay.
		group.addAction(Actions.delay(1.0f, Actions.run(this::close)));
	}

	private void gainProps() {
		// Every row of REWARDS_INFO is granted, including any beyond the five displayed slots, and
		// each is also reported to DDNAManager with the fixed third argument 31.
		for (int[] rewardInfo : REWARDS_INFO) {
			int id = rewardInfo[0];
			int count = rewardInfo[1];
			Configuration.settingData.addProp(id, count);
			DDNAManager.getInstance().onItemGet(id, count, 31);
		}
	}

	@Override
	protected boolean shouldRescale() {
		return true;
	}

	public interface Listener {
		/**
		 * Called when the dialog is closed.
		 * To check whether if the dialog is claimed, caller should mark the status.
		 */
		void onClose();
	}

	static class DrawTwiceTable extends Table {
		@Override
		public void draw(Batch batch, float parentAlpha) {
			super.draw(batch, parentAlpha);
		}
	}

	static class UnderlineLabel4 extends Label4 {
		private TextureAtlas.AtlasRegion white;
		/**
		 * Static and shared by all instances to avoid allocating in draw; its contents are valid
		 * only within one draw call.
		 */
		private static Color tmpColor = new Color();
		// The y value modifier of the line.
		private float underlineModY;

		public UnderlineLabel4(CharSequence text, Skin skin) {
			super(text, skin);
			init();
		}

		public UnderlineLabel4(CharSequence text, Skin skin, String styleName) {
			super(text, skin, styleName);
			init();
		}

		public UnderlineLabel4(CharSequence text, Skin skin, String fontName, Color color) {
			super(text, skin, fontName, color);
			init();
		}

		public UnderlineLabel4(CharSequence text, Skin skin, String fontName, String colorName) {
			super(text, skin, fontName, colorName);
			init();
		}

		public UnderlineLabel4(CharSequence text, Label.LabelStyle style) {
			super(text, style);
			init();
		}

		/**
		 * Sets the y value modifier used to position the line.
		 *
		 * @param newUnderlineModY the y value modifier
		 */
		public void setUnderlineModY(float newUnderlineModY) {
			underlineModY = newUnderlineModY;
		}

		/**
		 * Every constructor calls this, so each instance has the "white" region and a default
		 * underline offset of -3.
		 */
		private void init() {
			white = Assets.instance.ui.findRegion("white");
			underlineModY = -3f;
		}

		@Override
		public void draw(Batch batch, float parentAlpha) {
			super.draw(batch, parentAlpha);

			// Same tint rule Label uses for text: actor color, alpha scaled by the parent's alpha,
			// then multiplied by the font color when one is set.
			Color color = tmpColor.set(getColor());
			color.a *= parentAlpha;

			if (getStyle().fontColor != null)
				color.mul(getStyle().fontColor);

			batch.setColor(color);

			// Draw underline for hyperlink
			{
				// Draws one bar per layout in the font cache, as wide as that layout and 2 units
				// high, at the label's x. Its y is getY() plus underlineModY scaled by the font
				// scale: with -3 and scale 1.36, 4.08 below the label's bottom.
				for (GlyphLayout layout : getBitmapFontCache().getLayouts()) {
					float w = layout.width;

					batch.draw(
							white,
							getX(),
							getY() + (underlineModY * getFontScaleY()),
							w, 2f);
				}
			}
		}
	}

	/**
	 * Wraps one reward slot group, whose "item_icon" and "item_count" children are looked up once
	 * in the constructor.
	 */
	static class Item {
		private final Group group;
		private final Image itemIcon;
		private final Label itemCount;

		Item(Group group) {
			this.group = group;
			itemIcon = (Image) group.findActor("item_icon");
			itemCount = (Label) group.findActor("item_count");
		}

		/**
		 * For an id with no ItemBean it returns without changes, so the slot keeps its previous
		 * icon and count while setItems still makes it visible.
		 */
		public void setItem(int id, int count) {
			ItemBean bean = Assets.instance.itemBeans.get(id);
			if (bean == null)
				return;

			String iconAdr = bean.getIcon_address(true);

			TextureAtlas.AtlasRegion iconRegion = Assets.instance.ui.findRegion(iconAdr);
			ZGame.instance.changeDrawable(itemIcon, iconRegion);
			// Centers the origin so any later scaling or rotation pivots on the middle of the
			// icon.
			itemIcon.setOrigin(Align.center);

			itemCount.setText(NumberFormatUtils.formatKMBNumberAboutLessThan99999(count));
		}

		public void setVisible(boolean visible) {
			group.setVisible(visible);
		}
	}

	/**
	 * Inner (non-static) class so it can reach the dialog's screen for fly animations; it manages
	 * the slots named reward_item1 to reward_item5.
	 */
	private class ItemsManager {
		private static final int TOTAL_ITEMS = 5;
		private final Group group;
		private final Item[] items;

		ItemsManager(Group group) {
			this.group = group;
			items = new Item[TOTAL_ITEMS];
			for (int i = 0; i < items.length; i++) {
				items[i] = new Item((Group) group.findActor("reward_item" + (i + 1)));
			}
		}

		/**
		 * Set a list of items.
		 *
		 * @param ids a 2d array with each sub-array as follows: [item id, item count]
		 */
		void setItems(int[][] ids) {
			// The first ids.length slots are filled and shown and the rest hidden; rows past the
			// fifth are ignored.
			for (int i = 0; i < items.length; i++) {
				if (i < ids.length) {
					items[i].setItem(ids[i][0], ids[i][1]);
					items[i].setVisible(true);
				} else
					items[i].setVisible(false);
			}

			// Ensure the reward_items container is centered.
			{
				// The width becomes the right edge of the last visible slot and the group is then
				// centered in its parent; with REWARDS_INFO, visibleCount is 2, so the width ends
				// at reward_item2's right edge. ids needs at least one row, since visibleCount - 1
				// indexes that slot.
				int visibleCount = Math.min(ids.length, items.length);
				group.setWidth(items[visibleCount - 1].group.getX(Align.right));
				group.setX(group.getParent().getWidth() / 2.0f, Align.center);
			}
		}

		public void showItemFlyAnimation(int[][] ids) {
			// Stops at whichever of the slots or the rows runs out first.
			for (int i = 0; i < items.length; i++) {
				if (i >= ids.length)
					break;

				Item item = items[i];
				int[] idCount = ids[i];

				// Reserves the count on the top resource display, then flies the item from the
				// icon's center, given in the coordinates of the icon's parent.
				screen.getTopResourceDisplayManager().reserveItemCountForUpdater(idCount[0], idCount[1]);
				screen.itemFly(
						idCount[0],
						idCount[1],
						item.itemIcon.getX(Align.center),
						item.itemIcon.getY(Align.center),
						item.itemIcon.getParent());
			}
		}
	}


	// region Contents
	private static final String MESSAGE_PART1 = " \nDear Captain,\n \n" +
			"[pi]Christmas Tour\nAre you ready for the Christmas Event? Collect candy canes for lots of rewards. Don't miss it!\n ";

	/**
	 * Used both as the link label's visible text and as the URI opened on click.
	 */
	private static final String MESSAGE_LINK = "https://fanpage.example/starfleet";

	/**
	 * Rendered below the link; its two leading empty lines add nothing, by addLabels' rule on
	 * empty lines at the start of a block.
	 */
	private static final String MESSAGE_PART2 = "\n\nBest,\nThe Starfleet Team\n ";
	// endregion
}
