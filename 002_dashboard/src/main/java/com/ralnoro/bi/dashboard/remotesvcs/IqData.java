package com.ralnoro.bi.dashboard.remotesvcs;

import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.common.FormatDescriptors;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.indicator.BasicImageIndicator;
import com.ralnoro.bi.dashboard.indicator.ClassifiedDataPoint;
import com.ralnoro.bi.dashboard.indicator.Indicator;
import com.ralnoro.bi.dashboard.indicator.IndicatorConfig;
import com.ralnoro.bi.dashboard.indicator.InfoGraphConfig;
import com.ralnoro.bi.dashboard.indicator.TableColumnConfig;
import com.ralnoro.bi.dashboard.indicator.TableConfig;
import com.ralnoro.bi.dashboard.model.AggregateDataValue;
import com.ralnoro.bi.dashboard.model.Aggregator;
import com.ralnoro.bi.dashboard.model.ModelMetaData;
import com.ralnoro.bi.dashboard.model.ModelTransformer;
import com.ralnoro.bi.dashboard.model.TypedValue;
import com.ralnoro.bi.dashboard.pdv.SasGraphicsUtil;
import com.ralnoro.bi.dashboard.range.DynamicGaugePreferences;
import com.ralnoro.bi.dashboard.range.GaugeAppearanceDef;
import com.ralnoro.bi.dashboard.range.GaugeInfo;
import com.ralnoro.bi.dashboard.range.Interval;
import com.ralnoro.bi.dashboard.range.Range;
import com.ralnoro.text.SASFormat;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Builds the IQMetaData and IQData XML strings for an indicator. The two are built separately but
 * use the same column selection and order.
 */
public class IqData {
    private static Logger logger = Logger.getLogger(IqData.class);
    private static final String COMMA = ",";
    private static final String NULL = "<null>";

    private Indicator indicator; // the indicator
    private String iqDataString; // the built info graph Data section
    private String iqDataMetaDataString; // the built info graph metadata
                                        // section

    /**
     * Builds the IQ metadata and, unless only the metadata is requested, the
     * IQ data for the indicator
     * 
     * @param metadataOnly - only build the metadata
     */
    public IqData(DashboardContext ctx, Indicator indicator,
            RequestParams queries, String colorStyle, boolean metadataOnly) {
        this.indicator = indicator;

        // Metadata must be built before data. makeIQData reads iqDataMetaDataString to seed its
        // gauge config buffer.
        makeIQMetadata(ctx, indicator, queries, colorStyle);
        if (!metadataOnly) {
        	iqDataString = makeIQData(ctx, indicator, queries, colorStyle);
		}
    }
    public IqData() {
    }
    
    public void setIqData(String szIQData) {
		this.iqDataString = szIQData;
	}
    
	public void setIqMetaData(String szIQMetaData) {
		this.iqDataMetaDataString = szIQMetaData;
	}

    public String getIqMetaData() {
        return iqDataMetaDataString;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(100);
        sb.append("indicator=");
        if (indicator != null)
            sb.append(indicator.toString()).append(COMMA);
        else
            sb.append(NULL).append(COMMA);
        sb.append("iqDataString=");
        if (iqDataString != null)
            sb.append(iqDataString.toString()).append(COMMA);
        else
            sb.append(NULL).append(COMMA);
        sb.append("iqDataMetaDataString=");
        if (iqDataMetaDataString != null)
            sb.append(iqDataMetaDataString.toString()).append(COMMA);
        else
            sb.append(NULL).append(COMMA);

        return sb.toString();
    }

    public String getIqData() {
        return iqDataString;
    }

    private String getSasFormatForIndicatorProp(Indicator indicator,
            String propId) {
        if (indicator instanceof BasicImageIndicator) {
            BasicImageIndicator bii = (BasicImageIndicator) indicator;
            return bii.getSasFormatForIndicatorProp(propId);
        }
        return null;

    }


