/*
 * Fetches stock quotes over HTTP from the Yahoo quote service and turns each returned CSV line
 * into a data point. init must run first: it rejects any definition that is not a
 * YahooStockDataSourceDef and copies the optional proxy host and port. getSourceData takes the
 * resolved query string, fetchQuotes builds the request with makeQuoteUrlStr and reads the
 * response line by line, and makeDataPoint splits each line into positional fields that become
 * named properties. Numeric fields go through setNumericProperty, which skips a value that does
 * not parse instead of failing the line.
 */
package com.ralnoro.bi.dashboard.provider;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.model.IndicatorModelManager;
import com.ralnoro.bi.dashboard.model.ModelQuery;
import com.ralnoro.bi.dashboard.model.ModelSourceData;
import com.ralnoro.bi.dashboard.model.MutableDataPoint;
import com.ralnoro.bi.dashboard.param.ParamResolver;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URL;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;

public class YahooStockProvider extends AbstractProvider{

  /**
   * Proxy settings copied from the definition in init; a null host means a direct connection, and
   * -1 stays as the port when the definition gives none.
   */
  private String proxyHost = null;
  private int proxyPort = -1;
  
  private IndicatorModelManager modelManager;
  private YahooStockDataSourceDef myDataSourceDef = null;
  

  public void init(IndicatorModelManager modelManager, DataSourceDef dataSourceDef) 
    throws ProviderInitException {
    this.modelManager = modelManager;
    if (!(dataSourceDef instanceof YahooStockDataSourceDef)) {
       throw new ProviderInitException("dataSourceDef: " + dataSourceDef + 
                                       " not instanceof YahooStockDataSourceDef");
    }
    myDataSourceDef = (YahooStockDataSourceDef) dataSourceDef;
    proxyHost = myDataSourceDef.getProxyHost();
    Integer proxyPortI = myDataSourceDef.getProxyPort();
    proxyPort = (proxyPortI != null)? proxyPortI.intValue() : proxyPort;
  }
  
  /**
   * Logs and returns null, rather than throwing, if the class cannot be loaded.
   */
  public Class getDataSourceDefClass() {
    try {
      return Class.forName("com.ralnoro.bi.dashboard.provider.YahooStockDataSourceDef");
    } catch(Exception e) {
      Logger.log(this, e);
      return null;
    }
  }

  public String[] getMapping() {
    return new String[] { "YahooStockDataSourceDefMapping.xml" };
  }

  public String getProviderName(Locale locale) {
    return myDataSourceDef != null ? myDataSourceDef.getName(locale) : null;
  }
  
  public String getProviderDescription(Locale locale) {
    return myDataSourceDef != null ? myDataSourceDef.getDescription(locale) : null;
  }
  
  public ModelSourceData getSourceData(ModelQuery query,
                                       ParamResolver paramResolver,
                                       DashboardContext ctx) throws ProviderDataException {
    
    
    try {
      // A null query yields null; any other failure, network or parsing, is logged and rethrown as
      // a ProviderDataException.
      String queryStr = getQueryString(ctx, query);
      if (queryStr == null) {
        return null;
      }
      ModelSourceData sourceData = new ModelSourceData();
      ArrayList propertyDefs = new ArrayList();

      // create a group to associate with the statistics
      MutableDataPoint dp = modelManager.createMutableDataPoint();
      dp.setGroup("Result Count");
      
      // The result holds one data point per response line, in response order; the Result Count
      // point created above is not added to it.
      ArrayList stockQuoteDataPoints = fetchQuotes(queryStr);
      // add the stockQuoteDataPoints to the sourceData
      sourceData.setDataPoints(stockQuoteDataPoints);
      
      return sourceData;
    } catch (Exception e) {
      Logger.log(this, e);
      throw new ProviderDataException("ProviderDataException: " + e.getMessage());
    }

  }

