// Stand-in for NeoForge (not the real library): what a payload handler knows about its delivery.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The receiving side's player: the sender's server player on the server, the client's player on the client. */
    Player player();

    /** Runs the work at once: there is only one thread here. */
    default void enqueueWork(Runnable work) {
        work.run();
    }
}
