package com.ralnoro.bi.dashboard.remotesvcs;

/**
 * This class represents mobile parameter objects for use in 
 * Web Services transactions. 
 *
 */
public class MobileParametersObject {
	
	private static final String COMMA	=	",";
	private static final String NULL	=	"<null>";
	/**
	 * Every field is a free-form String, resolution included. Nothing is parsed or checked.
	 */
	private String szOSVersion;
	private String szLocale;
	private String szDeviceType;
	private String szDeviceModel;
	private String szMobileAppVersion;
	private String szDeviceResolutionWidth;
	private String szDeviceResolutionHeight;
	private String szDeviceCareer;
	private String szDeviceID;
	
   	
	/**
	 * 
	 * @param szOSVersion Mobile operating system version
	 */
	public void setMobileOSVersion(String szOSVersion) {
		this.szOSVersion = szOSVersion;
	}

	/**
	 * 
	 * @return mobile operating system version
	 */
	public String getMobileOSVersion() {
		return this.szOSVersion;
	}
	
	/**
	 * 
	 * @param szDeviceID Device ID
	 */
	public void setDeviceID(String szDeviceID) {
		this.szDeviceID = szDeviceID;
	}

	/**
	 * 
	 * @return device ID
	 */
	public String getDeviceID() {
		return this.szDeviceID;
	}
	
	/**
	 * 
	 * @param szLocale Locale
	 */
	public void setLocale(String szLocale) {
		this.szLocale = szLocale;
	}

	/**
	 * 
	 * @return locale
	 */
	public String getLocale() {
		return this.szLocale;
	}
	
	/**
	 * 
	 * @return device type
	 */
	public String getDeviceType() {
		return szDeviceType;
	}
	
	/**
	 * 
	 * @param szDeviceType Device type
	 */
	public void setDeviceType(String szDeviceType) {
		this.szDeviceType = szDeviceType;
	}
	
	/**
	 * 
	 * @return device model
	 */
	public String getDeviceModel() {
		return szDeviceModel;
	}
	
	/**
	 * 
	 * @param szDeviceModel device model
	 */
	public void setDeviceModel(String szDeviceModel) {
		this.szDeviceModel = szDeviceModel;
	}
	
	/**
	 * 
	 * @return mobile application version
	 */
	public String getMobileAppVersion() {
		return szMobileAppVersion;
	}
	
	/**
	 * 
	 * @param szMobileAppVersion mobile application version
	 */
	public void setMobileAppVersion(String szMobileAppVersion) {
		this.szMobileAppVersion = szMobileAppVersion;
	}
	
	/**
	 * 
	 * @return device resolution width
	 */
	public String getDeviceResolutionWidth() {
		return this.szDeviceResolutionWidth;
	}
	
	/**
	 * 
	 * @param szDeviceResolutionWidth device resolution width
	 */
	public void setDeviceResolutionWidth(String szDeviceResolutionWidth) {
		this.szDeviceResolutionWidth = szDeviceResolutionWidth;
	}
	
	/**
	 * 
	 * @return device resolution height
	 */
	public String getDeviceResolutionHeight() {
		return this.szDeviceResolutionHeight;
	}
	
	/**
	 * 
	 * @param szDeviceResolutionHeight device resolution height
	 */
	public void setDeviceResolutionHeight(String szDeviceResolutionHeight) {
		this.szDeviceResolutionHeight = szDeviceResolutionHeight;
	}
	
	/**
	 * 
	 * @return device career
	 */
	public String getDeviceCareer() {
		return this.szDeviceCareer;
	}
	
	/**
	 * 
	 * @param szDeviceCareer device career
	 */
	public void setDeviceCareer(String szDeviceCareer) {
		this.szDeviceCareer = szDeviceCareer;
	}
	
	/**
	 * To create a string for the mobile parameters object
	 */
	@Override
	public String toString() {
		// Each field after the first is preceded by a comma, so there is no trailing separator.
		// szDeviceID is not printed.
		StringBuffer sb = new StringBuffer(100);
		sb.append("szOSVersion=");
		if (szOSVersion != null) {
			sb.append(szOSVersion);
		} else {
			sb.append(NULL);
		}
		sb.append(COMMA).append("szLocale=");
		if (szLocale != null) {
			sb.append(szLocale);
		} else {
			sb.append(NULL);
		}
		sb.append(COMMA).append("szDeviceType=");
		if (szDeviceType != null) {
			sb.append(szDeviceType);
		} else {
			sb.append(NULL);
		}
		sb.append(COMMA).append("szDeviceModel=");
		if (szDeviceModel != null) {
			sb.append(szDeviceModel);
		} else {
			sb.append(NULL);
		}
		sb.append(COMMA).append("szMobileAppVersion=");
		if (szMobileAppVersion != null) {
			sb.append(szMobileAppVersion);
		} else {
			sb.append(NULL);
		}
		sb.append(COMMA).append("szDeviceResolutionWidth=");
		if (szDeviceResolutionWidth != null) {
			sb.append(szDeviceResolutionWidth);
		} else {
			sb.append(NULL);
		}
		sb.append(COMMA).append("szDeviceResolutionHeight=");
		if (szDeviceResolutionHeight != null) {
			sb.append(szDeviceResolutionHeight);
		} else {
			sb.append(NULL);
		}
		sb.append(COMMA).append("szDeviceCareer=");
		if (szDeviceCareer != null) {
			sb.append(szDeviceCareer);
		} else {
			sb.append(NULL);
		}
		
		return sb.toString();
	}	
}