  private ArrayList fetchQuotes(String queryStr) throws ProviderDataException{
    String quoteUrlStr = makeQuoteUrlStr(queryStr);
    try {
      URL quoteUrl = null;
      if (proxyHost != null) {
         // With a proxy, the full quote URL becomes the file part of an http URL aimed at the
         // proxy host and port.
         quoteUrl = new URL("http", proxyHost, proxyPort, quoteUrlStr);
      } else {
         quoteUrl = new URL(quoteUrlStr);
      }
      Object o = quoteUrl.getContent();
      Logger.debug(this, "Yahoo returned object: " + o);
      // A plain response arrives as an InputStream; any other content type is treated as an error.
      if (o instanceof InputStream) {
         InputStream inStream = (InputStream)o;
         LineNumberReader inReader = new LineNumberReader(new InputStreamReader(inStream));
         ArrayList dpList = new ArrayList();
         // The loop ends when readLine returns null at the end of the stream.
         while (inReader != null) {
            String line = inReader.readLine();
            if (line == null) {
               break;
            }
            MutableDataPoint mDP = makeDataPoint(line);
            dpList.add(mDP);
         }
         return dpList;
      } else {
        throw new ProviderDataException("Yahoo stock data wasn't of type InputStream for: " + 
                                        quoteUrlStr);
      }
    } catch (Exception e) {
      Logger.log(this, e);
      throw new ProviderDataException("Exception getting Yahoo stock data for: " + quoteUrlStr, e);
    }
  }
    
  private String makeQuoteUrlStr(String queryStr) {
    /* the quote url query string format is: 
     * symbols: Ss   for ex: SYMBOLS=YHOO%2BGOOG ("+" sign -> %2b)
     * format: Ff => specifies the resultant fields
    */
    String lcQueryStr = queryStr.toUpperCase();
    String symbols = "SYMBOLS=";
    // Used when the query names no format; makeDataPoint reads response fields by position, so a
    // different format changes what each position holds.
    String format = "FORMAT=sl1c1p2verd1t1n";
    if (queryStr == null || queryStr.length() == 0) {
      symbols += "^GSPC"; // default value
    } else {
      // Searching the upper-cased copy lets FORMAT match in any case; the format and symbols taken
      // from it are upper-cased as well.
      int formatIndx = lcQueryStr.indexOf("FORMAT");
      if (formatIndx != -1) {
        // there is a format string
         // find the next space or eol to find out how long the string is 
         int nextSpace = lcQueryStr.indexOf(" ", formatIndx); 
         int nextEOL = lcQueryStr.indexOf("\n", formatIndx);
         int eos = lcQueryStr.length() - 1;
         if (nextSpace == -1) {
           nextSpace = eos;
         }
         if (nextEOL == -1) {
           nextEOL = eos;
         }
         // The format runs from FORMAT up to and including the first space or newline after it, or
         // to the end. For YHOO FORMAT=SL1 neither exists, so endOfFormat is 14 and format is
         // FORMAT=SL1.
         int endOfFormat = Math.min(nextSpace, nextEOL);
         endOfFormat = Math.min(endOfFormat, eos);
         format = lcQueryStr.substring(formatIndx, endOfFormat + 1);
         // remove the format string from the query, the rest is the symbols list
         String[] splits = lcQueryStr.split(format, -1); //  -1 means don't throw away trailing ""
         for (int i = 0; i < splits.length; i++) {
           symbols += splits[i];
         }
      } else {
         // no format specificed, assume entire query string is the symbols list
         symbols += lcQueryStr;
      }
    }
    // Each parameter is followed by an ampersand, so the URL always ends with one.
    String quoteStr = "http://quote.yahoo.com/d/quotes?";
    quoteStr += symbols + "&";
    quoteStr += format + "&";
    return quoteStr;
  }
  
  
  private MutableDataPoint makeDataPoint(String line) {
    // Fields are read by position 0 to 9, and text fields are passed through unquote before use.
    String[] tokens = line.split(",");
    
    MutableDataPoint dp = modelManager.createMutableDataPoint();
    String symbol = tokens[0];
    symbol = unquote(symbol);
    String linkUrl = "http://finance.yahoo.com/q?s=" + symbol + "&";
    // set the symbol
    dp.setPropertyObject("Symbol", symbol, "Symbol", symbol, "Price", null, linkUrl);
    String price = tokens[1];
    setNumericProperty(dp, "Price", price, "Price", "$" + price, "Price", linkUrl);
    String changeOnDayDollars = tokens[2];
    setNumericProperty(dp, "ChangeOnDayDollars", changeOnDayDollars, 
                       "Vs. Open ($)", changeOnDayDollars, 
                       "Vs. Open ($)", linkUrl);
    String changeOnDayPct = tokens[3];
    changeOnDayPct = unquote(changeOnDayPct);
    // Once unquoted, a value such as +1.25% loses its last character to give +1.25 for the number,
    // while the label keeps the percent sign.
    String changeOnDayPctVal = changeOnDayPct.substring(0, changeOnDayPct.length() - 1);
    setNumericProperty(dp, "ChangeOnDayPct", changeOnDayPctVal, 
                       "Vs. Open (%)", changeOnDayPct, 
                       "Vs. Open (%)", linkUrl);
    NumberFormat nF = null;
    NumberFormat dF = null;
    // add some try/catches to be able to recover if numbers aren't well defined.
    try {
      String volume = tokens[4];
      nF = NumberFormat.getIntegerInstance(); 
      // The volume is parsed and reformatted with the default locale's grouping, e.g. 1234567
      // gives the label 1,234,567 in an English locale; the raw string still supplies the value.
      String volLabel = nF.format(nF.parse(volume).longValue());
      setNumericProperty(dp, "Volume", volume, "Volume", volLabel, "Volume", linkUrl);
    } catch (ParseException e) {
      // A field that fails to parse only drops this property; the data point is still built.
      Logger.debug(this, "Parse exception: " + tokens[4]);
    }
    try {
      String eps = tokens[5];
      // The label uses the default locale's currency format, e.g. 1.5 becomes $1.50 in a US
      // locale.
      dF = NumberFormat.getCurrencyInstance(); 
      // The EPS is parsed as a decimal number so that fractional values keep their cents.
      String epsLabel = dF.format(NumberFormat.getNumberInstance().parse(eps).doubleValue());
      setNumericProperty(dp, "EPS", eps, "EPS", epsLabel, "EPS", linkUrl);
    } catch (ParseException e) {
      Logger.debug(this, "Parse exception: " + tokens[5]);
    } 
    // Fields from here on are read with no try, so a line with fewer than ten fields throws out of
    // makeDataPoint and fails the whole fetch.
    String pe = tokens[6];
    setNumericProperty(dp, "PE", pe, "P/E", pe, "P/E", linkUrl);
    String lastTradeDate = tokens[7];
    lastTradeDate = unquote(lastTradeDate);
    dp.setPropertyObject("LastTradeDate", lastTradeDate, 
                         "Last Trade Date", lastTradeDate, 
                         "Last Trade Date", null, linkUrl);
    String lastTradeTime = tokens[8];
    lastTradeTime = unquote(lastTradeTime);
    dp.setPropertyObject("LastTradeTime", lastTradeTime, 
                         "Last Trade Time", lastTradeTime, 
                         "Last Trade Time", null, linkUrl);
    String listingName = tokens[9];
    listingName = unquote(listingName);
    dp.setPropertyObject("ListingName", listingName, 
                         "Listing Name", listingName, 
                         "Listing Name", null, 
                        "http://finance.yahoo.com/q?s=" + symbol + "&");

    return dp;
  }

