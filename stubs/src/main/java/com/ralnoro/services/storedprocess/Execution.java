/*
 * Stand-in for the outside platform: a completed execution of a stand-in stored process (see StoredProcess): status
 * 3, condition code 0, the log it was given, no output parameters, empty input streams and no result package.
 */
package com.ralnoro.services.storedprocess;

import com.ralnoro.services.publish.ResultPackageInterface;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Execution implements Execution2Interface
{
    private static final int COMPLETED = 3;

    private final String sessionId;
    private final List<String> log;
    private final List<String> inputStreams;

    Execution(String sessionId, List<String> log, List<String> inputStreams)
    {
        this.sessionId = sessionId;
        this.log = new ArrayList<String>(log);
        this.inputStreams = new ArrayList<String>(inputStreams);
    }

    public int getStatus()
    {
        return COMPLETED;
    }

    public int waitForCompletion(int milliseconds)
    {
        return COMPLETED;
    }

    public String readSASLog(int firstLine, int count)
    {
        int from = Math.max(firstLine - 1, 0);
        int to = count < 0 ? log.size() : Math.min(log.size(), from + count);
        StringBuilder text = new StringBuilder();
        for (int i = from; i < to; i++) {
            text.append(log.get(i)).append('\n');
        }
        return text.toString();
    }

    public String getSessionID()
    {
        return sessionId;
    }

    public String getOutputParameter(String name)
    {
        return null;
    }

    public InputStream getInputStream(String name)
    {
        return inputStreams.contains(name) ? new ByteArrayInputStream(new byte[0]) : null;
    }

    public void destroy()
    {
        log.clear();
    }

    public int getSASConditionCode()
    {
        return 0;
    }

    public ExecutionException[] getExceptions()
    {
        return new ExecutionException[0];
    }

    public ResultPackageInterface getResultPackage()
    {
        return null;
    }
}
