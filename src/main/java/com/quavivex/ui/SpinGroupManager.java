/*
 * Drives a prize wheel built from a loaded scene2d Group, with the parts looked up by actor name.
 * The constructor swaps the "spin_items" group for an ItemsContainer and drops the item template.
 * For the big types it also builds 14 peg dots and a swinging pointer. createItems must run before
 * spinTo and act, because the item count sets the slice angle. spinTo sets a target angle. The
 * caller's per-frame act() then rotates the board along a time-based easing curve, moves the
 * highlight and pointer, and calls the listener once when the spin ends.
 */
package com.quavivex.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.quavivex.assets.Assets;
import com.quavivex.constants.Constant;
import com.quavivex.utils.zlibgdx.ZGame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SpinGroupManager {
	/**
	 * Phase lengths in seconds: a short backward kick, a speed-up, a constant speed and a
	 * slow-down, 7.2 s in total.
	 */
	private static final float SPIN_REVERSE_TIME = 0.2f;
	private static final float SPIN_ACCEL_TIME = 1f;
	private static final float SPIN_CONST_SPEED_TIME = 2f;
	private static final float SPIN_DECEL_TIME = 4f;

	private static final float SPIN_TOTAL_TIME = SPIN_REVERSE_TIME + SPIN_ACCEL_TIME + SPIN_CONST_SPEED_TIME + SPIN_DECEL_TIME;

	private static final int STATE_INITED = 0;
	private static final int STATE_SPINNING = 1;
	private static final int STATE_SPINNED = 2;

	/**
	 * Angular acceleration, in radians per second squared, of the pointer while it swings back to
	 * rest.
	 */
	private static final double POINTER_ACCER = Math.PI / 4;
	private final Vector2 tmpPos = new Vector2();

	public static final int TYPE_BIG_NORMAL = 1;
	public static final int TYPE_BIG_SUPER = 2;
	public static final int TYPE_SMALL_NORMAL = 3;

	private final SpinGroupManager.Listener listener;
	private final Group group;
	private final int type;
	private final List<Item> items;

	private int state;
	private float startAngle, targetAngle;
	private float stateTime;
	/**
	 * Cumulative phase end times: 0.2, 1.2, 3.2 and 7.2 s.
	 */
	private float[] timeStops;
	private float acceleration;
	private float decelerateAcceleration;

	private final Group spinBoard, spinItemTemplate;
	private final Image spinPanel, spinFrame, spinCenterBg, spinHighlight;
	private final ItemsContainer spinItemsContainer;
	private Actor pointer;
	private Actor[] dots;
	private double pointerRotation;
	private float pointerSpeed;
	/**
	 * Last atan2 angle of each dot within pointer reach; -1 marks a dot with no previous sample.
	 */
	private double[] dotAngles;
	private Vector2 pointerOrigin;

	public SpinGroupManager(Group group, int type, Listener listener) {
		this.listener = listener;
		this.group = group;
		this.type = type;
		state = STATE_INITED;
		items = new ArrayList<Item>();

		group.setTouchable(Touchable.childrenOnly);

        Gdx.app.log("Name", group.getChildren().get(0).getName());
		spinBoard = group.findActor("spin_board");
		spinPanel = group.findActor("spin_panel");
		spinFrame = group.findActor("spin_frame");
		spinCenterBg = group.findActor("spin_center_bg");
		spinItemTemplate = group.findActor("item1");
		spinHighlight = group.findActor("spin_highlight");
		Group itemsGroup = group.findActor("spin_items");

		spinItemsContainer = createItemContainer(itemsGroup);
		// The container takes the items group's place in draw order on the board, so it rotates
		// with spinBoard.
		spinBoard.addActorAfter(itemsGroup, spinItemsContainer);
		spinItemTemplate.remove();
		itemsGroup.remove();

		setupDots();
		setupPointer();

		setupViewsByType();
		calculateAcceleration();
		calculateTimeSteps();
	}

	private void setupPointer() {
		if (type == TYPE_SMALL_NORMAL)
			return;
		pointer = group.findActor("spin_pointer");
		float x = pointer.getX() + pointer.getOriginX();
		float y = pointer.getY() + pointer.getOriginY();
		pointerOrigin = new Vector2(x, y);
		// Rest angle in radians. Rotation in degrees is angle × 180/π + 90, so the rest angle maps
		// to 0 degrees.
		pointerRotation = -Math.PI / 2;
	}

	private void setupDots() {
		if (type == TYPE_SMALL_NORMAL)
			return;

		// Makes 13 copies of the template dot. Each copy has the template's centre rotated by i ×
		// 2π/14 about the parent's local origin using the standard 2D rotation matrix.
		final int CNT = 14;
		final Image dot = group.findActor("dot");
		final Group parent = dot.getParent();

		final double da = Math.PI * 2 / CNT;
		final float x = dot.getX(1);
		final float y = dot.getY(1);

		dots = new Actor[CNT];
		dots[0] = dot;

		// copies of the template dot, rotated around the parent's origin
		for (int i = 1; i < CNT; i++) {
			Image d = new Image();
			d.setSize(dot.getWidth(), dot.getHeight());
			d.setOrigin(Align.center);

			double ia = i * da;
			double cosa = Math.cos(ia);
			double sina = Math.sin(ia);

			d.setX((float) (x * cosa - y * sina), Align.center);
			d.setY((float) (x * sina + y * cosa), Align.center);

			parent.addActor(d);
			dots[i] = d;
		}

		dotAngles = new double[CNT];
		Arrays.fill(dotAngles, -1);
	}

	private void calculateTimeSteps() {
		timeStops = new float[4];
		timeStops[0] = SPIN_REVERSE_TIME;
		timeStops[1] = timeStops[0] + SPIN_ACCEL_TIME;
		timeStops[2] = timeStops[1] + SPIN_CONST_SPEED_TIME;
		timeStops[3] = timeStops[2] + SPIN_DECEL_TIME;
	}

	private void calculateAcceleration() {
		// chosen so that the summed ratio of all spin phases ends at 1
		acceleration = 0.22321428f;

		// A quarter of the acceleration over the 4 s slow-down removes exactly the speed a × 1
		// gained during the 1 s speed-up, so the board ends at rest.
		decelerateAcceleration = -0.25f * acceleration;

		Gdx.app.log("Accel ", " " + acceleration);
	}

	private void setupViewsByType() {
		if (type == TYPE_BIG_SUPER) {
			setupViewType2();
		}
	}

	private void setupViewType2() {
		ZGame.instance.changeDrawable(spinHighlight, Assets.instance.hugeUI.findRegion("big_spin_panel2_highlight"));
		ZGame.instance.changeDrawable(spinCenterBg, Assets.instance.hugeUI.findRegion("big_spin_panel2_center_bg"));
	}

	public void changePanelAndFrameTexture(TextureRegion spinPanelTexture, TextureRegion spinFrameTexture) {
		if (spinPanelTexture != null)
			ZGame.instance.changeDrawable(spinPanel, spinPanelTexture);
		if (spinFrameTexture != null)
			ZGame.instance.changeDrawable(spinFrame, spinFrameTexture);
	}

	private ItemsContainer createItemContainer(Group itemsGroup) {
		ItemsContainer itemsContainer = new ItemsContainer();
		itemsContainer.setTransform(false);
		itemsContainer.setPosition(itemsGroup.getX(), itemsGroup.getY());
		return itemsContainer;
	}

	/**
	 * Throws while a spin is running but allows a new spin after one finishes. Each spin starts
	 * from the board's current rotation.
	 */
	public void spinTo(int targetIndex) {
		if (state == STATE_SPINNING) throw new IllegalStateException("is spinning");

		state = STATE_SPINNING;
		startAngle = spinBoard.getRotation();
		// Puts the target slice under the pointer after four extra full turns. For example, 8
		// items and index 2 give (8-2) × -45 - 1440 = -1710 degrees.
		targetAngle = (items.size() - targetIndex) * -360f / items.size() - (360f * 4);

		if (type == TYPE_SMALL_NORMAL) {
			final float sizeAngle = 360f / items.size();
			// The small wheel stops at a random point within ±40% of a slice width around the
			// slice centre.
			targetAngle += sizeAngle * MathUtils.random(-0.4f, 0.4f);
		}
		stateTime = 0f;
	}

	public void act(float delta) {
		spinHighlight.setVisible(state == STATE_SPINNED);

		if (state == STATE_SPINNING) {
			stateTime += delta;
			float ratio = getRatio(stateTime);
			float angle = MathUtils.lerp(startAngle, targetAngle, ratio);
			spinBoard.setRotation(angle);

			if (stateTime >= SPIN_TOTAL_TIME) {
				state = STATE_SPINNED;
				// Reduced into [0, 360) so the next spin starts from a small angle. For example,
				// -1710 becomes 90.
				spinBoard.setRotation(roundAngle(targetAngle));
				listener.onSpinFinished();
			}
			updateHighlight();
			updatePointer(delta);
		}
	}

	private void updatePointer(float delta) {
		if (type == TYPE_SMALL_NORMAL) return;

		boolean isStopped = false;
		Actor[] dots = this.dots;

		for (int i = 0; i < dots.length; i++) {
			final Actor dot = dots[i];
			tmpPos.set(dot.getX(Align.center), dot.getY(Align.center));
			// Brings the dot centre into the pointer's parent space so it can be compared with
			// pointerOrigin.
			dot.getParent().localToAscendantCoordinates(pointer.getParent(), tmpPos);

			float x = tmpPos.x - pointerOrigin.x;
			float y = tmpPos.y - pointerOrigin.y;

			final double radius2 = (x * x) + (y * y);
			// Dots beyond the pointer's length (its originY) cannot touch it, so their angle
			// history is cleared.
			if (radius2 > pointer.getOriginY() * pointer.getOriginY()) {
				dotAngles[i] = -1;
				continue;
			}

			double previousAngle = dotAngles[i];
			double angle = Math.atan2(y, x);
			dotAngles[i] = angle;

			if (previousAngle == -1) continue;

			// The pointer is caught when its angle lies between a dot's previous and current
			// angle. It then snaps to that dot and loses its return speed.
			boolean cond = (pointerRotation >= previousAngle) && (pointerRotation <= angle);
			cond |= (pointerRotation >= angle) && (pointerRotation <= previousAngle);

			if (cond) {
				pointerRotation = angle;
				pointer.setRotation((float) ((angle / Math.PI * 180.0) + 90.0));
				pointerSpeed = 0;
				isStopped = true;
			}
		}

		if (!isStopped) {
			// no dot pushes the pointer: let it swing back towards its rest angle
			pointerSpeed += POINTER_ACCER * delta;

			// The pointer swings from either side towards -π/2 and is clamped there so it never
			// overshoots the rest angle.
			if (pointerRotation > -Math.PI / 2) {
				pointerRotation -= pointerSpeed;
				if (pointerRotation < -Math.PI / 2) pointerRotation = -Math.PI / 2;
				pointer.setRotation((float) ((pointerRotation / Math.PI * 180.0) + 90.0));
			}

			if (pointerRotation < -Math.PI / 2) {

				pointerRotation += pointerSpeed;
				if (pointerRotation > -Math.PI / 2) pointerRotation = -Math.PI / 2;
				pointer.setRotation((float) ((pointerRotation / Math.PI * 180.0) + 90.0));
			}

		}
	}

	/**
	 * Chooses the phase from the first stop that is greater than t and passes the time elapsed
	 * since the previous stop. Any t at or past 7.2 s yields 1.
	 */
	private float getRatio(float t) {
		for (int i = 0; i < timeStops.length; i++) {
			if (t < timeStops[i]) {
				if (i == 0)
					return getReverseRatio(t);
				if (i == 1)
					return getAccelRatio(t - timeStops[0]);
				if (i == 2)
					return getConstSpeedRatio(t - timeStops[1]);
				if (i == 3)
					return getDecelRatio(t - timeStops[2]);
			}
		}
		return 1f;
	}

	/**
	 * Each phase formula adds the ratio accumulated at the end of the previous phase. This keeps
	 * the curve continuous across phase boundaries.
	 */
	private float getDecelRatio(float t) {
		return acceleration * SPIN_ACCEL_TIME * t + 0.5f * decelerateAcceleration * t * t
				+ getConstSpeedRatio(SPIN_CONST_SPEED_TIME);
	}

	private float getConstSpeedRatio(float t) {
		return getAccelRatio(SPIN_ACCEL_TIME)
				+ acceleration * SPIN_ACCEL_TIME * t;
	}

	private float getAccelRatio(float t) {
		return getReverseRatio(SPIN_REVERSE_TIME)
				+ 0.5f * acceleration * t * t;
	}

	private float getReverseRatio(float t) {
		// Starts with velocity -0.2a and reaches zero at 0.2 s, moving the board slightly
		// backwards to a ratio of -0.02a.
		return -acceleration * SPIN_REVERSE_TIME * t + 0.5f * acceleration * t * t;
	}

	private void updateHighlight() {
		float angle = spinBoard.getRotation();
		angle = roundAngle(angle);

		final float da = 360f / items.size();
		// Half-slice offset rounds to the nearest slice. For example, 8 items and an angle of 100
		// give floor(122.5 / 45) = 2, so the highlight rotates to -90.
		final int index = (MathUtils.floor((angle + da / 2) / da) % items.size());
		spinHighlight.setRotation(-da * index);
	}

	public void createItems(int[] itemIds, int[] amounts) {
		// Items are laid out clockwise, one slice apart. amounts must have at least as many
		// entries as itemIds.
		final float da = -360f / itemIds.length;
		items.clear();
		spinItemsContainer.clearItems();

		boolean shortenCount = (type == TYPE_BIG_NORMAL || type == TYPE_BIG_SUPER);
		boolean shouldScalePiecesIcon = (type == TYPE_BIG_NORMAL || type == TYPE_BIG_SUPER);
		boolean adaptiveCoinIcon = (type == TYPE_SMALL_NORMAL);

		for (int i = 0; i < itemIds.length; i++) {
			int id = itemIds[i];
			int amount = amounts[i];

			Item item = new Item(spinItemTemplate, adaptiveCoinIcon, shortenCount, shouldScalePiecesIcon);
			item.setItem(id, amount);
			item.setRotation(i * da);
			spinItemsContainer.addItem(item);
			items.add(item);
		}
	}

	public Group getGroup() {
		return group;
	}

	/**
	 * The index must be within the items created by the latest createItems call.
	 */
	public Actor getItemIcon(int correspond) {
		return items.get(correspond).iconImage;
	}

	private static float roundAngle(float angle) {
		float rounded = angle % 360f;
		return rounded < 0f ? rounded + 360f : rounded;
	}

	public interface Listener {
		void onSpinFinished();
	}

	private static class Item extends Group {
		private final Label countLabel;
		private final Image iconImage;
		private final boolean adaptiveCoinIcon;
		private final boolean shouldScalePiecesIcon;
		private final boolean shortenCount;
		private Matrix4 computedTransform;

		private Item(Group template, boolean adaptiveCoin, boolean shortenCount, boolean shouldScalePiecesIcon) {
			adaptiveCoinIcon = adaptiveCoin;
			this.shouldScalePiecesIcon = shouldScalePiecesIcon;
			this.shortenCount = shortenCount;

			setPosition(template.getX(), template.getY());

			final Label template_count = template.findActor("item_count");
			countLabel = new Label("0", template_count.getStyle());
			countLabel.setPosition(template_count.getX(Align.center), template_count.getY(Align.center), Align.center);
			countLabel.setFontScale(template_count.getFontScaleX(), template_count.getFontScaleY());
			countLabel.setAlignment(template_count.getLabelAlign(), template_count.getLineAlign());
			countLabel.setScale(countLabel.getScaleX(), countLabel.getScaleY());

			final Image template_icon = template.findActor("item_icon");
			iconImage = new Image();
			iconImage.setPosition(template_icon.getX(Align.center), template_icon.getY(Align.center));
			addActor(countLabel);
			addActor(iconImage);
		}

		/**
		 * With shortening on, 2500 becomes "2K". Without it, 2500 becomes "2,500" and 12000
		 * becomes "12000".
		 */
		private String getShortenCount(int count) {
			if (count >= 1000 && shortenCount) {
				int k = count / 1000;
				return String.format(Locale.US, "%dK", k);
			}
			return count <= 9999 ? String.format(Locale.US, "%,d", count) : Integer.toString(count);
		}

		private void setItem(int itemId, int amount) {
			countLabel.setText(getShortenCount(amount));
			setupIcon(itemId, amount);
		}

		private void setupIcon(int itemId, int amount) {
			int yDelta = 0;
			String iconName;
			// On the small wheel, coin amounts of 1500 or more use one of three larger shop-coin
			// icons chosen by amount, lowered by 36 units.
			if (adaptiveCoinIcon && itemId == 1) {
				if (amount < 1500) {
					iconName = Assets.instance.itemBeans.get(1).getIcon_address(true);
				} else {
					if (amount <= 3000)
						iconName = "shop_coin1";
					else if (amount <= 4500)
						iconName = "shop_coin2";
					else
						iconName = "shop_coin3";

					if (amount >= 1500) yDelta = 36;
				}
			} else {
				iconName = Assets.instance.itemBeans.get(itemId).getIcon_address(true);
			}

			ZGame.instance.changeDrawable(iconImage, Assets.instance.ui.findRegion(iconName));
			iconImage.setY(iconImage.getY() - yDelta);
			iconImage.setOrigin(Align.center);

			if (Constant.isPieceItem(itemId) && shouldScalePiecesIcon) {
				iconImage.setScale(0.5f);
			} else {
				iconImage.setScale(0.74f);
			}
		}

		private void prepareTransform() {
			// Cached so that drawIcon and drawCount in the same frame use one transform.
			computedTransform = computeTransform();
		}


		private void drawIcon(Batch batch, float parentAlpha) {
			applyTransform(batch, computedTransform);
			iconImage.draw(batch, parentAlpha);
			resetTransform(batch);
		}

		private void drawCount(Batch batch, float parentAlpha) {
			applyTransform(batch, computedTransform);
			countLabel.draw(batch, parentAlpha);
			resetTransform(batch);
		}

		/**
		 * Left empty because ItemsContainer draws items in two passes; drawing here as well would
		 * render each item twice.
		 */
		@Override
		public void draw(Batch batch, float parentAlpha) {
			// drawn by ItemsContainer
		}
	}

	private static class ItemsContainer extends Group {
		private final ArrayList<Item> items = new ArrayList<Item>();
		private final FloatArray cxs = new FloatArray();
		private final FloatArray cys = new FloatArray();

		ItemsContainer() {
		}

		private void addItem(Item item) {
			items.add(item);
			addActor(item);
		}

		@Override
		protected void drawChildren(Batch batch, float parentAlpha) {
			parentAlpha *= getColor().a;
			if (getCullingArea() != null)
				throw new GdxRuntimeException("culling not supported");
			if (isTransform()) {
				// icons first, then counts on top
				for (Item item : items) {
					if (!item.isVisible()) continue;
					item.prepareTransform();
					item.drawIcon(batch, parentAlpha);
				}
				for (Item item : items) {
					if (!item.isVisible()) continue;
					item.drawCount(batch, parentAlpha);
				}
			} else {
				// Without its own transform, the container adds its position to each item's
				// position before the item's transform is computed. The original item positions
				// are kept in cxs and cys and restored after the counts are drawn, and the
				// container's position is zeroed for the duration and then put back.
				float oldPositionX = getX();
				float oldPositionY = getY();
				setX(0);
				setY(0);
				cxs.ensureCapacity(items.size());
				cys.ensureCapacity(items.size());
				cxs.clear();
				cys.clear();

				for (int i = 0; i < items.size(); i++) {
					Item item = items.get(i);
					if (!item.isVisible()) continue;
					float xx = item.getX();
					float yy = item.getY();
					item.setX(xx + oldPositionX);
					item.setY(yy + oldPositionY);
					item.prepareTransform();
					item.drawIcon(batch, parentAlpha);
					cxs.add(xx);
					cys.add(yy);
				}

				for (int i = 0; i < items.size(); i++) {
					Item item = items.get(i);
					if (!item.isVisible()) continue;
					item.drawCount(batch, parentAlpha);
					item.setX(cxs.get(i));
					item.setY(cys.get(i));
				}

				setX(oldPositionX);
				setY(oldPositionY);
			}
		}

		public void clearItems() {
			clearChildren();
			items.clear();
		}
	}

}
