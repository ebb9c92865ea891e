package com.ralnoro.bi.dashboard.indicator;

import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.pdv.SasGraphicsUtil;
import com.ralnoro.bi.dashboard.runtime.ColorStyle;
import com.ralnoro.bi.dashboard.runtime.ColorStyleResolver;
import com.ralnoro.bi.dashboard.runtime.RuntimeManager;
import com.ralnoro.bi.dashboard.util.NameValuePair;
import com.ralnoro.bi.dashboard.util.XmlUtil;
import com.ralnoro.graphics.app.GTMLStreamSSR;
import com.ralnoro.graphics.applets.statgraph.sgchart.data.DataModel;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.xml.transform.Transformer;

/**
 * The Class GtmlRendererUtil.
 * 
 * Generates and renders a GTML Graph.
 */
public class GtmlRendererUtil
{
	
	/** The logger. */
	private static Logger logger = Logger.getLogger(GtmlRendererUtil.class);
	
	/** The lock object. */
	private static final Object lock = new Object();
	
	/** The Constant GTML_DATA_MODEL_NAME. */
	private static final String GTML_DATA_MODEL_NAME = "DATA";
	
	/** The XSLT object for converting a normal GTML into a thumbnail. */
	private static Transformer thumbnailGtmlTransformXslt = null;
	
	/** Whether the thumbnail XSLT object has been loaded. */
	private static boolean isThumbnailGtmlTransformXslt = false;
	
	/** The XSLT object for adding style information to a GTML. */
	private static Transformer styleGtmlXslt = null;
	
	/**
	 * Gets the rendered gtml image.
	 * 
	 * @param resolvedGtml the resolved gtml
	 * @param dataSet the data set
	 * @param width the width of the image
	 * @param height the height of the image
	 * @param imageType the image type. Ex "png"
	 * @return the rendered gtml image
	 */
	public static GtmlImage getRenderedGtmlImage(String resolvedGtml, DataSet dataSet, int width, int height, String imageType)
	{
		// Uses no thumbnail conversion, no named color style and the default locale.
		return getRenderedGtmlImage(resolvedGtml, dataSet, width, height, imageType, false, null, DashboardUtil.DEFAULT_LOCALE); 
	}
	
	/**
	 * Gets the rendered gtml image.
	 * Overloaded to allow the rendering of the thumbnail version of a gtml.
	 * 
	 * @param resolvedGtml the resolved gtml
	 * @param dataSet the data set
	 * @param width the width
	 * @param height the height
	 * @param imageType the image type
	 * @param thumbnail true to get a thumbnail version of the gtml image
	 * @param style A string representation of the Color Style to use. Can be null.
	 * @param locale the local to be used to render graph numeric format.
	 * @return the rendered gtml image
	 */
	public static GtmlImage getRenderedGtmlImage(String resolvedGtml, DataSet dataSet, int width, int height, String imageType, boolean thumbnail, String style, Locale locale)
	{
		// Ensure that there is a locale.
		if (locale == null)
		{
			// A null locale falls back here because the style parameters call locale.toString().
			locale = DashboardUtil.DEFAULT_LOCALE;
		}
		
		// 1.1 Add additional information into the GTML such as style. 
		String gtml = addGtmlStyleInformation(resolvedGtml, style, locale);
		
		// 1.2 If this is a thumbnail GTML, need to apply extra changes.
		if (thumbnail)
		{
			// The thumbnail conversion runs after styling so it applies to the styled GTML.
			gtml = convertGtmlToThumbnail(gtml);
		}
		
		// 2.1 Create a new buffered image where the rendered GTML will end up.
		BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		// 2.2 Render the GTML
		GTMLStreamSSR ssr = null;
		// Returned as the image map; the newline step that follows requires it to be non-null.
		String imap = null;
		
		// 2.3 The GTMLStreamSSR class does not appear to release resources automatically
		// so rendering is synchronized to prevent concurrent execution.
		synchronized (lock)
		{
			
			// The renderer, the data model and the locale reset all share one lock, so only one
			// render runs at a time across all threads.
			ssr = new GTMLStreamSSR(gtml, bi);
			DataModel dm = ssr.addChartModel(GTML_DATA_MODEL_NAME);
			populateModelFromDataSet(dm, dataSet);
			imap = ssr.render();
			
			// Reset the default locale after rendering.
			Locale.setDefault(DashboardUtil.DEFAULT_LOCALE);
		}
		
		// 3.0 The SSR stuff does not deal with newlines, so that logic is moved here.
		imap = replaceNewlines(imap, 0);
		
		// 3.1 Make the image background transparent
		bi = SasGraphicsUtil.makeColorTransparent(bi, ColorStyleResolver.getInstance().getColorFromHexString("#2e2e2f"));
		
		// The background color "#2e2e2f" becomes transparent, and any chart pixel of exactly that
		// color becomes transparent as well.
		return new GtmlImage(bi, imap);
	}
	
