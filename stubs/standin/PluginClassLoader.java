// Stand-in server runtime: a fresh class loader for the plug-in on a later start in the same JVM, as a server's
// reload gives one, so the plug-in's static state starts clean. Classes of the main class's top two packages are
// defined anew from the same class files; everything else (the server API, libraries) comes from the parent.
package standin;

import java.io.IOException;
import java.io.InputStream;

final class PluginClassLoader extends ClassLoader {
	private final String prefix;

	PluginClassLoader(String mainClass, ClassLoader parent) {
		super(parent);
		String[] parts = mainClass.split("\\.");
		prefix = parts.length > 2 ? parts[0] + "." + parts[1] + "." : mainClass;
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		if (!name.startsWith(prefix)) return super.loadClass(name, resolve);
		synchronized (getClassLoadingLock(name)) {
			Class<?> c = findLoadedClass(name);
			if (c == null) {
				try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
					if (in == null) throw new ClassNotFoundException(name);
					byte[] bytes = in.readAllBytes();
					c = defineClass(name, bytes, 0, bytes.length);
				} catch (IOException e) {
					throw new ClassNotFoundException(name, e);
				}
			}
			if (resolve) resolveClass(c);
			return c;
		}
	}
}
