/*
 * Lazily builds and caches one object per requested class, using that class's no-argument
 * constructor, behind a single shared factory. Callers reach it through getFactory and get, and
 * must cast the returned Object themselves.
 */
package br.com.zenmeren.afp;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out one shared instance per class, made with its no-argument constructor on first use.
 */
public final class FactoryUtil {

	private static final FactoryUtil FACTORY = new FactoryUtil();

	private final Map<Class<?>, Object> instancias = new ConcurrentHashMap<>();

	private FactoryUtil() {
	}

	public static FactoryUtil getFactory() {
		return FACTORY;
	}

	public Object get(final Class<?> clazz) {
		// computeIfAbsent calls criar at most once per class, even under concurrent calls. A
		// constructor that throws leaves no entry, so a later get tries again.
		return instancias.computeIfAbsent(clazz, FactoryUtil::criar);
	}

	private static Object criar(final Class<?> clazz) {
		try {
			return clazz.getDeclaredConstructor().newInstance();
		} catch (InstantiationException | IllegalAccessException | InvocationTargetException
				| NoSuchMethodException e) {
			throw new IllegalStateException("Falha ao criar instancia de " + clazz.getName(), e);
		}
	}
}
