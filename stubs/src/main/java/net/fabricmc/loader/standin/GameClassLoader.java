// Stand-in launcher (own code): the class loader that defines game and mod classes through Mixin.
package net.fabricmc.loader.standin;

import java.io.IOException;
import java.io.InputStream;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.throwables.IllegalClassLoadError;

/**
 * Defines itself every game, mod and host class (read from the parent's class path and passed
 * through Mixin's transformer), so they all share this loader; everything else goes to the parent.
 */
final class GameClassLoader extends ClassLoader {
	private static final String[] OWN = {"net.minecraft.", "com.mojang.", "com.dramelia.", "standin.host."};

	static {
		registerAsParallelCapable();
	}

	private final IMixinTransformer transformer;

	GameClassLoader(ClassLoader parent, IMixinTransformer transformer) {
		super("standin-game", parent);
		this.transformer = transformer;
	}

	/**
	 * Bytes of a class file on the launcher's class path, or null when there is none.
	 */
	static byte[] bytes(String path) throws IOException {
		try (InputStream in = Launch.class.getClassLoader().getResourceAsStream(path)) {
			return in != null ? in.readAllBytes() : null;
		}
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		if (!own(name)) {
			return super.loadClass(name, resolve);
		}
		synchronized (getClassLoadingLock(name)) {
			Class<?> type = findLoadedClass(name);
			if (type == null) {
				type = define(name);
			}
			if (resolve) {
				resolveClass(type);
			}
			return type;
		}
	}

	private Class<?> define(String name) throws ClassNotFoundException {
		byte[] bytes;
		try {
			bytes = bytes(name.replace('.', '/') + ".class");
		} catch (IOException e) {
			throw new ClassNotFoundException(name, e);
		}
		if (bytes == null) {
			throw new ClassNotFoundException(name);
		}
		try {
			// Mixin applies the mixins targeting this class, and refuses a mixin class itself
			// (accessor interfaces excepted: the targets implement them). A mixin that fails to
			// apply stops the game.
			bytes = transformer.transformClassBytes(name, name, bytes);
		} catch (IllegalClassLoadError e) {
			throw new ClassNotFoundException(e.getMessage(), e);
		} catch (Throwable t) {
			System.err.println("[mixin] ERROR: could not transform " + name + ": " + t);
			t.printStackTrace();
			System.exit(1);
		}
		return defineClass(name, bytes, 0, bytes.length);
	}

	private static boolean own(String name) {
		for (String prefix : OWN) {
			if (name.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}
}
