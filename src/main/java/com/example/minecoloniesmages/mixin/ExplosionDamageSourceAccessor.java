/*
 * Mixin accessor that exposes a vanilla Explosion's private damageSource field through the
 * prefixed getter.
 */
package com.example.minecoloniesmages.mixin;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Explosion;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Explosion.class)
public interface ExplosionDamageSourceAccessor {
    @Accessor("damageSource")
    DamageSource minecoloniesmages$getDamageSource();
}
