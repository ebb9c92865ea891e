/*
 * Serializable form of NotificationConfig. copyFromConfig copies its fields, resolving the email
 * template id to a template file through IndicatorManager and parsing the hold value into a float.
 */
package com.ralnoro.bi.dashboard.alert;

import com.ralnoro.bi.dashboard.indicator.IndicatorManager;

import java.io.Serializable;

public class NotificationConfigInfo implements Serializable {
    private String deliveryType;
    private String emailTemplate;
    private float holdValue;
    private String holdUnit;
    private String message;
    private String subject;

    public NotificationConfigInfo() {
    }

    public String getDeliveryType() {
        return deliveryType;
    }
    public void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }

    public String getEmailTemplate() {
        return emailTemplate;
    }
    public void setEmailTemplate(String emailTemplate) {
        this.emailTemplate = emailTemplate;
    }

    public String getHoldUnit() {
        return holdUnit;
    }
    public void setHoldUnit(String holdUnit) {
        this.holdUnit = holdUnit;
    }

    public float getHoldValue() {
        return holdValue;
    }
    /**
     * Accepts only whole numbers, which are widened into the float field, while copyFromConfig can
     * store fractions such as 1.5.
     */
    public void setHoldValue(int holdValue) {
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

    public void copyFromConfig(NotificationConfig config) {
        deliveryType = config.getDeliveryType();
        String emailTemplateId = config.getEmailTemplateId();
        EmailTemplate template = IndicatorManager.getInstance().getEmailTemplate(emailTemplateId);
        // The default template file is used whenever the IndicatorManager lookup returns null.
        emailTemplate = EmailTemplate.DEFAULT_TEMPLATE;
        if (template != null) {
            emailTemplate = template.getTemplateFile();
        }
        // Float.parseFloat throws NumberFormatException for a non-numeric hold value, so the hold
        // unit, message and subject are then not copied.
        holdValue = Float.parseFloat(config.getHoldValue());
        holdUnit = config.getHoldUnit();
        message = config.getMessage();
        subject = config.getSubject();
    }
}
