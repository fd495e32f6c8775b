/*
 * Runs an enemy boss through a timed lifecycle. After the bean's delay it appears, moves into
 * place and opens, then enters the move state once openTime has passed. Each act moves and rotates
 * it through BossMove, runs skills through BossSkillManager only in move and outside phase moves,
 * rolls periodic prop drops, and updates BossDropManager while moving. Damage is ignored before
 * the move state, recoil is layered as scene2d actions, and death drops props, plays effects and
 * notifies the game panel. Subclasses supply the appear, stand-by and move animations.
 */
package com.quavivex.objects.boss;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.GameInfo;
import com.quavivex.animations.BossBoomAnimation;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.constants.Constant;
import com.quavivex.managers.SoundManager;
import com.quavivex.objects.baseObject.BaseEnemyPlane;
import com.quavivex.objects.baseObject.ExtraDropProp;
import com.quavivex.objects.baseObject.StrengthProp;
import com.quavivex.screen.GameScreen;
import com.quavivex.unityUtils.boss.BossBean;
import com.quavivex.utils.VibrateManager;
import com.quavivex.utils.zlibgdx.BaseAnimation;
import com.quavivex.utils.zlibgdx.ZGame;

public class BossPlane extends BaseEnemyPlane {

	protected BossMove bossMove;
	protected BossSkillManager skillManager;
	protected BossBean bossBean;
	protected float moveSpeed = 100;
	/**
	 * time is total seconds acted and preTime its value one frame earlier; together they detect
	 * when a drop time is crossed.
	 */
	protected float preTime = 0;
	protected float time = 0;
	protected BossState bossState = BossState.none;
	/**
	 * Reset to 0 on every state change.
	 */
	protected float stateTime = 0;
	protected float openTime = 1f;
	protected float maxHp;
	private final BossDropManager bossDropManager;
	/**
	 * Next scheduled drop times on the time clock; -1 means not yet rolled.
	 */
	private float typeDropTime = -1;
	private float droneDropTime = -1;
	// 不移动
	protected int noMove = 0;
	protected boolean noRotation = false;

	private float recoilMult = 1;


	/**
	 * Recoils still in their outward move; a larger count shrinks each new recoil.
	 */
	private int recoilNum = 0;
	private final static float backTime = 0.25f;
	private final static float subRatio = 30;
	private final static float goTime = 0.1f;
	public final static float goDistance = 10f;

	enum BossState {
		none, appear, open, move, phaseAdvance
	}

	public BossPlane(BossBean bossBean) {
		super(Assets.instance.game.findRegion("bossDefault"), Constant.createPolygon(Assets.instance.game.findRegion("bossDefault").getRegionWidth(),Assets.instance.game.findRegion("bossDefault").getRegionHeight(),0.1f), bossBean.getHp(), 1);
		this.bossBean = bossBean;
		maxHp = hitPoint;
		moveSpeed = bossBean.getSpeed();

		bossMove = new BossMove(this);
		// Held at y 5000 until initPlane runs in the appear step.
		setPosition(360, 5000, Align.center);
		initAction();
		skillManager = new BossSkillManager(this, bossBean.getBossTimeAxis());
		bossDropManager = new BossDropManager(bossBean.getBossDropBeans(),this);
	}

	private void initPlane(){
		if (bossBean.getPosition().length > 0) {
			setPosition(bossBean.getPosition()[0], 1400, Align.center);
		} else {
			setPosition(Configuration.adjustScreenWidth / 2f, 1400, Align.center);
		}
	}

