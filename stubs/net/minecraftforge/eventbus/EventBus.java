// Stand-in for net.minecraftforge.eventbus.EventBus of Forge
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Listener(Class<?> type, Object target, Method method, Consumer<Object> consumer) {}

    private final List<Listener> listeners = new ArrayList<>();

    /** An instance binds its instance @SubscribeEvent methods, a Class its static ones. */
    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        for (Method m : type.getDeclaredMethods()) {
            if (!m.isAnnotationPresent(SubscribeEvent.class) || m.getParameterCount() != 1) continue;
            if (Modifier.isStatic(m.getModifiers()) != isClass) continue;
            m.setAccessible(true);
            listeners.add(new Listener(m.getParameterTypes()[0], isClass ? null : target, m, null));
        }
    }

    /** The lambda's event type is erased, so a listener that cannot take an event is skipped. */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        listeners.add(new Listener(Event.class, null, null, (Consumer<Object>) (Consumer<?>) consumer));
    }

    @Override
    public boolean post(Event event) {
        // Later listeners still run after one cancels; Forge by default skips them once the event
        // is canceled.
        for (Listener l : new ArrayList<>(listeners)) {
            if (!l.type().isInstance(event)) continue;
            if (l.consumer() != null) {
                try {
                    l.consumer().accept(event);
                } catch (ClassCastException e) {
                    // The lambda's own frame is hidden, so a cast failing in it shows this class on top.
                    StackTraceElement[] at = e.getStackTrace();
                    if (at.length == 0 || !at[0].getClassName().equals(EventBus.class.getName())) throw e;
                }
                continue;
            }
            try {
                l.method().invoke(l.target(), event);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException re) throw re;
                if (e.getCause() instanceof Error err) throw err;
                throw new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return event.isCanceled();
    }

    /** Drops every listener, as a new game process starts with none. */
    public void shutdown() {
        listeners.clear();
    }
}
