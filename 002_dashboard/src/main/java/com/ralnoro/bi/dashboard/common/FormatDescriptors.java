package com.ralnoro.bi.dashboard.common;

import com.ralnoro.bi.dashboard.indicator.IndicatorManager;
import com.ralnoro.text.SASFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The mapping table is static, so it is shared by every instance and rebuilt whole by whichever
 * one populates it.
 */
public class FormatDescriptors implements Castable {
	private List<FormatDescriptor> formatDescriptors = new ArrayList<FormatDescriptor>();
	
	private static Map<String,String> sasFormatMapTable = new HashMap<String,String>();	

	public void setFormatDescriptorList(List<FormatDescriptor> formatDescriptors) {
		this.formatDescriptors = formatDescriptors;
		
	}
	
	/**
	 * A null list leaves the current table untouched; an empty list leaves only the DATE entry.
	 * Keys are upper-cased, so lookups ignore case.
	 */
	public void populateFormatMappingTable(List<FormatDescriptor> formatDescriptors) {
		if(formatDescriptors != null) {
			synchronized(sasFormatMapTable) {
				sasFormatMapTable.clear();
				for(FormatDescriptor formatDescriptor:formatDescriptors) {
					String id = formatDescriptor.getId();
					String sasMap = formatDescriptor.getSasFormat();
					if(id != null && sasMap != null) {
						sasFormatMapTable.put(id.toUpperCase(), sasMap);
						// Also put in base format itself in case different width than definition
						String formatName =  getFormatName(id);
						// Later descriptors overwrite earlier entries with the same id or base
						// name.
						if(formatName != null && !formatName.equalsIgnoreCase(id))
							sasFormatMapTable.put(formatName.toUpperCase(), sasMap);
					}
				}
				// DATE always maps to NLDATE
				sasFormatMapTable.put("DATE", "NLDATE");
			}
		}
	}
	
	// Returns the base format name, or the id itself if no SASFormat is found for it
	private String getFormatName(String id) {
		SASFormat format = SASFormat.getInstance(id);
		if (format != null)
			return format.getBaseFormatName();
		else
			return id;
	}
	
	public List<FormatDescriptor> getFormatDescriptorList() {
		return formatDescriptors;
	}
	
	/**
	 * Tries the exact id first, then its base name. Null gives null, and an id with no mapping
	 * comes back unchanged.
	 */
	public static String getMappedSASFormat(String formatId) {
		if(formatId == null)
			return null;
		// If the table is still empty after this load, every id falls through and is returned as
		// passed in.
		if(sasFormatMapTable.size() == 0) {
			// Table is empty; load the format descriptors
			IndicatorManager.getInstance().getFormatDescriptors();
		}
		String sasFormat = sasFormatMapTable.get(formatId.toUpperCase());
		// If null try the base format without the width set
		if(sasFormat == null) {
			SASFormat format = SASFormat.getInstance(formatId);
			if(format != null)
			{
				String formatName = format.getBaseFormatName();
				String mappedFormat = sasFormatMapTable.get(formatName.toUpperCase());
				// A base mapping equal to the base name itself is skipped, so the id keeps its own
				// width.
				if(mappedFormat != null && !mappedFormat.equalsIgnoreCase(formatName))
					sasFormat = mappedFormat;
			}
		}
			
		// Formats without a mapping are returned as passed in
		if(sasFormat == null)
			return formatId;
		return sasFormat;
	}

	
	public boolean isContentCopied() {
		// Content not copied
		return false;
	}

	
	public void setContentCopy(byte[] content) {
		// Content not copied
	}

	
	public byte[] getContentCopy() {
		// Content not copied
		return null;
	}

	
	public void cast() {
		IndicatorManager.getInstance().cast(this);		
	}

	
	public void removeCast() {
		IndicatorManager.getInstance().decast(this);	
	}

}
