/*
 * Stand-in for the outside platform: a prompt group as sent to the clients (its id).
 */
package com.ralnoro.svcs.form.dto;

import java.io.Serializable;

public class GroupDTO implements Serializable
{
    public String internalId;
}