	/**
	 * Waits the bean's delay, places the plane and enters appear. It then moves to position[0],
	 * position[1] over 2 seconds when both exist, otherwise just waits 2 seconds, and finally
	 * enters open.
	 */
	private void initAction(){
		Action appearMove = bossBean.getPosition().length > 1
				? Actions.moveToAligned(bossBean.getPosition()[0], bossBean.getPosition()[1], Align.center, 2, Interpolation.pow2Out)
				: Actions.delay(2);
		addAction(Actions.sequence(Actions.delay(bossBean.getDelay()), Actions.run(new Runnable() {
			@Override
			public void run() {
				initPlane();
				setBossState(BossState.appear);
			}
		}), appearMove, Actions.run(new Runnable() {
			@Override
			public void run() {
				setBossState(BossState.open);
			}
		})));
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		moveAct(delta);
		shootAct(delta);
		propAct(delta);
		if (bossState == BossState.move){
			bossDropManager.update(delta);
		}

		// time and preTime advance after the sub-steps, so during them they still hold the values
		// from before this frame.
		preTime = time;
		time += delta;
	}

	protected void shootAct(float delta) {
		if (bossState == BossState.move) {
			if (bossMove.isPhaseMoving()) {
				return;
			}
			skillManager.act(delta);
		}
	}

	/**
	 * Each drop time is rolled on first use and fires on the frame where time passes it. The next
	 * time is then that time plus a new roll. With cooldown 10..20 rolling 12, the type drop fires
	 * as time passes 12, then a new roll is added to 12. A time of zero or less never fires.
	 */
	protected void propAct(float delta){
		if(!bossBean.isDrop()){
			return;
		}

		if(typeDropTime == -1){
			typeDropTime = MathUtils.random(bossBean.getTypeDropCdMin(),bossBean.getTypeDropCdMax());
		}
		if(droneDropTime == -1){
			droneDropTime = MathUtils.random(bossBean.getDroneDropCdMin(),bossBean.getDroneDropCdMax());
		}

		if(typeDropTime > 0 && time > typeDropTime && preTime <= typeDropTime){
			propDrop(bossBean.getDropTypeEnum());
			typeDropTime += MathUtils.random(bossBean.getTypeDropCdMin(),bossBean.getTypeDropCdMax());
		}
		if(droneDropTime > 0 && time > droneDropTime && preTime <= droneDropTime){
			propDropDrone();
			droneDropTime += MathUtils.random(bossBean.getDroneDropCdMin(),bossBean.getDroneDropCdMax());
		}
	}

	/**
	 * Position follows BossMove only in move with no holds, and rotation only in move unless
	 * noRotation is set. Skill-driven actions run in every state.
	 */
	private void moveAct(float delta) {
		if (bossState == BossState.move && noMove <= 0) {
			bossMove.actPosition(delta);
		}
		if (bossState == BossState.move && !noRotation) {
			bossMove.actRotation(delta);
		}
		bossMove.actSkillAction(delta);
	}

	/**
	 * Negative values release holds; the count never goes below zero.
	 */
	public void addNoMove(int add) {
		noMove = noMove + add;
		if (noMove < 0) {
			noMove = 0;
		}
	}

	/**
	 * Levels 3, 2 and 1 pick the three drop tables; any other value drops nothing.
	 */
	private void propDrop(int level){
		switch (level){
			case 3:
				propDropShipUp();
				break;
			case 2:
				propDropShip50();
				break;
			case 1:
				propDropShip100();
				break;
		}
	}

	// 随机掉落强化机或升级道具，也可能不掉落
	private void propDropShipUp(){
		StrengthProp strengthProp = null;
		// random is 0..100 inclusive: below 25 drops a strength plane, then below 75 minus five
		// per player level drops a level-up. At level 3, 25..59 gives a level-up and 60..100
		// nothing.
		int random = MathUtils.random(0,100);
		if(random < 25){
			strengthProp = StrengthProp.getInstance(StrengthProp.StrengthType.Plane);
		}else if(random < 75 - GameScreen.getGamePanel().getPlayerPlane().getLevel() * 5){
			strengthProp = StrengthProp.getInstance(StrengthProp.StrengthType.LevelUp);
		}
		if(strengthProp != null){
			strengthProp.setPosition(getX(Align.center), getY(Align.center), Align.center);
			GameScreen.getGamePanel().addProp(strengthProp);
			// The random x offset lands the prop between x 20 and 700 wherever the boss is, while
			// it rises 200 to 400 over 0.8 seconds.
			strengthProp.addAction(Actions.moveBy(MathUtils.random(20f - getX(Align.center),700f - getX(Align.center)),
					MathUtils.random(200f,400f),0.8f,Interpolation.pow2Out));
		}
	}

