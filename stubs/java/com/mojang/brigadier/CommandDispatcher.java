// Stand-in for Brigadier's CommandDispatcher: runs a space-separated command line through registered literal trees.
package com.mojang.brigadier;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S>
{
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    public void register(LiteralArgumentBuilder<S> command)
    {
        roots.put(command.getLiteral(), command);
    }

    public int execute(String input, S source) throws CommandSyntaxException
    {
        Map<String, LiteralArgumentBuilder<S>> level = roots;
        LiteralArgumentBuilder<S> node = null;
        // Only whitespace-separated literal words are matched in this stub, while Brigadier also
        // parses argument nodes, redirects and suggestions.
        for (String word : input.trim().split("\\s+"))
        {
            node = level.get(word);
            if (node == null || !node.getRequirement().test(source))
            {
                throw new CommandSyntaxException("Unknown or incomplete command: " + input);
            }
            level = node.getChildren();
        }
        if (node == null || node.getCommand() == null)
        {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, input));
    }
}
