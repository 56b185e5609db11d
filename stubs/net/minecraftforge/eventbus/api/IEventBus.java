// Stand-in for Forge's IEventBus (net.minecraftforge.eventbus.api): only the members the mod and the host call.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** An object: its non-static @SubscribeEvent methods; a Class: its static ones. */
    void register(Object target);

    /** The event type is read from the consumer itself (a method reference or typed lambda). */
    <T extends Event> void addListener(Consumer<T> consumer);

    /** Runs the listeners of the event's type and of its supertypes; true when the event ends cancelled. */
    boolean post(Event event);
}
