package com.ralnoro.bi.dashboard.util;

import com.ralnoro.bi.dashboard.common.Logger;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Utility for interacting with XML and XSLT.
 */
public class XmlUtil {

    /**
     * Enum representing the XSLT version.
     */
    public static enum XSLT_VERSION {
        XSLT1, XSLT2
    };

    /**
     * Logger for the class.
     */
    private static Logger logger = Logger.getLogger(XmlUtil.class);

    /** XSLT2 factory. */
    private static final String XSLT2PROCESSOR = "net.sf.saxon.TransformerFactoryImpl";

    /** XSLT file. */
    private static final String XSLT_TESTVERSION = "/com/ralnoro/bi/dashboard/xmlbind/transform1/testversion.xslt";

    /** Transformation factory. */
    private static TransformerFactory tfx = null;

    /** Indicator for pretty indentation. */
    private static boolean isPrettyIndent = false;

    /**
     * Determine which version of XSLT to use, 1 or 2. If XSLT2 is available in the classpath and successfully runs
     * a test, then XSLT2 is chosen. Otherwise XSLT1 is chosen (regardless of whether XSLT1 is available or not).
     *
     * @return whether XSLT1 or XSLT2 is being used.
     */
    public static XSLT_VERSION getXsltVersion() {
        // Each call replaces the shared factory tfx and may set isPrettyIndent. getSerializer
        // returns null until this method has run once.
        XSLT_VERSION ret = null;
        try {
            //XSLT2
            Class<?> clazz = Class.forName(XSLT2PROCESSOR).asSubclass(TransformerFactory.class);
            TransformerFactory tf = (TransformerFactory) clazz.newInstance();
            Transformer t = tf.newTransformer(new StreamSource(XmlUtil.class.getResourceAsStream(XSLT_TESTVERSION)));

            // The factory is stored before the test transform runs. If that transform fails, the
            // catch block replaces it with the default factory.
            tfx = tf;

            StreamSource stmSrc = new StreamSource(new StringReader("<Version></Version>"));
            DOMResult domResult = new DOMResult();
            t.transform(stmSrc, domResult);
            // The test stylesheet's first output child carries the version text. Only "1" and "2"
            // are recognized; anything else means XSLT1.
            Node n = domResult.getNode().getFirstChild();
            String ver = n.getTextContent();

            try {
                // When indent-number is accepted, getSerializer skips the processor-specific
                // indent-amount property.
                tfx.setAttribute("indent-number", new Integer(4));
                isPrettyIndent = true;
            } catch (Exception ee) {
                //nop, indentation attribute not supported
            }
            if ("1".equals(ver)) {
                ret = XSLT_VERSION.XSLT1;
            } else if ("2".equals(ver)) {
                ret = XSLT_VERSION.XSLT2;
            } else {
                ret = XSLT_VERSION.XSLT1; //fall back to XSLT1
            }

        } catch (Exception e) {
            //XSLT1
            try {
                // If setAttribute throws, tfx is still set to the default factory and
                // isPrettyIndent keeps its previous value.
                tfx = TransformerFactory.newInstance();
                tfx.setAttribute("indent-number", new Integer(4));
                isPrettyIndent = true;
            } catch (Exception ee) {
                //nop, indentation attribute not supported
            }
            ret = XSLT_VERSION.XSLT1;
        }
        return ret;
    }

    /**
     * Retrieve the serializer.
     *
     * @param readTransformXslt the location of the XSL file.
     * @return the serializer.
     */
    public static Transformer getSerializer(final String readTransformXslt) {
        // tfx stays null until getXsltVersion has been called.
        if (tfx == null) {
            return null;
        }

        Transformer serializer = null;
        try {

            StreamSource ss = new StreamSource(XmlUtil.class.getResourceAsStream(readTransformXslt));

            // The factory is shared across threads and a JAXP TransformerFactory is not guaranteed
            // thread-safe. Each caller gets its own Transformer.
            synchronized (tfx) {
                serializer = tfx.newTransformer(ss);
            }

            serializer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            serializer.setOutputProperty(OutputKeys.VERSION, "1.0");
            serializer.setOutputProperty(OutputKeys.INDENT, "yes");
            if (!isPrettyIndent) {
                // Fallback indentation for factories that rejected indent-number.
                serializer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "4");
            }
        } catch (Exception e) {
            //nop
        }
        // Returns null on any failure, such as a missing stylesheet resource or a stylesheet that
        // fails to compile.
        return serializer;
    }

    /**
     * Transform XML according to XSL EIS transformation file.
     *
     * @param iStream the object to transform.
     * @param objectPath the path of the object to transform (used for logging).
     * @param serializer the serializer.
     * @return the transformed object.
     */
    public static InputSource transformObject(final InputStream iStream,
            final String objectPath,
            final Transformer serializer) {
        StreamSource domSource = new StreamSource(iStream);

        StringWriter stringWriter = new StringWriter();
        StreamResult streamResult = new StreamResult(stringWriter);

        try {
            // A null serializer throws inside the try, so it yields the untransformed input and a
            // warning. On failure the InputSource wraps the same stream the transform read from.
            serializer.transform(domSource, streamResult);
            StringReader stringReader = new StringReader(stringWriter.toString());
            return new InputSource(stringReader);
        } catch (Exception e) {
            if (objectPath == null) {
                logger.warn("Fail to do transformation.", e);
            } else {
                logger.warn("Fail to do transformation for " + objectPath, e);
            }
            return new InputSource(iStream);
        }
    }

    /**
     * Transform XML according to XSL EIS transformation file.
     *
     * @param stringObject the object to transform.
     * @param serializer the serializer.
     * @return the transformed object.
     */
    public static String transformObject(final String stringObject, final Transformer serializer) {
        StreamSource domSource = new StreamSource(new StringReader(stringObject));

        StringWriter stringWriter = new StringWriter();
        StreamResult streamResult = new StreamResult(stringWriter);

        try {
            // Any failure, a null serializer included, returns the input string unchanged.
            serializer.transform(domSource, streamResult);
            return stringWriter.toString();
        } catch (Exception e) {
            logger.warn("Fail to do transformation.", e);
            return stringObject;
        }
    }

    /**
     * Transform XML according to XSL EIS transformation file with parameters.
     *
     * @param stringSource the object to transform.
     * @param parameters the transformation parameters.
     * @param serializer the serializer.
     * @return the transformed object.
     */
    public static String transformObject(final String stringSource,
            final List<NameValuePair<String>> parameters,
            final Transformer serializer) {
        String transformedXml = stringSource;

        StreamSource domSource = new StreamSource(new StringReader(stringSource));

        StringWriter stringWriter = new StringWriter();
        StreamResult streamResult = new StreamResult(stringWriter);

        try {
            // Parameters stay set on the Transformer for later transforms until they are cleared.
            // A null list falls into the catch and returns the input unchanged.
            for (NameValuePair<String> parameter : parameters) {
                serializer.setParameter(parameter.getName(), parameter.getValue());
            }
            serializer.transform(domSource, streamResult);
            transformedXml = stringWriter.toString();
        } catch (Exception e) {
            logger.warn("Fail to do transformation.", e);
        }
        return transformedXml;
    }

}
