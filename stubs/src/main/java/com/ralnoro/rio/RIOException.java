/*
 * Stand-in for the outside platform: the error of an MVA (workspace data service) call.
 */
package com.ralnoro.rio;

import java.sql.SQLException;

public class RIOException extends SQLException
{
}
