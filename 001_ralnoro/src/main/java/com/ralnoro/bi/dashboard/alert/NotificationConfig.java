/*
 * Editable notification settings for an alert, all held as strings. AlertsManager compares
 * deliveryType and holdUnit with the constants below and parses holdValue as a float.
 */
package com.ralnoro.bi.dashboard.alert;

import com.ralnoro.bi.dashboard.common.DashboardFrameworkEntity;

public class NotificationConfig extends DashboardFrameworkEntity {
    public static final String DELIVERY_TYPE_EMAIL = "email";
    /**
     * AlertsManager matches these with equals: portlet and email-and-portlet each pick their own
     * delivery code, while email, like any other value, keeps the default code.
     */
    public static final String DELIVERY_TYPE_PORTLET = "portlet";
    public static final String DELIVERY_TYPE_EMAIL_AND_PORTLET = "email_and_portlet";

    /**
     * Hours has no branch of its own in AlertsManager and keeps the one-hour-based interval.
     */
    public static final String HOLD_UNIT_HOURS = "hours";
    public static final String HOLD_UNIT_DAYS = "days";
    public static final String HOLD_UNIT_WEEKS = "weeks";
    public static final String HOLD_UNIT_MONTHS = "months";

    private String deliveryType = DELIVERY_TYPE_EMAIL;
    private String emailTemplateId;
    /**
     * "0" means no hold interval is set when the alert is registered.
     */
    private String holdValue = "0";
    private String holdUnit = HOLD_UNIT_HOURS;
    private String message = null;
    /**
     * Null or empty leaves the alert named with the fixed default alert name.
     */
    private String subject = null;

    public NotificationConfig() {
    }
    public String getDeliveryType() {
        return deliveryType;
    }
    public void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }

    public String getEmailTemplateId() {
        return emailTemplateId;
    }
    public void setEmailTemplateId(String emailTemplateId) {
        this.emailTemplateId = emailTemplateId;
    }

    public String getHoldUnit() {
        return holdUnit;
    }
    public void setHoldUnit(String holdUnit) {
        this.holdUnit = holdUnit;
    }

    public String getHoldValue() {
        return holdValue;
    }
    public void setHoldValue(String holdValue) {
        this.holdValue = holdValue;
    }

    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }

    public String getSubject() {
        return subject;
    }
    public void setSubject(String subject) {
        this.subject = subject;
    }

}
