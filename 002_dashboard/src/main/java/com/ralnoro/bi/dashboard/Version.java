package com.ralnoro.bi.dashboard;

/**
 * Dashboard Version class detailing version and build date of Dashboard runtime
 */
public class Version
{
	 static Package  pkg;
     static String   classname = Version.class.getName();
	 
     /**
	  * Method to print version of Dashboard Runtime to standard output
	  * 
	  * @param args Arguments for printing the Dashboard runtime version
	  */
     public static void main(String [] args)
     {
         System.out.println("SAS BI Dashboard");
         System.out.println("Copyright (c) 2007 by Example Software Corp., Sampletown, USA. All Rights Reserved.");
		 System.out.println("   Version:    " + getVersion() );
		 System.out.println("   Build Date: " + getBuildDate() );
     } 

	 /**
	  * Method to return Dashboard runtime version 
	  * 
	  * @return Version number of Dashboard runtime
	  */
	 public static String getVersion()
	 {
		if (pkg == null)
		{
			getPackage(); 
		}
		
        // Stays null when the jar manifest has no Implementation-Version or the lookup in
        // getPackage failed, and then pkg itself may still be null here.
        return pkg.getImplementationVersion();
	 }

	 /**
	  * Method to return Dashboard Runtime build date
	  * 
	  * @return Build date of the dashboard runtime
	  */
	 public static String getBuildDate()
	 {
         return getBuildDateString();
	 }
	 
	 /**
	  * Method to return Dashboard runtime product name 
	  * 
	  * @return Product name of dashboard runtime
	  */
	 public static String getProductTitle()
	 {
		 if (pkg == null)
		 {
			 getPackage();
		 }
	     return pkg.getImplementationTitle();  
	 }

	 /**
	  * Looks up the package of this class and stores it in pkg
	  */
	 private static void getPackage()
	 {
        try 
		{        	
		    // Loads this class again by its own name, so the Package read here is that of the jar
		    // that holds Version, with its manifest attributes.
		    Class c = Class.forName(classname);
			pkg = c.getPackage();
        } 
		catch(ClassNotFoundException  cnfe) 
		{        	
            // The error is only printed and pkg keeps its old value, so callers that go on to use
            // pkg can still meet null.
            cnfe.printStackTrace();
        }
	 }
    
	/**
	 * Extract build date string from an implementation version
	 * contained in a jar
	 * 
	 * @return  Returns the string of the jar build date
	 */
    private static String getBuildDateString() 
	{
        String implVersion = null;
        String specVersion = null;
        if (pkg == null) {
            getPackage();
        }
        //
        // the implementation version is composed of [spec_version][build_date]
        // if it does not start with the specification version then we don't 
        // know how to determine the date
        //
        specVersion = pkg.getSpecificationVersion();
        implVersion = pkg.getImplementationVersion();
        if (implVersion != null && specVersion != null  )
        {
            // When the implementation version does not begin with the spec version, the whole
            // string is handed back unparsed as the date.
            if (!implVersion.startsWith(specVersion)) 
            {
                return implVersion;   
            }
            // The +1 skips one separator character after the spec version. For spec "4.3" and impl
            // "4.3" or "4.3.", nothing follows it, so no date is returned.
            if (specVersion.length() + 1 >= implVersion.length()) 
            {
                // if it's all spec version we don't know how to find date
                return null;   
            }
       
            // For spec "4.3" and impl "4.3.20070612", this returns "20070612".
            return implVersion.substring(specVersion.length() + 1);
        }
        else 
        {
            return null;
        }
    }
}
