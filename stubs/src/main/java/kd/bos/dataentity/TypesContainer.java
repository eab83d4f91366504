/*
 * Stand-in for the platform's TypesContainer: classes by name (kept once found) and new instances
 * through their no-argument constructor.
 */
package kd.bos.dataentity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Classes load once through this class's loader and stay cached; failed lookups throw and are not
 * cached.
 */
public class TypesContainer {
	private static final Map<String, Class<?>> types = new ConcurrentHashMap<>();

	public static Class<?> getOrRegister(String className) {
		return types.computeIfAbsent(className, name -> {
			try {
				return Class.forName(name, true, TypesContainer.class.getClassLoader());
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException(e.getMessage(), e);
			}
		});
	}

	public static <T> T createInstance(Class<T> cls) {
		try {
			return cls.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T createInstance(String className) {
		return (T) createInstance(getOrRegister(className));
	}
}
