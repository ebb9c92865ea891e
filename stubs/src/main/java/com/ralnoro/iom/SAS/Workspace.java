/*
 * Stand-in for the outside platform: a plain workspace server session on this machine. Its data service reads the
 * JDBC URL from stand-ins.properties (workspace.jdbc.url); its language service keeps the submitted code as the log
 * (no code is run here).
 */
package com.ralnoro.iom.SAS;

import com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControlSeqHolder;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineTypeSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.standins.StandInSettings;

import java.util.ArrayList;
import java.util.List;

public class Workspace implements IWorkspace
{
    private final List<String> log = new ArrayList<String>();

    private final IDataService dataService = new IDataService() {
        public String getJdbcUrl()
        {
            return StandInSettings.get("workspace.jdbc.url");
        }
    };

    private final ILanguageService languageService = new ILanguageService() {
        public void Submit(String code)
        {
            synchronized (log) {
                if (code != null) {
                    for (String line : code.split("\r?\n")) {
                        log.add(line);
                    }
                }
            }
        }

        public void FlushLogLines(int numLinesRequested, CarriageControlSeqHolder carriageControls,
                LineTypeSeqHolder lineTypes, StringSeqHolder logLines)
        {
            synchronized (log) {
                int n = Math.min(Math.max(numLinesRequested, 0), log.size());
                List<String> flushed = new ArrayList<String>(log.subList(0, n));
                log.subList(0, n).clear();
                logLines.value = flushed.toArray(new String[n]);
                carriageControls.value = new int[n];
                lineTypes.value = new int[n];
            }
        }
    };

    public IDataService DataService()
    {
        return dataService;
    }

    public ILanguageService LanguageService()
    {
        return languageService;
    }
}
