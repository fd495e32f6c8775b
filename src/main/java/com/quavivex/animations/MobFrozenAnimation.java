package com.quavivex.animations;

/**
 * MobPlane declares a field of this type but shows the frozen debuff with MobFrozenAnimationLxs;
 * nothing creates this one.
 */
public class MobFrozenAnimation {
}
