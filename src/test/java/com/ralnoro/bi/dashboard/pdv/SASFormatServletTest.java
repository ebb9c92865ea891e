/*
 * Drives the format servlet's doGet with a mock request and response. The request carries a format
 * name, a comma-separated list of values and an optional divisor. The test reads back one
 * value=formatted line per value, each ended by CRLF, with the response encoded in UTF-8.
 */
package com.ralnoro.bi.dashboard.pdv;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class SASFormatServletTest
{
    private static String format(String formatName, String values, String divisor) throws Exception
    {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/SASFormatServlet");
        request.addParameter("fName", formatName);
        request.addParameter("allVals", values);
        if (divisor != null) {
            request.addParameter("divisor", divisor);
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        new SASFormatServlet().doGet(request, response);
        assertEquals("UTF-8", response.getCharacterEncoding());
        return response.getContentAsString();
    }

    @Test
    public void eachValueIsDividedAndFormattedAndANonNumberGivesBangs() throws Exception
    {
        // 12345.6 divided by 10 is 1234.56, which COMMA8.1 shows with a thousands comma and one
        // decimal as 1,234.6; abc is not a number and becomes !!.
        assertEquals("12345.6=1,234.6\r\nabc=!!\r\n", format("COMMA8.1", "12345.6,abc", "10"));
    }

    @Test
    public void anUnknownFormatFallsBackToBestAndAnUnreadableDivisorToOne() throws Exception
    {
        // The divisor x cannot be read, so 2.5 is divided by 1 and shown unchanged.
        assertEquals("2.5=2.5\r\n", format("NOSUCHFORMAT", "2.5", "x"));
    }
}
