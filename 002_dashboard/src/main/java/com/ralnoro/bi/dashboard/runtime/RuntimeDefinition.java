package com.ralnoro.bi.dashboard.runtime;

import com.ralnoro.bi.dashboard.common.DashboardTextFormat;
import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.common.PersistedDashboardFrameworkEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@code RuntimeDefinition} object defines a specific runtime. A runtime is the
 * application (browser) in which a dashboard is viewed, such as HTML5, AIR, Flex.
 * A runtime defines the capabilities (e.g., interactions, link targets,
 * displays types, etc.) of the runtime, the associated color index definition,
 * and the default templates for various screen sizes and orientations. The
 * capabilities can be allowed or disallowed.
 */
public class RuntimeDefinition extends PersistedDashboardFrameworkEntity {
	/**
	 * Changing this value makes previously serialized runtime definitions unreadable.
	 */
	private static final long serialVersionUID = -6526610696499815196L;
	
	/**
	 * Null until set; callers of getCapabilities must handle a null list.
	 */
	private List<String> capabilities;

    private boolean required=false;
    
    private String colorStyleName=null;
    /**
     * Filled in by RuntimeManager from colorStyleName each time the definition is fetched, so a
     * value set here is overwritten on the next lookup.
     */
    private ColorStyle colorStyle=null;
    /**
     * Null until set; there is no empty default list.
     */
    private List<DashboardTextFormat> dashboardTextFormats = null;
    /**
     * Null until set; there is no empty default list.
     */
    private List<String> templateIds;

    /**
     * All button heights default to 0 when no value has been set.
     */
    private int topButtonsHeight;
    private int bottomButtonsHeight;
	private int topButtonsHeightRotated;
	private int bottomButtonsHeightRotated;
	private String topImagePath;
	private String bottomImagePath;
	private String topImagePathRotated;
	private String bottomImagePathRotated;
    private String horAxisColor;
	private String vertAxisColor;

	/**
     * Sets the default template location for this runtime definition.
     *
     * @param loc the location of the default template.
    */
    public void setDefaultTemplateLocation(ObjectLocation loc) {
        this.defaultTemplateLocation = loc;
    }
    
    public ObjectLocation getDefaultTemplateLocation() {
        return defaultTemplateLocation;
    }

    /**
     * Null when no default template has been set.
     */
    private ObjectLocation defaultTemplateLocation;
	
    private boolean requirePromptContainer = false;

	private boolean supportsNestedContainers = false;

	/**
	 * The capability lists start empty rather than null, so callers can add to them directly.
	 * RuntimeManagerService appends restricted display types to this list in place.
	 */
	private List<IRuntimeCapability>displayTypeCapabilities = 
									new ArrayList<IRuntimeCapability>(); // display types
	private List<IRuntimeCapability>interactionCapabilities = 
									new ArrayList<IRuntimeCapability>(); // interactions
	private List<IRuntimeCapability>linkCapabilities = 
									new ArrayList<IRuntimeCapability>(); // links
    private List<IRuntimeCapability>dashboardElementCapabilities =
	                                new ArrayList<IRuntimeCapability>(); // dashboard elements
    private List<IRuntimeCapability>otherCapabilities = 
			 						new ArrayList<IRuntimeCapability>(); // undefined category.



	public boolean isRequirePromptContainer() {
		return requirePromptContainer;
	}
	public void setRequirePromptContainer(boolean requirePromptContainer) {
		this.requirePromptContainer = requirePromptContainer;
	}
	public boolean isSupportsNestedContainers() {
		return supportsNestedContainers;
	}
	public void setSupportsNestedContainers(boolean supportsNestedContainers) {
		this.supportsNestedContainers = supportsNestedContainers;
	}
	
	/**
     * This method returns Display type capabilties.
     *
     * @return List<IRuntimeCapability> - This List contains Display Type Capabilties.
     *  An example of a Display Type Capability is a restriction on a particular indicatorViewDef.
    */
	public List<IRuntimeCapability> getDisplayTypeCapabilities() {
		// Returns the live list, not a copy; additions through it change this definition.
		return displayTypeCapabilities;
	}

    /**
     * This method sets Display type capabilties.
     *
     * @param List<IRuntimeCapability> - This List contains Display Type Capabilties.
     *  An example of a Display Type Capability is a restriction on a particular indicatorViewDef.
    */
	public void setDisplayTypeCapabilities(
			List<IRuntimeCapability> displayTypeCapabilities) {
		// Replaces the list reference; passing null makes later getDisplayTypeCapabilities().add
		// calls throw NullPointerException.
		this.displayTypeCapabilities = displayTypeCapabilities;
	}

