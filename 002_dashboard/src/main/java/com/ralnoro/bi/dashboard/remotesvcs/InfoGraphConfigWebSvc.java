/*
 * Wraps an InfoGraphConfig and an optional hyperlink template so Web Services callers can read
 * them as arrays of DTOs. The includeRoleMappings flag, fixed by the constructor, decides whether
 * getExtendedAttributes, getGroupByMappings and getRoleMappings build anything; when it is false,
 * or the config has nothing to report, each returns an empty array rather than null. The
 * no-argument constructor starts with an empty InfoGraphConfig and the flag false, so those three
 * getters return empty arrays. getFileAsString loads a class-path resource as UTF-8 text, and
 * toString prints a one-line summary of the fields.
 */
package com.ralnoro.bi.dashboard.remotesvcs;

import com.ralnoro.bi.dashboard.common.BaseFrameworkEntity;
import com.ralnoro.bi.dashboard.common.ExtendedAttribute;
import com.ralnoro.bi.dashboard.common.ExtendedAttributeDTO;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.indicator.GraphDataSeriesRole;
import com.ralnoro.bi.dashboard.indicator.GraphRoleDTO;
import com.ralnoro.bi.dashboard.indicator.GroupByConfig;
import com.ralnoro.bi.dashboard.indicator.InfoGraphConfig;
import com.ralnoro.bi.dashboard.link.HyperlinkTemplate;
import com.ralnoro.bi.dashboard.pdv.AxisPolicy;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

/**
 * This class represents an infographic configuration for use in Web Services
 * transactions.
 */
public class InfoGraphConfigWebSvc implements BaseFrameworkEntity, Cloneable {

	/**
	 * String variables
	 */
	private static final String COMMA = ",";
	private static final String NULL = "<null>";

	private static final long serialVersionUID = 4209825847685675583L;
	
	private static Logger logger = Logger.getLogger(InfoGraphConfigWebSvc.class);
	/**
	 * Every role and attribute getter reads from this object when the flag is true, so it must not
	 * be null in that case.
	 */
	private InfoGraphConfig config = null;
	private boolean includeRoleMappings = false;
	private int wrap = 0;
	private int titleLines = 1;
	private String category;
	private String prompt_type;
	private String url;
	private HyperlinkTemplate link;
	
	/**
	 * Constructor.
	 */
	public InfoGraphConfigWebSvc() {
		this.config = new InfoGraphConfig();
	}
	
	/**
	 * Constructor used by Web Services indicators.
	 * 
	 * @param config Information graph configuration
	 * @param link Hyperlink template
	 * @param includeRoleMappings Boolean - true or false
	 */
	public InfoGraphConfigWebSvc(InfoGraphConfig config, HyperlinkTemplate link, boolean includeRoleMappings) {
		this.config = config;
		this.includeRoleMappings =	includeRoleMappings;
		this.link = link;
	}
	
	/**
	 * 
	 * @return extended attributes
	 */
	public ExtendedAttributeDTO[] getExtendedAttributes() {
		// The array size is counted first and then filled in a fixed order: plain attributes, then
		// axis policies, then one GRAPH_SKIN entry. For example, 2 attributes, 1 policy and a skin
		// give cnt 4, with indices 0 to 1 for attributes, 2 for the policy and 3 for the skin.
		ExtendedAttributeDTO[] attrs = null;
		if (this.includeRoleMappings == true) {
			List<ExtendedAttribute> attributes = this.config.getExtendedAttributes();
			List<AxisPolicy> policies = this.config.getAxisPolicies();
			String graphSkin = this.config.getGraphSkin();
			int cnt = 0;
			if (attributes != null) {
				cnt += attributes.size();
			}
			if (policies != null) {
				cnt += policies.size();
			}
			if (graphSkin != null) {
				cnt += 1;
			}
			// A count of 0 leaves attrs null, so the fallback below returns an empty array.
			if (cnt > 0) {
				int i = 0;
				attrs = new ExtendedAttributeDTO[cnt];
				if (attributes != null) {
					for (ExtendedAttribute attr : attributes) {
						attrs[i] = new ExtendedAttributeDTO(attr);
						i++;
					}
				}
				if (policies != null) {
					for (AxisPolicy policy : policies) {
						attrs[i] = new ExtendedAttributeDTO(policy);
						i++;
					}
				}
				if (graphSkin != null) {
					attrs[i] = new ExtendedAttributeDTO("String", "GRAPH_SKIN", graphSkin);
					i++;
				}
			}
		} 
		if (attrs == null) {
			attrs = new ExtendedAttributeDTO[0];
		}
		return attrs;
	}
	
	/**
	 * 
	 * @return group by mappings
	 */
	public GraphRoleDTO[] getGroupByMappings() {
		GraphRoleDTO[] roles = null;
		if (this.includeRoleMappings == true) {
			// One DTO is made per group-by config, in list order; a null list gives an empty
			// array, and so does an empty list.
			List<GroupByConfig> groups = this.config.getGroupByConfigs();
			if (groups != null) {
				roles = new GraphRoleDTO[groups.size()];
				int i = 0;
				for (GroupByConfig group : groups) {
					roles[i] = new GraphRoleDTO(group);
					i++;
				}
			}
		} 
		if (roles == null) {
			roles = new GraphRoleDTO[0];
		}
		return roles;
	}
	
