// Stand-in for FML's FMLCommonSetupEvent: posted on the mod bus once every mod is constructed and registered.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLCommonSetupEvent extends Event
{
}
