// Stand-in server runtime: one @EventHandler method of a registered listener.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

public class RegisteredHandler {
	public final Plugin plugin;
	public final Listener listener;
	public final Method method;
	public final EventPriority priority;
	public final boolean ignoreCancelled;

	public RegisteredHandler(Plugin plugin, Listener listener, Method method, EventPriority priority, boolean ignoreCancelled) {
		this.plugin = plugin;
		this.listener = listener;
		this.method = method;
		this.priority = priority;
		this.ignoreCancelled = ignoreCancelled;
		method.setAccessible(true);
	}

	/** Runs the handler unless the event is cancelled and the handler ignores cancelled events. Errors are printed, as a server logs them. */
	public void call(Event event) {
		if (!method.getParameterTypes()[0].isInstance(event)) return;
		if (ignoreCancelled && event instanceof Cancellable && ((Cancellable) event).isCancelled()) return;
		try {
			method.invoke(listener, event);
		} catch (InvocationTargetException e) {
			// Bukkit logs handler errors through the server logger; this stub prints them to
			// standard output.
			System.out.println("[server] error in " + listener.getClass().getSimpleName() + "." + method.getName() + " handling " + event.getEventName() + ":");
			e.getCause().printStackTrace();
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