	/**
	 * 
	 * @return role mappings
	 */
    public GraphRoleDTO[] getRoleMappings() {
		GraphRoleDTO[] roles = null;
		if (this.includeRoleMappings == true) {
			// Categories come first, then data series roles, then one extra "URL" role named
			// "_bid.hyperlink" when a hyperlink template was given. For example, 1 category, 2
			// series and a link give 4 entries, with the hyperlink role at index 3.
			List<GraphDataSeriesRole> categories = this.config.getCategorySourceRoleProperties();
			List<GraphDataSeriesRole> dataSeriesRoles = this.config.getDataSeriesSourceRoleProperties();
			int cnt = 0;
			if (categories != null) {
				cnt += categories.size();
			}
			if (dataSeriesRoles != null) {
				cnt += dataSeriesRoles.size();
			}
			if (this.link != null) {
				cnt += 1;
			}
			if (cnt > 0) {
				int i = 0;
				roles = new GraphRoleDTO[cnt];
				if (categories != null) {
					for (GraphDataSeriesRole category : categories) {
						roles[i] = new GraphRoleDTO(category);
						i++;
					}
				}
				if (dataSeriesRoles != null) {
					for (GraphDataSeriesRole dataSeriesRole : dataSeriesRoles) {
						roles[i] = new GraphRoleDTO(dataSeriesRole);
						i++;
					}
				}
				if (this.link != null) {
					roles[i] = new GraphRoleDTO("URL", "_bid.hyperlink");
					i++;
				}
			}
		} 
		if (roles == null) {
			roles = new GraphRoleDTO[0];
		}
		return roles;
	}
    
	
	/**
	 * 
	 * @param url String containing URL for action
	 */
	public void setUrl(String url) {
		this.url = url;
		
	}
	
	/**
	 * 
	 * @return String containing URL for action
	 */
    public String getUrl() {
		return this.url;
	}
	
    /**
     * 
     * @return Prompt type
     */
	public String getPromptType() {
		return this.prompt_type;
	}
	

	/**
	 * 
	 * @param szFileName File name
	 * @return content of file as a string
	 */
	private String getFileAsString(String szFileName) {
		byte[] bytes = null;
		String szFileString = null;
		
		try {
			// Class.getResource resolves a name without a leading slash relative to this class's
			// package. A missing resource gives an empty string, not null.
			URL propUrl	 = this.getClass().getResource(szFileName);
			if (propUrl == null) {
				return "";
			}
			// A connection reads a file and an entry of a jar on the class path alike.
			URLConnection connection = propUrl.openConnection();
			InputStream is = connection.getInputStream();
			DataInputStream dIs = new DataInputStream(is);
			// The whole content is read into one array, so a length above Integer.MAX_VALUE is
			// logged and null is returned, since it cannot be cast to an array size.
			long length = connection.getContentLengthLong();
			
			if (length > Integer.MAX_VALUE) {
				logger.error("File too Large");
				return null;
			}
			// Create the byte array to hold the data
	        bytes = new byte[(int)length];
	        // Read in the bytes
	        try {
		        // A failed read is caught here and does not end the method; decoding below still
		        // runs on the array.
		        dIs.readFully(bytes);
		        // Close the input streams
	        	dIs.close();
				is.close();
	        } catch (IOException ioE) {
	        	
	        }
	        // Now set the file string
	        try {
	        	szFileString = new String(bytes, "utf-8");
	        } catch (UnsupportedEncodingException uSe) {
	        }
        } catch (IOException feF) {
        } 
		// The result is null when opening the connection throws an IOException, because
		// szFileString is only set after a successful open.
		return szFileString; 
	}
	
	/**
	 * The output lists config, wrap, titleLines, category, prompt_type and url;
	 * includeRoleMappings and the hyperlink template are not printed.
	 */
	@Override
	public String toString() {
		
		StringBuffer sb = new StringBuffer(100);
		sb.append("config=");
		if (config != null) {
			sb.append(config.toString()).append(COMMA);
		} else {
			sb.append(NULL).append(COMMA);
		} 
		sb.append("wrap=").append(wrap).append(COMMA);
		sb.append("titleLines=").append(titleLines).append(COMMA);
		sb.append("category=");
		if (category != null) {
			sb.append(category).append(COMMA);
		} else {
			sb.append(NULL).append(COMMA);
		} 
		sb.append("prompt_type=");
		if (prompt_type != null) {
			sb.append(prompt_type).append(COMMA);
		} else {
			sb.append(NULL).append(COMMA);
		} 
		sb.append("url=");
		if (url != null) {
			// A non-null url ends the string with no trailing comma, as in "...,url=x", while a
			// null url gives "url=<null>,".
			sb.append(url);
		} else {
			sb.append(NULL).append(COMMA);
		}
		
		 return sb.toString();
	}	
}
