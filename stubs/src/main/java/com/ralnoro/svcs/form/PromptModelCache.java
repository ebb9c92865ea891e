/*
 * Stand-in for the outside platform: the prompt models in use, in memory, by id.
 */
package com.ralnoro.svcs.form;

import com.ralnoro.prompts.groups.PromptGroupInterface;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PromptModelCache
{
    /** The values of a stored prompt model. */
    public static class PromptValues
    {
        private final PromptGroupInterface group;

        public PromptValues(PromptGroupInterface group)
        {
            this.group = group;
        }

        public PromptGroupInterface getPromptGroup()
        {
            return group;
        }
    }

    /** A stored prompt model. */
    public static class PromptStorage
    {
        public final PromptValues promptValues;

        public PromptStorage(PromptGroupInterface group)
        {
            this.promptValues = new PromptValues(group);
        }
    }

    private static final Map<String, PromptStorage> MODELS = new ConcurrentHashMap<String, PromptStorage>();

    private PromptModelCache()
    {
    }

    public static void putPromptStorage(String id, PromptGroupInterface group)
    {
        MODELS.put(id, new PromptStorage(group));
    }

    /** The stored model; an unknown id has none. */
    public static PromptStorage getPromptStorage(String id)
    {
        PromptStorage storage = MODELS.get(id);
        if (storage == null) {
            throw new IllegalArgumentException("no prompt model " + id);
        }
        return storage;
    }
}
