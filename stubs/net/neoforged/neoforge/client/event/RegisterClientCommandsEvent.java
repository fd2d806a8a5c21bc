// Stand-in for the host's net.neoforged.neoforge.client.event.RegisterClientCommandsEvent, written from this project's calls.
package net.neoforged.neoforge.client.event;

import java.util.HashSet;
import java.util.Set;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.tree.CommandNode;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.neoforged.bus.api.Event;

/**
 * Game-bus event: the mod adds client-side commands. The launcher constructs it with
 * {@code new RegisterClientCommandsEvent(dispatcher, buildContext)} (the client's own dispatcher;
 * the build context may be left out) and posts it on NeoForge.EVENT_BUS. After posting, the launcher calls
 * {@link #reportJoined()}, which records each root command added as "client commands".
 */
public class RegisterClientCommandsEvent extends Event {
    private final CommandDispatcher<CommandSourceStack> dispatcher;
    private final CommandBuildContext buildContext;
    private final Set<String> before = new HashSet<>();

    public RegisterClientCommandsEvent(CommandDispatcher<CommandSourceStack> dispatcher) {
        this(dispatcher, null);
    }

    public RegisterClientCommandsEvent(CommandDispatcher<CommandSourceStack> dispatcher,
                                       CommandBuildContext buildContext) {
        this.dispatcher = dispatcher;
        this.buildContext = buildContext;
        for (CommandNode<CommandSourceStack> node : dispatcher.getRoot().getChildren()) {
            before.add(node.getName());
        }
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public CommandBuildContext getBuildContext() {
        return buildContext;
    }

    /**
     * Host method, called by the launcher after posting: adds every root command the listeners
     * added to standin.Joined as "client commands".
     */
    public void reportJoined() {
        for (CommandNode<CommandSourceStack> node : dispatcher.getRoot().getChildren()) {
            if (before.add(node.getName())) {
                standin.Joined.add("client commands", node.getName());
            }
        }
    }
}
