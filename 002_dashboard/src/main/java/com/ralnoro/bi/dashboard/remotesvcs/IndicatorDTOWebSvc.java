package com.ralnoro.bi.dashboard.remotesvcs;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.indicator.IndicatorDTO;
import com.ralnoro.bi.dashboard.range.Range;
import com.ralnoro.bi.dashboard.range.RangeDTO;

import java.io.Serializable;
import java.util.List;

/**
 * This class represents an indicator for use in Web Services transactions. 
 *
 */
public class IndicatorDTOWebSvc implements Serializable {
	
	// Logger
	private static Logger logger = Logger.getLogger(IndicatorDTOWebSvc.class);

	// String variables
	private static final String COMMA	=	",";
	private static final String NULL	=	"<null>";
	
	private static final long serialVersionUID = 7101093824337057077L;
	
	private IndicatorDTO indicator;
	private InfoGraphConfigWebSvc infoGraphConfig;
	private boolean includeRoleMappings = false;
	private boolean includeRanges = false;
	private DashboardContext ctx = null;
	
	private String dataURL;
	private String thumbNailImageURL;
	private String[] thumbnailDescription;
	private String displayTypeFamily;
	
	/**
	 * Constructor.
	 */
	public IndicatorDTOWebSvc() {
		// The no-argument constructor backs the wrapper with an empty IndicatorDTO so the
		// delegating getters and setters work on a bare instance. The infographic config stays
		// null.
		this.indicator = new IndicatorDTO();
	}
	
	/**
	 * Constructor used for indicators.
	 * 
	 * @param indicator Indicator DTO
	 * @param ctx Dashboard context
	 * @param includeRoleMappings whether to include role mappings
	 * @param includeRanges Boolean - true or false
	 */
	public IndicatorDTOWebSvc(IndicatorDTO indicator, DashboardContext ctx, boolean includeRoleMappings, boolean includeRanges) {
		this.ctx = ctx;
		this.indicator = indicator;
		this.includeRoleMappings = includeRoleMappings;
		this.includeRanges = includeRanges;
		// The infographic wrapper exists only when the indicator has a config. Otherwise
		// getInfoGraphConfigWebSvc returns null until a setter supplies one.
		if (indicator.getInfoGraphConfig() != null) {
			// The role-mapping flag is passed through, so the nested config shows its mappings
			// only when this wrapper does.
			this.infoGraphConfig = new InfoGraphConfigWebSvc(indicator.getInfoGraphConfig(), indicator.getHyperlinkTemplate(), includeRoleMappings);
		}
	}
	
	/**
	 * 
	 * @return default height
	 */
	public int getDefaultHeight() {
		// All indicator-backed accessors delegate to the wrapped DTO. Changes through this wrapper
		// change that DTO, and a null indicator from the full constructor fails on the first call.
		return this.indicator.getDefaultHeight();
	}
	
	/**
	 * 
	 * @param szHeight default height
	 */
	public void setDefaultHeight(int szHeight) {
		this.indicator.setDefaultHeight(szHeight);
	}
	
	/**
	 * 
	 * @return default width
	 */
	public int getDefaultWidth() {
		return this.indicator.getDefaultWidth();
	}
	
	/**
	 * 
	 * @param szWidth default width
	 */
	public void setDefaultWidth(int szWidth) {
		this.indicator.setDefaultWidth(szWidth);
	}
	
	/**
	 * 
	 * @return display type
	 */
	public String getDisplayType() {
		return this.indicator.getDisplayType();
	}
	
	/**
	 * 
	 * @param szDisplayType display type
	 */
	public void setDisplayType(String szDisplayType) {
		this.indicator.setDisplayType(szDisplayType);
	}

	/**
	 * 
	 * @return display type family
	 */
	public String getDisplayTypeFamily() {
		// Display type family is held on this wrapper only and is never copied to or from the
		// indicator.
		return this.displayTypeFamily;
	}
	
	/**
	 * 
	 * @param szDisplayTypeFamily display type family
	 */
	public void setDisplayTypeFamily(String szDisplayTypeFamily) {
		this.displayTypeFamily = szDisplayTypeFamily;
	}
	
	/**
	 * 
	 * @return indicator data timestamp
	 */
	public long getIndicatorDataTimestamp() {
		return this.indicator.getIndicatorDataTimestamp();
	}
	
	/**
	 * 
	 * @param szIndicatorDataTimestamp indicator data timestamp
	 */
	public void setIndicatorDataTimestamp(long szIndicatorDataTimestamp) {
		this.indicator.setIndicatorDataTimestamp(szIndicatorDataTimestamp);
	}
	
	/**
	 * 
	 * @return indicator definition timestamp
	 */
	public long getIndicatorDefTimestamp() {
		return this.indicator.getIndicatorDefTimestamp();
	}
	
