/*
 * Stand-in for the outside platform: finds a platform component by name among the beans of the web
 * application's Spring context.
 */
package com.ralnoro.common.components;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

public final class SpringComponentFacade
{
    private static final SpringComponentFacade INSTANCE = new SpringComponentFacade();

    private SpringComponentFacade()
    {
    }

    public static SpringComponentFacade getInstance()
    {
        return INSTANCE;
    }

    public Object getComponent(String name)
    {
        WebApplicationContext context = ContextLoader.getCurrentWebApplicationContext();
        if (context == null) {
            throw new IllegalStateException("no Spring context for component " + name);
        }
        return context.getBean(name);
    }
}
