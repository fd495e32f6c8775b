/*
 * Pooled particle effect that differs from its base only in the fixed effect path it loads.
 */
package com.quavivex.animations.qianghoubeiji;

import com.quavivex.animations.BasePoolParticle;
import com.quavivex.assets.Assets;

public class TrackLaserMobHit extends BasePoolParticle {
    public TrackLaserMobHit() {
        super("animations/particle/plane10_track_laser_hit", Assets.instance.game, false);
    }
}
