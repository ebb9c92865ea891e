/*
 * Turns the parameters of one graph request, read from a URL or a servlet request through a
 * ParamFetcher, into typed chart input: size, program, handler id, a default axis, numbered data
 * series with meta names and ids, numbered range sets and axis formats. Both constructors run
 * inflate once, which pulls the parameters through the fetcher and fills the lists; getters then
 * read those lists, while raw parameter lookups still go to the fetcher. The parameter string,
 * minus two session parameters, is the sole basis of equals. Numbers are parsed in the server's
 * default locale by a routine that guesses which separator is the decimal point.
 */
package com.ralnoro.bi.dashboard.pdv;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * Object representation of a <code>PdvRequest</code>
 *
 */
public class PdvCall
{
    private Integer width = null;
    private Integer height = null;
    private String program = null;

    private double goal;
    // rangesList is a list of the lists of ranges, one list per range set
    private ArrayList rangesList = new ArrayList();
    // dataSeriesList is a list of the lists of data values, one list per data series
    private ArrayList dataSeriesList = new ArrayList();
    private ArrayList names   = new ArrayList();
    /**
     * Entries are appended for series 1 up to the length of the supplied array, so position n here
     * always refers to the same series as position n of dataSeriesList.
     */
    private ArrayList dataSeriesMetaNameList = new ArrayList();
    private ArrayList dataSeriesMetaNameIdList = new ArrayList();
    /**
     * Maps a format id to a format value, taken from the paired _pdv_axis_format_id and
     * _pdv_axis_format_value parameters.
     */
    private HashMap axisFormatMap = new HashMap();

    /**
     * Scale format of data series 1; it is both the default axis's format and the result of
     * getRangeDisplayFormat.
     */
    private String formatStr = null;

    private PdvAxis responseAxis;
	private ParamFetcher paramFetcher = null;
    private String handlerStr = null;
    /**
     * Query string, or the whole URL for the URL constructor, after fixParamString; equals
     * compares only this.
     */
    private String paramStr = null;

    private String lookupKey = null;

    /**
     * Locale of this call.  Defaults to {@link Locale#getDefault()}.
     */
    private Locale locale = Locale.getDefault();

    public Locale getLocale() { return locale; }

    public void setLocale(Locale locale) {
        this.locale = locale;

    }

    /**
     * Instantiates an object representation of the <code>PdvRequest</code> that would
     * result from accessing the given URL
     *
     * @param url
     */
    public PdvCall(final String url)
    {
        // The fetcher is kept for the object's lifetime because getParameter, getParameterNames,
        // getParameterValues and getGraphId read through it rather than from the inflated fields.
        paramFetcher = new UrlParamFetcher(url);
		inflate(paramFetcher);
        // Unlike the request constructor, this stores the whole URL string, not only its query
        // part, as the comparison string.
        paramStr = url;

        paramStr = this.fixParamString(paramStr);
    }

    /**
     * Instantiates an object representation of a <code>PdvRequest</code> that would
     * result from accessing the given <code>HttpServletRequest</code>
     *
     * @param request
     */
    public PdvCall(final HttpServletRequest request)
    {
        paramFetcher = new HttpRequestParamFetcher(request);
        // With a null request nothing is inflated and paramStr stays null, so two such calls are
        // equal under equals.
        if (request != null)
        {
    		inflate(paramFetcher);
            paramStr = request.getQueryString();

            paramStr = this.fixParamString(paramStr);
        }
    }

    /**
     * Removes the two session parameters so that calls differing only in session compare equal in
     * equals; null passes through unchanged.
     */
    private String fixParamString(String paramStr)
    {
        if (paramStr == null)
            return null;

        paramStr = removeParam(paramStr, "com.ralnoro.bip.sessionid");
        paramStr = removeParam(paramStr, "saspfs_sessionid");

        return paramStr;
    }

