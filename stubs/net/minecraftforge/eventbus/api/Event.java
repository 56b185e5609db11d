// Stand-in for Forge's Event (net.minecraftforge.eventbus.api): the base of every event, with cancelling.
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;

    /** True when this event's class, or one of its superclasses, is marked {@link Cancelable}. */
    public boolean isCancelable() {
        for (Class<?> type = getClass(); type != null; type = type.getSuperclass()) {
            if (type.isAnnotationPresent(Cancelable.class)) return true;
        }
        return false;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) {
            throw new UnsupportedOperationException("Attempted to cancel an event that is not cancelable: " + getClass().getName());
        }
        canceled = cancel;
    }
}
