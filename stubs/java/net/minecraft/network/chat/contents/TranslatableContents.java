// Stand-in for Minecraft's TranslatableContents: a translation key with arguments (no language files are read).
package net.minecraft.network.chat.contents;

import java.util.Arrays;

import net.minecraft.network.chat.ComponentContents;

public record TranslatableContents(String getKey, Object[] getArgs) implements ComponentContents
{
    @Override
    public String toString()
    {
        return getArgs.length == 0 ? getKey : getKey + Arrays.toString(getArgs);
    }
}
