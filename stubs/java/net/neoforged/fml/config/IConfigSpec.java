// Stand-in for FML's IConfigSpec: a config specification a mod registers.
package net.neoforged.fml.config;

import java.util.Map;

public interface IConfigSpec
{
    void acceptConfig(Map<String, Object> overrides);
}
