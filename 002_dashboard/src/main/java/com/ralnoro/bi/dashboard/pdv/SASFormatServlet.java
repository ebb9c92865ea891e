package com.ralnoro.bi.dashboard.pdv;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.text.SASFormat;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet that receives a list of values, and returns a list of formatted values
 * 
 */
public class SASFormatServlet extends HttpServlet {

	// The logger
	private static Logger logger = Logger.getLogger(SASFormatServlet.class);

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET and POST share one handler, so both accept the same parameters.
		doPost(request,response);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		response.setContentType("text/plain");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		String formatName = request.getParameter("fName");
		String vals = request.getParameter("allVals");
		String locale = request.getParameter("locale");
		String divisor = request.getParameter("divisor");
		// A missing or unparsable divisor falls back to 1, leaving values unscaled.
		double divisorVal = 1.00;
		if(divisor != null){
			try {
				divisorVal= Double.parseDouble(divisor);
			} catch (NumberFormatException nfe) {
			}
		}
		
		try {
			SASFormat fmt;
			// Get the format, using the locale from the request parameters when one is given.
			if(locale != null){
				// The locale parameter is used as a language code only, with no country part.
				Locale loc = new Locale(locale);
				fmt = SASFormat.getInstance(formatName, loc); 
			}
			else {
				fmt = SASFormat.getInstance(formatName);
			}

			// An unknown format name falls back to BEST in the same locale rather than failing the
			// request.
			if (fmt == null) {
				logger.debug("Invalid format - defaulting to 'BEST': " + formatName);
				if(locale != null){
					Locale loc = new Locale(locale);
					fmt = SASFormat.getInstance("BEST", loc); 
				}
				else{
					fmt = SASFormat.getInstance("BEST");
					
				}
			}
			formatValues(out, fmt, vals, divisorVal);
		}
		catch (Exception e) {
			// On failure the error is only logged; the client receives whatever lines were already
			// written, possibly an empty body.
			logger.warn("Error formatting data - format=" + formatName, e);
		}
	}
	
	/**
	 * Writes each comma separated value as "value=formatted" on its own line.
	 * 
	 * @param out the writer to print to
	 * @param fmt the format to apply
	 * @param vals comma separated list of values
	 * @param divisorVal divisor applied to each value before formatting
	 */
	private void formatValues(PrintWriter out,SASFormat fmt,String vals, double divisorVal) {
		Vector retStrList = new Vector(5);
        
        // Empty tokens are skipped by StringTokenizer, so ",," yields no line; a null vals throws
        // and ends in the handler above.
        StringTokenizer st = new StringTokenizer(vals, ",");
        for ( ; st.hasMoreTokens(); ) {
        	String s = st.nextToken();
        	String formattedString;
        	try {
        		// Each token keeps its original text on the left of "=", so callers can match
        		// results to inputs; a token that is not a number is returned as "!!".
        		Double d = new Double(s);
        		// A divisor of 0 gives infinity or NaN rather than an exception, which is then
        		// formatted as is.
        		d = new Double(d.doubleValue()/divisorVal);
        		formattedString = fmt.format(d).trim();
        	}
        	catch (NumberFormatException nfe) {
        		formattedString = "!!";
        	}
        	out.print(s + "=" + formattedString);
        	out.print("\r\n");
        }
        	      
        
	}
	
}
