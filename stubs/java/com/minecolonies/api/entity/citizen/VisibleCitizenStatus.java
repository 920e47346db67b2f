// Stand-in for MineColonies' VisibleCitizenStatus: the badge shown over a citizen.
package com.minecolonies.api.entity.citizen;

import net.minecraft.resources.ResourceLocation;

public class VisibleCitizenStatus
{
    public static final VisibleCitizenStatus WORKING =
        new VisibleCitizenStatus(ResourceLocation.fromNamespaceAndPath("minecolonies", "textures/icons/work/working.png"), "com.minecolonies.gui.visiblestatus.working");

    /**
     * Stored but never returned, unlike MineColonies, which gives the icon out through getIcon.
     */
    private final ResourceLocation icon;
    private final String translationKey;

    public VisibleCitizenStatus(ResourceLocation icon, String translationKey)
    {
        this.icon = icon;
        this.translationKey = translationKey;
    }

    public String getTranslationKey()
    {
        return translationKey;
    }

    @Override
    public String toString()
    {
        return translationKey;
    }
}
