package com.ralnoro.bi.dashboard.alert;

import com.ralnoro.bi.dashboard.persistence.DTOObject;

/**
 * Defines configuration information for notifying various objectSubscribers of the
 * event associated with this object.
 */
public class NotificationConfigInfo implements DTOObject {
    private static final long serialVersionUID = 1L;
    /**
     * Delivery type and hold unit are carried as their enum text values, e.g. "email" and "hours",
     * not as enum constants.
     */
    private String deliveryType;
    /**
     * Holds the template file name, or the default template when the entity had no resolvable
     * location.
     */
    private String emailTemplate;
    /**
     * Read together with holdUnit: 0 when the entity's text could not be parsed or was "0".
     */
    private float holdValue;
    private String holdUnit;
    
    private String message;
    private String subject;

    /**
     * Creates an empty instanace.
     */
    public NotificationConfigInfo() {
        super();
    }

    /**
     * Sets the delivery type.
     * 
     * @param deliveryType The delivery type.
     */
    public void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }

    /**
     * Gets the delivery type.
     * 
     * @return The delivery type.
     */
    public String getDeliveryType() {
        return deliveryType;
    }

    /**
     * Sets the email template file.
     * 
     * @param emailTemplateIdentifier The email template file.
     */
    public void setEmailTemplate(String emailTemplateIdentifier) {
        this.emailTemplate = emailTemplateIdentifier;
    }

    /**
     * Gets the email template file.
     * 
     * @return The email template file.
     */
    public String getEmailTemplate() {
        return emailTemplate;
    }

    /**
     * Sets the quantity of time to hold the notification following the last send.
     * 
     * @param holdValue The quantity of time.
     */
    public void setHoldValue(float holdValue) {
        this.holdValue = holdValue;
    }

    /**
     * Gets the quantity of time to hold the notification following the last send.
     * 
     * @return The quantity of time.
     */
    public float getHoldValue() {
        return holdValue;
    }

    /**
     * Sets the unit of time to hold the notification following the last send.
     * 
     * @param holdUnit The unit of time.
     */
    public void setHoldUnit(String holdUnit) {
        this.holdUnit = holdUnit;
    }

    /**
     * Gets the unit of time to hold the notification following the last send.
     * 
     * @return The unit of time.
     */
    public String getHoldUnit() {
        return holdUnit;
    }


    /**
     * Sets the message that accompanies the notification.
     * @param message The message.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Gets the message that accompanies the notification.
     * @return The message.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Gets the subject line of the notification.
     * 
     * @return The subject.
     */
    public String getSubject() {
        return subject;
    }

    /**
     * Sets the subject line of the notification message.
     * 
     * @param subject The subject line of the notification message.
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }
}