    /**
     * Cuts the first occurrence of paramName through the following '&'. Example: "a=1&x=2&b=3"
     * with "x" gives indx 4 and endIndx 7, so the result is "a=1&b=3". Nothing is removed when the
     * name sits at position 0 or has no '&' after it.
     */
    private String removeParam(String paramStr, String paramName)
    {
        int indx = paramStr.indexOf(paramName);
        if (indx > 0)
        {
            int endIndx = paramStr.indexOf("&", indx);
            if (endIndx > 0)
                paramStr = paramStr.substring(0, indx) +
                           paramStr.substring(endIndx+1, paramStr.length());
        }

        return paramStr;
    }

    protected void setLookupKey(String key)
    {
        lookupKey = key;
    }

    public String getLookupKey()
    {
        return lookupKey;
    }

    public String getParameter(String key)
    {

        return paramFetcher.getParameter(key);
    }

    public Iterator getParameterNames()
    {
        return paramFetcher.getParameterNames();
    }

    public String[] getParameterValues(String key)
    {
        return paramFetcher.getParameterValues(key);
    }

    /**
     * Returns true if the other object is a <code>PdvCall</code>
     * with the same parameter string as this object
     */
    @Override
    public boolean equals(Object o)
    {
        if ( ! (o instanceof PdvCall) )
            return false;

        if ( o == null )
            return false;

        PdvCall otherCall = (PdvCall)o;

        // Two calls with null strings, such as ones built from null requests, count as equal.
        if ( paramStr == null )
        {
            if ( otherCall.paramStr == null )
                return true;

            // this one would be null, the other not
            return false;
        }

        return paramStr.equals(otherCall.paramStr);
    }

    /**
     * Returns the display format of the range axis.
     *
     * @return
     */
    public String getRangeDisplayFormat()
    {
        return formatStr;
    }

    /**
     * Walks both lists in step; they match only with the same length and pairwise equal PdvRange
     * entries, where null matches only null. Two null lists match; one null list does not.
     */
    private boolean compareRanges(List ranges, List otherRanges)
    {
        if ( ranges == null && otherRanges == null )
            return true;
        if ( ranges == null || otherRanges == null )
            return false;

        Iterator thisRangesItor = ranges.iterator();
        Iterator otherRangesItor = otherRanges.iterator();

        while (true)
        {
            boolean otherHasNext = otherRangesItor.hasNext();
            boolean thisHasNext = thisRangesItor.hasNext();

            if ( ! otherHasNext && ! thisHasNext )
            {
                return true;
            }
            else
            {
                if ( ! otherHasNext || ! thisHasNext )
                    return false;
            }

            PdvRange thisRange = (PdvRange)thisRangesItor.next();
            PdvRange otherRange = (PdvRange)otherRangesItor.next();
            if ( thisRange == null && otherRange == null )
                continue;
            if ( thisRange == null || otherRange == null )
                return false;
            boolean comp = thisRange.equals(otherRange);
            if ( comp == false )
                return false;
        }
    }

