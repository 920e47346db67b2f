/*
 * Hooks MineColonies' per-colony research tree so that finishing or resetting the configured
 * combat research notifies MageMilitaryIntegrationHandler of the new state. Both hooks run at the
 * end of the original method and then check hasCompletedResearch. As a result, the notice fires
 * only when the research actually ended up completed (true) or not completed (false). Nothing is
 * sent while REQUIRE_COMBAT_RESEARCH_FOR_MAGE_TROOPS is off.
 */
package com.example.minecoloniesmages.mixin;

import com.example.minecoloniesmages.config.MageIntegrationConfig;
import com.example.minecoloniesmages.event.MageMilitaryIntegrationHandler;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.research.ILocalResearch;
import com.minecolonies.core.research.LocalResearchTree;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LocalResearchTree.class, remap = false)
public abstract class ResearchManagerMixin {
    @Shadow
    @Final
    public IColony colony;

    @Shadow
    public abstract boolean hasCompletedResearch(ResourceLocation id);

    @Inject(method = "finishResearch(Lnet/minecraft/resources/ResourceLocation;)V", at = @At("TAIL"), remap = false)
    private void onFinishResearch(ResourceLocation id, CallbackInfo ci) {
        if (minecoloniesmages$isMageResearch(id) && hasCompletedResearch(id)) {
            MageMilitaryIntegrationHandler.onResearchStateChanged(colony, true);
        }
    }

    @Inject(method = "attemptResetResearch(Lnet/minecraft/world/entity/player/Player;Lcom/minecolonies/api/colony/IColony;Lcom/minecolonies/api/research/ILocalResearch;)V", at = @At("TAIL"), remap = false)
    private void onResetResearch(Player player, IColony colony, ILocalResearch research, CallbackInfo ci) {
        ResourceLocation id = research.getId();
        if (minecoloniesmages$isMageResearch(id) && !hasCompletedResearch(id)) {
            // Passes the tree's own colony field, not the colony parameter given to the reset.
            MageMilitaryIntegrationHandler.onResearchStateChanged(this.colony, false);
        }
    }

    @Unique
    private static boolean minecoloniesmages$isMageResearch(ResourceLocation id) {
        // A configured id that fails to parse becomes null, which never equals a real id, so no
        // research matches.
        return id != null
                && MageIntegrationConfig.REQUIRE_COMBAT_RESEARCH_FOR_MAGE_TROOPS.get()
                && id.equals(ResourceLocation.tryParse(MageIntegrationConfig.COMBAT_RESEARCH_ID.get()));
    }
}
