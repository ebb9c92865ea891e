package com.ralnoro.bi.dashboard.indicator;

import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.link.Hyperlink;
import com.ralnoro.bi.dashboard.model.Aggregator;
import com.ralnoro.bi.dashboard.model.ModelMetaData;
import com.ralnoro.bi.dashboard.model.ModelTransformer;
import com.ralnoro.bi.dashboard.range.Interval;

import java.util.List;

/**
 * The basic data object for any dashboard indicator.
 */
public interface Indicator
{
	/**
	 * Is this indicator valid to be displayed to the user?
	 * @param context the context
	 * @return the boolean
	 */
	public boolean isValidForUser(DashboardContext context);
	
	/**
	 * Gets the indicator location.
	 * 
	 * @return the indicator location
	 */
	public ObjectLocation getIndicatorLocation();
	
	/**
	 * Gets the indicator def location.
	 * 
	 * @return the indicator def location
	 */
	public ObjectLocation getIndicatorDefLocation();
	
	/**
	 * If the indicator is editable.
	 * @return the boolean
	 */
	public boolean isEditable();
	
	/**
	 * The indicator status.
	 * @return the int
	 */
	public int getIndicatorStatus();
	
	/**
	 * Gets the primary hyperlink.
	 * @return the primary hyperlink
	 */
	public Hyperlink getPrimaryHyperlink();
	
	/**
	 * Gets the primary hyperlink url.
	 * @return the primary hyperlink url
	 */
	public String getPrimaryHyperlinkUrl();
	
	/**
	 * Gets the primary hyperlink target.
	 * @return the primary hyperlink target
	 */
	public String getPrimaryHyperlinkTarget();
	
	/**
	 * Gets the image url.
	 * 
	 * @return the image url
	 */
	public String getPrimaryImageUrl();
	
	/**
	 * Gets the width.
	 * @return the width
	 */
	public int getWidth();
	
	/**
	 * Gets the height.
	 * @return the height
	 */
	public int getHeight();
	
	/**
	 * Gets the name.
	 * @return the name
	 */
	public String getName();
	
	/**
	 * Gets the primary data point value label.
	 * @return the primary data point value label
	 */
	public String getPrimaryValueLabel();
	
	/**
	 * Gets the primary data point name label.
	 * @return the primary data point name label
	 */
	public String getPrimaryNameLabel();
	
	/**
	 * Gets the primary data point code.
	 * @return the primary data point code
	 */
	public String getPrimaryDataPointCode();
	
	/**
	 * Gets the description.
	 * @return the description
	 */
	public String getDescription();
	
	/**
	 * Get any message that has been set on this indicator.
	 * @return the message
	 */
	public String getMessage();
	
	/**
	 * Gets the primary data point label style.
	 * @return the primary data point label style
	 */
	public String getPrimaryValueLabelStyle();
	
	/**
	 * Gets the primary data point label color.
	 * @return the primary data point label color
	 */
	public String getPrimaryValueLabelColor();
	
	/**
	 * Gets the primary data point name label style.
	 * @return the primary data point name label style
	 */
	public String getPrimaryNameLabelStyle();
	
	/**
	 * Gets the indicator template.
	 * @return the indicator template
	 */
	public String getIndicatorTemplate();
	
	/**
	 * Return a list of the ClassifiedDataPoints that are a part of this indicator.
	 * @return the data points
	 */
	public List<ClassifiedDataPoint> getDataPoints();
	
	/**
	 * Gets the data point.
	 * @param id The identifier of the DataPoint
	 * @return the data point
	 */
	public ClassifiedDataPoint getDataPoint(String id);
	
	/**
	 * Gets the data point at index.
	 * @param index the index
	 * @return the data point
	 */
	public ClassifiedDataPoint getDataPoint(int index);
	
	/**
	 * Gets the primary data point.
	 * @return the primary data point
	 */
	public ClassifiedDataPoint getPrimaryDataPoint();
	