  private void setNumericProperty(MutableDataPoint dp, String id, String valStr, 
                                  String name, String label, String metaName, String linkUrl) {
        try {
          // Plain decimal text such as 12.5 or -0.3 parses; text like N/A throws
          // NumberFormatException and the property is left unset.
          Double val = new Double(valStr);
          dp.setPropertyObject(id, val, name, label, metaName, "numeric",linkUrl);
        } catch (NumberFormatException e) {
          Logger.debug(this, "Couldn't parse valStr: " + valStr);
        }
  }
  
  private String unquote(String s) {
    // Strips one pair of quotes only when the string both starts and ends with a quote; otherwise
    // it is returned as is.
    if (s != null && s.startsWith("\"") && s.endsWith("\"")) {
      return s.substring(1, s.length() - 1);
    }
    return s;
  }
  
  public String getId() {
    return myDataSourceDef != null ? myDataSourceDef.getId() : null;  
  }

  /**
   * No property mapping is offered, so the default-mapping methods below return null.
   */
  public boolean isPropertyMappingSupported() {
     return false;
  }

  
  public String makeDefaultNameMapping(String propId) {
    return null;
  }

  public String makeDefaultLabelMapping(String propId) {
     return null;
  }

  public String makeDefaultLinkMapping(String propId) {
    return null;
  }
  
  public String getUniversalDefaultNameMapping() {
    return null;
  }
  

}
