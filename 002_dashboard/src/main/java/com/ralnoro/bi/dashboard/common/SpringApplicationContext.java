package com.ralnoro.bi.dashboard.common;

import org.springframework.context.ApplicationContext;

/**
 * Static access to the web application's Spring context, for the classes that are not Spring
 * beans themselves. The context is handed over by
 * {@link com.ralnoro.bi.dashboard.context.ContextLoaderListener} once it has started; until
 * then getContext returns null.
 */
public class SpringApplicationContext {

	private static ApplicationContext context = null;

	private SpringApplicationContext() {
	}

	/**
	 * Remembers the started context of the web application.
	 * @param applicationContext the context, or null when it is closed
	 */
	public static void setContext(ApplicationContext applicationContext) {
		// A later call replaces the remembered context. Passing null makes getBean fail until a
		// context is set again.
		context = applicationContext;
	}

	/**
	 * @return the web application's context, or null before it has started
	 */
	public static ApplicationContext getContext() {
		return context;
	}

	/**
	 * Looks up a bean of the web application's context by its name.
	 * @param beanName the bean name of the Spring XML
	 * @return the bean
	 */
	public static Object getBean(String beanName) {
		// Before a context is set, or after it is set back to null, this throws a
		// NullPointerException instead of returning null.
		return context.getBean(beanName);
	}
}