    /**
     * make the metadata section of the IQData element
     * 
     * @param indicator
     *            the indicator
     */
    private void makeIQMetadata(DashboardContext ctx, Indicator indicator,
            RequestParams queries, String colorStyle) {

        if (indicator == null) {
            return;
        }

        ModelTransformer modelTransformer = null;
        boolean requiresModelTransformation = false;

        boolean includeNonStringValueColumns = true;
        boolean includeLabelColumns = true;
        boolean includeLinkColumns = true;
        boolean includeImageColumns = true;
        boolean includeAllModelProperties = true;

        // is this indicator an aggregation?
        indicator.requiresAggregation();

        // get detail query parameter to see if user requested a detail
        // query instead of an aggregation
        if (queries != null) {
            // include_values=true|false
            // include_labels=true|false
            // include_links=true|false
            // include_imageurls=true|false

            includeNonStringValueColumns = isIncludeValues(queries);
            includeLabelColumns = isIncludeLabels(queries);
            includeLinkColumns = isIncludeLinks(queries);
            includeImageColumns = isIncludeImageUrls(queries);
            includeAllModelProperties = isIncludeAllModelProperties(queries);
        }

        // create the initial metadata information for the IQData section
        // starting with the Variables section
        StringBuffer iqMetaData = new StringBuffer();
        iqMetaData.append("<IQMetaData type=\"2DEmbedded\" name=\"DATA\">"); // hard
                                                                            // coded
        iqMetaData.append("<EmbeddedData><Variables>"); // hard coded

        String bidValuePrefix = "";
        String bidLabelPrefix = "_bid.label.";
        String bidHyperlink = "_bid.hyperlink";
        String bidImageURL = "_bid.imageurl";

        // need the property meta for the indicator's model data unless there
        // is
        // configuration to return a different set of data
        ModelMetaData mMD = indicator.getModelMetaData();

        if (mMD == null) {
            return; // no info.graph tag
        }

        // Column selection must stay identical to makeIQData, because the metadata and data
        // sections are expected to line up column for column.
        List<String> propIds = null;
        requiresModelTransformation = indicator.requiresModelTransformation();
        if (requiresModelTransformation) {
            modelTransformer = indicator.getModelTransformer();
            mMD = mMD.transform(modelTransformer);
            propIds = mMD.getPropertyIds();
        } else if (indicator instanceof BasicImageIndicator 
        		&& !includeAllModelProperties) {
        	// only include propertyids referenced in indicator thresholds 
        	propIds= ((BasicImageIndicator)indicator).getReferencedPropertyIds();
        } else {
            // include all the datset properties
            propIds = mMD.getPropertyIds();
        } // now have a list of propertyIds to use for filling in the metadata
          // regardless if transformed metadata, or original metadata

        for (String propId : propIds) {
            String type = mMD.getPropertyType(propId);
            mMD.getPropertyMetaName(propId);

            iqMetaData.append("<Variable name=\"");
            iqMetaData.append(propId);
            iqMetaData.append("\"");

            // also need the label variables for columns with date and numeric
            // type
            if (("NUMERIC".equals(type) || "DATE"
                    .equals(type)) && includeLabelColumns) {
                makeIQDataMetaData(iqMetaData, "label", propId, bidLabelPrefix
                        + propId);
            }

            // add image column
            if (includeImageColumns) {
                makeIQDataMetaData(iqMetaData, "image", propId, bidImageURL
                        + propId);
            }

            // add hyperlink column
            makeIQDataMetaData(iqMetaData, "hyperlink", propId, bidHyperlink);

            // add column width
            String szColumnWidth = getColumnWidthForId(indicator.getWidth(),
                    propId);
            // Without a table configuration every column reports width 100.
            makeIQDataMetaData(iqMetaData, "columnWidth", propId, szColumnWidth);

            // if column type is SPARKLINE set flag
            if ("SPARKLINE".equals(type)) {
                makeIQDataMetaData(iqMetaData, "sparkline", propId, "true");
                // by default, don't display values for sparkline columns
                makeIQDataMetaData(iqMetaData, "showValues", propId, "false");
            }

            iqMetaData.append("/>\n");

        }

        // close out the Variables section in IQMetaData - tags should be 1-1
        iqMetaData.append("</Variables>");
        // now, output other data related configurtion attributes
        // that might be related to the IQData metadata but not part of
        // the IQData metadata section - put them into the unsupported
        // <GaugeConfig> node for now (legacy) until the IQData
        // defines these
        Map<String, String> info = makeIQDataMetaDataGaugeConfig(iqMetaData);
        logger.debug("Gauge property metadata generated: " + info.toString());
        iqMetaData.append("\n");
        iqMetaData.append("</EmbeddedData></IQMetaData>");
        iqDataMetaDataString = iqMetaData.toString();

    }

