/*
 * Wraps a ClassifiedDataPointDTO together with a category string for a web service. Group reads
 * and writes pass through to the wrapped DTO. The gauge array is rebuilt from the DTO's gauges and
 * values each time it is requested. toString prints the category, the DTO and any gauge array
 * built so far.
 */
package com.ralnoro.bi.dashboard.remotesvcs;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.indicator.ClassifiedDataPointDTO;
import com.ralnoro.bi.dashboard.range.GaugeDTO;

import java.util.ArrayList;

/**
 * ClassifiedDataPoint is a class used to carry a
 * list of computed Data Points (their labels, values and other attributes)
 * with some meta data on the overall indicator and its group membership.
 */
public class ClassifiedDataPointDTOWebSvc {
	
	private static Logger logger = Logger.getLogger(ClassifiedDataPointDTOWebSvc.class);

	private static final String COMMA = ",";
	private static final String NULL = "<null>";

	private String category;
	private ClassifiedDataPointDTO dto;
	private GaugeDTOWebSvc[] gaugeDTOs;
	
	/**
	 * Ctor
	 */
	public ClassifiedDataPointDTOWebSvc() 	{
		// Gives a non-null empty DTO so getGroup and setGroup have something to delegate to, and
		// uses the placeholder category "empty".
		dto = new ClassifiedDataPointDTO();
		category = "empty";
	}

	public ClassifiedDataPointDTOWebSvc(
			ClassifiedDataPointDTO dto,
			String category) 
	{
		this.dto = dto;
		this.category = category;
	}
	
	/**
	 * Rebuilds the array on every call by wrapping each gauge with the DTO's values and this
	 * category. It stores the result in gaugeDTOs, replacing anything passed to setGaugeDTOs.
	 */
	public GaugeDTOWebSvc[] getGaugeDTOs() {
		ArrayList<GaugeDTOWebSvc> list = new ArrayList<GaugeDTOWebSvc>();
		for (GaugeDTO gauge : dto.getGaugeDTOs()) {
			GaugeDTOWebSvc gaugeDTO = new GaugeDTOWebSvc(
												gauge,
												dto.getValues(),
												category); 
			if (logger.isDebugEnabled()) {
				logger.debug(gaugeDTO.toString());
			}
			list.add(gaugeDTO);
		}
		gaugeDTOs = list.toArray(new GaugeDTOWebSvc[0]);
		
		return gaugeDTOs;		
	}
	
	
	public void setGaugeDTOs(GaugeDTOWebSvc[] gaugeDtos) {
		this.gaugeDTOs = gaugeDtos;
	}
	
	public String getGroup() {
		return  dto.getGroup();
	}
	
	/**
	 * Writes through to the wrapped DTO; this class keeps no group field of its own.
	 */
	public void setGroup(String  szGroup) {
		 dto.setGroup(szGroup);
	}
	
	public String getCategory() {
		return category;
	}

	public void setCategory(String szCategory) {
		this.category = szCategory;
	}
	
	public String toString()
	{
		 StringBuffer sb = new StringBuffer(100);
		 sb.append("category=");
		 if (category != null) {	
			 sb.append(category).append(COMMA);
		 }else {sb.append(NULL).append(COMMA);}
		 
		 sb.append("dto=");
		 if (dto != null) {
			 sb.append(dto.toString()).append(COMMA);
		 }else {
			 sb.append(NULL).append(COMMA);
		 }

		 sb.append("gaugeDTOs=");
		 // gaugeDTOs stays null until getGaugeDTOs or setGaugeDTOs has run, so before then
		 // toString shows <null> here.
		 if (gaugeDTOs != null) {
			 sb.append("(");
			 for (int i = 0; i < gaugeDTOs.length; i++) {
				 sb.append(gaugeDTOs[i].toString());
				 if (i != gaugeDTOs.length - 1){
					 sb.append(COMMA);
				 }
			 }
			  sb.append(")");
		 }else {
			 sb.append(NULL);
		 }
		 
		 return sb.toString();
	}

}
