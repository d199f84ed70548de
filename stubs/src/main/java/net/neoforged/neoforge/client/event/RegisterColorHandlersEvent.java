// Stand-in for NeoForge (not the real library): mod-bus events where block and item tints are registered; nothing renders, so they are dropped.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.color.block.BlockColor;
import net.minecraft.client.color.item.ItemColor;
import net.neoforged.bus.api.Event;

public abstract class RegisterColorHandlersEvent extends Event {
    public static class Block extends RegisterColorHandlersEvent {
        public void register(BlockColor color, net.minecraft.world.level.block.Block... blocks) {}
    }

    public static class Item extends RegisterColorHandlersEvent {
        public void register(ItemColor color, net.minecraft.world.item.Item... items) {}
    }
}