	/**
	 * Replace the newlines in the image map string, because the GTML rendering service
	 * does not replace newlines with "\n".
	 * 
	 * @param imap the image map
	 * @param index the index
	 * @return the string
	 */
	private static String replaceNewlines(String imap, int index)
	{
		// Starting at index 0 covers the whole map.
		StringBuffer sb = new StringBuffer(imap);
		return replaceNewlinesInBuffer(sb, index).toString();
	}
	
	/**
	 * Replace newlines in a string buffer. Recursively calls itself until
	 * all newlines have been replaced.
	 * 
	 * @param imap the string buffer
	 * @param indexFrom the index to start looking from
	 * @return the string buffer
	 */
	private static StringBuffer replaceNewlinesInBuffer(StringBuffer imap, int indexFrom)
	{
		// 2.1 Get the location of the first open tag.
		int startIndex = imap.indexOf("<", indexFrom);
		
		// 3.1 If an open tag cannot be found, there is nothing more to do.
		if (startIndex == -1)
		{
			// Ends the recursion when no more "<" is found after indexFrom.
			return imap;
		}
		
		// 4.1 If open tag was found, find where it ends, so it can be replaced.
		int endIndex = imap.indexOf("/>", startIndex);
		
		// 5.1 Extract out just the area in the tag.
		String substring = imap.substring(startIndex, endIndex);
		
		// 6.1 Replace newline characters with "\n" for the entire substring.
		StringBuffer sb = imap.replace(startIndex, endIndex, substring.replace("\n", "\\n"));
		
		// 7.1 Recursively look for the next open tag, passing the index from where the replace happened.
		return replaceNewlinesInBuffer(sb, endIndex);
	}
	
	/**
	 * Populates the target DataModel with the columns of the source DataSet.
	 * 
	 * @param model the target model
	 * @param dataSet the source data set
	 */
	public static void populateModelFromDataSet(DataModel model, DataSet dataSet)
	{
		Column c = null;
		
		// 1.1 Gets the Dashboard columns
		Column[] columns = dataSet.getColumns();
		for (int i = 0; i < columns.length; i++)
		{
			// 2.1 Get the Dashboard column.
			c = columns[i];
			
			// 2.2 When type is numeric.
			if (c.getType() == Column.TYPE_NUMERIC)
			{
				// Column names are uppercased because the chart model looks them up in upper case,
				// and the model column is named "DATA".
				model.addDoubleColumn(c.getName().toUpperCase(), c.getLabel(), c.getFormatName(), 
						c.getMin(), c.getMax(), c.getMissingValueCount(), c.getDoubleValues());
			}
			else if (c.getType() == Column.TYPE_DATE)
			{
				// 3.1 Date columns default to the DATE format.
				String format = c.getFormatName();
				if (format == null)
				{
					// A date column with no format gets "DATE", so it shows as a date and not as a
					// raw number.
					format = "DATE";
				}
				
				model.addDoubleColumn(c.getName().toUpperCase(), c.getLabel(), format,  
						c.getMin(), c.getMax(), c.getMissingValueCount(), c.getDoubleValues());
			}
			else
			{
				// 4.1 Other columns are added as strings without a format.
				model.addStringColumn(c.getName().toUpperCase(), c.getLabel(), (String) null,
						c.getMaxLength(), c.getMissingValueCount(), c.getStringValues());
			}
		}
	}
	
