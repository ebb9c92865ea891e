package com.ralnoro.bi.dashboard.security.forms;

/**
 * A user or group as shown in the add users and groups list: its id ("group_" or "person_" plus
 * the identity name), the name shown, and whether it was shown checked.
 */
public class DisplaySubscriber {

    /**
     * Immutable. For example, "group_Admins" for a group named Admins.
     */
    private final String id;

    private final String name;

    /**
     * The state when the list was built; nothing here updates it.
     */
    private final boolean checked;

    public DisplaySubscriber(String id, String name, boolean checked) {
        this.id = id;
        this.name = name;
        this.checked = checked;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }
}
