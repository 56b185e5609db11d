// Stand-in for the Simple Voice Chat API's EventRegistration (de.maxhenkel.voicechat.api.events): keeps the plugin's listeners by event class.
package de.maxhenkel.voicechat.api.events;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class EventRegistration {
    private final Map<Class<?>, List<Consumer<Object>>> listeners = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public <T> void registerEvent(Class<T> eventClass, Consumer<T> listener) {
        listeners.computeIfAbsent(eventClass, ignored -> new ArrayList<>()).add((Consumer<Object>) listener);
    }

    /** Host glue: runs every listener registered for the event's class or one of its supertypes. */
    public void post(Object event) {
        for (Map.Entry<Class<?>, List<Consumer<Object>>> entry : listeners.entrySet()) {
            if (entry.getKey().isInstance(event)) {
                for (Consumer<Object> listener : List.copyOf(entry.getValue())) {
                    listener.accept(event);
                }
            }
        }
    }
}
