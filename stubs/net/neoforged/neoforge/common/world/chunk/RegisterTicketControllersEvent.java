// Stand-in for NeoForge's RegisterTicketControllersEvent, written from this project's calls.
package net.neoforged.neoforge.common.world.chunk;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.Event;

/**
 * Posted on the mod bus: new RegisterTicketControllersEvent(). Registered controllers are kept
 * for the host (validation on level load) and recorded (standin.Joined "ticket controllers").
 */
public class RegisterTicketControllersEvent extends Event {
    private static final List<TicketController> CONTROLLERS = new ArrayList<>();

    public RegisterTicketControllersEvent() {
    }

    public void register(TicketController controller) {
        synchronized (CONTROLLERS) {
            if (CONTROLLERS.stream().anyMatch(c -> c.id().equals(controller.id()))) {
                throw new IllegalArgumentException("Duplicate ticket controller " + controller.id());
            }
            CONTROLLERS.add(controller);
        }
        standin.Joined.add("ticket controllers", controller.id());
    }
}
