/*
 * Base game class with shared helpers for scene2d actors, number formatting and saved settings.
 * The constructor puts the newest game in a static field so other code can reach these helpers.
 * Several helpers place an animation or particle effect at an aligned point of an actor: some swap
 * the effect in for the actor, some lay it over the actor and some play it once. Other helpers run
 * code after a delay, centre a row of actors in their parent, and save or load an object's fields
 * as JSON in Preferences, encrypting the keys and values when that is turned on.
 */
package com.quavivex.utils.zlibgdx;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.esotericsoftware.spine.AnimationState;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.exception.ZybRuntimeException;
import com.quavivex.utils.Log;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Comparator;
import java.util.Locale;

public abstract class ZGame extends Game {
	/**
	 * Set in the constructor, so it always holds the most recently built game.
	 */
	public static ZGame instance;
	
	/**
	 * encrypt and decrypt check this flag: when it is false, both return their input unchanged,
	 * even for fields marked for encryption.
	 */
	public static boolean encryption_switch = true;
	
	/**
	 * These are built on first use: df1 groups integers and df2 prints floats with two decimals,
	 * both with US symbols.
	 */
	private DecimalFormat df1;
	private DecimalFormat df2;
	
	public ZGame () {
		super();
		
		instance = this;
	}

	@Override
	public void render() {
		super.render();
	}
	
