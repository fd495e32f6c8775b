/*
 * Plays the chest skeleton animation in a chain of chest-claim dialogs and records where and when
 * each item lands, printing the data as Java source text. invoke fills dummy results and opens the
 * dialog. act settles the item ids queued by the animation's "1" events or by a background tap.
 * close prints the recorded positions and times to the shared stream, then onClose opens the
 * dialog with the next count, moving to the next chest type after 6, until type 3 is done. stream
 * must be set before the first close.
 */
package com.quavivex.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntFloatMap;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.IntSet;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.assets.Assets;
import com.quavivex.dialogs.ChestClaimedDialog;
import com.quavivex.managers.ChestManager;
import com.quavivex.screen.BaseScreen;
import com.quavivex.utils.zlibgdx.BaseAnimation;

import java.io.PrintStream;
import java.util.Iterator;

public class AnimationInfoGenerator extends ChestClaimedDialog {

	// region debug info generation

	public static PrintStream stream;
	public static Runnable onClose;

	public static void invoke(BaseScreen baseScreen, final int type, final int count) {
		AnimationInfoGenerator.type = type;
		// Every dummy result has rarity 1, which getSlotName and generateSkin treat as the zi
		// case.
		results = new ChestManager.Result[count];
		for (int i = 0; i < count; ++i) {
			results[i] = new ChestManager.Result();
			results[i].rarity = 1;
			results[i].itemCount = 1;
			results[i].itemId = 1;
		}
		onClose = () -> {
			// Example: after (type 2, count 6), newCount 7 exceeds 6, so the next dialog is (3,
			// 1); after (3, 6) the type becomes 4 and the stream is closed instead.
			int newType = type, newCount = count + 1;
			if (newCount > 6) {
				newType++;
				newCount = 1;
			}
			if (newType > 3) {
				stream.close();
				return;
			}
			invoke(baseScreen, newType, newCount);
		};

		baseScreen.showDialog("cocos/dialogs/chestClaimedDialog.json", AnimationInfoGenerator.class);
	}

	/**
	 * Holds 1-based item ids queued during a frame and settled in act; because it is a set, an id
	 * queued twice in one frame settles once.
	 */
	private final IntSet settledItemThisFrame = new IntSet();
	/**
	 * Maps each id to the world position its item settled at; close reads it.
	 */
	private IntMap<Vector2> pos = new IntMap<>();
	/**
	 * Maps each id to the seconds since setupAnimation at which its item settled.
	 */
	private IntFloatMap time = new IntFloatMap();
	private String showAniName;
	private String loopAniName;
	/**
	 * Elapsed seconds since setupAnimation, advanced in act.
	 */
	private float duration;
	/**
	 * Length of the show animation, returned by getClaimDelay.
	 */
	private float claimButtonDelay;
	private BaseAnimation chestAnimation;

	public AnimationInfoGenerator(Group rootGroup, BaseScreen baseScreen) {
		super(rootGroup, baseScreen);
	}

	@Override
	public void close() {
		// Emits two blocks of Java source, e.g. "p.put(2, new Vector2(12.5f, -3.0f));" ending with
		// "pos.put("ZI_3", p);", then the same for times with "t.put(2, 0.8f);".
		StringBuilder builder = new StringBuilder();
		builder.append("{\n");
		builder.append("IntMap<Vector2> p = new IntMap<>();\n");
		for (Iterator<IntMap.Entry<Vector2>> it = pos.iterator(); it.hasNext(); ) {
			IntMap.Entry<Vector2> i = it.next();
			builder.append("p.put(" + i.key + ", new Vector2(" + i.value.x + "f, " + i.value.y + "f));\n");
		}
		builder.append("pos.put(\"" + showAniName + "\", p);\n");
		builder.append("}\n");
		builder.append("{\n");
		builder.append("IntFloatMap t = new IntFloatMap();\n");
		for (Iterator<IntFloatMap.Entry> it = time.iterator(); it.hasNext(); ) {
			IntFloatMap.Entry i = it.next();
			builder.append("t.put(" + i.key + ", " + i.value + "f);\n");
		}
		builder.append("time.put(\"" + showAniName + "\", t);\n");
		builder.append("}");
		stream.println(builder.toString());
		// onClose runs before super.close and is guarded by isClosed(), so the chain advances only
		// from a dialog that is still open.
		if (!isClosed()) {
			onClose.run();
		}

		super.close();
	}