    /**
     * This method returns Interaction type capabilties.
     *
     * @return List<IRuntimeCapability> This List contains Interaction Capabilties.
     *  An example of an interaction Capability is a restriction of a runtime
     *  interaction type, such as sliding.
    */
	public List<IRuntimeCapability> getInteractionCapabilities() {
		return interactionCapabilities;
	}

    /**
     * This method sets Interaction type capabilties.
     *
     * @param List<IRuntimeCapability> This List contains Interaction Capabilties.
     *  An example of an interaction Capability is a restriction of a runtime
     *  interaction type, such as sliding.
    */
    public void setInteractionCapabilities(
			List<IRuntimeCapability> interactionCapabilities) {
		// Replaces the list reference; passing null leaves the getter returning null.
		this.interactionCapabilities = interactionCapabilities;
	}
    /**
     * This method returns Link Type Capabilties.
     *
     * @return List<IRuntimeCapability> This List contains Link Capabilities.
     *  An example of a link Capability is a restriction of the Filter type, such as
     *  setting or resetting filters.
    */
	public List<IRuntimeCapability> getLinkCapabilities() {
		return linkCapabilities;
	}

    /**
     * This method sets Link Type Capabilties.
     *
     * @param List<IRuntimeCapability> This List contains Link Capabilities.
     *  An example of a link Capability is a restriction of the Filter type, such as
     *  setting or resetting filters.
    */
     public void setLinkCapabilities(List<IRuntimeCapability> linkCapabilities) {
		// Replaces the list reference; passing null leaves the getter returning null.
		this.linkCapabilities = linkCapabilities;
	}
 // get/set for dashboardElementCapabilities

    /**
     * This method returns Dashboard Elements Type Capabilties.
     *
     * @return List<IRuntimeCapability> This List contains DashboardElement Type
     *          Capabilties. An example of a DashboardElement Capability is a 
     *          restriction of an element of type Pop Text, such as SocialPoptext.
     *          <br>
     *          Also, please note that this method is also used for other dashboard elements,
     *           not just pop text. 
    */
	public List<IRuntimeCapability> getDashboardElementCapabilities() {
		return dashboardElementCapabilities;
	}

    /**
     * This method sets Dashboard Elements Type Capabilties.
     *
     * @param List<IRuntimeCapability> This List contains DashboardElement Type
     *          Capabilties. An example of a DashboardElement Capability is a
     *          restriction of an element of type Pop Text, such as SocialPoptext.
     *          <br> 
     *          Also, please note that this method is also used for other dashboard elements,
     *           not just pop text. 
    */
	public void setDashboardElementCapabilities(
			List<IRuntimeCapability> dashboardElementCapabilities) {
		// Replaces the list reference; passing null leaves the getter returning null.
		this.dashboardElementCapabilities = dashboardElementCapabilities;
	}
	
	/**
     * This method returns other capabilities.
     *
     *
     * @return List<IRuntimeCapability> This List contains Other Capabilties.
     *          These capabilities fall into none of the fields defined above.
     *
    */
	public List<IRuntimeCapability> getOtherCapabilities() {
		return otherCapabilities;
	}

    /**
     * This method sets other capabilities.
     *
     *
     * @param List<IRuntimeCapability> This List contains Other Capabilties.
     *          These capabilities fall into none of the fields defined above.
     *
    */
	public void setOtherCapabilities(
			List<IRuntimeCapability> otherCapabilities) {
		// Replaces the list reference; passing null leaves the getter returning null.
		this.otherCapabilities = otherCapabilities;
	}

	/**
	 * @return List<String> - list of capabilities.
	 */
	public List<String> getCapabilities() {
		return capabilities;
	}

	/**
	 * @param capabilities - List<String>  list of capabilities to set.
	 */
	public void setCapabilities(List<String> capabilities) {
		this.capabilities = capabilities;
	}

	/**
	 * @param required - true if the runtime instances are Required.
	 */
	public void setRequired(boolean required) {
		this.required = required;
	}

	/**
	 * @return boolean - true if the runtime instances are required.
	 */
	public boolean getRequired() {
		return required;
	}
	
	/**
	 * @param String colorStyleName of the color index file for the runtime.
	 */
	public void setColorStyleName(String colorStyleName) {
		this.colorStyleName = colorStyleName;
	}
	
	/**
	 * @return String color style name
	 */
	public String getColorStyleName() {
		return colorStyleName;
	}
	
	/**
	 * @param colorStyle of the  runtime.
	 */
	public void setColorStyle(ColorStyle colorStyle) {
		// Overwritten by RuntimeManager.resolveColorStyle whenever the definition is fetched
		// through the manager.
		this.colorStyle = colorStyle;
	}
	
