/*
 * Stand-in for the outside platform: reads the prompts of a report. The report server is not here: a report's
 * prompts are its stored definition in stand-ins.properties, report.prompts.<report SBIP URL> = a comma list of
 * <entity attribute id>:<label>; a report with none there has no prompts.
 */
package com.ralnoro.report.models;

import com.ralnoro.report.models.prompteditem.PromptInformation;
import com.ralnoro.report.models.prompteditem.PromptedItemID;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.standins.StandInSettings;

import java.util.List;

public final class ReportUtils
{
    private ReportUtils()
    {
    }

    public static PromptInformation[] getPromptInformation(String sbipUrl, SessionContextInterface sessionContext)
    {
        List<String> entries = StandInSettings.list("report.prompts." + sbipUrl);
        PromptInformation[] prompts = new PromptInformation[entries.size()];
        for (int i = 0; i < prompts.length; i++) {
            String entry = entries.get(i);
            int colon = entry.indexOf(':');
            String id = colon < 0 ? entry : entry.substring(0, colon);
            String label = colon < 0 ? entry : entry.substring(colon + 1);
            prompts[i] = new PromptInformation(new PromptedItemID(id), label);
        }
        return prompts;
    }
}
