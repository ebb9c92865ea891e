package com.ralnoro.bi.dashboard.common;

import com.ralnoro.bi.dashboard.nls.LocalizedTextBundle;

import flex.messaging.io.BeanProxy;

import java.util.Enumeration;
import java.util.Locale;

/**
 * The base framework entity for the Dashboard. This can be used to represent an
 * item in a collection of Dashboard entities like an Indicator Definition,
 * Indicator Settings, etc...
 */
public class DashboardFrameworkEntity implements BaseFrameworkEntity, Cloneable {
	private static final long serialVersionUID = 1L;
	private final static String NLS_NAME = "name";
	private final static String NLS_DESCRIPTION = "description";

	static {
		// Keeps the Flex serializer from exposing the localizedTextBundle property of entities.
		BeanProxy.addIgnoreProperty(DashboardFrameworkEntity.class,
				"localizedTextBundle");
	}

	/* the persisted name */
	private String NAME = null;

	/* a unique ID assigned to the entity. Should be used as a key */
	private String id = null;

	private LocalizedTextBundle textBundle = null;

  /**
   * Only a setter exists here. Nothing in this class reads the flag.
   */
  private boolean isNewObject = false; 

  public void setIsNewObject(boolean isNewObject)
  {
    this.isNewObject = isNewObject;
  }

	/**
	 * Creates an instance of DashboardFrameworkEntity without providing a
	 * unique identifier
	 */
	public DashboardFrameworkEntity() {
		textBundle = new LocalizedTextBundle();
	}
	
	/**
	 * Creates an instance of DashboardFrameworkEntity without providing a
	 * unique identifier.
	 * @param noTextBundle - true indicates that a LocalizedTextBundle is not required.
	 *                       Note that the text bundle can be set via setLocalizedTextBundle().
	 */
	public DashboardFrameworkEntity(boolean noTextBundle) {
		// With noTextBundle true, the localized setters do nothing and the getters return null, or
		// the persisted name, until a bundle is set.
		if (!noTextBundle)
			textBundle = new LocalizedTextBundle();
	}

	/**
	 * Sets the persisted name. Does not touch the localized bundle.
	 * 
	 * @param name
	 */
	protected void setPersistedName(String name) {
		NAME = name;
	}

	/**
	 * Gets the persisted name
	 */
	protected String getPersistedName() {
		return NAME;
	}

	/**
	 * Returns the ID for this entity
	 */
	public String getId() {
		return id;
	}

	/**
	 * Sets the ID for this entity
	 */
	public void setId(String id) {
		this.id = id;
	}

	/* sets the localized name for the default locale */
	public void setName(String name) {
		// This writes under the JVM default locale, while getName() reads
		// DashboardUtil.getLocale(). A name set and read without a locale may therefore miss if
		// the two differ.
		setName(Locale.getDefault(), name);
	}

	public void setName(Locale locale, String name) {
		if (textBundle != null)
			textBundle.setText(locale, NLS_NAME, name);
	}

	public String getName() {
		return getName(DashboardUtil.getLocale());
	}

	/**
	 * @param locale
	 *            The locale for which the name is being requested. Returns
	 *            the translation, or the persisted name if there is none
	 */
	public String getName(Locale locale) {
		String name = (textBundle != null) ? textBundle.getText(locale,
				NLS_NAME, true) : null;
		// The persisted name is the fallback when no translation exists.
		return (name == null ? NAME : name);
	}

	/**
	 * @param prefLocales
	 *            the locales to use when finding the translation. Ignore the
	 *            default value if not found.
	 */
	public String getName(Enumeration<Locale> prefLocales) {
		// Unlike getName(Locale), this variant never falls back to the persisted name.
		return (textBundle != null) ? textBundle.getText(prefLocales, NLS_NAME)
				: null;
	}

	/* sets the localized description for the default locale */
	public void setDescription(String description) {
		setDescription(Locale.getDefault(), description);
	}

	public void setDescription(Locale locale, String description) {
		if (textBundle != null)
			textBundle.setText(locale, NLS_DESCRIPTION, description);
	}

	public String getDescription() {
		return getDescription(DashboardUtil.getLocale());
	}

	/**
	 * Descriptions have no persisted fallback, so this may return null.
	 */
	public String getDescription(Locale locale) {
		return (textBundle != null) ? textBundle.getText(locale,
				NLS_DESCRIPTION, true) : null;
	}

	public String getDescription(Enumeration<Locale> prefLocales) {
		return (textBundle != null) ? textBundle.getText(prefLocales,
				NLS_DESCRIPTION) : null;
	}

	public void setLocalizedTextBundle(LocalizedTextBundle bundle) {
		this.textBundle = bundle;
	}

	public LocalizedTextBundle getLocalizedTextBundle() {
		return this.textBundle;
	}
}
