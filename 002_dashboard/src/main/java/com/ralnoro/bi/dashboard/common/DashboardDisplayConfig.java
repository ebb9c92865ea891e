package com.ralnoro.bi.dashboard.common;

/**
 * The dashboard display configuration: layout, size and refresh settings
 * used to display a dashboard.
 */
public class DashboardDisplayConfig extends PersistedDashboardFrameworkEntity {
	private static final long serialVersionUID = 1L;

	/* enumeration of dashboard layout options */
	public enum LAYOUT {
		/* text values of the layout options */
		HORIZONTAL("HorizontalLayout"), VERTICAL("VerticalLayout");
		private LAYOUT(String layout) {
			_layout = layout;
		}

		public String getText() {
			return _layout;
		}

		/*
		 * returns true if the given string represents one of the LAYOUT options
		 */
		public static boolean isValid(String text) {
			// Matching ignores case, so "verticallayout" is valid. Null is never valid.
			return (text != null && (HORIZONTAL.getText().equalsIgnoreCase(text) || VERTICAL
					.getText().equalsIgnoreCase(text)));
		}

		/*
		 * get the LAYOUT enumeration for the given string. It returns null if
		 * the given string represents none of the LAYOUT options
		 */
		public static LAYOUT getEnum(String text) {
			// Callers must handle the null result for unknown text. No fallback to DEFAULT_LAYOUT
			// happens here.
			if (text == null)
				return null;

			if (HORIZONTAL.getText().equalsIgnoreCase(text))
				return HORIZONTAL;
			else if (VERTICAL.getText().equalsIgnoreCase(text))
				return VERTICAL;

			/* invalid value */
			return null;
		}

		private String _layout;
	};

	/* The default value of the layout */
	public static final LAYOUT DEFAULT_LAYOUT = LAYOUT.HORIZONTAL;

	private static final boolean DEFAULT_REFRESH_ON = false;
	/**
	 * Width and height have no default and start at 0. Refresh is off with a rate of 10 until set.
	 */
	private static final int DEFAULT_REFRESH_RATE = 10;

	/* location of the dashboard config */
	private ObjectLocation dashboardConfigLocation = null;

	/* dashboard layout */
	private LAYOUT layout = DEFAULT_LAYOUT;
	/* display width */
	private int width;
	/* display height */
	private int height;
	/* get whether dashboard refresh is on (on/off) */
	private boolean refreshOn = DEFAULT_REFRESH_ON;
	/* dashboard refresh rate */
	private int refreshRate = DEFAULT_REFRESH_RATE;

	public DashboardDisplayConfig() {
		super();
		// Drops any text bundle, so this entity keeps no localized name or description. Per the
		// base entity, localized setters then do nothing and getName falls back to the persisted
		// name.
		setLocalizedTextBundle(null);
	}

	public void setDashboardConfigLocation(ObjectLocation location) {
		dashboardConfigLocation = location;
	}

	public ObjectLocation getDashboardConfigLocation() {
		return dashboardConfigLocation;
	}

	/**
	 * Accepts null. No validation against LAYOUT options is done.
	 */
	public void setLayout(LAYOUT layout) {
		this.layout = layout;
	}

	public LAYOUT getLayout() {
		return layout;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getHeight() {
		return height;
	}

	public void setRefreshOn(boolean refreshOn) {
		this.refreshOn = refreshOn;
	}

	public boolean getRefreshOn() {
		return refreshOn;
	}

	public void setRefreshRate(int refreshRate) {
		this.refreshRate = refreshRate;
	}

	public int getRefreshRate() {
		return refreshRate;
	}
}
