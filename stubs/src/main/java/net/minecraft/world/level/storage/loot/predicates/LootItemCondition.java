// Stand-in for Minecraft (not the real library): a loot condition kept as its JSON; random chances are rolled, table ids compared, others pass.
package net.minecraft.world.level.storage.loot.predicates;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;

public final class LootItemCondition {
    public static final Codec<LootItemCondition> DIRECT_CODEC = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, LootItemCondition c) {
            return DataResult.success(JsonOps.INSTANCE.convertTo(ops, c.json));
        }

        public <T> DataResult<LootItemCondition> parse(DynamicOps<T> ops, T in) {
            JsonElement json = ops.convertTo(JsonOps.INSTANCE, in);
            return json.isJsonObject() ? DataResult.success(new LootItemCondition(json.getAsJsonObject()))
                    : DataResult.error(() -> "A condition must be an object");
        }
    };

    private final JsonObject json;

    public LootItemCondition(JsonObject json) {
        this.json = json;
    }

    public boolean test(LootContext context) {
        return test(json, context);
    }

    public static boolean test(JsonObject c, LootContext context) {
        return switch (LootTable.type(c, "condition")) {
            case "random_chance" -> context.getRandom().nextFloat() < LootTable.roll(c.get("chance"), context.getRandom());
            // The unenchanted chance is always used in this stub, unlike Minecraft, where the
            // attacker's enchantment level changes the chance.
            case "random_chance_with_enchanted_bonus" ->
                    context.getRandom().nextFloat() < LootTable.roll(c.get("unenchanted_chance"), context.getRandom());
            case "neoforge:loot_table_id" -> c.get("loot_table_id").getAsString().equals(String.valueOf(context.tableId()));
            // Every other condition, such as match_tool or inverted, passes in this stub, whereas
            // Minecraft evaluates it.
            default -> true;
        };
    }
}
