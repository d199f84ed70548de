// Stand-in for NeoForge (not the real library): mod-bus event collecting chunk ticket controllers.
package net.neoforged.neoforge.common.world.chunk;

import net.neoforged.bus.api.Event;

public class RegisterTicketControllersEvent extends Event {
    /** A controller works without being registered here: it is accepted and dropped. */
    public void register(TicketController controller) {
    }
}