	/**
	 * 
	 * @param szIndicatorDefTimestamp indicator definition timestamp
	 */
	public void setIndicatorDefTimestamp(long szIndicatorDefTimestamp) {
		this.indicator.setIndicatorDefTimestamp(szIndicatorDefTimestamp);
	}

	/**
	 * 
	 * @return information graph configuration
	 */
	public InfoGraphConfigWebSvc getInfoGraphConfigWebSvc() {
		if (logger.isDebugEnabled()) {
			logger.debug("in getInfoGraphConfigWebSvc()=" + this.infoGraphConfig);
		}
		return infoGraphConfig;
	}
	
	/**
	 * 
	 * @param szInfoGraphConfigWebSvc information graph configuration to be set
	 */
	public void setInfoGraphConfigWebSvc(InfoGraphConfigWebSvc szInfoGraphConfigWebSvc) {
		if (logger.isDebugEnabled()) {
			logger.debug("in setInfoGraphConfigWebSvc()=" + szInfoGraphConfigWebSvc);
		}
		this.infoGraphConfig = szInfoGraphConfigWebSvc;
	}
	
	/**
	 * 
	 * @return indicator name
	 */
	public String getName() {
		return this.indicator.getName();
	}
	
	/**
	 * 
	 * @param szName indicator name
	 */
	public void setName(String szName) {
		this.indicator.setName(szName);
	}
	
	/**
	 * 
	 * @return array of ranges
	 */
	public RangeDTO [] getRanges() {
		// Ranges appear only when includeRanges is set. The no-argument constructor leaves it
		// false, so that instance always returns an empty array.
		RangeDTO [] ranges = null;
		if (this.includeRanges) {
			List<Range> list = this.indicator.getRanges();
			if (list != null) {
				int i = 0;
				ranges = new RangeDTO[list.size()];
				for (Range range : list) {
					// Each range is converted with the dashboard context given at construction.
					// That context is null on the no-argument path.
					ranges[i] = new RangeDTO(range, this.ctx);
					i++;
				}
			} 
		}
		// Callers never get null: no ranges, a null list, or ranges turned off all give a
		// zero-length array.
		if (ranges == null) {
			ranges = new RangeDTO[0];
		}
		return ranges;
	}

	/**
	 * 
	 * @return thumbnail description
	 */
	public String[] getThumbnailDescription() {
		return this.thumbnailDescription;
	}
	
	/**
	 * 
	 * @param description Thumbnail description
	 */
	public void setThumbnailDescription(String[] description) {
		this.thumbnailDescription = description;
	}

	/**
	 * 
	 * @return Thumbnail image URL
	 */
	public String getThumbnailImageURL() {
		return thumbNailImageURL;
	}

	/**
	 * 
	 * @param szThumbNailImageURL Thumbnail image URL string
	 */
	public void setThumbnailImageURL(String szThumbNailImageURL) {
		this.thumbNailImageURL = szThumbNailImageURL;
	}
	
	/**
	 * 
	 * @param szDataURL Data URL
	 */
	public void setDataURL(String szDataURL) {
		this.dataURL = szDataURL;
	}

	/**
	 * 
	 * @return Data URL
	 */
	public String getDataURL() {
		return this.dataURL;
	}
	
	@Override
	public String toString() {
		
		StringBuffer sb = new StringBuffer(100);
		sb.append("indicator=");
		if (indicator != null) {
			sb.append(indicator.toString()).append(COMMA);
		} else {
			sb.append(NULL).append(COMMA);
		}
		sb.append("infoGraphConfig=");
		if (infoGraphConfig != null) {
			sb.append(infoGraphConfig.toString()).append(COMMA);
		} else {
			sb.append(NULL).append(COMMA);
		}
		sb.append("dataURL=");
		if (dataURL != null) {
			sb.append(dataURL).append(COMMA);
		} else {
			sb.append(NULL).append(COMMA);
		}
		sb.append("thumbNailImageURL=");
		if (thumbNailImageURL != null) {
			sb.append(thumbNailImageURL).append(COMMA);
		} else {
			sb.append(NULL).append(COMMA);
		}
		sb.append("thumbnailDescription=");
		// An empty description array prints as "<null>", the same as a null array.
		if (this.thumbnailDescription != null && this.thumbnailDescription.length > 0) {
			sb.append("(");
			for (int i = 0; i < thumbnailDescription.length; i++) {
				// Null entries are skipped along with their separator. A null last entry leaves a
				// trailing comma, e.g. {"a", null} prints "(a,)".
				if (thumbnailDescription[i] != null) {
					sb.append(thumbnailDescription[i]);
					if (i != thumbnailDescription.length - 1) {
						sb.append(COMMA);
					}
				}
			}
			sb.append(")");
		} else {
			sb.append(NULL);
		}
		
		 // The output has no closing delimiter after the description, so the entries read as one
		 // comma-separated line.
		 return sb.toString();
	}	

}