	public void runDelay (final Runnable run, float sec) {
		Timer.schedule(new Timer.Task(){
			@Override
			public void run() {
				run.run();
			}
		}, sec);
	}
	/**
	 * Unlike runDelay, the delay runs on the actor's action list, so it only advances while the
	 * actor acts. Removing the returned action cancels it.
	 */
	public Action runDelayByAction (final Runnable run, float sec, Actor actor) {
		DelayAction action = Actions.delay(sec, Actions.run(run));
		actor.addAction(action);
		return action;
	}
	/**
	 * Keeps the image's centre fixed while its size changes to the region's pixel size. Example: a
	 * 100x50 image centred at (200,300) given a 40x40 region ends at x=180, y=280.
	 */
	public Image changeDrawable (Image image, TextureRegion region) {
		float x = image.getX(Align.center);
		float y = image.getY(Align.center);
		image.setDrawable(new TextureRegionDrawable(region));
		image.setScale(image.getScaleX(), image.getScaleY());
		image.setWidth(region.getRegionWidth());
		image.setHeight(region.getRegionHeight());
		image.setPosition(x, y, Align.center);
		return image;
	}
	/**
	 * Puts an additive-blend group into the actor's place in its parent's draw order, then moves
	 * the actor into it. The actor must already have a parent.
	 */
	public boolean changeToAddMode (Actor actor) {
		ZGroupAdd addGroup = new ZGroupAdd();
		Group parent = actor.getParent();
		parent.addActorBefore(actor, addGroup);
		addGroup.addActor(actor);
		return true;
	}
	public BaseAnimation changeToAnimation (Actor actor, BaseAnimation ani, String aniName, int actorAlign) {
		return changeToAnimation(actor, ani, aniName, true, actorAlign, 0, 0);
	}
	public BaseAnimation changeToAnimation (Actor actor, BaseAnimation ani, String aniName, int actorAlign, float alignX, float alignY) {
		return changeToAnimation(actor, ani, aniName, true, actorAlign, alignX, alignY);
	}
	public BaseAnimation changeToAnimation (Actor actor, BaseAnimation ani, String aniName, boolean loop, int actorAlign) {
		return changeToAnimation(actor, ani, aniName, loop, actorAlign, 0.0f, 0.0f);
	}
	/**
	 * Replaces the actor with ani. It copies the actor's bounds, origin, visibility, scale, name
	 * and listeners, and moves the drawing to the aligned point with a draw offset. Example: a
	 * 100x40 actor at (10,20) with centre align gives the offset (50,20).
	 */
	public BaseAnimation changeToAnimation (Actor actor, BaseAnimation ani, String aniName, boolean loop, int actorAlign, float shiftX, float shiftY) {
		// Without a parent there is nowhere to insert ani, so it comes back unchanged.
		if (actor.getParent() == null) return ani;
		float alignX = actor.getX(actorAlign) + shiftX;
		float alignY = actor.getY(actorAlign) + shiftY;
		ani.setName(actor.getName());
		ani.setWidth(actor.getWidth());
		ani.setHeight(actor.getHeight());
		ani.setOrigin(actor.getOriginX(), actor.getOriginY());
		ani.setPosition(actor.getX(), actor.getY());
		ani.addDrawOffset(alignX - actor.getX(), alignY - actor.getY());
		ani.setVisible(actor.isVisible());
		ani.setScale(actor.getScaleX(), actor.getScaleY());
		ani.setAnimation(0, aniName, loop);
		
		for (EventListener listener : actor.getListeners()) {
			ani.addListener(listener);
		}
		// addActor appends ani on top. setZIndex then moves it to the actor's slot, which pushes
		// the actor up by one, and only after that is the actor removed.
		actor.getParent().addActor(ani);
		ani.setZIndex(actor.getZIndex());
		actor.remove();
		return ani;
	}
	public BaseAnimation addToAnimation (Actor actor, BaseAnimation ani, int actorAlign ) {
		// A null aniName leaves whatever animation ani already has.
		return addToAnimation(actor, ani, null, actorAlign, 0.0f, 0.0f);
	}
	public BaseAnimation addToAnimation (Actor actor, BaseAnimation ani, String aniName, int actorAlign ) {
		return addToAnimation(actor, ani, aniName, actorAlign, 0.0f, 0.0f);
	}
	/**
	 * The actor stays in place. The overlay sits at the aligned point itself with no draw offset,
	 * one z index above the actor.
	 */
	public BaseAnimation addToAnimation (Actor actor, BaseAnimation ani, String aniName, int actorAlign, float shiftX, float shiftY) {
		if (actor.getParent() == null) return ani;
		float alignX = actor.getX(actorAlign) + shiftX;
		float alignY = actor.getY(actorAlign) + shiftY;
		ani.setName(actor.getName() + "add");
		ani.setPosition(alignX, alignY);
		ani.setScale(actor.getScaleX(), actor.getScaleY());
		if (aniName != null) ani.setAnimation(0, aniName, true);
		actor.getParent().addActor(ani);
		ani.setZIndex(actor.getZIndex() + 1);
		return ani;
	}
	public BaseParticleAnimation addToParticle (Actor actor, BaseParticleAnimation ani, int actorAlign) {
		return addToParticle(actor, ani, actorAlign, 0.0f, 0.0f);
	}
	/**
	 * Works like addToAnimation, but the actor's scale is not copied.
	 */
	public BaseParticleAnimation addToParticle (Actor actor, BaseParticleAnimation ani, int actorAlign, float shiftX, float shiftY) {
		if (actor.getParent() == null) return ani;
		float alignX = actor.getX(actorAlign) + shiftX;
		float alignY = actor.getY(actorAlign) + shiftY;
		ani.setName(actor.getName() + "add");
		ani.setPosition(alignX, alignY);
		actor.getParent().addActor(ani);
		ani.setZIndex(actor.getZIndex() + 1);
		return ani;
	}
	public BaseParticleAnimation addToParticleBefore (Actor actor, BaseParticleAnimation ani, int actorAlign, float shiftX, float shiftY) {
		ani = addToParticle(actor, ani, actorAlign, shiftX, shiftY);
		// After ani is placed at the actor's z index plus one, subtracting one gives it the
		// actor's slot. The actor moves up, so the effect draws just behind it. The clamp keeps
		// the index at zero or above.
		ani.setZIndex(Math.max(ani.getZIndex() - 1, 0));
		return ani;
	}
	public BaseAnimation actAnimation (Actor actor, BaseAnimation ani, String aniName, int actorAlign) {
		return actAnimation(actor, ani, aniName, actorAlign, 0.0f, 0.0f);
	}
	/**
	 * Plays aniName once above the actor. The listener removes ani from its parent when a
	 * completion event arrives.
	 */
	public BaseAnimation actAnimation (final Actor actor, final BaseAnimation ani, String aniName, int actorAlign, float alignX, float alignY) {
		if (actor.getParent() == null) return ani;
		float aX = actor.getX(actorAlign) + alignX;
		float aY = actor.getY(actorAlign) + alignY;
		ani.setName(actor.getName() + "act");
		ani.setPosition(aX, aY);
		ani.setScale(actor.getScaleX(), actor.getScaleY());
		ani.setAnimation(0, aniName, false);
		actor.getParent().addActor(ani);
		ani.setZIndex(actor.getZIndex() + 1);
		ani.addStateListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void complete(AnimationState.TrackEntry entry) {
				super.complete(entry);
				ani.remove();
			}
		});
		return ani;
	}
	public BaseAnimation actAnimationBefore (Actor actor, BaseAnimation ani, String aniName, int actorAlign) {
		ani = actAnimation(actor, ani, aniName, actorAlign);
		ani.setZIndex(Math.max(ani.getZIndex() - 1, 0));
		return ani;
	}
	public BaseAnimation actAnimationBefore (Actor actor, BaseAnimation ani, String aniName, int actorAlign, float alignX, float alignY) {
		ani = actAnimation(actor, ani, aniName, actorAlign, alignX, alignY);
		ani.setZIndex(Math.max(ani.getZIndex() - 1, 0));
		return ani;
	}
	public BaseAnimation orderAnimtaion (BaseAnimation ani, boolean finishRemove, String... names) {
		return orderAnimtaion(ani, finishRemove, false, names);
	}
	public BaseAnimation orderAnimtaionLoop (BaseAnimation ani, String... names) {
		return orderAnimtaion(ani, false, true, names);
	}
	/**
	 * Plays the names in order on track 0. Example with {"a","b","c"}: when "a" completes, i=1
	 * matches and "b" starts. When "b" completes, "c" starts. When "c" completes, the loop reaches
	 * i==3, and finishRemove and finishLoop are applied.
	 */
	public BaseAnimation orderAnimtaion (final BaseAnimation ani, final boolean finishRemove, final boolean finishLoop, final String... names) {
		ani.setAnimation(0, names[0], false);
		// This drops earlier listeners, such as actAnimation's removal listener, so only this
		// sequence reacts to completions.
		ani.clearStateListener();
		ani.addStateListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void complete(AnimationState.TrackEntry entry) {
				super.complete(entry);
				// Completions from an entry that is no longer the current animation are ignored.
				if (ani.currentAni() != entry.getAnimation()) {
					return;
				}
				for (int i = 1; i <= names.length; i++) {
					if (i == names.length) {
						if (finishRemove) ani.remove();
						// Both flags can apply at once; finishLoop repeats the last name forever.
						if (finishLoop) ani.setAnimation(0, names[i - 1], true);
						return;
					}
					if (entry.getAnimation().getName().equals(names[i - 1])) {
						ani.setAnimation(0, names[i], false);
						return;
					}
				}
			}
		});
		return ani;
	}
	/**
	 * Example: 1234567 becomes "1,234,567". The US symbols keep the separators the same whatever
	 * the device locale is.
	 */
	public String formatString (int data) {
		if (df1 == null) df1 = new DecimalFormat("#,###", new DecimalFormatSymbols(Locale.US));
		return df1.format(data);
	}
	public String formatString (float data) {
		// Example: 1234.5f becomes "1,234.50".
		if (df2 == null) df2 = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(Locale.US));
		return df2.format(data);
	}
	
	public void changeLabelStyle (Label label, BitmapFont font) {
	    // Only the font and font colour carry over into the new style; other style fields are not
	    // copied.
	    label.setStyle(new Label.LabelStyle(font, label.getStyle().fontColor));
	}
	
	/**
	 * Moves all the actors by the same amount, so their spacing is kept and the span from the left
	 * edge of the leftmost actor to the right edge of the rightmost is centred in the shared
	 * parent. Actors with different parents cause an exception.
	 */
	public void alignCenter (Actor... actors) {
		final Array<Actor> array = new Array<Actor>();
		Group parent = null;
		for (Actor actor : actors) {
			if (parent == null) parent = actor.getParent();
			else if (parent != actor.getParent()) {
				throw new ZybRuntimeException("align center actors are not in the same group!");
			}
			array.add(actor);
		}
		array.sort(new Comparator<Actor>() {
			public int compare(Actor o1, Actor o2) {
				return o1.getX() > o2.getX() ? 1 : -1;
			}
		});
		float parentWidth = parent.getWidth();
		// Labels are measured by their preferred width; other actors by their width times scaleX.
		float f = array.first() instanceof Label ? ((Label)array.first()).getPrefWidth() : array.first().getWidth() * array.first().getScaleX();
		float l = array.peek() instanceof Label  ? ((Label)array.peek() ).getPrefWidth() : array.peek().getWidth() * array.peek().getScaleX();
		// The space left in the parent after the span. Example: parent width 400, two unscaled
		// actors 50 wide at x 0 and 100 with origin 0: the span is 150, the space left is 250, and
		// offsetX is 125, so the actors end at 125 and 225.
		float totalWidth = parentWidth - (
			(array.peek().getX() + array.peek().getOriginX())
			- (array.first().getX() + array.first().getOriginX())
			+ array.first().getOriginX() * f / array.first().getWidth()
			+ (array.peek().getWidth() - array.peek().getOriginX()) * l / array.peek().getWidth()
		);
		// The last term corrects for a first actor that is scaled around its centre, where its
		// drawn left edge is not at getX.
		float offsetX = totalWidth / 2 - array.first().getX() - (array.first().getWidth() / 2) * (1 - array.first().getScaleX()) ;
		for (Actor actor : actors) {
			actor.moveBy(offsetX, 0);
		}
	}
	
    @SuppressWarnings("unchecked")
	public <T> T loadSettingData (Preferences p, Class<T> clazz) {
		T target = (T) null;
		try {
			target = clazz.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// the presence of this marker key means the stored data is encrypted
		boolean encryption = p.contains("RKbegUxAO78=");
		Log.log("ZGame", "isEncrypted " + encryption);
		Field[] fields = target.getClass().getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			try {
				fields[i].setAccessible(true);
		        String key = fields[i].getName();
		        // dataVersion is always stored in plain form, as saveData writes it. The other
		        // fields are decrypted only when the marker is present.
		        boolean fieldEncryption = !key.equals("dataVersion") && encryption;
				key = encrypt(key, fieldEncryption);
		        String value = p.getString(key, "");
		        // The "" default means a missing key keeps the field's constructor value.
		        if (value.length() == 0) continue;
		        value = decrypt(value, fieldEncryption);
		        Object object = GalaxyAttackGame.getJson().fromJson(fields[i].getType(), value);
		        if (object != null) fields[i].set(target, object);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return target;
    }
    public String encrypt (String ori, boolean encrypt) {
    	return encrypt && encryption_switch ? DesUtils.encrypt(ori) : ori;
    }
    public String decrypt (String ori, boolean encrypt) {
    	return encrypt && encryption_switch ? DesUtils.decrypt(ori) : ori;
    }
    /**
     * Writes every field declared on the object's class as JSON, with the key and value encrypted
     * except for dataVersion. A field that fails is printed and skipped while the rest are still
     * written. A null target writes nothing.
     */
    public void saveData (Preferences p, Object target) {
    	if (target == null) return;
		Field[] fields = target.getClass().getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			try {
				fields[i].setAccessible(true);
		        String key = fields[i].getName();
		        boolean encryption = !key.equals("dataVersion");
				key = encrypt(key, encryption);
		        String value = GalaxyAttackGame.getJson().toJson(fields[i].get(target));
		        value = encrypt(value, encryption);
				p.putString(key, value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// the marker that tells loadSettingData the values are encrypted
		p.putString("RKbegUxAO78=", "");
		// Without flush, the puts may stay only in memory.
		p.flush();
    }

}
