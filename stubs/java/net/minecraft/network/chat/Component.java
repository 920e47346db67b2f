// Stand-in for Minecraft's chat Component: literal text or a translation key.
package net.minecraft.network.chat;

import net.minecraft.network.chat.contents.TranslatableContents;

public class Component
{
    private final ComponentContents contents;

    private Component(ComponentContents contents)
    {
        this.contents = contents;
    }

    public static Component literal(String text)
    {
        return new Component(new Literal(text));
    }

    public static Component translatable(String key, Object... args)
    {
        return new Component(new TranslatableContents(key, args));
    }

    public ComponentContents getContents()
    {
        return contents;
    }

    /**
     * A translatable component gives its key and bracketed arguments here, not Minecraft's
     * translated text.
     */
    public String getString()
    {
        return contents.toString();
    }

    @Override
    public String toString()
    {
        return getString();
    }

    private record Literal(String text) implements ComponentContents
    {
        @Override
        public String toString()
        {
            return text;
        }
    }
}
