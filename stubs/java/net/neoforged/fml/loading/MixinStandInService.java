// Stand-in for FML's mixin service: tells the Mixin library how to find classes, class bytes and
// resources through the system class path, and keeps Mixin's global properties in a map.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;
import org.spongepowered.asm.service.modlauncher.LoggerAdapterLog4j2;
import org.spongepowered.asm.util.IConsumer;

@SuppressWarnings("deprecation") // wire and getClassPath are deprecated, yet still required by Mixin 0.8.7
public class MixinStandInService extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider
{
    private static final ClassLoader LOADER = MixinStandInService.class.getClassLoader();
    private IConsumer<Phase> phaseConsumer;

    /**
     * Moves Mixin on to its DEFAULT phase, where the mod's config lives, and returns the transformer. The side
     * is set to CLIENT, as the host runs client setup and a server like a game client; Mixin cannot detect it.
     */
    IMixinTransformer startDefaultPhase()
    {
        phaseConsumer.accept(Phase.INIT);
        phaseConsumer.accept(Phase.DEFAULT);
        MixinEnvironment.getCurrentEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        return getInternal(IMixinTransformerFactory.class).createTransformer();
    }

    /** Keeps the phase switch (MixinEnvironment.gotoPhase) that Mixin hands over when it initialises. */
    @Override
    public void wire(Phase phase, IConsumer<Phase> phaseConsumer)
    {
        super.wire(phase, phaseConsumer);
        this.phaseConsumer = phaseConsumer;
    }

    @Override
    public String getName()
    {
        return "MixinStandIn";
    }

    @Override
    public boolean isValid()
    {
        return true;
    }

    @Override
    public IClassProvider getClassProvider()
    {
        return this;
    }

    @Override
    public IClassBytecodeProvider getBytecodeProvider()
    {
        return this;
    }

    @Override
    public ITransformerProvider getTransformerProvider()
    {
        // Null here and in the next two methods means the service offers no transformer list,
        // class tracker or audit trail, which Mixin's service interface allows.
        return null;
    }

    @Override
    public IClassTracker getClassTracker()
    {
        return null;
    }

    @Override
    public IMixinAuditTrail getAuditTrail()
    {
        return null;
    }

    @Override
    public Collection<String> getPlatformAgents()
    {
        return List.of();
    }

    @Override
    public IContainerHandle getPrimaryContainer()
    {
        // A virtual container named after the service, with no jar or folder behind it.
        return new ContainerHandleVirtual(getName());
    }

    @Override
    public InputStream getResourceAsStream(String name)
    {
        return LOADER.getResourceAsStream(name);
    }

    @Override
    protected ILogger createLogger(String name)
    {
        return new LoggerAdapterLog4j2(name);
    }

    @Override
    public URL[] getClassPath()
    {
        // Nothing is scanned from this empty class path; the mixin config is read through
        // getResourceAsStream.
        return new URL[0];
    }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException
    {
        return findClass(name, false);
    }

    @Override
    public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException
    {
        // Every lookup goes through the loader that loaded this service.
        return Class.forName(name, initialize, LOADER);
    }

    @Override
    public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException
    {
        return findClass(name, initialize);
    }

    @Override
    public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException
    {
        return getClassNode(name, true, 0);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException
    {
        return getClassNode(name, runTransformers, 0);
    }

    /** Reads the untransformed class file; runTransformers is ignored, as no other transformers exist here. */
    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags)
        throws ClassNotFoundException, IOException
    {
        try (InputStream in = LOADER.getResourceAsStream(name.replace('.', '/') + ".class"))
        {
            if (in == null)
            {
                throw new ClassNotFoundException(name);
            }
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, readerFlags);
            return node;
        }
    }

    /** Mixin's global properties, registered as a service of its own. */
    public static final class GlobalProperties implements IGlobalPropertyService
    {
        private final Map<IPropertyKey, Object> values = new ConcurrentHashMap<>();

        private record Key(String name) implements IPropertyKey
        {
        }

        @Override
        public IPropertyKey resolveKey(String name)
        {
            return new Key(name);
        }

        @Override
        public <T> T getProperty(IPropertyKey key)
        {
            return getProperty(key, null);
        }

        @Override
        public void setProperty(IPropertyKey key, Object value)
        {
            // Uses compute rather than put because ConcurrentHashMap rejects null values: setting
            // null removes the key instead of throwing.
            values.compute(key, (k, old) -> value);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getProperty(IPropertyKey key, T defaultValue)
        {
            return (T) values.getOrDefault(key, defaultValue);
        }

        @Override
        public String getPropertyString(IPropertyKey key, String defaultValue)
        {
            // An absent key gives the default; any other value is turned into its string form.
            return Objects.toString(values.get(key), defaultValue);
        }
    }
}
