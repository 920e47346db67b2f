// Stand-in for FML's mixin loading: boots the real Mixin library on the plain class path and applies
// the mod's mixin config to classes as they load, through a self-attached java agent.
package net.neoforged.fml.loading;

import java.lang.instrument.ClassFileTransformer;
import java.security.ProtectionDomain;
import java.util.List;

import net.bytebuddy.agent.ByteBuddyAgent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class MixinStandIn
{
    private static final Logger LOGGER = LogManager.getLogger();
    /** Classes of the loader itself and its libraries, which must load untouched to avoid circular loading. */
    private static final List<String> SKIPPED_PACKAGES =
        List.of("org/spongepowered/", "org/objectweb/asm/", "org/apache/logging/", "net/bytebuddy/", "com/google/");
    private static boolean applied;

    private MixinStandIn()
    {
    }

    /**
     * Applies minecoloniesmages.mixins.json to every class loaded afterwards. Must run before any mixin
     * target class is loaded; later calls do nothing.
     */
    public static synchronized void apply()
    {
        if (applied)
        {
            return;
        }
        applied = true;
        MixinBootstrap.init();
        Mixins.addConfiguration("minecoloniesmages.mixins.json");
        IMixinTransformer transformer = ((MixinStandInService) MixinService.getService()).startDefaultPhase();
        ByteBuddyAgent.install().addTransformer(new ClassFileTransformer()
        {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain,
                byte[] bytes)
            {
                if (loader == null || name == null || SKIPPED_PACKAGES.stream().anyMatch(name::startsWith))
                {
                    return null;
                }
                try
                {
                    String className = name.replace('/', '.');
                    byte[] transformed = transformer.transformClassBytes(className, className, bytes);
                    return transformed == bytes ? null : transformed;
                }
                catch (Throwable e)
                {
                    // The JVM drops exceptions thrown here silently, so they are logged instead.
                    LOGGER.error("Mixin transformation of {} failed", name, e);
                    return null;
                }
            }
        });
    }
}
