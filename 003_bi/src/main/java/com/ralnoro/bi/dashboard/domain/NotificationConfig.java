package com.ralnoro.bi.dashboard.domain;

import com.ralnoro.bi.dashboard.common.ObjectLocation;

/**
 * Configures information related to the notification of the dashboard
 */
public class NotificationConfig extends DomainEntityObject
{
    private static final long serialVersionUID = 1L;
    private String deliveryType;
    /**
     * The hold value and hold unit are kept as separate strings. Neither is parsed or checked
     * here.
     */
    private String holdValue;
    private String holdUnit;
    private ObjectLocation emailTemplateLocation;
    /**
     * The message and subject stay null until they are set, and a null is passed through
     * unchanged.
     */
    private String message = null;
    private String subject = null;

    /**
     * Set the subject of the notification
     * @param subject - the subject to set
     */
    public void setSubject(String subject)
    {
    	this.subject = subject;
    }
    
    /**
     * @return the subject of the notification (used for such things as an email subject line)
     */
    public String getSubject()
    {
    	return this.subject;
    }
    
    /**
     * Sets the message used in the notification (used for such things as an email message body)
     * @param message - the message to set
     */
    public void setMessage(String message)
    {
    	this.message = message;
    }
    
    /**
     * @return the message used in the notification (used for such things as an email message body)
     */
    public String getMessage()
    {
    	return this.message;	
    }
    
    /**
     * Set the deliveryType
     * 
     * @param deliveryType
     *            - the deliveryType to set
     */
    public void setDeliveryType(String deliveryType)
    {
        this.deliveryType = deliveryType;
    }

    /**
     * @return the deliveryType
     */
    public String getDeliveryType()
    {
        return this.deliveryType;
    }

    /**
     * @return the emailTemplateLocation
     */
    public ObjectLocation getEmailTemplateLocation()
    {
        return emailTemplateLocation;
    }

    /**
     * @param emailTemplateLocation
     *            the emailTemplateLocation to set
     */
    public void setEmailTemplateLocation(ObjectLocation emailTemplateLocation)
    {
        // The location object is stored by reference, so later changes to it are seen here.
        this.emailTemplateLocation = emailTemplateLocation;
    }

    /**
     * @return the holdUnit
     */
    public String getHoldUnit()
    {
        return holdUnit;
    }

    /**
     * @param holdUnit
     *            the holdUnit to set
     */
    public void setHoldUnit(String holdUnit)
    {
        this.holdUnit = holdUnit;
    }

    /**
     * @return the holdValue
     */
    public String getHoldValue()
    {
        return holdValue;
    }

    /**
     * @param holdValue
     *            the holdValue to set
     */
    public void setHoldValue(String holdValue)
    {
        this.holdValue = holdValue;
    }
}
