// Stand-in for Minecraft (not the real library): a level's game rules.
package net.minecraft.world.level;

public class GameRules {
    public static final Key RULE_RANDOMTICKING = new Key("randomTickSpeed", 3);

    /** No rule is ever changed here, so each reads its default. */
    public int getInt(Key key) { return key.defaultValue(); }

    public record Key(String id, int defaultValue) {}
}
