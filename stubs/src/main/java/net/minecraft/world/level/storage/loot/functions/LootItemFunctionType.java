// Stand-in for Minecraft (not the real library): a registered kind of loot function and its codec.
package net.minecraft.world.level.storage.loot.functions;

import com.mojang.serialization.MapCodec;

public record LootItemFunctionType<T extends LootItemConditionalFunction>(MapCodec<T> codec) {}
