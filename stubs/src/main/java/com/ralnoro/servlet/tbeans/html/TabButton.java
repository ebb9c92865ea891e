/*
 * Stand-in for the outside platform: one tab of a TabMenu (a button with a label and a click script).
 */
package com.ralnoro.servlet.tbeans.html;

public class TabButton extends Button
{
}
