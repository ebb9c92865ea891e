package com.ralnoro.bi.dashboard.alert;

import com.ralnoro.bi.dashboard.common.DashboardFrameworkEntity;
import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.persistence.DTOContainer;

/**
 * Defines configuration information for notifying various subscribers of the
 * event associated with this object.
 */
public class NotificationConfig extends DashboardFrameworkEntity
        implements DTOContainer {
	
    private static final long serialVersionUID = 1L;
    
	/**
	 * An Enum describing the various delivery types.
	 */
	public static enum DELIVERY_TYPE {
		/**
		 * The text values are what the DTO carries and what getEnum and isValid match, ignoring
		 * case.
		 */
		EMAIL("email"), PORTLET("portlet"), EMAIL_AND_PORTLET("email_and_portlet");
		
		private String _deliveryType;
		
		DELIVERY_TYPE(String deliveryType) {
			this._deliveryType = deliveryType;
		}
		
		/**
		 * Gets the text description of this delivery type.
		 * 
		 * @return The text description of this delivery type.
		 */
		public String getText() { return _deliveryType; }
		
		/***
		 * Returns whether the specified text is a valid enum text.
		 *  
		 * @param text The text to check.
		 * @return True if the string associated with the enumerated type is 
		 * valid. False if the param is null or empty OR not a valid notification type.
		 */
		public static boolean isValid(String text) {
			// Case-insensitive, so "EMAIL" and "email" are both valid; an empty string matches no
			// text and returns false.
			return (text == null ? false :
			    (EMAIL.getText().equalsIgnoreCase(text) ||
			    PORTLET.getText().equalsIgnoreCase(text) ||
			    EMAIL_AND_PORTLET.getText().equalsIgnoreCase(text))
			);
		}
		
		/**
		 * Returns the enum associated with the specified text.
		 * @param text The text label of the enum.
		 * @return The enum assocaited with the text, null if it is not found.
		 */
		public static DELIVERY_TYPE getEnum(String text) {
			// Returns null both for null and for unknown text, so callers cannot tell the two
			// apart.
			if (text == null) {
				return null;
			}
			
			if (EMAIL.getText().equalsIgnoreCase(text)) {
				return EMAIL;
			} else if (PORTLET.getText().equalsIgnoreCase(text)) {
				return PORTLET;
			} else if (EMAIL_AND_PORTLET.getText().equalsIgnoreCase(text)) {
				return EMAIL_AND_PORTLET;
			} else {
				return null;
			}
		}
	}
	
	/**
	 * An Enum describing the various hold units.
	 */
	public static enum HOLD_UNIT {
		HOURS("hours"), 
		DAYS("days"), 
		WEEKS("weeks"), 
		MONTHS("months");
		
		private String _holdUnit;
		
		HOLD_UNIT(String holdUnit) {
			this._holdUnit = holdUnit;
		}
		
		/**
		 * Gets the text description of this hold unit type.
		 * 
		 * @return The text description of this hold unit type.
		 */
		public String getText() { return _holdUnit; }
		
		/***
		 * Returns whether the specified text is a valid enum text.
		 * 
		 * @param text The text to check.
		 * @return True if the string associated with the enumerated type is 
		 * valid. False if the param is null or empty OR not a valid hold unit.
		 */
		public static boolean isValid(String text) {
			// Same matching rules as DELIVERY_TYPE.isValid: null or unmatched text gives false,
			// case is ignored.
			return (text == null ? false :
				(HOURS.getText().equalsIgnoreCase(text) ||
				DAYS.getText().equalsIgnoreCase(text) ||
				WEEKS.getText().equalsIgnoreCase(text) ||
				MONTHS.getText().equalsIgnoreCase(text))
			);
		}
		
		/**
		 * Returns the enumerated type associated with the specified text.
		 * @param text The text label of the enum.
		 * @return The enum assocaited with the text, null if it is not found.
		 */
		public static HOLD_UNIT getEnum(String text) {
			// Null and unrecognised text both give null; "Days" maps to DAYS.
			if (text == null) {
				return null;
			}
			
			if (HOURS.getText().equalsIgnoreCase(text)) {
				return HOURS;
			} else if (DAYS.getText().equalsIgnoreCase(text)) {
				return DAYS;
			} else if (WEEKS.getText().equalsIgnoreCase(text)) {
				return WEEKS;
			} else if (MONTHS.getText().equalsIgnoreCase(text)) {
				return MONTHS;
			} else {
				return null;
			}
		}
	}
	
	// Set the default value(s).
	public static final DELIVERY_TYPE DEFAULT_DELIVERY_TYPE = DELIVERY_TYPE.EMAIL;
	public static final HOLD_UNIT DEFAULT_HOLD_UNIT = HOLD_UNIT.HOURS;
	
	// Attribute values.
	private DELIVERY_TYPE deliveryType = DEFAULT_DELIVERY_TYPE;
	private ObjectLocation emailTemplateLocation;
	/**
	 * Text so any input can be stored; getDTO converts it to a float, and "0" parses to 0.
	 */
	private String holdValue = "0";
	private HOLD_UNIT holdUnit = DEFAULT_HOLD_UNIT;
	
	private String message = null;
	private String subject = null;
	
	/**
	 * Creates an empty instance.
	 */
	public NotificationConfig() {
	    super(true);
	}
	
	/**
	 * Sets the delivery type.
	 * 
	 * @param deliveryType The delivery type.
	 */
	public void setDeliveryType(NotificationConfig.DELIVERY_TYPE deliveryType) {
		this.deliveryType = deliveryType;
	}
	
	/**
	 * Gets the delivery type.
	 * 
	 * @return The delivery type.
	 */
	public NotificationConfig.DELIVERY_TYPE getDeliveryType() {
		return deliveryType;
	}

	/**
	 * Returns the email template location.
	 * 
	 * @return The email template location.
	 */
	public ObjectLocation getEmailTemplateLocation() {
	    return this.emailTemplateLocation;
	}
	
	/**
	 * Sets the email template location.
	 * @param LOC Sets the email template location.
	 */
	public void setEmailTemplateLocation(ObjectLocation LOC) {
	    this.emailTemplateLocation = LOC;
	}
	
	/**
	 * Gets the hold unit.
	 * 
	 * @return The hold unit.
	 */
	public NotificationConfig.HOLD_UNIT getHoldUnit() {
		return holdUnit;
	}

	/**
	 * Sets the hold unit.
	 * 
	 * @param holdUnit The hold unit.
	 */
	public void setHoldUnit(NotificationConfig.HOLD_UNIT holdUnit) {
		this.holdUnit = holdUnit;
	}

	/**
	 * Gets the hold unit quantity.
	 * 
	 * @return The hold value.
	 */
	public String getHoldValue() {
		return holdValue;
	}

	/**
	 * Set the hold unit quantity.
	 * @param holdValue The hold value.
	 */
	public void setHoldValue(String holdValue) {
		this.holdValue = holdValue;
	}

	/**
	 * Gets the message that accompanies the notification.
	 * @return The message.  May be null or empty.
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Sets the message that accompanies the notification.
	 * @param message The message.
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Gets the subject line of the notification message.
	 * 
	 * @return The subject line of the notification message.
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

	
	/**
	 * {@inheritDoc}
	 */
	public NotificationConfigInfo getDTO() {
		NotificationConfigInfo nc = new NotificationConfigInfo();
        
        // Throws NullPointerException if setDeliveryType was called with null.
        nc.setDeliveryType(getDeliveryType().getText());
        
        EmailTemplate template = null;

        ObjectLocation loc = getEmailTemplateLocation();
         // With no location, or no template found for it, the DTO gets
         // EmailTemplate.DEFAULT_TEMPLATE rather than null.
         if (loc != null) {
        	 template = EmailTemplates.getEmailTemplate(loc);
        
         }
        
        nc.setEmailTemplate(template == null ? EmailTemplate.DEFAULT_TEMPLATE : 
            template.getTemplateFile());
        try {
        	// An unparsable hold value is ignored silently, leaving the DTO's hold value at 0; for
        	// example "2.5" becomes 2.5f, "two" becomes 0.
        	nc.setHoldValue(Float.parseFloat(this.getHoldValue()));
        }
        catch (NumberFormatException nfe) {
        	//do nothing
        }
        // Throws NullPointerException if setHoldUnit was called with null.
        nc.setHoldUnit(this.getHoldUnit().getText());
        // Message and subject pass through unchanged and may be null.
        nc.setMessage(this.getMessage());
        nc.setSubject(this.getSubject());
        return nc;
    }
}