	@Override
	protected void createChestAnimation() {
		chestAnimation = new BaseAnimation(Assets.instance.assetManager.get("animations/xz4.json", SkeletonData.class));
		setupAnimation();
		// The skin is built from claimResults, so each position shows lan or zi attachments to
		// match its result.
		Skin skin = generateSkin(chestAnimation, claimResults);
		chestAnimation.setSkin(skin);
		chestAnimation.addStateListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void event(AnimationState.TrackEntry entry, Event event) {
				// Events named "1" carry the 1-based item id as their int; the id is only queued
				// here and handled in act.
				if (event.getData().getName().equals("1")) {
					settledItemThisFrame.add(event.getInt());
				}
			}

			@Override
			public void complete(AnimationState.TrackEntry entry) {
				super.complete(entry);
				// Completion of any track entry closes the dialog, which prints the data and opens
				// the next one in the chain.
				close();
			}
		});
		// The animation is inserted right after the placeholder in the group's child order and
		// placed at the placeholder's bottom-center.
		Actor chestPlaceHolder = group.findActor("chest_placeholder");
		group.addActorAfter(chestPlaceHolder, chestAnimation);
		chestAnimation.setPosition(chestPlaceHolder.getX(Align.bottom), chestPlaceHolder.getY(Align.bottom));
	}

	private void setupAnimation() {
		String prefix;
		// chestType 1, 2 or 3 picks the animation prefix; any other value throws.
		switch (chestType) {
			case 1:
				prefix = "LAN_";
				break;
			case 2:
				prefix = "HONG_";
				break;
			case 3:
				prefix = "ZI_";
				break;
			default:
				throw new AssertionError("unknown chestType " + chestType);
		}
		// Example: chestType 2 with 4 results plays "HONG_4" once, then loops "HONG_4_loop" with
		// no gap.
		showAniName = prefix + claimResults.length;
		loopAniName = showAniName + "_loop";
		chestAnimation.setAnimation(0, showAniName, false);
		chestAnimation.addAnimation(0, loopAniName, true, 0);
		claimButtonDelay = chestAnimation.getAnimationDuration(showAniName);

		// Restarts the clock that time entries are measured against.
		duration = 0;
	}

	private String getSlotName(int i) {
		// i is 1-based; rarity 0 maps to "lan_front_i" and any other rarity to "zi_front_i", e.g.
		// i 3 with rarity 1 gives "zi_front_3".
		return claimResults[i - 1].rarity == 0 ? "lan_front_" + i : "zi_front_" + i;
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		duration += delta;

		// Ids queued by the listener or by trySkipAnimation are settled here and then cleared, so
		// each queued id is handled once.
		for (IntSet.IntSetIterator it = settledItemThisFrame.iterator(); it.hasNext; ) {
			int id = it.next();
			onSettled(id);
		}
		settledItemThisFrame.clear();
	}

	private void onSettled(int id) {
		Skeleton skeleton = chestAnimation.getSkeleton();
		// id is 1-based, so item id 1 is items[0].
		ChestClaimedDialog.Item item = items[id - 1];
		Slot itemSlot = skeleton.findSlot(getSlotName(id));
		// The attachment's x and y are its offset in bone space; localToWorld turns them into the
		// world position that the item moves to and that is recorded with the current duration.
		RegionAttachment att = (RegionAttachment) itemSlot.getAttachment();
		if (att != null) {
			Vector2 pos = new Vector2(att.getX(), att.getY());
			itemSlot.getBone().localToWorld(pos);
			item.setPosition(pos.x, pos.y);
			this.pos.put(id, new Vector2(pos));
			time.put(id, duration);
		} else {
			// something goes wrong
			try {
				String msg = getLogMessage(id, skeleton);
				Gdx.app.log("AniChestClaimedDialog", msg);
				GalaxyAttackGame.launcherListener.getUserEventTracker().logError("nullAttachmentInOnSettled", msg, "AniChestClaimedDialog");
			} catch (Exception ignored) {
			}
			// With no attachment, the item falls back to the bone's world origin and nothing is
			// recorded for that id.
			item.setPosition(itemSlot.getBone().getWorldX(), itemSlot.getBone().getWorldY());
		}
		item.show();
	}

	@Override
	public void show(Group rootGroup) {
		super.show(rootGroup);
		// A tap on the "bg" actor, which is made touchable here, skips ahead.
		CocosUtil.findActor(this.group, "bg", Touchable.enabled).addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				trySkipAnimation();
			}
		});
	}

	private void trySkipAnimation() {
		Actor claimButton = group.findActor("btn_claim");
		// The claim button is revealed at full white right away, and its pending actions are
		// cancelled.
		claimButton.clearActions();
		claimButton.setColor(Color.WHITE);
		claimButton.setVisible(true);
		// When track 0 is already on a loop animation there is nothing left to skip.
		if (chestAnimation.getState().getCurrent(0).getAnimation().getName().endsWith("_loop")) {
			return;
		}
		// Jumps straight to the loop and queues every id from 1 to n, so all items settle on the
		// next act at the current duration.
		chestAnimation.setAnimation(0, loopAniName, true);
		for (int i = 1; i <= claimResults.length; ++i) {
			settledItemThisFrame.add(i);
		}
	}

	private String getLogMessage(int id, Skeleton skeleton) {
		StringBuilder builder = new StringBuilder();
		// Builds e.g. "type 2 id 3 TTFFF FTTTT claim 1 1 1  time 0.52", where each T marks a front
		// slot (lan slots, then zi slots) that has no attachment.
		builder.append("type ");
		builder.append(chestType);
		builder.append(" id ");
		builder.append(id);
		builder.append(' ');
		for (int iType = 0; iType < 2; ++iType) {
			for (int i = 1; i <= 5; ++i) {
				String name = iType == 0 ? "lan_front_" + i : "zi_front_" + i;
				Attachment att = skeleton.findSlot(name).getAttachment();
				builder.append(att == null ? "T" : "F");
			}
			builder.append(' ');
		}
		builder.append("claim ");
		for (ChestManager.Result result : claimResults) {
			builder.append(result.rarity);
			builder.append(' ');
		}
		builder.append(" time ");
		AnimationState.TrackEntry current = chestAnimation.getState().getCurrent(0);
		if (current != null) {
			builder.append(current.getAnimationTime());
		} else {
			builder.append("null");
		}
		return builder.toString();
	}

	private Skin generateSkin(BaseAnimation animation, ChestManager.Result[] claimResults) {
		SkeletonData data = animation.getSkeleton().getData();
		// For each of the 6 positions, the new skin takes zi attachments when that result exists
		// with rarity above 0, and lan attachments otherwise, including positions past the result
		// count.
		Skin newSkin = new Skin("custom");
		Skin lanSkin = data.findSkin("LAN");
		Skin ziSkin = data.findSkin("ZI");
		// Scratch arrays reused by every copySlotIntoSkin call.
		Array<String> keys = new Array<>();
		Array<Attachment> values = new Array<>();
		for (int i = 0; i < 6; ++i) {
			ChestManager.Result claimResult = i < claimResults.length ? claimResults[i] : null;
			if (claimResult != null && claimResult.rarity > 0) {
				copyPositionIntoSkin(i, data, true, ziSkin, newSkin, keys, values);
			} else {
				copyPositionIntoSkin(i, data, false, lanSkin, newSkin, keys, values);
			}
		}
		return newSkin;
	}

	private void copyPositionIntoSkin(int pos, SkeletonData data, boolean isZi, Skin src, Skin dest, Array<String> keys, Array<Attachment> values) {
		int front, back;
		// pos arrives 0-based while slot names are 1-based, so position 0 uses "zi_front_1" and
		// "zi_back_1", or the lan pair.
		pos += 1;
		if (isZi) {
			front = data.findSlot("zi_front_" + pos).getIndex();
			back = data.findSlot("zi_back_" + pos).getIndex();
		} else {
			front = data.findSlot("lan_front_" + pos).getIndex();
			back = data.findSlot("lan_back_" + pos).getIndex();
		}
		copySlotIntoSkin(front, src, dest, keys, values, data);
		copySlotIntoSkin(back, src, dest, keys, values, data);
	}

	private void copySlotIntoSkin(int slotIndex, Skin src, Skin dest, Array<String> keys, Array<Attachment> values, SkeletonData data) {
		// Cleared on each call because the same arrays are shared across slots.
		keys.clear();
		values.clear();
		src.findNamesForSlot(slotIndex, keys);
		src.findAttachmentsForSlot(slotIndex, values);
		// Names and attachments are paired by index, which relies on both lookups listing the
		// slot's entries in the same order.
		for (int i = 0; i < keys.size; ++i) {
			dest.addAttachment(slotIndex, keys.get(i), values.get(i));
		}
	}

	@Override
	protected ChestClaimedDialog.Item createItem(Group slot, ChestManager.Result result) {
		Item item = super.createItem(slot, result);
		item.hideBackground();
		return item;
	}

	@Override
	protected void delayShowItems() {
		// do not delay
	}

	@Override
	protected float getClaimDelay() {
		// Set in setupAnimation to the length of the show animation.
		return claimButtonDelay;
	}
}
