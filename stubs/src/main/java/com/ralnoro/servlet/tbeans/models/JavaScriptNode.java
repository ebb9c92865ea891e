/*
 * Stand-in for the outside platform: an entry (text and value) of a list model that a page hands to its
 * scripts.
 */
package com.ralnoro.servlet.tbeans.models;

public class JavaScriptNode extends Item
{
}