	/**
	 * Apply a XSLT transform to convert a normal GTML string into a GTML graph thumbnail version.
	 * 
	 * @param originalGtml
	 * @return the transformed gtml
	 */
	public static synchronized String convertGtmlToThumbnail(String originalGtml)
	{
		// 2.1 Load the XSLT document if that has not already been done.
		if (isThumbnailGtmlTransformXslt == false)
		{
			// The method is synchronized, so the transform is loaded once and applied by one
			// thread at a time.
			thumbnailGtmlTransformXslt = XmlUtil.getSerializer("/com/ralnoro/bi/dashboard/xmlbind/transform2/gtmlthumbnail.xslt");
			
			// 2.2 Mark it as loaded only if it was actually loaded.
			if (thumbnailGtmlTransformXslt != null)
			{
				// The flag is set only when loading succeeds, so after a failure each call tries
				// to load again.
				isThumbnailGtmlTransformXslt = true;
			}
		}
		
		// 3.1 If for some reason the XSLT document could not be 
		// accessed just return the normal GTML.
		if (thumbnailGtmlTransformXslt == null)
		{
			// Without the transform the GTML is returned unchanged, and the image renders full
			// size.
			return originalGtml;
		}
		
		// 4.1 Apply the transformation
		return XmlUtil.transformObject(originalGtml, thumbnailGtmlTransformXslt);
	}
	
	
	/**
	 * Sample image.
	 * 
	 * @param resolvedGtml the resolved gtml
	 * @param dataSet the data set
	 * @param width the width
	 * @param height the height
	 * @param imageType the image type
	 * @return the gtml image
	 */
	public static GtmlImage getSampleGtmlImage(String resolvedGtml, DataSet dataSet, int width, int height, String imageType)
	{
		// 2.1 Create a new buffered image where the rendered GTML will end up.
		BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		// 2.2 Render the GTML
		String gtml;
		if (resolvedGtml == null)
		{
			// A null GTML makes this read a fixed local path, so it only works where that file
			// exists.
			gtml = DashboardUtil.readStringFromFile("C:\\test\\new.test.xml");
		}
		else
		{
			gtml = resolvedGtml;
		}
		
		GTMLStreamSSR ssr = null;
		String imap = null;
		
		// 2.3 The GTMLStreamSSR class does not appear to release resources automatically
		// so rendering is synchronized to prevent concurrent execution.
		synchronized (lock)
		{
			ssr = new GTMLStreamSSR(gtml, bi);
			DataModel dm = ssr.addChartModel("DATA");
			if (dataSet == null)
			{
				// A null data set is replaced with the built-in sample columns.
				populateSampleModel(dm);
			}
			else
			{
				populateModelFromDataSet(dm, dataSet);
			}
			imap = ssr.render();
			
			// Reset the default locale after rendering.
			Locale.setDefault(DashboardUtil.DEFAULT_LOCALE);
		}
		
		// 3.0 The SSR stuff does not deal with newlines, so that logic is moved here.
		imap = replaceNewlines(imap, 0);
		
		File out = new File("C:\\test\\new.test.png");
		
		try
		{
			FileOutputStream fos = new FileOutputStream(out);
			ImageIO.setUseCache(false);
			// Write errors are ignored, and the stream is not closed if write throws.
			ImageIO.write(bi, imageType, fos);
			fos.close();
		}
		catch (Exception e)
		{
			
		}
		
		// The map is also written to a fixed local path.
		DashboardUtil.writeStringToFile(imap, "C:\\test\\new.map.txt");
		
		return new GtmlImage(bi, imap);
	}
	
	/**
	 * Populate sample model.
	 * 
	 * @param model the model
	 */
	public static void populateSampleModel(DataModel model)
	{
		// The three arrays are parallel with 12 rows each; their lengths must match.
		String [] brand = {"LG", "LG", "Mitsubishi", "Mitsubishi", "Panasonic", "Panasonic", "Samsung", "Samsung", "Sony", "Sony", "Vizio", "Vizio"};
		String [] sentiment = {" Positive", "Negative", " Positive", "Negative", " Positive", "Negative", " Positive", "Negative", " Positive", "Negative", " Positive", "Negative"};
		double [] count = {2.824, 0.813, 1.030, 0.312, 8.649, 2.589, 16.593, 5.002, 8.473, 2.107, 2.048, 0.312};
		
		// The max lengths 10 and 9 are the longest values: "Mitsubishi" and " Positive".
		model.addStringColumn("BRAND", "BRAND", null, 10, 0, brand);
		model.addStringColumn("SENTIMENT", "SENTIMENT", null, 9, 0, sentiment);
		// The min 0.312 and max 16.593 are the smallest and largest values in count.
		model.addDoubleColumn("COUNT", "COUNT", null, 0.312, 16.593, 0, count);
	}
	
