/*
 * Stand-in for the outside platform: the kinds of a user's home folders.
 */
package com.ralnoro.services.information;

public enum UserFolderType
{
    APPFOLDER
}
