// Stand-in for Minecraft's CommandSourceStack: who runs a command, with a permission level; feedback is kept and printed.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class CommandSourceStack
{
    private final MinecraftServer server;
    private final int permissionLevel;
    private final List<String> feedback = new ArrayList<>();

    public CommandSourceStack(MinecraftServer server, int permissionLevel)
    {
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer()
    {
        return server;
    }

    public boolean hasPermission(int level)
    {
        return permissionLevel >= level;
    }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging)
    {
        // Messages are stored and printed in this stub rather than sent to the source, and the
        // supplier is called twice.
        feedback.add(message.get().getString());
        System.out.println(message.get().getString());
    }

    public void sendFailure(Component message)
    {
        feedback.add("FAILED: " + message.getString());
        System.out.println("FAILED: " + message.getString());
    }

    public List<String> getFeedback()
    {
        return feedback;
    }
}