	/**
	 * Gets the label for a the designated Primary Data Point for a given Property
	 * @param roleName the role name
	 * @return the primary data point property label
	 */
	public String getPrimaryDataPointPropertyLabel(String roleName);
	
	/**
	 * Gets the dataname label for a the designated Primary Data Point for a given Property
	 * @param roleName the role name
	 * @return the primary data point property name label
	 */
	public String getPrimaryDataPointPropertyNameLabel(String roleName);
	
	/**
	 * Gets the error messages.
	 * @return the error messages
	 */
	public String getErrorMessages();
	
	/**
	 * Gets the info graphs.
	 * @return a list of all the InfoGraphs defined for this Indicator.
	 */
	public List getInfoGraphs();
	
	/**
	 * Gets the info graph.
	 * @param id the id of the specific InfoGraph you want to retrieve.
	 * @return The InfoGraph matching the specified id. Will return null if 
	 * unable to generate an InfoGraph object for the info graph configuration 
	 * with the specified id.
	 */
	public InfoGraph getInfoGraph(String id);
	
	/**
	 * Gets the info graph.
	 * @param id  The String identifier for the info graph to generate.
	 * @param isMultipoint  The is multipoint to init the graph object with
	 * @param hierPath  The hier path to use on the dynamic info graph definition
	 * @param tableConfig  The table config to use on the dynamic info graph definition
	 * @param css  The css string to use on this request
	 * @param sortProperty  The sort property
	 * @return The InfoGraph for the ID passed in with dynamic properties 
	 * defined for the InfoGraph
	 */
	public InfoGraph getInfoGraph(String id, boolean isMultipoint, String hierPath, TableConfig tableConfig, Object css, String sortProperty);
	
	/**
	 * Gets the info graph.
	 * @param id  The String identifier for the info graph to generate.
	 * @param isMultipoint  The is multipoint to init the graph object with
	 * @param hierPath  The hier path to use on the dynamic info graph definition
	 * @return the info graph
	 */
	public InfoGraph getInfoGraph(String id, boolean isMultipoint, String hierPath);
	
	/**
	 * Gets the info graph.
	 * @param id The String identifier for the InfoGraph to generate
	 * @param dataPoint  The ClassifiedDataPoint to use within the InfoGraph config definition
	 * @return the generated InfoGraph object. Will return null if an InfoGraph
	 * object cannot be generated.
	 */
	public InfoGraph getInfoGraph(String id, ClassifiedDataPoint dataPoint);
	
	/**
	 * Gets the model meta data.
	 * @return the model meta data
	 */
	public ModelMetaData getModelMetaData();
	
	/**
	 * Returns a List of GaugeViews (Defined by an indicator) This is used to 
	 * position values on an indicator.
	 * @return the gauge views
	 */
	public List getGaugeViews();

	/**
	 * Return the GaugeView object for a given id.
	 * @param id the id
	 * @return the gauge view
	 */
	public GaugeView getGaugeView(String id);
	
	/**
	 * Gets the range target for a given gauge view.
	 * @param gaugeView The GaugeView we need the range target parameters for 
	 * @return the range target
	 */
	public String getRangeTarget(GaugeView gaugeView);
	
	/**
	 * Returns a List of DataPoints for a specific gauge, ordered by data point
	 * value.
	 * @param gaugeView the GaugeView the list of DataPoints should be associated with
	 * @return the ordered DataPoint objects
	 */
	public List getOrderedDataPointsByGauge(GaugeView gaugeView);
	
	/**
	 * Gets the ordered data points by gauge.
	 * @param gaugeView the gauge view
	 * @param secondarySortProperty the secondary sort property
	 * @return the ordered data points by gauge
	 */
	public List getOrderedDataPointsByGauge(GaugeView gaugeView, String secondarySortProperty);
	
