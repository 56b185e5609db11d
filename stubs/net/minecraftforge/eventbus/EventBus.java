// Stand-in for Forge's EventBus (net.minecraftforge.eventbus): the one IEventBus implementation, in registration order.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private final List<Listener> listeners = new ArrayList<>();

    private record Listener(Class<?> eventType, Consumer<Event> action) {
    }

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        Object instance = isClass ? null : target;
        int found = 0;
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (!method.isAnnotationPresent(SubscribeEvent.class)) continue;
                if (Modifier.isStatic(method.getModifiers()) != isClass) continue;
                Class<?>[] params = method.getParameterTypes();
                if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                    throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent but does not take exactly one Event");
                }
                method.setAccessible(true);
                listeners.add(new Listener(params[0], event -> invoke(method, instance, event)));
                found++;
            }
        }
        if (found == 0) {
            throw new IllegalArgumentException(type.getName() + " has no " + (isClass ? "static " : "") + "@SubscribeEvent methods");
        }
    }

    private static void invoke(Method method, Object instance, Event event) {
        try {
            method.invoke(instance, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException runtime) throw runtime;
            if (cause instanceof Error error) throw error;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        Class<?> eventType = TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass());
        if (eventType == TypeResolver.Unknown.class || !Event.class.isAssignableFrom(eventType)) {
            throw new IllegalStateException("Failed to resolve the event type of listener " + consumer);
        }
        listeners.add(new Listener(eventType, event -> ((Consumer<Event>) (Consumer<?>) consumer).accept(event)));
    }

    /**
     * Listeners run in the order they were added. Forge's EventBus instead orders them by
     * EventPriority, and it still calls listeners marked to receive cancelled events.
     */
    @Override
    public boolean post(Event event) {
        // A snapshot, so a listener that adds listeners does not disturb this post.
        for (Listener listener : new ArrayList<>(listeners)) {
            if (!listener.eventType().isInstance(event)) continue;
            // As in Forge, once an event is cancelled the remaining listeners do not see it.
            if (event.isCanceled()) break;
            listener.action().accept(event);
        }
        return event.isCanceled();
    }
}
