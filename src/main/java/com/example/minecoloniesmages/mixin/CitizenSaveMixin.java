package com.example.minecoloniesmages.mixin;

import com.minecolonies.core.entity.citizen.EntityCitizen;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = EntityCitizen.class, remap = false)
public abstract class CitizenSaveMixin {

    /**
     * Writes the citizen's civilian ID into the saved NBT when a colony is set but no citizen ID is stored.
     */
    @Inject(method = "addAdditionalSaveData", at = @At("TAIL"))
    private void minecoloniesmages$saveUnboundCitizenId(CompoundTag compound, CallbackInfo ci) {
        // getInt returns 0 when "colony" is missing, so a value above 0 means a colony is bound.
        int colonyId = compound.getInt("colony");
        if (!compound.contains("citizen", Tag.TAG_INT) && colonyId > 0) {
            int citizenId = ((EntityCitizen) (Object) this).getCivilianID();
            // Ids of 0 or below are not written, so the "citizen" tag stays absent for them.
            if (citizenId > 0) {
                compound.putInt("citizen", citizenId);
            }
        }
    }
}