    /**
     * make the data section of the IQData element
     * 
     * @param indicator
     *            the indicator
     * @return the IQData XML, or null if there is no indicator or model
     *         metadata
     */
    private String makeIQData(DashboardContext ctx, Indicator indicator, RequestParams queries, String colorStyle) {

        if (indicator == null) {
            return null;
        }
        // Null when the indicator is not a BasicImageIndicator; later uses check for that.
        BasicImageIndicator bii = indicator instanceof BasicImageIndicator
                ? (BasicImageIndicator) indicator : null;
        
        boolean requiresModelTransformation = false;
        ModelTransformer modelTransformer = null;

        // is this indicator an aggregation?
        boolean requiresAggregation = indicator.requiresAggregation();
        Aggregator aggregator = null;

        boolean includeNonStringValueColumns = true;
        boolean includeLabelColumns = true;
        boolean includeLinkColumns = true;
        boolean includeImageColumns = true;
        boolean includeAllModelProperties = true;

        // get detail query parameter to see if user requested a detail
        // query instead of an aggregation
        if (queries != null) {
            // include_values=true|false
            // include_labels=true|false
            // include_links=true|false
            // include_imageurls=true|false

            includeNonStringValueColumns = isIncludeValues(queries);
            includeLabelColumns = isIncludeLabels(queries);
            includeLinkColumns = isIncludeLinks(queries);
            includeImageColumns = isIncludeImageUrls(queries);
            includeAllModelProperties = isIncludeAllModelProperties(queries);
        }

        // create the initial structure for IQData section
        // starting with the Variables section
        StringBuffer iqData = new StringBuffer();
        iqData.append("<SASReport version=\"1.0\">"); // hard coded
        iqData.append("<Data>"); // hard coded
        iqData.append("<IQData type=\"2DEmbedded\" name=\"DATA\">"); // hard
                                                                      // coded
        iqData.append("<EmbeddedData><Variables>"); // hard coded

        String bidValuePrefix = "";
        String bidLabelPrefix = "_bid.label.";
        String bidHyperlink = "_bid.hyperlink";
        String bidImageURL = "_bid.imageurl";

        // need the property meta for the indicator's model data unless there
        // is
        // configuration to return a different set of data
        ModelMetaData mMD = indicator.getModelMetaData();

        if (mMD == null) {
            return null; // no info.graph tag
        }

        List<String> propIds = null;
        requiresModelTransformation = indicator.requiresModelTransformation();
        if (requiresModelTransformation) {
            modelTransformer = indicator.getModelTransformer();
            mMD = mMD.transform(modelTransformer);
            propIds = mMD.getPropertyIds();
        } else if (indicator instanceof BasicImageIndicator 
        		&& !includeAllModelProperties) {
        	// only include propertyids referenced in indicator thresholds 
        	propIds= ((BasicImageIndicator)indicator).getReferencedPropertyIds();
        } else {
            // include all the datset properties
            propIds = mMD.getPropertyIds();
        } // now have a list of propertyIds to use for filling in the metadata
          // regardless if transformed metadata, or original metadata

        List<String> appliedFormats = new java.util.ArrayList<String>();
        // loop through and output the IQData variable tags - most of
        // this information should already be available in the metadata
        // section but variable names may have been re-assigned - just use the
        // names in the IQData section to make it easier for the caller to get
        // the correct data back and associated with the column
        for (String propId : propIds) {
            String type = mMD.getPropertyType(propId);
            String format = getSasFormatForIndicatorProp(indicator, propId);
            // if there is a format attached to the indicator column
            // definition, use that in favor of the format on the property
            if (format == null || format.trim().length() == 0) {
                format = mMD.getPropertyFormat(propId);
                if (format != null) {
                    format = FormatDescriptors.getMappedSASFormat(format);
                }
                // when aggregating, enlarge format widths to account for
                // aggregated values
                if (requiresAggregation && !"STRING".equals(type)) {
                    // enlarge format width to make room for aggregated value
                    format = SasGraphicsUtil.adjustNumericFormatWidth(format,
                            20);
                }
                // if the property has formatted labels and the data isn't
                // aggregated, use the label instead of applying a format

                if (mMD.hasLabels(propId) && !requiresAggregation) {
                    // appliedFormats gets exactly one entry per propId, so appliedFormats.get(i)
                    // in the row loop stays aligned with propIds.get(i).
                    appliedFormats.add("");
                } else {
                    appliedFormats.add(format);
                }
            } else {
                appliedFormats.add(format);
            }

            String fieldName = mMD.getPropertyMetaName(propId);

            // Kluge to support info graph
            // for the info graph - need to make sure the Variable is of type
            // NUMERIC because
            // the info graph code assumes the value returned from the query
            // surrounded by the <V> pairs can be unformatted and whatever
            // format field or variable has associated with it should be
            // applied as the format
            // if the property is numeric or is date, set format with the
            // numeric format returned
            if ("NUMERIC".equals(type) || "DATE".equals(type)) {
                if (includeNonStringValueColumns) {
                    makeIQDataVariable(iqData, bidValuePrefix, propId,
                            type, format, fieldName);
                }

                if (includeLabelColumns) {
                    makeIQDataVariable(iqData, bidLabelPrefix, propId,
                            "STRING", "", fieldName);
                }
            }

            // draw variable again if string type instead of numeric - don't
            // do
            // any formating for numeric types yet
            // note: sparklines are treated like a string data type
            if ("STRING".equals(type)
                    || "SPARKLINE".equals(type)) {
                makeIQDataVariable(iqData, bidValuePrefix, propId,
                        "STRING", "", fieldName);
            }

            // draw image url column
            if (includeImageColumns) {
                makeIQDataVariable(iqData, bidImageURL, propId,
                        "STRING", "", fieldName);
            }

        }

        if (includeLinkColumns) {
            // add hyperlink column
            makeIQDataVariable(iqData, bidHyperlink, "", "STRING", "",
                    bidHyperlink);
        }

        // done with the variables for now
        // need to mark the end of the Variables section, then start
        // building a row for each datapoint for the variables in the
        // Variables section
        iqData.append("</Variables>");

        // compute the gauge config values by reusing the metadata function;
        // the generated output goes into a throwaway buffer
        StringBuffer iqMetaDataNoOut = new StringBuffer(iqDataMetaDataString);
        Map<String, String> info = makeIQDataMetaDataGaugeConfig(iqMetaDataNoOut);

        // first get the list of the sorted data points
        List<ClassifiedDataPoint> dps = indicator.getOrderedDataPoints();

        if (dps == null) {
            return iqData.toString();
        }

        // if aggregation required, aggregate the dps and get a hashmap
        Map<String, Map> aggregatedData = null;

        // hard setting to first group by column
        String groupByPropId = null;
        // When aggregation is required but no aggregator is configured, groupByPropId and
        // aggregatedData stay null and the loop below fails on the first data point.
        if (requiresAggregation) {
            aggregator = indicator.getAggregator();
            if (aggregator != null) {
                aggregatedData = aggregator.aggregate(dps);
                groupByPropId = aggregator.getGroupByPropertyIds().get(
                        0);
            }
        }

        // initialize to '' so as not to generate an NPE
        String lastGroupBy = "";
        String currentGroupBy = "";

        for (ClassifiedDataPoint cdp : dps) {
            if (cdp == null) {
                continue;
            }

            // reset for each data point
            currentGroupBy = "";

            // Cell order per row must match the Variables order above: value, label, string value,
            // image, and then one hyperlink cell per row after the loop.
            for (int i = 0; i < propIds.size(); i++) {
                String propId = propIds.get(i);

                String type = mMD.getPropertyType(propId);

                String cdpPropId = propId; // assume same as cdp
                String rangePropId = propId; // assume same as cdp

                // The row holds original properties, so transformed column ids are mapped back to
                // the original property for the value and to the range property for gauge lookup.
                if (requiresModelTransformation) {
                    cdpPropId = modelTransformer
                            .getOriginalPropertyForId(propId);
                    rangePropId = modelTransformer.getRangePropertyForId(propId);
                }

                TypedValue dv = null;
                String aggFcn = null;
                Map<String, AggregateDataValue> aggregatedRow = null;
                if (requiresAggregation) {
                    TypedValue groupByValue = cdp.getProperty(groupByPropId);
                    // Throws NullPointerException if the data point lacks the group-by property.
                    // Only the first group-by property id is used.
                    currentGroupBy = groupByValue.getValueObjectAsString();

                    // since we are dealing with a sorted list, a data point
                    // of the same group as the last one has already been
                    // covered by the aggregated row
                    if (currentGroupBy.equals(lastGroupBy)) {
                        break;
                    }

                    aggFcn = aggregator.getAggFunctionForId(propId);
                    aggregatedRow = aggregatedData.get(currentGroupBy);

                    // aggregatedRow and its entry for cdpPropId are assumed present for every
                    // group and column; a missing entry throws NullPointerException.
                    dv = aggregatedRow.get(cdpPropId).getValue(aggFcn);

                } else {
                    dv = cdp.getProperty(cdpPropId);
                }

                // if column is numeric and user didn't select to exclude
                // raw values ..
                if (("NUMERIC".equals(type) || "DATE"
                        .equals(type)) && includeNonStringValueColumns) {

                    String dataValue = null;
                    if (dv != null) {
                        dataValue = dv.getValueObjectAsString();
                    }

                    if (dataValue != null && !dataValue.equals("")) {
                        iqData.append("<V>");
                        iqData.append(dataValue);
                        iqData.append("</V>");
                    } else {
                        iqData.append("<V missing=\"\"/>");
                    }
                }

                if (("NUMERIC".equals(type) || "DATE"
                        .equals(type)) && includeLabelColumns) {

                    String dataValue = null;
                    if (dv != null) {
                        dataValue = dv.getValueObjectAsString();
                    }
                    if (dataValue != null && !dataValue.equals("")) {
                        iqData.append("<V>");

                        // kluge to get formatting correct for value - need to
                        // actually apply a format
                        String format = appliedFormats.get(i);
                        if (format != null && !format.equals("")) {
                            try {
                                // Any failure here, including a value that Double.valueOf cannot
                                // parse, falls back to the raw value.
                                SASFormat sasformat = SASFormat.getInstance(
                                        format, ctx.getLocale());
                                if (sasformat != null) {
                                    iqData.append(sasformat.format(Double
                                            .valueOf(dataValue)));
                                } else {
                                    iqData.append(dataValue);
                                }
                            } catch (Exception e) {
                                // format couldn't be applied, use raw value
                                iqData.append(dataValue);
                            }
                        } else {
                            // no format to apply, use the value label
                            iqData.append(DashboardUtil.cleanXmlString(dv
                                    .getValueLabel()));

                        }

                        iqData.append("</V>");
                    } else {
                        iqData.append("<V missing=\"\"/>");
                    }
                }

                // SPARKLINE columns declare a STRING value variable but get no value cell here.
                // The only cell they get is the image cell below.
                if ("STRING".equals(type)) {
                    // note: sparklines are handled below as image urls
                    
                    String dataValue = null;
                    if (dv != null) {
                        dataValue = dv.getValueObjectAsString();
                    }
                    if (dataValue != null && !dataValue.equals("")) {
                        iqData.append("<V>");
                        iqData.append(DashboardUtil.cleanXmlString(dataValue));
                        iqData.append("</V>");
                    } else {
                        iqData.append("<V missing=\"\"/>");
                    }

                }

                // if image url requested
                if (includeImageColumns) {
                    String imgUrl = null;
                    if ("SPARKLINE".equals(type)) {
                        // For sparklines the image column carries a missing value. The URL built
                        // below is assigned to imgUrl and written into the following <V> element.
                        iqData.append("<V missing=\"\"/>");
                        // let the indicator generate the sparkline image url
                        // need the width to figure out width for
                        // getSparklineImageUrl call
                        String width = getColumnWidthForId(
                                indicator.getWidth(), propId);
                        // the sparkline is filtered by the group by value
                        TypedValue sparkFilterVal = cdp
                                .getProperty(groupByPropId);
                        if (sparkFilterVal != null && bii != null) {
                            String sparkFilterString = sparkFilterVal
                                    .getValueObjectAsString();
                            imgUrl = bii.getSparklineImageUrl(width, sparkFilterString,
                                    propId);
                        }
                    } else {
                        GaugeInfo gI = null;
                        if (requiresModelTransformation) {
                            gI = cdp.getGaugeInfoByTableColumnId(propId);
                        } else {
                            gI = cdp.getGaugeInfoByProperty(rangePropId);
                        }
                        if (gI != null) {
                            // get the default for the image url - this should
                            // be the proxy url to return the image
                            imgUrl = gI.getImage(colorStyle, ctx.getLocale());
                            if (imgUrl != null) {
                                // if there were sizing preferences specified,
                                // need to replace the _pdv_width and
                                // _pdv_height parameters accordingly
                                StringBuffer imgUrlNew = new StringBuffer(
                                        imgUrl);
                                String widthOverride = info.get("width");
                                String heightOverride = info.get("height");

                                // If dealing with a table and a PDV proxy URL
                                // then we need to include an override in the
                                // call
                                // to the pdv proxy servlet that indicates that
                                // the SVG return should be a sparkbar
                                if (bii != null && bii.getDisplayType().contains("kpiTable")
                                        && (imgUrl.indexOf("pdv?") > -1)) {
                                    // A separator is added only when the URL does not already end
                                    // with one, so no double & appears.
                                    if (!imgUrl.endsWith("&")) {
                                        imgUrlNew.append("&");
                                    }
                                    imgUrlNew.append("_pdv_sparktable=true");

                                    // width of the sparkline will be the column
                                    // width, with a fixed height
                                    widthOverride = getColumnWidthForId(
                                            indicator.getWidth(), propId);
                                    // Sparkbars in a table use the column width with a fixed
                                    // 30-pixel height instead of the gauge config size.
                                    heightOverride = "30";

                                    // also, need the width and height of the
                                    // gauge definition
                                    imgUrlNew.append("&_pdv_origwidth="
                                            + gI.getGaugeDefWidth());
                                    imgUrlNew.append("&_pdv_origheight="
                                            + gI.getGaugeDefHeight());
                                }

                                int ixStart = -1;
                                int ixEnd = -1;
                                ixStart = imgUrlNew.indexOf("&_pdv_width=");
                                ixEnd = ixStart;
                                // The test is > 0, not >= 0, because the key begins with & and
                                // cannot be at index 0. If no later & exists, ixEnd is -1 and
                                // replace throws StringIndexOutOfBoundsException, so the parameter
                                // must not be last in the URL.
                                if (ixStart > 0) {
                                    ixStart += "&_pdv_width=".length();
                                    ixEnd = imgUrlNew.indexOf("&", ixStart);
                                    imgUrlNew
                                            .replace(ixStart, ixEnd,
                                                    widthOverride);
                                }
                                ixStart = imgUrlNew.indexOf("&_pdv_height=");
                                ixEnd = ixStart;
                                if (ixStart > 0) {
                                    ixStart += "&_pdv_height=".length();
                                    ixEnd = imgUrlNew.indexOf("&", ixStart);
                                    imgUrlNew.replace(ixStart, ixEnd,
                                            heightOverride);
                                }
                                
                                // if the data returned is aggregated data, then the images
                                // also need to be based on the aggregated value - 
                                // by default the image url returned will be based on the 
                                // data point itself
                                if (requiresAggregation 
                                		&& rangePropId != null) {
                                	 TypedValue aggregatedDV = aggregatedRow.get(rangePropId)
                                			 .getValue(aggFcn);
                                	String aggregatedRangeValue=aggregatedDV.getValueObjectAsString();
                                	Range currentRange = gI.getRange();
                                	GaugeAppearanceDef gad = currentRange.getGaugeDefinition();
                                	Interval newInterval = null;
                                	try {
                                		newInterval = currentRange.analyzeDataPoint(aggregatedDV, ctx);
                                		// dynamic gauges accept an interval index and a classification code
                                		if (gad.getTypeCode() != null && gad.getTypeCode().equals("dynamic")) {
                                		// replace the _pdv_ds1_val, _pdv_ds1_rangecode and _pdv_ds1_rangeindex values
                                    	    ixStart = imgUrlNew.indexOf("&_pdv_ds1_val=");
                                	    	if (ixStart > 0) {
                                	    	    ixStart += "&_pdv_ds1_val=".length();
                                	    	    ixEnd = imgUrlNew.indexOf("&", ixStart);
                                	    	    imgUrlNew.replace(ixStart, ixEnd, aggregatedRangeValue);
                                	    	}
                                	    	ixStart = imgUrlNew.indexOf("&_pdv_ds1_rangecode=");
                                	    	if (ixStart > 0) {
                                	    	    ixStart += "&_pdv_ds1_rangecode=".length();
                                	    	    ixEnd = imgUrlNew.indexOf("&", ixStart);
                                	    	    imgUrlNew.replace(ixStart, ixEnd, newInterval.getClassificationCode());
                                	    	}
                                	    	ixStart = imgUrlNew.indexOf("&_pdv_ds1_rangeindex=");
                                	    	if (ixStart > 0) {
                                	    	    ixStart += "&_pdv_ds1_rangeindex=".length();
                                	    	    ixEnd = imgUrlNew.indexOf("&", ixStart);
                                	    	    imgUrlNew.replace(ixStart, ixEnd, Integer.toString(newInterval.getIntervalIndex()));
                                	    	}
                                		} else {
                                			// change the url based on the image of the interval that was
                                			// expressed rather than reusing the one generated
                                			imgUrlNew  = new StringBuffer(
                                        			gad.getImageUrl(newInterval.getClassificationCode(), 
                                        					gI.getRootUrl()));
                                		}
                                	} catch (Exception e) {
                                		// don't return an icon if the value couldn't be analyzed
                                		imgUrlNew = new StringBuffer();
                                		e.printStackTrace();
                                	}
                                }

                                imgUrl = imgUrlNew.toString();
                            }
                        }
                    }

                    // embed the URL encoded, skipping blank images
	                iqData.append("<V>");
	                // URLs for blank images are left out, so the cell is an empty <V></V> rather
	                // than a missing value.
	                if (imgUrl != null && imgUrl.indexOf("blankImage.gif") < 0) {
	                    // URLs are encoded so they do not break the surrounding XML. On failure
	                    // the cell stays empty.
	                    try {
	                        iqData.append(URLEncoder.encode(imgUrl,
	                                "UTF-8"));
	                    } catch (Exception e) {
	                        logger.warn("IQData: Error encoding image URL - "
	                                + imgUrl, e);
	                    }
	                }
	                iqData.append("</V>");
                } // end of embedded image code
            }// all business before this part of the cdp is done

            // don't need to have the link embedded in every record if
            // we are aggregating and this record belongs to the same group
            // as the last processed one
            if (includeLinkColumns && !(requiresAggregation 
            		&& currentGroupBy.equals(lastGroupBy))) {
            	
                iqData.append("<V>");
                // skip missing and blank image links
                String hyperlinkUrl = cdp.getHyperlinkUrl();
                if (hyperlinkUrl != null && hyperlinkUrl.indexOf("blankImage.gif") < 0) {
                    try {
                        iqData.append(URLEncoder.encode(hyperlinkUrl,
                                "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        // failure on hyperlink doesn't matter to overall
                        // page rendering
                        logger.warn(
                                "IQData: Error encoding hyperlink URL - "
                                        + hyperlinkUrl, e);
                    }
                }

                iqData.append("</V>");
            }
            // Must run after the link check, since both the break and the link test compare
            // against the group of the previous data point.
            lastGroupBy = currentGroupBy;

        } // end of row loop

        iqData.append("</EmbeddedData></IQData></Data></SASReport>");
        return iqData.toString();
    }

    /**
     * Returns null when any link in the indicator config chain down to the column configs is
     * missing.
     */
    private TableColumnConfig getColumnConfigForId(String columnId) {
        if (indicator.getIndicatorConfig() == null 
        		|| indicator.getIndicatorConfig().getIndicatorDefinition() == null
        		|| indicator.getIndicatorConfig()
        			.getIndicatorDefinition().getTableConfig() == null
                || indicator.getIndicatorConfig()
                	.getIndicatorDefinition().getTableConfig()
                	.getColumnConfigs() == null) {
            return null;
        }
        TableConfig tcfg = indicator.getIndicatorConfig()
        	.getIndicatorDefinition().getTableConfig();
        return tcfg.getColumnConfigForId(columnId);
    }

    /**
     * Get the normalized width based on the indicator width and the column
     * weights. Without a table configuration the width is 100. Otherwise each
     * column width is derived by multiplying the indicator width with a ratio.
     * Ex - a column with weight 200 and total weights of all columns as 500,
     * would be have a derived width of [200/500 * indicatorWidth].
     * 
     * @param indicatorWidth
     *            - Indicator width in pixels
     * @param columnId
     *            - columnId
     * @return the column width
     */
    private String getColumnWidthForId(int indicatorWidth, String columnId) {
        if (indicator.getIndicatorConfig() == null || indicator.getIndicatorConfig()
        		.getIndicatorDefinition() == null || 
        			indicator.getIndicatorConfig().getIndicatorDefinition()
        			.getTableConfig() == null 
                || indicator.getIndicatorConfig().getIndicatorDefinition()
                	.getTableConfig().getColumnConfigs() == null) {
            return "100";
        }
        TableConfig tcfg = indicator.getIndicatorConfig().getIndicatorDefinition().getTableConfig();
        // find the sum of all the widths
        double totalWidths = 0;
        double targetWidth = 0;
        double width = 0;
        List<TableColumnConfig> allConfigs = tcfg.getColumnConfigs();
        for (Iterator<TableColumnConfig> i = allConfigs.iterator(); i.hasNext();) {
            TableColumnConfig columnConfig = i.next();
            if (columnConfig.getColumnWidth() != null) {
                try {
                    width = Double.parseDouble(columnConfig.getColumnWidth());
                    totalWidths += width;
                } catch (NumberFormatException e) {
                    // ignore as the width was not a parsable value
                }
            }
            if (columnConfig.getColumnId().equals(columnId)) {
                // width still holds the last successfully parsed value, so a target column whose
                // own width is null or unparsable takes the previous column's width, or 0 if none
                // parsed yet.
                targetWidth = width;
            }
        }
        // Weights are normalized against the sum of every parsable column width, so the result is
        // proportional. Example: indicatorWidth 600, target weight 200, total 500 gives
        // (int)(600*200/500) = 240. If no width parsed, totalWidths is 0 and the double division
        // yields NaN or Infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
        int normalizedWidth = (int) (indicatorWidth * targetWidth / totalWidths);
        return Integer.toString(normalizedWidth);
    }

    private void makeIQDataVariable(StringBuffer iqData, String prefix,
            String varName, String type, String format, String varFieldName) {
        iqData.append("<Variable name=\"");
        iqData.append(prefix);
        iqData.append(varName);
        iqData.append("\" label=\"");
        iqData.append(DashboardUtil.cleanXmlString(varFieldName));
        iqData.append("\" type=\"");
        if ("NUMERIC".equals(type)) {
            iqData.append("NUMERIC\"");
        } else if ("DATE".equals(type)) {
            iqData.append("NUMERIC\"");
        } else {
            iqData.append("STRING\"");
        }

        // only non-string variables with a valid numeric format get a format
        if (!"STRING".equals(type) && format != null
                && format.length() > 0
                && SasGraphicsUtil.isValidNumericFormat(format)) {
            iqData.append(" SASFormat=\"");
            iqData.append(format);
            iqData.append("\"");
        }
        iqData.append(" />\n");
    }

    /**
     * Appends an IQ metadata attribute for a column, e.g.,
     * [propType]="[propValue]"
     */
    private void makeIQDataMetaData(StringBuffer iqMetaData, String propType,
            String propKey, String propValue) {
        iqMetaData.append(" ");
        iqMetaData.append(propType);
        iqMetaData.append("=\"");
        iqMetaData.append(propValue);
        iqMetaData.append("\"");
    }

	public static void getIQDataMetaDataGaugeConfigValues(
			Indicator indicator, Map<String, String> info) {

		if (indicator == null) {
			return;
		}
		
		// these are the defaults if not found in the indicator or dashboard configuration;
		// there are different defaults based on the various parts of this meta section,
		// so need to deal with them separately instead of as one attribute
		String szCategory = null == info.get("category") ? "" : info.get("category");
		String szTitleLines = null == info.get("titlelines") ? "" : info.get("titlelines");
		String szTarget = null == info.get("target") ? "" : info.get("target");

		// The map values are defaults passed in by the caller. Non-numeric numbers throw
		// NumberFormatException.
		int szGaugeColumns = null == info.get("columns") ? 0 : Integer.parseInt(info.get("columns"));
		int szGaugeWidth = null == info.get("width") ? 80 : Integer.parseInt(info.get("width"));
		int szGaugeHeight = null == info.get("height") ? 60 : Integer.parseInt(info.get("height"));
		
		String szshowGaugeTitles = null == info.get("showGaugeTitles") ? "true" : info.get("showGaugeTitles");
		String szShowGaugeValues = null == info.get("showGaugeValues") ? "true" : info.get("showGaugeValues");
		String szScaleGauge = "false";

		// get the category value and title lines from the
		// info graph settings
		InfoGraphConfig infoGraphConfig = indicator.getPrimaryInfoGraphConfig();
		if (infoGraphConfig != null) {
			// The info graph config overrides both category and title lines. With no category
			// role, titles are suppressed through titlelines "0".
			szCategory = infoGraphConfig
					.getCategoryPropertyForRole("CATEGORY");
			if (szCategory == null) {
				szTitleLines = "0";
			} else {
				szTitleLines = infoGraphConfig
						.getExtendedAttributeValueForRole("TITLE_LINES");
			}
		}
		
		IndicatorConfig indicatorConfg = indicator.getIndicatorConfig();
		//Check if indicator has gauge
		if(indicatorConfg != null){
			// gauge definition dimenions override indicator specific settings
	        
			java.util.List<Range> ranges = indicatorConfg.getRanges();
			// Only the first range determines the target and the gauge sizing.
			if (ranges != null && ranges.size() > 0 && ranges.get(0) != null) {
				// only the first range is used
				szTarget = ranges.get(0).getTarget();
				GaugeAppearanceDef gaugeAppearanceDef=ranges.get(0).getGaugeDefinition();
				DynamicGaugePreferences gaugePreferences = ranges.get(0).getDynamicGaugePreferences();
				if(gaugeAppearanceDef != null && "dynamic".equalsIgnoreCase(gaugeAppearanceDef.getTypeCode())) {
					if(gaugePreferences != null && gaugePreferences.getDynamicallyScaleGauges()) {
						szScaleGauge = "true";
				        szGaugeColumns = gaugePreferences.getColumns();
				        if (szGaugeColumns > 0 ) {
					        // Dynamic scaling divides the indicator width evenly among columns.
					        // Example: width 600 with 3 columns gives 200. Both heights use
					        // integer arithmetic, and a gauge definition width or height of 0
					        // throws ArithmeticException.
					        szGaugeWidth = indicatorConfg.getWidth() / szGaugeColumns;
					        if (gaugePreferences.getOrientation() == DynamicGaugePreferences.ORIENTATION.HORIZONTAL) {
					        	// scale the height as a proportion of the width
					        	szGaugeHeight = szGaugeWidth * gaugeAppearanceDef.getHeight() / gaugeAppearanceDef.getWidth();
					        } else {
					        	// scale height
					        	szGaugeHeight = szGaugeWidth * gaugeAppearanceDef.getWidth() / gaugeAppearanceDef.getHeight();
					        }
					        // if the number of data points is known, limit the
					        // height to what fits per row
					        int numDataPoints = -1;
					        try {
					        	// Indicators without a point count, or that throw, keep
					        	// numDataPoints at -1 and use the simple height clamp below.
					        	numDataPoints = ((BasicImageIndicator)indicator).getNumDataPoints();
					        } catch (Exception e) {
					        }
					        if (numDataPoints > 0) {
					        	// want to keep the gauge height as is if all is fits
					        	int rows = numDataPoints / szGaugeColumns; 
					        	if (numDataPoints % szGaugeColumns > 0) {
					        		rows++;
					        	}
					            int maxHeight = indicatorConfg.getHeight() / rows - 60;
					            if (szGaugeHeight > maxHeight) {
					            	szGaugeHeight = maxHeight;
					            }
					        } else if (szGaugeHeight > indicatorConfg.getHeight()) {
					        	// always account for some padding
					        	szGaugeHeight = indicatorConfg.getHeight() - 60;
					        }
				        }
					} else if (gaugePreferences != null){
						szGaugeColumns = gaugePreferences.getColumns();
						szGaugeWidth = gaugePreferences.getWidth();
						szGaugeHeight = gaugePreferences.getHeight();
					}
				} else if (gaugeAppearanceDef != null){
					szGaugeWidth = gaugeAppearanceDef.getWidth();
			        szGaugeHeight = gaugeAppearanceDef.getHeight();
				}
	
			}
		}
		
		// hide the gauge titles when there are no title lines
		if (szTitleLines != null && szTitleLines.equals("0")) {
	        szshowGaugeTitles = "false";
		}
		
		info.put("category", szCategory);
		info.put("titlelines", szTitleLines);
		info.put("target", szTarget);
		info.put("columns", Integer.toString(szGaugeColumns));
		info.put("width", Integer.toString(szGaugeWidth));
		info.put("height", Integer.toString(szGaugeHeight));
		info.put("showGaugeValues", szShowGaugeValues);
		info.put("showGaugeTitles", szshowGaugeTitles);
		info.put("dynamicallyScaleGauge", szScaleGauge);
	}

    /**
     * append the GaugeConfig element of the IQData metadata
     * 
     * @param iqMetaData
     *            the buffer to append the GaugeConfig element to
     * @return the gauge config values
     */
    private Map<String, String> makeIQDataMetaDataGaugeConfig(StringBuffer iqMetaData) {


		Map<String, String> info = new HashMap<String, String>();
		// The static helper fills the map with defaults applied, so none of the lookups below are
		// null except possibly titlelines and target, which config getters may set to null.
		getIQDataMetaDataGaugeConfigValues(indicator, info);

		String szCategory = info.get("category");
		String szTitleLines = info.get("titlelines");
		String szTarget = info.get("target");
		String szGaugeColumns = info.get("columns");
		String szGaugeWidth = info.get("width");
		String szGaugeHeight = info.get("height");
		String szShowTitles = info.get("showGaugeTitles");
		String szShowValues = info.get("showGaugeValues");
		String szScaleGauge = info.get("dynamicallyScaleGauge");

		if (logger.isDebugEnabled()) {
			logger.debug("IQMetaData-Category-Value-" + szCategory);
			logger.debug("IQMetaData-Titlelines-" + szTitleLines);
			logger.debug("IQMetaData-Target-" + szTarget);
			logger.debug("IQMetaData-TableColumns-" + szGaugeColumns);
			logger.debug("IQMetaData-Height-" + szGaugeHeight);
			logger.debug("IQMetaData-Weight-" + szGaugeWidth);
		}


        // now just output the gauge config information to the metadata

        iqMetaData.append("<GaugeConfig");

        iqMetaData.append(" CATEGORY=\"");
        iqMetaData.append(szCategory);
        iqMetaData.append("\"");

        iqMetaData.append(" target=\"");
        iqMetaData.append(szTarget);
        iqMetaData.append("\"");

        iqMetaData.append(" width=\"");
        iqMetaData.append(szGaugeWidth);
        iqMetaData.append("\"");

        iqMetaData.append(" height=\"");
        iqMetaData.append(szGaugeHeight);
        iqMetaData.append("\"");

        iqMetaData.append(" columns=\"");
        // Columns are emitted only when dynamic scaling is on. Otherwise 0 is written even if
        // preferences set a column count.
        if (szScaleGauge.equals("true")) {
        	iqMetaData.append(szGaugeColumns );
        } else {
        	iqMetaData.append("0");
        }
        iqMetaData.append("\"");

        iqMetaData.append(" titlelines=\"");
        iqMetaData.append(szTitleLines);
        iqMetaData.append("\"");

        // handle showGaugeTitles
    	int szTitleCount = 0;
    	// A non-numeric titlelines value throws NumberFormatException.
    	if(szTitleLines != null && !szTitleLines.equals("")) szTitleCount = Integer.parseInt(szTitleLines);
        if (szTitleCount > 0) {
        	szShowTitles = "true";
        }

        iqMetaData.append(" showGaugeTitles=\"");
        iqMetaData.append(szShowTitles);
        iqMetaData.append("\"");

        iqMetaData.append(" showGaugeValues=\"");
        iqMetaData.append(szShowValues);
        iqMetaData.append("\"");
        iqMetaData.append(" />\n");
		return info;
    }
    
    public static boolean isIncludeValues(RequestParams paramResolver) {
		String includeValues = null;
		if (paramResolver != null) {
			includeValues = paramResolver.resolveParameter("include_values");
		}
		// Absent parameters mean include. Only "true", case-insensitive, or "1" counts as true
		// when present.
		return includeValues == null
				|| "true".equalsIgnoreCase(includeValues)
				|| "1".equals(includeValues);
	}
    
    public static boolean isIncludeLabels(RequestParams paramResolver) {
		String includeLabels = null;
		if (paramResolver != null) {
			includeLabels = paramResolver.resolveParameter("include_labels");
	    }
		return includeLabels == null
				|| "true".equalsIgnoreCase(includeLabels)
				|| "1".equals(includeLabels);
	}
    
    public static boolean isIncludeLinks(RequestParams paramResolver) {
		String includeLinks = null;
		if (paramResolver != null) {
			includeLinks = paramResolver.resolveParameter("include_links");
	    }
		return includeLinks == null
				|| "true".equalsIgnoreCase(includeLinks)
				|| "1".equals(includeLinks);
	}
    
    public static boolean isIncludeImageUrls(RequestParams paramResolver) {
		String includeImageUrls = null;
		if (paramResolver != null) {
			includeImageUrls = paramResolver.resolveParameter("include_imageurls");
	    }
		return includeImageUrls == null
				|| "true".equalsIgnoreCase(includeImageUrls)
				|| "1".equals(includeImageUrls);
	}
    
    public static boolean isIncludeAllModelProperties(RequestParams paramResolver) {
		String includeAllModelProperties = null;
		if (paramResolver != null) {
			includeAllModelProperties = paramResolver.resolveParameter("include_allmodelproperties");
	    }
		return includeAllModelProperties == null
				|| "true".equalsIgnoreCase(includeAllModelProperties)
				|| "1".equals(includeAllModelProperties);
	}

}