	/**
	 * Gets the ordered data points by gauge.
	 * @param gaugeView the gauge view
	 * @param sortProperty the sort property
	 * @param sortDirection the sort direction
	 * @param sortProperty2 the sort property2
	 * @return the ordered data points by gauge
	 */
	public List getOrderedDataPointsByGauge(GaugeView gaugeView, String sortProperty, String sortDirection, String sortProperty2);
	
	/**
	 * Gets the ordered data points by gauge.
	 * @param gaugeView the gauge view
	 * @param sortProperty the sort property
	 * @param sortDirection the sort direction
	 * @return the ordered data points by gauge
	 */
	public List getOrderedDataPointsByGauge(GaugeView gaugeView, String sortProperty, String sortDirection);
	
	/**
	 * Gets the unique data properties.
	 * @param gaugeViewId the gauge view id
	 * @param propertyId the property id
	 * @return the unique data properties
	 */
	public List getUniqueDataProperties(String gaugeViewId, String propertyId);
	
	/**
	 * Returns a ModelMetaData object, but only returns those DataPoints that
	 * are associated with a given GaugeView.
	 * @param gaugeView the GaugeView to use as a filter.
	 * @return the model meta data by gauge
	 */
	public ModelMetaData getModelMetaDataByGauge(GaugeView gaugeView);
	
	/**
	 * Return a string to use as a parameter in the PDV URL to set 
	 * the range for an indicator. 
	 * @param gaugeView The GaugeView to filter any DataPoints by
	 * @param interval - the range interval
	 * @param intervalIndex  - the index of the interval in a multipoint gauge
	 * @return the range string
	 */
	public String getPdvRangeParamString(GaugeView gaugeView, Interval interval, int intervalIndex);
	
	/**
	 * Gets the sort direction for ranges.
	 * @param gaugeView the gauge view
	 * @return the sort direction
	 */
	public String getSortDirection(GaugeView gaugeView);
	
	/**
	 * Gets the css font size.
	 * @return the css font size
	 */
	public String getCssFontSize();
	
	/**
	 * Gets the css font family.
	 * @return the css font family
	 */
	public String getCssFontFamily();
	
	/**
	 * Gets the css font style.
	 * @return the css font style
	 */
	public String getCssFontStyle();
	
	/**
	 * Gets the css font weight.
	 * @return the css font weight
	 */
	public String getCssFontWeight();

	/**
	 * Gets the ordered data points.
	 * @return the ordered data points
	 */
	public List getOrderedDataPoints();
	
	/**
	 * Gets the data columns.
	 * @return the data columns
	 */
	public Column[] getDataColumns();
	
	/**
	 * Gets the ordered data columns.
	 * @return the ordered data columns
	 */
	public Column[] getOrderedDataColumns();
	
	/**
	 * Return the IndicatorConfig used to create this indicator.
	 * @return the indicator config
	 */
	public IndicatorConfig getIndicatorConfig();
	
	/**
	 * Gets the primary info graph config.
	 * @return the primary info graph config
	 */
	public InfoGraphConfig getPrimaryInfoGraphConfig();
	
	/**
	 * Returns true or false to signify if run time model transformation needs to 
	 * take place to satisfy data aggregation prior to indicator generation.
	 * @return If run time model transformation needs to take place to satisfy 
	 * data aggregation prior to indicator generation.
	 */
	public boolean requiresModelTransformation();
	
	/**
	 * Get the model transformer involved in this model's data. 
	 * @return the model transformer
	 */
	public ModelTransformer getModelTransformer();
	
	/**
	 * Return true if the underlying model/dataset requires an aggregation job run
	 * prior to indicator creation.
	 * @return true, if the underlying model/dataset requires an aggregation job run
	 */
	public boolean requiresAggregation();
	
	/**
	 * Gets the aggregator for the indicator configuration.
	 * @return the aggregator instance for the indicator
	 */
	public Aggregator getAggregator();
}
