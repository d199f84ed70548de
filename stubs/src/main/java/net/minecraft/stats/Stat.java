// Stand-in for Minecraft (not the real library): one statistic, such as uses of one item.
package net.minecraft.stats;

public record Stat<T>(StatType<T> type, T value) {
}
