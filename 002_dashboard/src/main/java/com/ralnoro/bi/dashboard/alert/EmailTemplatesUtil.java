package com.ralnoro.bi.dashboard.alert;

public class EmailTemplatesUtil {

	//
	// Public access to the protected registration methods of EmailTemplates.
	//
	public static
	void addEmailTemplate(EmailTemplate emailTemplate)
	{
		// Calls the protected static registration, which is reachable from outside the package
		// only through this class.
		EmailTemplates.addEmailTemplate(emailTemplate);
	}
	
	public static 
	void removeEmailTemplate(EmailTemplate emailTemplate)
	{
		EmailTemplates.removeEmailTemplate(emailTemplate);
	}
	
}