	// 50%概率掉落强化机
	private void propDropShip50(){
		StrengthProp strengthProp = null;
		int random = MathUtils.random(0,100);
		// 0..49 is 50 of the 101 possible values.
		if(random < 50){
			strengthProp = StrengthProp.getInstance(StrengthProp.StrengthType.Plane);
		}
		if(strengthProp != null){
			strengthProp.setPosition(getX(Align.center), getY(Align.center), Align.center);
			GameScreen.getGamePanel().addProp(strengthProp);
			strengthProp.addAction(Actions.moveBy(MathUtils.random(20f - getX(Align.center),700f - getX(Align.center)),
					MathUtils.random(200f,400f),0.8f,Interpolation.pow2Out));
		}
	}

	// 必定掉落强化机
	private void propDropShip100(){
		StrengthProp strengthProp = StrengthProp.getInstance(StrengthProp.StrengthType.Plane);
		if(strengthProp != null){
			strengthProp.setPosition(getX(Align.center), getY(Align.center), Align.center);
			GameScreen.getGamePanel().addProp(strengthProp);
			strengthProp.addAction(Actions.moveBy(MathUtils.random(20f - getX(Align.center),700f - getX(Align.center)),
					MathUtils.random(200f,400f),0.8f,Interpolation.pow2Out));
		}
	}

	// 投放无人机
	private void propDropDrone(){
		StrengthProp strengthProp = StrengthProp.getInstance(StrengthProp.StrengthType.Drone);
		if(strengthProp != null){
			strengthProp.setPosition(getX(Align.center), getY(Align.center), Align.center);
			GameScreen.getGamePanel().addProp(strengthProp);
			strengthProp.addAction(Actions.moveBy(MathUtils.random(20f - getX(Align.center),700f - getX(Align.center)),
					MathUtils.random(200f,400f),0.8f,Interpolation.pow2Out));
		}
	}

	@Override
	protected void dead() {
		// When alive is already false, drops and death effects are skipped. Everything after still
		// runs: super.dead, skill disposal and the panel, vibration and sound notices.
		if(!alive){
			Gdx.app.log("BossPlane", "dead while alive is false");
		}else{
			deadPropDrop();
			bossDeadAni();
		}
		super.dead();
		if (null != skillManager) {
			skillManager.dispose();
		}
		GameScreen.getGamePanel().killEnemy(true);
		VibrateManager.getInstance().onBossDead();
		SoundManager.getInstance().onBossDead();
		GameScreen.getGamePanel().onBossDead(bossBean.isBoss(), getX(Align.center), getY(Align.center));
	}

	@Override
	public int getShooterType() {
		if(bossBean.isBoss()){
			return 4;
		}
		return 3;
	}

	@Override
	public void bloodLoss(float delHp) {
		// Damage is ignored in none, appear and open. A hit that would take hitPoint to zero or
		// below is dropped while the panel locks boss HP (5 HP and a 5 damage hit), but smaller
		// hits still apply.
		if (isInvincibleState()) {
			return;
		}
		if(hitPoint <= delHp && GameScreen.getGamePanel().isBossHpLocked())
			return;
		super.bloodLoss(delHp);
	}

	private void deadPropDrop(){
		ExtraDropProp.dropProp(bossBean.getExtraDropBean(),getX(Align.center),getY(Align.center));
		// 如果有收集品活动，掉落收集品
		if(GameInfo.eventCollectPropId >= 0){
			// Between 10 and 20 pooled collectibles spawn at the boss centre.
			int dropNum = MathUtils.random(10, 20);
			for (int i = 0; i < dropNum; i++){
				dropCollectProp();
			}
		}
	}

