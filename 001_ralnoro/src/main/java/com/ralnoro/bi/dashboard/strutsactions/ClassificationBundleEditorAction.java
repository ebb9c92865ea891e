/*
 * Declares an empty class that has no members and extends nothing.
 */
package com.ralnoro.bi.dashboard.strutsactions;

public class ClassificationBundleEditorAction {
}
