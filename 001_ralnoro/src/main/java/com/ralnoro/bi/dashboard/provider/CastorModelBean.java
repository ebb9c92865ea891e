package com.ralnoro.bi.dashboard.provider;

import com.ralnoro.bi.dashboard.model.IndicatorModelManager;
import com.ralnoro.bi.dashboard.model.MutableDataPoint;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Persistence bean used to parse a passed in XML packet and convert its
 * values into mutable indicator model data points.
 */

public class CastorModelBean {

	ArrayList dataList;
	ArrayList dataPoints;
	IndicatorModelManager modelManager;

	public void setIndicatorModelManager(IndicatorModelManager mgr) {
		this.modelManager = mgr;
	}

	public void setValues(ArrayList list) {
		this.dataList = list;
	}

	public ArrayList getValues() {
		return this.dataList;
	}

	public ArrayList getDataPoints() {
		return dataPoints;
	}

	/**
	 * Rebuilds the list on each call; values and the model manager must be set first or this
	 * throws NullPointerException.
	 */
	public void convertToDataPoints() throws ProviderDataException {
		this.dataPoints = new ArrayList();

		Iterator iterator = this.dataList.iterator();
		while(iterator.hasNext()) {
			CastorDataPointBean bean = (CastorDataPointBean)iterator.next();
			// Create a mutable indicator model data point
			MutableDataPoint dp = modelManager.createMutableDataPoint();

			// Copy the castor object into the data point type
			inflateDataPoint(dp, bean);

			// Add this to the list of mutable data points
			this.dataPoints.add(dp);
		}
	}

	/**
	 * The bean id serves as both the data point id and the id of its single property object.
	 */
	public void inflateDataPoint(MutableDataPoint dp, CastorDataPointBean bean) {

		// The id is the unique thing that this persistence bean can know about...
		dp.setId(bean.getId());
		dp.setPropertyObject(bean.getId(),
				bean.getValueObject(), bean.getNameLabel(), bean.getValueLabel(),
				bean.getMetaName(), bean.getValueType(), null);
		// Only the link target is copied here; the bean's URL, image and property list are not
		// transferred.
		dp.setHyperlinkTarget(bean.getHyperlinkTarget());
	}
}