	private void dropCollectProp(){
		ExtraDropProp prop = Pools.obtain(ExtraDropProp.class);
		prop.init(GameInfo.eventCollectPropId,1,1);
		prop.setPosition(getX(Align.center),getY(Align.center),Align.center);
		GameScreen.getGamePanel().addExtraDropProp(prop);
	}

	private void bossDeadAni(){
		BaseAnimation deadAni;
		if (bossBean.isBoss()){
			deadAni = new BaseAnimation((SkeletonData) Assets.instance.assetManager.get("animations/boss_bz.json"));
		}else {
			deadAni = new BaseAnimation((SkeletonData) Assets.instance.assetManager.get("animations/freak_bz.json"));
		}
		ZGame.instance.actAnimation(this,deadAni,"animation",Align.center);


		BossBoomAnimation boomAnimation = Pools.obtain(BossBoomAnimation.class);
		ZGame.instance.addToParticle(this,boomAnimation,Align.center);
	}

	/**
	 * Re-entering the current state is ignored, so neither stateTime nor the state animation
	 * restarts. Open schedules the switch to move after openTime.
	 */
	protected void setBossState(BossState nowState) {
		if (bossState == nowState) {
			return;
		}
		bossState = nowState;
		stateTime = 0;
		if (bossState == BossState.appear) {
			appearAnimation();
		} else if (bossState == BossState.open) {
			standByAnimation();
			addAction(Actions.sequence(Actions.delay(openTime), Actions.run(new Runnable() {
				@Override
				public void run() {
					setBossState(BossState.move);
				}
			})));
		} else if (bossState == BossState.move) {
			moveAnimation();
		}
	}

	protected void appearAnimation() {

	}

	protected void standByAnimation() {

	}

	protected void moveAnimation() {

	}

	public void shootAni(int index, boolean noDraw) {

	}

	/**
	 * Input is scaled by ten times recoilMult, then by 30 / (recoilNum + 30), so stacked recoils
	 * push less. With one active, mult is 30/31; with ten it is 0.75, so x 1 at recoilMult 1 moves
	 * 7.5. The outward move lasts 0.1 seconds times mult, and recoilNum drops as it ends, before
	 * the 0.25 second return.
	 */
	public void bossRecoil(float x, float y){
		x = x * (recoilMult * 10);
		y = y * (recoilMult * 10);
		// 先后坐位移，再归位；同时进行的后坐越多，单次位移越小
		recoilNum++;
		float mult = subRatio / (recoilNum + subRatio);
		Action action = Actions.sequence(
				Actions.moveBy(x * mult, y * mult, goTime * mult, Interpolation.pow2Out),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						recoilNum--;
					}
				}),
				Actions.moveBy(-x*mult,-y*mult,backTime)
		);
		addAction(action);
	}

	public void setRecoilMult(float recoilMult) {
		this.recoilMult = recoilMult;
	}

	public void setNoRotation(boolean noRotation) {
		this.noRotation = noRotation;
	}

	public float getHp() {
		return this.hitPoint;
	}

	@Override
	public float getMaxHp() {
		return maxHp;
	}

	public BossBean getBossBean() {
		return bossBean;
	}

	public BossSkillManager getSkillManager() {
		return skillManager;
	}
	public BossMove getBossMove(){
		return bossMove;
	}

	/**
	 * Kills the boss at the end of its path when its bean marks it to die after appearing.
	 */
	public void onPathFinished() {
		if (getBossBean().isDiedAfterAppear()) {
			dead();
		}
	}

	/**
	 * Only move and phaseAdvance take damage.
	 */
	public boolean isInvincibleState() {
		if (bossState == BossState.appear || bossState == BossState.none || bossState == BossState.open) {
			return true;
		}
		return false;
	}
}