	/**
	 * @return ColorStyle the colorStyle of the runtime.
	 */
	public ColorStyle getColorStyle() {
		return colorStyle;
	}
	
	/**
	 * @return List<DashboardTextFormat> the dashbaordTextFormat of the runtime.
	 */
	public List<DashboardTextFormat> getDashboardTextFormats() {
		return dashboardTextFormats;
	}
	
	/**
	 * @param dashboardTextFormats of this  runtime.
	 */
	public void setDashboardTextFormats(
			List<DashboardTextFormat> dashboardTextFormats) {
		this.dashboardTextFormats = dashboardTextFormats;
	}
	
	/**
	 * @return List<String> the templateIds of this runtime definition.
	 */
	public List<String> getTemplateIds() {
		return templateIds;
	}
	
	/**
	 * @param templateIds - List<String> the templateIds to set for this runtime definition.
	 */
	public void setTemplateIds(List<String> templateIds) {
		this.templateIds = templateIds;
	}

	
	/**
	 * @return int the top buttons height 
	 */
	public int getTopButtonsHeight() {
		return topButtonsHeight;
	}
	
	/**
	 * @param topButtonsHeight
	 */
	public void setTopButtonsHeight(int topButtonsHeight) {
		this.topButtonsHeight = topButtonsHeight;
	}

	/**
	 * @return int the buttom buttons height
	 */
	public int getBottomButtonsHeight() {
		return bottomButtonsHeight;
	}
	
	/**
	 * @param bottomButtonsHeight
	 */
	public void setBottomButtonsHeight(int bottomButtonsHeight) {
		this.bottomButtonsHeight = bottomButtonsHeight;
	}

	/**
	 * @return String the path for the top image
	 */
	public String getTopImagePath() {
		return topImagePath;
	}
	
	/**
	 * @param topImagePath
	 */
	public void setTopImagePath(String topImagePath) {
		this.topImagePath = topImagePath;
	}
	
	/**
	 * @return String the path for the bottom image
	 */
	public String getBottomImagePath() {
		return bottomImagePath;
	}
	
	/**
	 * @param bottomImagePath
	 */
	public void setBottomImagePath(String bottomImagePath) {
		this.bottomImagePath = bottomImagePath;
	}
	
	
	/**
	 * @return int the top button height when the dashboard is rotated
	 */
	public int getTopButtonsHeightRotated() {
		return topButtonsHeightRotated;
	}

	/**
	 * @param topButtonsHeightRotated
	 */
	public void setTopButtonsHeightRotated(int topButtonsHeightRotated) {
		this.topButtonsHeightRotated = topButtonsHeightRotated;
	}
	
	/**
	 * @return int the buttom button height when the dashboard is rotated
	 */
	public int getBottomButtonsHeightRotated() {
		return bottomButtonsHeightRotated;
	}

	/**
	 * @param bottomButtonsHeightRotated
	 */
	public void setBottomButtonsHeightRotated(int bottomButtonsHeightRotated) {
		this.bottomButtonsHeightRotated = bottomButtonsHeightRotated;
	}
	
	/**
	 * @return String the path for the top button when the dashboard is rotated
	 */
	public String getTopImagePathRotated() {
		return topImagePathRotated;
	}
	
	/**
	 * @param topImagePathRotated
	 */
	public void setTopImagePathRotated(String topImagePathRotated) {
		this.topImagePathRotated = topImagePathRotated;
	}

	/**
	 * @return String the path for the bottom button when the dashboard is rotated
	 */
	public String getBottomImagePathRotated() {
		return bottomImagePathRotated;
	}
	
	/**
	 * @param bottomImagePathRotated
	 */
	public void setBottomImagePathRotated(String bottomImagePathRotated) {
		this.bottomImagePathRotated = bottomImagePathRotated;
	}
	
	/**
	 * @return String the HorAxisColor.
	 */
	public String getHorAxisColor() {
		return this.horAxisColor;
	}
	
	/**
	 * @param horAxisColor - String the horAxisColor to set.
	 */
	public void setHorAxisColor(String horAxisColor) {
		this.horAxisColor = horAxisColor;
	}
	
	
	/**
	 * @return String the verAxisColor
	 */
	public String getVertAxisColor() {
		return this.vertAxisColor;
	}
	
	/**
	 * @param vertAxisColor - String the vertAxiscolor to set.
	 */
	public void setVertAxisColor(String vertAxisColor) {
		this.vertAxisColor = vertAxisColor;
	}

}
