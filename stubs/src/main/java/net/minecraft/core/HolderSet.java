// Stand-in for Minecraft (not the real library): a set of registry holders, such as a tag's members.
package net.minecraft.core;

import java.util.List;
import java.util.stream.Stream;

public interface HolderSet<T> {
    Stream<Holder<T>> stream();

    record Named<T>(List<Holder<T>> members) implements HolderSet<T> {
        public Stream<Holder<T>> stream() {
            return members.stream();
        }
    }
}