    /**
     * Same length and position-by-position equals, with null elements matching only null; two null
     * lists are equal.
     */
    private boolean compareDataValues(List dataValues, List otherDataValues)
    {
        if ( dataValues == null && otherDataValues != null )
            return false;
        if ( otherDataValues == null && dataValues != null )
            return false;

        if ( otherDataValues != null && dataValues != null )
        {
            if ( dataValues.size() != otherDataValues.size() )
                return false;
            for (int i=0; i<dataValues.size(); i++)
            {
                Object myDV = dataValues.get(i);
                Object otherDV = otherDataValues.get(i);
                if ( (myDV == null && otherDV != null) ||
                     (myDV != null && otherDV == null) )
                    return false;
                else if ( myDV != null )
                {
                    if ( ! myDV.equals(otherDV) )
                        return false;
                }
            }
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // Sums width, height, the size of the series at index 1 (the second series) and the number
        // of range sets. Example: width 200, height 100, a 5-value second series and 2 range sets
        // give 307.
        int code = 0;
        if ( width != null )
            code += width.intValue();
        if ( height != null )
            code += height.intValue();
        ArrayList dataValues = this.getDataSeries(1);
        if ( dataValues != null )
            code += dataValues.size();
        if ( rangesList != null )
            code += rangesList.size();



        return code;
    }

    /**
     * Reads the chart input in a fixed order: scalars, the default axis, the axis format map, the
     * data series, then the range sets. Series and range sets are numbered from 1 and read until
     * the first number that yields nothing, so a gap ends the scan: with _pdv_ds1_val and
     * _pdv_ds3_val but no _pdv_ds2_val, only series 1 is read.
     */
    private void inflate(final ParamFetcher paramFetcher) {
        handlerStr = paramFetcher.getParameter(PdvConstants.PDV_HANDLER);
        program = paramFetcher.getParameter("_pdv_program");
        width = intFromParam(paramFetcher, "_pdv_width");
        height = intFromParam(paramFetcher, "_pdv_height");
        formatStr = paramFetcher.getParameter("_pdv_ds1_sclfm");

        //
        // create the Axis (for backward compatibility this is usually considered
        // the default axis for the graph -- AXIS 1
        //
        NumberFormat serverNf = NumberFormat.getInstance(Locale.getDefault());
        // Bounds are parsed with the server's default locale, not with the call's locale field.
        Double axisLowerBound = doubleFromString(paramFetcher.getParameter("_pdv_ds1_scl_lb"), serverNf);
        Double axisUpperBound = doubleFromString(paramFetcher.getParameter("_pdv_ds1_scl_ub"), serverNf);

        responseAxis = new PdvAxis(axisLowerBound, axisUpperBound, formatStr);
            // data values
        ArrayList someDataValues = null;
        int i = 1;

        this.createAxisFormatMap(paramFetcher);

        String[] metaNames = paramFetcher.getParameterValues("_pdv_ds_metaname");
        String[] metaNameIds = paramFetcher.getParameterValues("_pdv_ds_metaname_id");

        do
        {
            someDataValues = this.createDataValues(paramFetcher, i);
            if ( someDataValues != null )
            {
                this.dataSeriesList.add(someDataValues);
                // metaNames[i-1] belongs to series i; series beyond the array length get no name
                // entry.
                if ( metaNames != null && i-1 < metaNames.length)
                    dataSeriesMetaNameList.add(metaNames[i-1]);
                if ( metaNameIds != null && i-1 < metaNameIds.length )
                    dataSeriesMetaNameIdList.add(metaNameIds[i-1]);
            }

            i++;
        }
        while ( someDataValues != null );
            // ranges
        ArrayList someRanges = null;
        i = 1;
        // createRanges returns an empty list, never null, when range set i has no entries; that
        // empty list stops the loop without being added.
        do
        {
            someRanges = this.createRanges(paramFetcher, i);
            i++;

            if ( someRanges == null )
                break;
            if ( someRanges != null && someRanges.size() > 0 )
                rangesList.add(someRanges);

        }
        while ( someRanges != null && someRanges.size() > 0 );


    }

    public String getHandlerId()
    {
        return handlerStr;
    }

    public PdvAxis getResponseAxis() {
        return responseAxis;
    }

    public String getGraphId() {
        return paramFetcher.getParameter("_pdv_graph_id");
    }

    /**
     * Returns the ID of the data series at the given position, or null
     * if there is none.
     * @param i
     * @return
     */
    public String getDataSeriesId(int i)
    {
        // Position is zero-based, so 0 is series 1.
        if ( i < dataSeriesMetaNameIdList.size() )
            return (String)dataSeriesMetaNameIdList.get(i);
        else
            return null;
    }

    public String getDataSeriesLabel(int i)
    {
        if ( i < dataSeriesMetaNameList.size() )
            return (String)dataSeriesMetaNameList.get(i);
        else
            return null;
    }

    public String getDataSeriesLabelForId(String id)
    {
        // Returns the meta name stored at the same position as the id in the id list.
        int pos = dataSeriesMetaNameIdList.indexOf(id);
        if ( pos == -1 )
            return null;
        else
            return (String)dataSeriesMetaNameList.get(pos);
    }

    public ArrayList getDataSeriesById(String id)
    {
        // The id's position indexes the data series list, since position n in both lists refers to
        // series n+1.
        int pos = dataSeriesMetaNameIdList.indexOf(id);
        if ( pos == -1 )
            return null;
        else
            return (ArrayList)dataSeriesList.get(pos);
    }

    public String getAxisFormat(String id)
    {
        return (String)axisFormatMap.get(id);
    }

    private void createAxisFormatMap(final ParamFetcher paramFetcher)
    {
        // Ids and values pair by position. Extras in the longer array are ignored, pairs with an
        // empty or null side are skipped, and a repeated id keeps its last value.
        String[] formatIds = paramFetcher.getParameterValues("_pdv_axis_format_id");
        String[] formatVals = paramFetcher.getParameterValues("_pdv_axis_format_value");

        if ( formatIds != null && formatVals != null )
        {
            for (int i=0; i<formatIds.length; i++)
            {
                if ( i >= formatVals.length )
                    break;

                String formatId = formatIds[i];
                String formatVal = formatVals[i];

                if ( formatId != null && formatId.length() > 0
                     && formatVal != null && formatVal.length() > 0 )
                {
                    axisFormatMap.put(formatId, formatVal);
                }
            }
        }
    }
    /**
     * Local function to build the data values of the given data series
     * from the request parameters.
     */
    private ArrayList createDataValues(final ParamFetcher paramFetcher, int dataSeriesNum)
    {
        // doubles as the count and as a parameter value
        String[] valStrs = paramFetcher.getParameterValues("_pdv_ds" + dataSeriesNum +
            "_val");
        String[] names = paramFetcher.getParameterValues("_pdv_ds" + dataSeriesNum +
            "_name");
        String[] rangeCodes = paramFetcher.getParameterValues("_pdv_ds" + dataSeriesNum +
            "_rangecode");
        String[] rangeIndexes = paramFetcher.getParameterValues("_pdv_ds" + dataSeriesNum +
            "_rangeindex");
        paramFetcher.getParameterValues("_pdv_ds" + dataSeriesNum +
            "_label");

        // A missing _pdv_dsN_val parameter returns null, which ends the series loop in inflate; an
        // empty array gives an empty list.
        if (valStrs == null)
            return null;

        ArrayList list = new ArrayList();

        NumberFormat serverNf = NumberFormat.getInstance(Locale.getDefault());

        // Each value position yields one property. Name, range code and range index come from the
        // parallel arrays at the same position and are null where those arrays are shorter.
        for (int i=0; i<valStrs.length; i++)
        {
            String valStr = valStrs[i];

            // a null value means there was a null or missing value and is
            // represented by a single & (one of our reserved characters)
            if ( valStr.trim().equals("&") )
                valStr = null;

            // A null string gives a null Double; the property keeps both the parsed value and the
            // raw string.
            Double val = doubleFromString(valStr, serverNf);

            String name = null;
            if ( names != null && i<names.length)
                name = names[i];

            String rangeCode = null;
            if ( rangeCodes != null && i<rangeCodes.length )
                rangeCode = rangeCodes[i];

            Integer rangeIndx = null;
            if ( rangeIndexes != null && i < rangeIndexes.length )
            {
                String rangeIndxStr = rangeIndexes[i];
                // An unparseable or missing index leaves rangeIndx null rather than failing the
                // request.
                try
                {
                    rangeIndx = new Integer( Integer.parseInt(rangeIndxStr) );
                }
                catch (NumberFormatException e) {
                    // do nothing, the range index is unrecognizable
                }
            }

            PdvClassifiedDataProperty prop =
                new PdvClassifiedDataProperty(name, val, valStr, rangeCode, rangeIndx);

            list.add(prop);
        }

        return list;
    }

    /**
     * Builds range set rangeNum from five parallel arrays, one PdvRange per position, each given
     * its zero-based position as its index.
     */
    private ArrayList createRanges(final ParamFetcher paramFetcher, int rangeNum)
    {
        ArrayList ranges = new ArrayList();

        String[] lowerBounds = paramFetcher.getParameterValues("_pdv_rs" + rangeNum +
            "_lb");
        String[] upperBounds = paramFetcher.getParameterValues("_pdv_rs" + rangeNum +
            "_ub");
        String[] colors = paramFetcher.getParameterValues("_pdv_rs" + rangeNum +
            "_data_color");
        String[] rangeCodes = paramFetcher.getParameterValues("_pdv_rs" + rangeNum +
            "_id");
        String[] rangeLabels = paramFetcher.getParameterValues("_pdv_rs" + rangeNum +
            "_label");

        int i = 0;

        NumberFormat serverNf = NumberFormat.getInstance(Locale.getDefault());

        while (true)
        {

            Double lowerBound = null;
            Double upperBound = null;
            String color = null;
            String rangeCode = null;
            String rangeLabel = null;

            if ( lowerBounds != null && lowerBounds.length > i) {

                lowerBound = doubleFromString(lowerBounds[i], serverNf);
            }
            if ( upperBounds != null && upperBounds.length > i)
                upperBound = doubleFromString(upperBounds[i], serverNf);
            if ( colors != null && colors.length > i )
                color = colors[i];

            if ( rangeCodes != null && rangeCodes.length > i )
                rangeCode = rangeCodes[i];

            if ( rangeLabels != null && rangeLabels.length > i )
                rangeLabel = rangeLabels[i];

            // The set ends at the first position where code, both bounds and color are all absent.
            // A label on its own does not keep the scan going, and an unparseable bound counts as
            // absent.
            if ( rangeCode == null && lowerBound == null && upperBound == null && color == null )
                break;

            PdvRange range = new PdvRange(i, rangeCode, rangeLabel, lowerBound, upperBound, color);
            ranges.add(range);

            i++;
        }

        return ranges;
    }

    /**
     * new Integer(null) throws NumberFormatException, so a missing parameter also returns null.
     */
    private Integer intFromParam(final ParamFetcher paramFetcher, String name) {
        try {
            return new Integer(paramFetcher.getParameter(name));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Parses with Double's own syntax, not the locale-aware routine; a missing or unparseable
     * value gives null.
     */
    private Double doubleFromParam(final ParamFetcher paramFetcher, String name) {
        try {
            String doubleStr = paramFetcher.getParameter(name);
            return doubleStr != null ? new Double(doubleStr) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Normalizes val to the formatter's separators before parsing, taking the later of the two
     * separator characters as the decimal point. With '.' as decimal and ',' as grouping:
     * "1,000.00" stays as is and parses to 1000.0; "1.000,00" has the grouping character last, so
     * '.' is dropped and ',' becomes '.', giving 1000.0; "1,5" has only the grouping character,
     * which is taken as decimal, giving 1.5.
     */
    private Double doubleFromString(String val, NumberFormat formatter) {
        if (val == null)
            return null;

        char decChar = ((DecimalFormat)formatter).getDecimalFormatSymbols().getDecimalSeparator();
        int decPos = val.lastIndexOf( String.valueOf(decChar) );
        boolean isDec = (decPos >= 0);
        // The period is escaped because replaceAll takes a regular expression; used as a
        // replacement, "\\." still yields a plain period.
        String decStr = decChar == '.' ? "\\." : String.valueOf(decChar);

        char sepChar = ((DecimalFormat)formatter).getDecimalFormatSymbols().getGroupingSeparator();
        int sepPos = val.lastIndexOf( String.valueOf(sepChar) );
        boolean isSep = (sepPos >= 0);
        String sepStr = sepChar == '.' ? "\\." : String.valueOf(sepChar);

        String newStr = null;

        if ( isDec && isSep ) // if there's both a dec & sep char
        {
            if (sepPos > decPos)   // 1,000.00 or 1.000,00
            {
                newStr = val.replaceAll(decStr, "").replaceAll(sepStr, decStr);
            }
            else   // 1.000,00 or 1,000.00  -- don't need to change it
            {
                newStr = val;
            }
        }
        else if ( isSep )  // no dec sep, but sep
        {
            // treat the separator as the decimal character
            newStr = val.replaceAll(sepStr, decStr);
        }
        else if ( !isDec && (val.lastIndexOf(".") >= 0) )
        {
            // a period in a locale that doesn't use it as the decimal character
            newStr = val.replaceAll("\\.", decStr);
        }
        else    // no dec or sep, just number
        {
            // nothing to do, just numbers
            newStr = val;
        }

        Double result;

        try {
            // NumberFormat.parse reads the leading number and throws only when none starts the
            // string, so trailing text is ignored.
            result = formatter.parse(newStr).doubleValue();
        }
        catch (ParseException e) {
            // retry with the decimal and grouping characters swapped
            if ( ",".equals(decStr) )               // our destination locale uses "," to separate the decimal
            {
                // Drops every ',' and turns '.' into ','. Example: "1,000.5" becomes "1000,5".
                newStr = newStr.replaceAll(",", "").replace('.', ',');
            }
            else                               // our destination locale uses "." to separate the decimal
            {
                newStr = newStr.replaceAll("\\.", "").replace(',', '.');
            }

            try
            {
                result = formatter.parse(newStr).doubleValue();
            }
            catch (ParseException e1) {
                // As a last resort the untouched input goes through Double's own syntax; the
                // result is null if that also fails.
                try {
                    result = new Double(val);
                }
                catch (NumberFormatException e2) {
                    result = null;
                }
            }
        }

        return result;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getWidth() {
        return width;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getHeight() {
        return height;
    }

    /**
     * Setting null makes getRangeIndex return -3 and getRanges return null.
     */
    public void setRangesList(ArrayList rangesList)
    {
        this.rangesList = rangesList;
    }

    public ArrayList getRangesList()
    {
        return rangesList;
    }

    public int getRangeIndex(String code)
    {
        return getRangeIndex(0, code);
    }

    /**
     * Finds the position, within range set rangeIndx (zero-based), of the first range whose
     * trimmed classification code equals code, ignoring case. Returns -3 when there is no ranges
     * list, -2 when rangeIndx is past the last set, and -1 when no range matches. Ranges without a
     * code are skipped.
     */
    public int getRangeIndex(int rangeIndx, final String code)
    {
        if ( rangesList == null )
            return -3;

        if ( rangeIndx >= rangesList.size() )
            return -2;

        final ArrayList ranges = (ArrayList)rangesList.get(rangeIndx);

        for (int i=0; i<ranges.size(); i++)
        {
            PdvRange range = (PdvRange)ranges.get(i);
            String classCode = range.getClassificationCode();
            if ( classCode == null )
                continue;

            // The ! applies to the equalsIgnoreCase result, so b is true exactly when the codes
            // match.
            final boolean b = ( ! classCode.trim().equalsIgnoreCase(code) == false);
            if ( b )
                return i;
        }

        return -1;
    }

    public List getRanges()
    {
        // Returns only the first range set, or null when there is none.
        if (rangesList == null || rangesList.size() < 1)
          return null;

        return (List)rangesList.get(0);
    }

    public void setDataSeries(int pos, ArrayList dataValues)
    {
        // When pos is in range the list replaces the series at pos. Past the end, nulls pad to
        // pos before appending.
        if (pos < dataSeriesList.size())
        {
            dataSeriesList.set(pos, dataValues);
            return;
        }

        // Example: with 1 series and pos 3, nulls go in at 1 and 2 and the list goes in at 3.
        for (int i=dataSeriesList.size(); i<pos; i++)
            dataSeriesList.add(null);
        dataSeriesList.add(dataValues);
    }

    public ArrayList getDataSeries(int i)
    {
        // Zero-based; an index past the end gives null rather than an exception.
        if (dataSeriesList != null && i < dataSeriesList.size())
            return (ArrayList)dataSeriesList.get(i);
        else
            return null;
    }

    public ArrayList getDataSerieses()
    {
        return dataSeriesList;
    }


    public String getProgram()
    {
        return program;
    }

    public int getNumDataSeries()
    {
        return (dataSeriesList != null ? dataSeriesList.size() : 0);
    }
}
