/*
 * Stand-in for the outside platform: a stored process object of the plain stored process service. It holds its
 * name, source, parameters, prompt values and input streams. The stored process server is not rebuilt: running it
 * runs no code; the execution completes at once, its log lists what was submitted, its input streams stay empty and
 * it writes no result package. Which stored processes write result packages is a stored definition:
 * stand-ins.properties, storedprocess.packageCapable (names).
 */
package com.ralnoro.services.storedprocess;

import com.ralnoro.prompts.PromptValues;
import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.groups.PromptGroup;
import com.ralnoro.standins.StandInSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StoredProcess implements StoredProcess2Interface
{
    private final StoredProcessService service;
    private final Map<String, String> parameters = new LinkedHashMap<String, String>();
    private final List<String> inputStreams = new ArrayList<String>();
    private final PromptValues promptValues = new PromptValues(new PromptGroup());
    private String name;
    private String source;

    StoredProcess(StoredProcessService service)
    {
        this.service = service;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setSourceFromFile(String directory, String fileName)
    {
        this.source = directory + "/" + fileName;
    }

    public void setParameterValue(String name, String value)
    {
        parameters.put(name, value);
    }

    public void setParameterValues(Map parameters)
    {
        for (Iterator it = parameters.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            Object value = entry.getValue();
            String text = value instanceof String[] ? join((String[]) value) : (value == null ? null : value.toString());
            this.parameters.put(String.valueOf(entry.getKey()), text);
        }
    }

    public void addInputStream(String name)
    {
        inputStreams.add(name);
    }

    public boolean isPackageCapable()
    {
        return name != null && StandInSettings.list("storedprocess.packageCapable").contains(name);
    }

    public PromptValuesInterface getPromptValues()
    {
        return promptValues;
    }

    public ExecutionInterface execute(boolean wait, Object listener, boolean flag, String sessionId)
            throws SessionNotFoundException
    {
        String session = service.useSession(sessionId);
        List<String> log = new ArrayList<String>();
        log.add("Stored process " + name + " (source " + source + ") on stored process server "
                + service.getServer() + ", session " + session);
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            log.add("Parameter " + entry.getKey() + "=" + entry.getValue());
        }
        for (PromptDefinitionInterface definition : promptValues.getPromptGroup().getPromptDefinitions(true)) {
            log.add("Prompt " + definition.getPromptName() + "=" + promptValues.getPromptValue(definition));
        }
        log.add("No code was run: this stored process server is a stand-in.");
        return new Execution(session, log, inputStreams);
    }

    public void destroy()
    {
        parameters.clear();
        inputStreams.clear();
    }

    private static String join(String[] values)
    {
        return values.length == 1 ? values[0] : Arrays.asList(values).toString();
    }
}
