/*
 * Holds the settings of one dashboard template as a persisted entity: the DashboardConfig it is
 * built on, the heights and image paths of the top and bottom button areas, the horizontal and
 * vertical axis colors, and a flag for rotation support. Each height and image path has a rotated
 * counterpart kept in its own field. The class only stores and returns these values through
 * getters and setters, with no checks or derived values.
 */
package com.ralnoro.bi.dashboard.common;

public class DashboardTemplate extends PersistedDashboardFrameworkEntity {

    private static final long serialVersionUID = 1L;
    
    /**
     * The dashboard definition this template carries; returned as set, with no copy.
     */
    private DashboardConfig dashboardConfig;
	/**
	 * Unset heights stay 0, unset paths and colors stay null, and supportsRotation stays false
	 * until set.
	 */
	private int topButtonsHeight;
    private int bottomButtonsHeight;
    /**
     * Kept apart from the unrotated heights; nothing in this class ties them to supportsRotation.
     */
    private int topButtonsHeightRotated;
    private int bottomButtonsHeightRotated;
    private String topImagePath;
    private String bottomImagePath;
    private String topImagePathRotated;
    private String bottomImagePathRotated;
    /**
     * Color values are stored as plain strings with no format check.
     */
    private String horAxisColor;
    private String vertAxisColor;
    private boolean supportsRotation;

    public void setDashboardConfig(DashboardConfig dashboardConfig) {
        this.dashboardConfig = dashboardConfig;
    }

    public DashboardConfig getDashboardConfig() {
        return dashboardConfig;
    }

    public int getTopButtonsHeight() {
        return topButtonsHeight;
    }

    public void setTopButtonsHeight(int topButtonsHeight) {
        this.topButtonsHeight = topButtonsHeight;
    }

    public int getBottomButtonsHeight() {
        return bottomButtonsHeight;
    }

    public void setBottomButtonsHeight(int bottomButtonsHeight) {
        this.bottomButtonsHeight = bottomButtonsHeight;
    }
    
    public String getTopImagePath() {
        return topImagePath;
    }

    public void setTopImagePath(String topImagePath) {
        this.topImagePath = topImagePath;
    }
    
    public String getBottomImagePath() {
        return bottomImagePath;
    }

    public void setBottomImagePath(String bottomImagePath) {
        this.bottomImagePath = bottomImagePath;
    }
    
    public int getTopButtonsHeightRotated() {
        return topButtonsHeightRotated;
    }

    public void setTopButtonsHeightRotated(int topButtonsHeightRotated) {
        this.topButtonsHeightRotated = topButtonsHeightRotated;
    }

    public int getBottomButtonsHeightRotated() {
        return bottomButtonsHeightRotated;
    }

    public void setBottomButtonsHeightRotated(int bottomButtonsHeightRotated) {
        this.bottomButtonsHeightRotated = bottomButtonsHeightRotated;
    }
    
    public String getTopImagePathRotated() {
        return topImagePathRotated;
    }

    public void setTopImagePathRotated(String topImagePathRotated) {
        this.topImagePathRotated = topImagePathRotated;
    }
    
    public String getBottomImagePathRotated() {
        return bottomImagePathRotated;
    }

    public void setBottomImagePathRotated(String bottomImagePathRotated) {
        this.bottomImagePathRotated = bottomImagePathRotated;
    }
    
    public String getHorAxisColor() {
        return horAxisColor;
    }

    public void setHorAxisColor(String horAxisColor) {
        this.horAxisColor = horAxisColor;
    }
    
    public String getVertAxisColor() {
        return vertAxisColor;
    }

    public void setVertAxisColor(String vertAxisColor) {
        this.vertAxisColor = vertAxisColor;
    }
    
    /**
     * Named with get rather than is, so bean tools see the property through this getter.
     */
    public boolean getSupportsRotation() {
        return supportsRotation;
    }

    public void setSupportsRotation(boolean supportsRotation) {
        this.supportsRotation = supportsRotation;
    }
}
