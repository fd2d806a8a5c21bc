// Stand-in for NeoForge's RegisterCommandsEvent, written from this project's calls.
package net.neoforged.neoforge.event;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.tree.CommandNode;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Posted on NeoForge.EVENT_BUS when the server builds its command tree:
 * new RegisterCommandsEvent(dispatcher, buildContext). Listeners register on the dispatcher;
 * after them (lowest priority) the top-level commands are recorded (standin.Joined "commands").
 */
public class RegisterCommandsEvent extends Event {
    static {
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, RegisterCommandsEvent.class,
                RegisterCommandsEvent::recordJoined);
    }

    private final CommandDispatcher<CommandSourceStack> dispatcher;
    private final CommandBuildContext buildContext;

    public RegisterCommandsEvent(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext buildContext) {
        this.dispatcher = dispatcher;
        this.buildContext = buildContext;
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public CommandBuildContext getBuildContext() {
        return buildContext;
    }

    private void recordJoined() {
        for (CommandNode<CommandSourceStack> node : dispatcher.getRoot().getChildren()) {
            if (!net.minecraft.commands.Commands.HOST_COMMANDS.contains(node.getName())) {
                standin.Joined.add("commands", node.getName());
            }
        }
    }
}