	/**
	 * Apply a XSLT transform to add style and locale information to a GTML string.
	 * 
	 * @param originalGtml the original gtml
	 * @param style the color style to use
	 * @param locale the locale
	 * @return the transformed gtml
	 */
	private static synchronized String addGtmlStyleInformation(String originalGtml, String style, Locale locale)
	{
		// 2.1 Fall back to the original gtml.
		String gtml = originalGtml;
		
		// The style string is looked up even when the transform cannot be loaded.
		String styledGtml = ColorStyleResolver.getInstance().getGtmlStyleString(style);
		
		// 2.2 Check to see if the XSLT should be loaded.
		if (styleGtmlXslt == null)
		{
			styleGtmlXslt = XmlUtil.getSerializer("/com/ralnoro/bi/dashboard/xmlbind/transform2/gtmlstyleadd.xslt");
		}
		
		if (styleGtmlXslt != null)
		{
			// 3.1 Get the parameters to apply to the xslt
			List<NameValuePair<String>> parameters = getGtmlStyleParams(styledGtml, style, locale);
			
			// 3.2 Apply the transformation
			gtml = XmlUtil.transformObject(originalGtml, parameters, styleGtmlXslt);
		}
		
		return gtml;
	}
	
	/**
	 * Get the parameters to send to the XSLT transform document.
	 * 
	 * @param styledGtml
	 * @param style
	 * @param locale
	 * @return the list of parameters
	 */
	private static List<NameValuePair<String>> getGtmlStyleParams(String styledGtml, String style, Locale locale)
	{
		// 2.1 The list to be filled
		List<NameValuePair<String>> parameters = new ArrayList<NameValuePair<String>>();
		
		// 2.2 The GTML string to insert
		NameValuePair<String> insert = new NameValuePair<String>("insertStr", styledGtml);
		parameters.add(insert);
		
		// 2.3 The LOCALE used in number formatting in the graph
		NameValuePair<String> localeString = new NameValuePair<String>("locale", locale.toString());
		// The locale must not be null, because toString() is called on it.
		parameters.add(localeString);
		
		// 3.1 Get the color style object defined for the GTML.
		RuntimeManager rm = RuntimeManager.getInstance();
		ColorStyle cs = rm.getColorStyle(style);
		
		// 3.2 Set to default if not found.
		if (cs == null)
		{
			// An unknown or null style falls back to "ColorStyleDefault".
			cs = rm.getColorStyle("ColorStyleDefault");
		}
		
		// 3.3 No style found so don't do anything.
		if (cs == null)
		{
			logger.error("Error getting the ColorStyle object. Graph style may not be correct.");
			// Without a color style only the insert and locale parameters are returned, so the
			// graph keeps the fonts from the stylesheet.
			return parameters;
		}
		else
		{
			// 4.1 Tick value font size
			NameValuePair<String> tickFontSize = new NameValuePair<String>("tickValueFontSize", cs.getTickValueFontSize());
			parameters.add(tickFontSize);
			
			// 4.2 Axis label font size
			NameValuePair<String> labelFontSize = new NameValuePair<String>("axisLabelFontSize", cs.getAxisLabelFontSize());
			parameters.add(labelFontSize);
			
			// 4.3 Legend value font size
			NameValuePair<String> legendFontSize = new NameValuePair<String>("legendValueFontSize", cs.getLegendValueFontSize());
			parameters.add(legendFontSize);
			
			// 4.4 Font Family
			NameValuePair<String> fontFamily = new NameValuePair<String>("fontFamily", cs.getFontFamily());
			parameters.add(fontFamily);
		}
		
		return parameters;
	}
}
