/*
 * Stand-in for the outside platform: a workspace server session, with its data and language services.
 */
package com.ralnoro.iom.SAS;

public interface IWorkspace
{
    IDataService DataService();

    ILanguageService LanguageService();
}
