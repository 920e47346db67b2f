package com.example.minecoloniesmages;

import net.neoforged.fml.loading.MixinStandIn;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/**
 * Applies the mixins before any test class loads a mixin target, as the game's loader does.
 */
public class MixinsFirst implements LauncherSessionListener
{
    @Override
    public void launcherSessionOpened(LauncherSession session)
    {
        MixinStandIn.apply();
    }
}
