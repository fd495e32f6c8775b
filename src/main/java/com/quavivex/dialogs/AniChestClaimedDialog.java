/*
 * Plays a Spine chest-opening animation in the claimed-chest dialog and reveals each claimed item
 * at a set moment and spot. createChestAnimation picks an animation name from the chest type and
 * the number of results. It builds a skin that gives each position its rarity's look, and it
 * fetches that name's row of the static position and time tables. Each act call advances a Timer,
 * which calls onSettled for every item whose time has passed. Clicking the background jumps to the
 * looping animation and settles all remaining items at once.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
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
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.attachments.Attachment;
import com.quavivex.assets.Assets;
import com.quavivex.managers.ChestManager;
import com.quavivex.screen.BaseScreen;
import com.quavivex.utils.CocosUtil;
import com.quavivex.utils.VibrateManager;
import com.quavivex.utils.zlibgdx.BaseAnimation;

import java.util.HashMap;
import java.util.Map;

public class AniChestClaimedDialog extends ChestClaimedDialog {
  /**
   * Keyed by animation name such as "ZI_3", then by 1-based item position; gives the point where
   * that item is placed when it settles.
   */
  private static final Map<String, IntMap<Vector2>> pos = new HashMap<>();
  /**
   * Same keys as pos; gives the seconds after the show animation starts at which each item
   * settles, rising with position in every row.
   */
  private static final Map<String, IntFloatMap> time = new HashMap<>();
  private BaseAnimation chestAnimation;
  private String showAniName;
  private String loopAniName;
  /**
   * Length in seconds of the show animation, handed to the parent through getClaimDelay.
   */
  private float claimButtonDelay;
  /**
   * Row of pos for the current show animation, looked up in createChestAnimation.
   */
  private IntMap<Vector2> thisAniPos;

  private Timer timer;

  static {
    // Rows exist only for counts 1 to 6 in each of the three categories, and each row has keys 1
    // through its count; rows with the same count of 4, 5 or 6 share coordinates across categories
    // and differ only in times.
    IntMap<Vector2> intMap;
    IntFloatMap floatMap;

    intMap = new IntMap<>();
    intMap.put(1, new Vector2(357.02133f, 983.5916f));
    pos.put("LAN_1", intMap);
    floatMap = new IntFloatMap();
    floatMap.put(1, 1.8464904f);
    time.put("LAN_1", floatMap);

    intMap = new IntMap<>();
    intMap.put(1, new Vector2(262.55344f, 894.09564f));
    intMap.put(2, new Vector2(544.3673f, 895.4416f));
    pos.put("LAN_2", intMap);
    floatMap = new IntFloatMap();
    floatMap.put(1, 1.9163252f);
    floatMap.put(2, 2.649592f);
    time.put("LAN_2", floatMap);

    intMap = new IntMap<>();
    intMap.put(1, new Vector2(357.02133f, 983.5916f));
    intMap.put(2, new Vector2(590.917f, 984.30457f));
    intMap.put(3, new Vector2(138.85008f, 984.30457f));
    pos.put("LAN_3", intMap);
    floatMap = new IntFloatMap();
    floatMap.put(1, 1.8670961f);
    floatMap.put(2, 2.5674713f);
    floatMap.put(3, 3.1503985f);
    time.put("LAN_3", floatMap);

    intMap = new IntMap<>();
    intMap.put(1, new Vector2(254.908f, 1014.1907f));
    intMap.put(2, new Vector2(475.8965f, 1015.3646f));
    intMap.put(3, new Vector2(253.12004f, 781.1027f));
    intMap.put(4, new Vector2(476.07977f, 784.27454f));
    pos.put("LAN_4", intMap);
    floatMap = new IntFloatMap();
    floatMap.put(1, 1.966935f);
    floatMap.put(2, 2.5667698f);
    floatMap.put(3, 3.16645f);
    floatMap.put(4, 3.7994227f);
    time.put("LAN_4", floatMap);

    intMap = new IntMap<>();
    intMap.put(1, new Vector2(356.87192f, 984.30457f));
    intMap.put(2, new Vector2(590.917f, 984.30457f));
    intMap.put(3, new Vector2(138.85008f, 984.30457f));
    intMap.put(4, new Vector2(482.9079f, 773.72656f));
    intMap.put(5, new Vector2(232.79797f, 772.0563f));
    pos.put("LAN_5", intMap);
    floatMap = new IntFloatMap();
    floatMap.put(1, 1.9499509f);
    floatMap.put(2, 2.5504458f);
    floatMap.put(3, 3.1505797f);
    floatMap.put(4, 3.7999506f);
    floatMap.put(5, 4.5333266f);
    time.put("LAN_5", floatMap);

    intMap = new IntMap<>();
    intMap.put(1, new Vector2(590.917f, 984.30457f));
    intMap.put(2, new Vector2(356.87192f, 984.30457f));
    intMap.put(3, new Vector2(138.85008f, 984.30457f));
    intMap.put(4, new Vector2(594.04285f, 773.72656f));
    intMap.put(5, new Vector2(356.11887f, 772.0563f));
    intMap.put(6, new Vector2(139.8949f, 772.0563f));
    pos.put("LAN_6", intMap);
    floatMap = new IntFloatMap();
    floatMap.put(1, 1.866476f);
    floatMap.put(2, 2.4667587f);
    floatMap.put(3, 3.0668414f);
    floatMap.put(4, 3.7334988f);
    floatMap.put(5, 4.333555f);
    floatMap.put(6, 5.0334387f);
    time.put("LAN_6", floatMap);

    intMap = new IntMap<>();
    intMap.put(1, new Vector2(356.92154f, 982.4033f));
    pos.put("HONG_1", intMap);
    floatMap = new IntFloatMap();
    floatMap.put(1, 1.7662487f);
    time.put("HONG_1", floatMap);

    intMap = new IntMap<>();
    intMap.put(1, new Vector2(234.7416f, 932.3833f));
    intMap.put(2, new Vector2(523.35504f, 933.1767f));
    pos.put("HONG_2", intMap);
    floatMap = new IntFloatMap();
    floatMap.put(1, 1.783278f);
    floatMap.put(2, 2.48338f);
    time.put("HONG_2", floatMap);

    intMap = new IntMap<>();
    intMap.put(1, new Vector2(338.98157f, 905.12335f));
    intMap.put(2, new Vector2(575.16504f, 910.5687f));
    intMap.put(3, new Vector2(96.78306f, 905.59863f));
    pos.put("HONG_3", intMap);
    floatMap = new IntFloatMap();
    floatMap.put(1, 1.7669041f);
    floatMap.put(2, 2.5000157f);
    floatMap.put(3, 3.1174653f);
    time.put("HONG_3", floatMap);

    intMap = new IntMap<>();
    intMap.put(1, new Vector2(254.908f, 1014.1907f));
    intMap.put(2, new Vector2(475.8965f, 1015.3646f));
    intMap.put(3, new Vector2(253.12004f, 781.1027f));
    intMap.put(4, new Vector2(476.07977f, 784.27454f));
    pos.put("HONG_4", intMap);
    floatMap = new IntFloatMap();
    floatMap.put(1, 1.8671362f);
    floatMap.put(2, 2.4841492f);
    floatMap.put(3, 3.2176247f);
    floatMap.put(4, 3.8346014f);
    time.put("HONG_4", floatMap);

    intMap = new IntMap<>();
    intMap.put(1, new Vector2(356.87192f, 984.30457f));
    intMap.put(2, new Vector2(590.917f, 984.30457f));
    intMap.put(3, new Vector2(138.85008f, 984.30457f));
    intMap.put(4, new Vector2(482.9079f, 773.72656f));
    intMap.put(5, new Vector2(232.79797f, 772.0563f));
    pos.put("HONG_5", intMap);
    floatMap = new IntFloatMap();
    floatMap.put(1, 1.8671445f);
    floatMap.put(2, 2.45064f);
    floatMap.put(3, 3.050725f);
    floatMap.put(4, 3.6174998f);
    floatMap.put(5, 4.117457f);
    time.put("HONG_5", floatMap);

    intMap = new IntMap<>();
    intMap.put(1, new Vector2(590.917f, 984.30457f));
    intMap.put(2, new Vector2(356.87192f, 984.30457f));
    intMap.put(3, new Vector2(138.85008f, 984.30457f));
    intMap.put(4, new Vector2(594.04285f, 773.72656f));
    intMap.put(5, new Vector2(356.11887f, 772.0563f));
    intMap.put(6, new Vector2(139.8949f, 772.0563f));
    pos.put("HONG_6", intMap);
    floatMap = new IntFloatMap();
    floatMap.put(1, 1.8541114f);
    floatMap.put(2, 2.4538162f);
    floatMap.put(3, 3.0560129f);
    floatMap.put(4, 3.6199553f);
    floatMap.put(5, 4.119553f);
    floatMap.put(6, 4.8195934f);
    time.put("HONG_6", floatMap);

    intMap = new IntMap<>();
    intMap.put(1, new Vector2(356.87192f, 984.30457f));
    pos.put("ZI_1", intMap);
    floatMap = new IntFloatMap();
    floatMap.put(1, 2.232764f);
    time.put("ZI_1", floatMap);

    intMap = new IntMap<>();
    intMap.put(1, new Vector2(227.27197f, 850.6546f));
    intMap.put(2, new Vector2(538.26697f, 858.7545f));
    pos.put("ZI_2", intMap);
    floatMap = new IntFloatMap();
    floatMap.put(1, 2.2163122f);
    floatMap.put(2, 2.749813f);
    time.put("ZI_2", floatMap);

    intMap = new IntMap<>();
    intMap.put(1, new Vector2(356.87192f, 984.30457f));
    intMap.put(2, new Vector2(590.917f, 984.30457f));
    intMap.put(3, new Vector2(138.85008f, 984.30457f));
    pos.put("ZI_3", intMap);
    floatMap = new IntFloatMap();
    floatMap.put(1, 2.2323678f);
    floatMap.put(2, 2.7502291f);
    floatMap.put(3, 3.3999379f);
    time.put("ZI_3", floatMap);

    intMap = new IntMap<>();
    intMap.put(1, new Vector2(254.908f, 1014.1907f));
    intMap.put(2, new Vector2(475.8965f, 1015.3646f));
    intMap.put(3, new Vector2(253.12004f, 781.1027f));
    intMap.put(4, new Vector2(476.07977f, 784.27454f));
    pos.put("ZI_4", intMap);
    floatMap = new IntFloatMap();
    floatMap.put(1, 2.234037f);
    floatMap.put(2, 2.7666757f);
    floatMap.put(3, 3.3992968f);
    floatMap.put(4, 3.9663017f);
    time.put("ZI_4", floatMap);

    intMap = new IntMap<>();
    intMap.put(1, new Vector2(356.87192f, 984.30457f));
    intMap.put(2, new Vector2(590.917f, 984.30457f));
    intMap.put(3, new Vector2(138.85008f, 984.30457f));
    intMap.put(4, new Vector2(482.9079f, 773.72656f));
    intMap.put(5, new Vector2(232.79797f, 772.0563f));
    pos.put("ZI_5", intMap);
    floatMap = new IntFloatMap();
    floatMap.put(1, 2.2340558f);
    floatMap.put(2, 2.7675345f);
    floatMap.put(3, 3.4003742f);
    floatMap.put(4, 3.9702344f);
    floatMap.put(5, 4.534074f);
    time.put("ZI_5", floatMap);

    intMap = new IntMap<>();
    intMap.put(1, new Vector2(590.917f, 984.30457f));
    intMap.put(2, new Vector2(356.87192f, 984.30457f));
    intMap.put(3, new Vector2(138.85008f, 984.30457f));
    intMap.put(4, new Vector2(594.04285f, 773.72656f));
    intMap.put(5, new Vector2(356.11887f, 772.0563f));
    intMap.put(6, new Vector2(139.8949f, 772.0563f));
    pos.put("ZI_6", intMap);
    floatMap = new IntFloatMap();
    floatMap.put(1, 2.30066f);
    floatMap.put(2, 2.9039617f);
    floatMap.put(3, 3.4007251f);
    floatMap.put(4, 3.9668777f);
    floatMap.put(5, 4.567013f);
    floatMap.put(6, 5.151481f);
    time.put("ZI_6", floatMap);
  }

  public AniChestClaimedDialog(Group group, BaseScreen screen) {
    super(group, screen);
  }

  @Override
  protected void createChestAnimation() {
    // setupAnimation needs this instance and the skin needs its skeleton data, so the animation is
    // built first.
    chestAnimation = new BaseAnimation(Assets.instance.assetManager.get("animations/xz4.json", SkeletonData.class));
    setupAnimation();
    chestAnimation.setSkin(generateSkin(chestAnimation, claimResults));

    // A result count outside 1 to 6 has no row, so both lookups give null.
    thisAniPos = pos.get(showAniName);
    IntFloatMap thisTime = time.get(showAniName);

    timer = new Timer(thisTime);

    Actor chestPlaceholder = group.findActor("chest_placeholder");
    // Inserting after the placeholder puts the chest just above it in the group's drawing order.
    group.addActorAfter(chestPlaceholder, chestAnimation);

    // Anchors the animation at the placeholder's bottom-center point.
    chestAnimation.setPosition(chestPlaceholder.getX(Align.bottom), chestPlaceholder.getY(Align.bottom));
  }

  /**
   * Maps chestType 1, 2 or 3 to a category prefix and appends the result count, so type 2 with
   * three results plays "HONG_3" once and then loops "HONG_3_loop"; any other type throws.
   */
  private void setupAnimation() {
    String categoryName;
    switch (chestType) {
      case 1:
        categoryName = "LAN_";
        break;
      case 2:
        categoryName = "HONG_";
        break;
      case 3:
        categoryName = "ZI_";
        break;
      default:
        throw new AssertionError("unknown chestType " + chestType);
    }

    showAniName = categoryName + claimResults.length;
    loopAniName = showAniName + "_loop";
    chestAnimation.setAnimation(0, showAniName, false);
    // Queued with zero delay, so the loop starts as soon as the show animation ends;
    // trySkipAnimation treats the loop as the sign that the show is over.
    chestAnimation.addAnimation(0, loopAniName, true, 0);
    claimButtonDelay = chestAnimation.getAnimationDuration(showAniName);
  }

  /**
   * Position starts at 1.
   */
  private String getSlotName(int position) {
    String slot;
    // Rarity 0 maps to the lan slot and any other value to the zi slot, so position 2 with rarity
    // 1 gives "zi_front_2".
    if (claimResults[position - 1].rarity == 0) {
      slot = "lan_front_" + position;
    } else {
      slot = "zi_front_" + position;
    }
    return slot;
  }

  @Override
  public void act(float delta) {
    // The timer runs after the parent's act in the same frame.
    super.act(delta);
    timer.act(delta);
  }

  /**
   * Position starts at 1.
   */
  private void onSettled(int position) {
    // items is indexed from 0 while positions start at 1, so position 3 uses items[2].
    Item item = items[position - 1];
    Vector2 thisPos = thisAniPos.get(position);
    // With no stored point the item keeps the place the parent gave it and is still shown.
    if (thisPos != null) {
      item.setPosition(thisPos.x, thisPos.y);
    }
    item.show();
  }

  @Override
  public void show(Group closedCaptioning) {
    super.show(closedCaptioning);

    // Clicks anywhere on the background run the skip.
    Actor bgActor = CocosUtil.findActor(group, "bg", Touchable.enabled);
    bgActor.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        trySkipAnimation();
      }
    });
  }

  private void trySkipAnimation() {
    Actor btnClaim = group.findActor("btn_claim");
    // Clearing actions cancels any pending reveal on the claim button so it shows fully opaque at
    // once, even when the rest of the skip is then ignored.
    btnClaim.clearActions();
    btnClaim.setColor(Color.WHITE);
    btnClaim.setVisible(true);
    AnimationState.TrackEntry current = chestAnimation.getState().getCurrent(0);
    // Once the loop is playing, either the show has ended or a skip already ran, so nothing more
    // happens and no second vibration fires.
    if (current.getAnimation().getName().endsWith("_loop")) return;
    VibrateManager.getInstance().onBoxOpen();
    chestAnimation.setAnimation(0, loopAniName, true);
    // Settles every item the timer has not reached yet, placing them without vibrations of their
    // own.
    timer.skip();
  }

  /**
   * Builds a one-line diagnostic. It starts with the chest type and position. Next come ten
   * letters for lan_front_1..5 and zi_front_1..5, T when the slot has no attachment and F when it
   * has one. It ends with every result's rarity and the current track-0 animation time, e.g. "type
   * 1 id 2 TTFTT FFFFF claim 0 1  time 1.5".
   */
  private String getLogMessage(int position, Skeleton skeleton) {
    StringBuilder result = new StringBuilder();
    result.append("type ").append(chestType).append(" id ").append(position).append(' ');
    for (int i = 0; i < 2; i++) {
      for (int j = 1; j <= 5; j++) {
        StringBuilder sb;
        if (i == 0) {
          sb = new StringBuilder().append("lan_front_");
        } else {
          sb = new StringBuilder().append("zi_front_");
        }
        result.append(skeleton.findSlot(sb.append(j).toString()).getAttachment() == null ? "T" : "F");
      }
      result.append(' ');
    }
    result.append("claim ");
    for (ChestManager.Result claimResult : claimResults) {
      result.append(claimResult.rarity).append(' ');
    }
    result.append(" time ");
    AnimationState.TrackEntry current = chestAnimation.getState().getCurrent(0);
    if (current != null) {
      result.append(current.getAnimationTime());
    } else {
      result.append("null");
    }
    return result.toString();
  }

  /**
   * For each of six positions, a missing result or a rarity of 0 or less copies the LAN skin's
   * attachments into that position's lan slots; otherwise the ZI skin's attachments go into its zi
   * slots. Rarities [0, 2] give lan at position 1, zi at 2 and lan at 3 to 6. The chest type plays
   * no part here.
   */
  private Skin generateSkin(BaseAnimation animation, ChestManager.Result[] claimResults) {
    SkeletonData skeletonData = animation.getSkeleton().getData();
    Skin result = new Skin("custom");
    Skin rawLanSkin = skeletonData.findSkin("LAN");
    Skin rawZiSkin = skeletonData.findSkin("ZI");
    // Scratch lists shared by every copy call and cleared before each slot, so the whole loop
    // allocates only two lists.
    Array<String> names = new Array<>();
    Array<Attachment> attachments = new Array<>();
    for (int i = 0; i < 6; i++) {
      ChestManager.Result claimResult = i < claimResults.length ? claimResults[i] : null;
      if (claimResult == null || claimResult.rarity <= 0) {
        copyPositionIntoSkin(i, skeletonData, false, rawLanSkin, result, names, attachments);
      } else {
        copyPositionIntoSkin(i, skeletonData, true, rawZiSkin, result, names, attachments);
      }
    }
    return result;
  }

  private void copyPositionIntoSkin(
      int zeroBetweenFivePosition, SkeletonData data, boolean zi, Skin rawSkin, Skin result,
      Array<String> reuseNames, Array<Attachment> reuseAttachments) {

    // Slot names run from 1 to 6, so the 0-based loop index is shifted; each name must exist in
    // the skeleton data or findSlot returns null.
    int oneBetweenSixPosition = zeroBetweenFivePosition + 1;

    int front;
    int back;
    if (zi) {
      front = data.findSlot("zi_front_" + oneBetweenSixPosition).getIndex();
      back = data.findSlot("zi_back_" + oneBetweenSixPosition).getIndex();
    } else {
      front = data.findSlot("lan_front_" + oneBetweenSixPosition).getIndex();
      back = data.findSlot("lan_back_" + oneBetweenSixPosition).getIndex();
    }

    // Both the front and back slot of the chosen pair get attachments; the other pair of that
    // position gets none from the custom skin.
    copySlotIntoSkin(front, rawSkin, result, reuseNames, reuseAttachments, data);
    copySlotIntoSkin(back, rawSkin, result, reuseNames, reuseAttachments, data);
  }

  private void copySlotIntoSkin(int slotIndex, Skin rawSkin, Skin result, Array<String> reuseNames, Array<Attachment> reuseAttachments, SkeletonData data) {
    // Cleared first because the finder calls add to the lists they are given.
    reuseNames.clear();
    reuseAttachments.clear();

    rawSkin.findNamesForSlot(slotIndex, reuseNames);
    rawSkin.findAttachmentsForSlot(slotIndex, reuseAttachments);

    // Pairs the i-th name with the i-th attachment, which relies on both lookups listing the
    // slot's entries in the same order.
    for (int i = 0; i < reuseNames.size; i++) {
      String name = reuseNames.get(i);
      Attachment attachment = reuseAttachments.get(i);
      result.addAttachment(slotIndex, name, attachment);
    }
  }

  @Override
  protected Item createItem(Group group, ChestManager.Result result) {
    Item item = super.createItem(group, result);
    // Items in this dialog drop their background; the rest of the parent's item setup is kept.
    item.hideBackground();
    return item;
  }

  @Override
  protected float getClaimDelay() {
    // The claim button waits for the full show animation, as measured in setupAnimation.
    return claimButtonDelay;
  }

  @Override
  protected void delayShowItems() {
    // items are shown one by one by the timer as the animation settles them.
  }

  /**
   * Tracks elapsed time against one row of the time table and settles each position exactly once,
   * recording settled keys in settledItem so act and skip never repeat one.
   */
  private class Timer {

    private final IntFloatMap timeMap;
    private final IntSet settledItem = new IntSet();
    private float elapsedTime;

    Timer(IntFloatMap timeMap) {
      this.timeMap = timeMap;
      this.elapsedTime = 0;
    }

    /**
     * Adds the clamped delta to elapsedTime, then settles every unsettled position whose time is
     * at or below it, each with a vibration, so several can settle in one call. A 0.1 second frame
     * hitch adds only 1/30 second, so items settle late rather than in a burst, and a negative
     * delta adds nothing. At a steady 30 fps, item 1 of LAN_2 (1.916 s) settles on about the 58th
     * call.
     */
    void act(float delta) {
      // advance by at most one 30 fps frame per call.
      elapsedTime += MathUtils.clamp(delta, 0, 1 / 30f);

      for (IntFloatMap.Entry entry : timeMap) {
        if (settledItem.contains(entry.key)) {
          continue;
        }
        if (entry.value <= elapsedTime) {
          VibrateManager.getInstance().onBoxOpen();
          onSettled(entry.key);
          settledItem.add(entry.key);
        }
      }
    }

    /**
     * Settles every remaining position right away in map iteration order, ignoring elapsed time;
     * later act calls then find all keys settled and do nothing.
     */
    public void skip() {
      for (IntFloatMap.Entry entry : timeMap) {
        if (settledItem.contains(entry.key)) {
          continue;
        }
        onSettled(entry.key);
        settledItem.add(entry.key);
      }
    }
  }
}
