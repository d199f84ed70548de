// Stand-in for Minecraft (not the real library): a loot table kept as its JSON and rolled from it.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.Consumer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.functions.LootItemConditionalFunction;
import net.minecraft.world.level.storage.loot.functions.LootItemFunctionType;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(new JsonObject());

    public static final Codec<LootTable> DIRECT_CODEC = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, LootTable table) {
            return DataResult.success(JsonOps.INSTANCE.convertTo(ops, table.json));
        }

        // Any JSON object parses into a table here, unlike Minecraft, whose codec rejects
        // malformed pools, entries and functions.
        public <T> DataResult<LootTable> parse(DynamicOps<T> ops, T in) {
            JsonElement json = ops.convertTo(JsonOps.INSTANCE, in);
            return json.isJsonObject() ? DataResult.success(new LootTable(json.getAsJsonObject()))
                    : DataResult.error(() -> "A loot table must be an object");
        }
    };

    private final JsonObject json;
    private final ResourceLocation id;

    public LootTable(JsonObject json) {
        this(json, null);
    }

    /** A table read from data under this id, which the global loot modifiers' conditions see. */
    public LootTable(JsonObject json, ResourceLocation id) {
        this.json = json;
        this.id = id;
    }

    /** NeoForge's part: after the roll, each global loot modifier whose conditions hold adds its table's roll. */
    public List<ItemStack> getRandomItems(LootParams params) {
        List<ItemStack> out = new ArrayList<>();
        LootContext ctx = new LootContext(params, new Random(), id);
        addItems(ctx, out::add);
        if (id == null) return out;
        for (JsonObject m : params.getLevel().getServer().reloadableRegistries().lootModifiers()) {
            // Only modifiers of type neoforge:add_table take effect in this stub, and any other
            // type is skipped, whereas NeoForge applies every registered modifier's own code.
            if (type(m, "type").equals("neoforge:add_table") && passes(m, ctx)) table(ctx, m.get("table").getAsString()).addItems(ctx, out::add);
        }
        // The stacks are returned as rolled, unlike Minecraft, which splits a stack over its
        // maximum size into several.
        return out;
    }

    private static LootTable table(LootContext ctx, String id) {
        return ctx.getLevel().getServer().reloadableRegistries().getLootTable(ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.parse(id)));
    }

    private void addItems(LootContext ctx, Consumer<ItemStack> out) {
        Consumer<ItemStack> finished = s -> applyFunctions(array(json, "functions"), s, ctx, out);
        for (JsonElement p : array(json, "pools")) {
            JsonObject pool = p.getAsJsonObject();
            if (!passes(pool, ctx)) continue;
            int rolls = rollInt(pool.get("rolls"), ctx.getRandom());
            for (int r = 0; r < rolls; r++) {
                List<JsonObject> candidates = new ArrayList<>();
                expand(array(pool, "entries"), ctx, candidates);
                int total = 0;
                // A weight here is the entry's weight alone; Minecraft also adds quality times
                // luck, and adds a pool's bonus_rolls to its rolls.
                for (JsonObject c : candidates) total += weight(c);
                if (total <= 0) continue;
                int pick = ctx.getRandom().nextInt(total);
                for (JsonObject c : candidates) {
                    pick -= weight(c);
                    if (pick < 0) {
                        run(c, ctx, s -> applyFunctions(array(pool, "functions"), s, ctx, finished));
                        break;
                    }
                }
            }
        }
    }

    /** Turns composite entries into the leaf entries that may be picked, as their conditions allow. */
    private static void expand(JsonArray entries, LootContext ctx, List<JsonObject> out) {
        for (JsonElement e : entries) {
            JsonObject entry = e.getAsJsonObject();
            if (!passes(entry, ctx)) continue;
            switch (type(entry, "type")) {
                case "alternatives" -> {
                    for (JsonElement child : array(entry, "children")) {
                        if (passes(child.getAsJsonObject(), ctx)) {
                            expand(arrayOf(child), ctx, out);
                            break;
                        }
                    }
                }
                // A sequence is expanded like a group here, so a child whose conditions fail is
                // skipped and later children still count, whereas in Minecraft a sequence stops at
                // the first child that fails.
                case "group", "sequence" -> expand(array(entry, "children"), ctx, out);
                default -> out.add(entry);
            }
        }
    }

    private static void run(JsonObject entry, LootContext ctx, Consumer<ItemStack> out) {
        Consumer<ItemStack> withFunctions = s -> applyFunctions(array(entry, "functions"), s, ctx, out);
        switch (type(entry, "type")) {
            case "item" -> withFunctions.accept(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.get("name").getAsString()))));
            case "loot_table" -> {
                JsonElement value = entry.get("value");
                LootTable table = value.isJsonObject() ? new LootTable(value.getAsJsonObject()) : table(ctx, value.getAsString());
                table.addItems(ctx, withFunctions);
            }
            // Other entry types, such as tag, give nothing in this stub, unlike Minecraft, where a
            // tag entry drops items from that tag.
            default -> {}
        }
    }

    private static void applyFunctions(JsonArray functions, ItemStack stack, LootContext ctx, Consumer<ItemStack> out) {
        for (JsonElement f : functions) {
            JsonObject fn = f.getAsJsonObject();
            String type = type(fn, "function");
            if (type.equals("set_count")) {
                if (!passes(fn, ctx)) continue;
                int n = rollInt(fn.get("count"), ctx.getRandom());
                stack.setCount(fn.has("add") && fn.get("add").getAsBoolean() ? stack.getCount() + n : n);
            } else {
                LootItemFunctionType<?> t = BuiltInRegistries.LOOT_FUNCTION_TYPE.get(ResourceLocation.parse(fn.get("function").getAsString()));
                // A function id with no registered type is skipped here, whereas Minecraft fails
                // to load a table that names one.
                if (t != null) stack = decode(t.codec(), fn).apply(stack, ctx);
            }
        }
        if (!stack.isEmpty()) out.accept(stack);
    }

    private static LootItemConditionalFunction decode(MapCodec<? extends LootItemConditionalFunction> codec, JsonObject fn) {
        return codec.decode(JsonOps.INSTANCE, fn.asMap()).getOrThrow();
    }

    private static boolean passes(JsonObject o, LootContext ctx) {
        for (JsonElement c : array(o, "conditions")) if (!LootItemCondition.test(c.getAsJsonObject(), ctx)) return false;
        return true;
    }

    private static int weight(JsonObject entry) {
        return entry.has("weight") ? entry.get("weight").getAsInt() : 1;
    }

    /** Rolls a number provider: a plain number, constant, uniform (typed or not) or binomial. */
    public static float roll(JsonElement p, Random random) {
        if (p == null) return 1;
        if (p.isJsonPrimitive()) return p.getAsFloat();
        JsonObject o = p.getAsJsonObject();
        return switch (type(o, "type")) {
            case "constant" -> o.get("value").getAsFloat();
            case "binomial" -> rollInt(p, random);
            default -> {
                float min = roll(o.get("min"), random);
                yield min + random.nextFloat() * (roll(o.get("max"), random) - min);
            }
        };
    }

    private static int rollInt(JsonElement p, Random random) {
        if (p == null || p.isJsonPrimitive()) return Math.round(roll(p, random));
        JsonObject o = p.getAsJsonObject();
        return switch (type(o, "type")) {
            case "constant" -> Math.round(roll(p, random));
            case "binomial" -> {
                int n = rollInt(o.get("n"), random), hits = 0;
                float chance = roll(o.get("p"), random);
                for (int i = 0; i < n; i++) if (random.nextFloat() < chance) hits++;
                yield hits;
            }
            default -> {
                int min = rollInt(o.get("min"), random);
                yield min + random.nextInt(Math.max(1, rollInt(o.get("max"), random) - min + 1));
            }
        };
    }

    public static String type(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString().replace("minecraft:", "") : "";
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.get(key) instanceof JsonArray a ? a : new JsonArray();
    }

    private static JsonArray arrayOf(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }
}
