package com.ralnoro.bi.dashboard.domain;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.XMLContext;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * A collection of methods used to bind XML to the domain objects and back again
 */
public class MappingBinder implements Serializable
{
    private static final long serialVersionUID                          = 1L;
    private static Logger logger                                        = Logger.getLogger(MappingBinder.class);

    /**
     * Created lazily on first use with no synchronization, so two threads calling getInstance at
     * the same moment can each build a separate binder.
     */
    private static MappingBinder singleton                              = null;
    /**
     * Cache of one Castor context per requested class. A context is stored only after it is fully
     * built, so a class that failed will be retried on its next call. The plain HashMap is only
     * used inside the synchronized createXMLContext.
     */
    private Map<Class<?>, XMLContext> contexts                            = new HashMap<Class<?>, XMLContext>();
    private ObjectMapping objectMapping                                 = new ObjectMapping();
    /**
     * Created once by getDocumentBuilder and then reused. A DocumentBuilder must not be used by
     * two threads at the same time.
     */
    private DocumentBuilder db                                          = null;

    /**
     * @return singleton instance
     */
    public static MappingBinder getInstance()
    {
        if (singleton == null)
        {
            singleton = new MappingBinder();
        }

        return singleton;
    }

    /**
     * Marshall an object graph of type object to an XML document
     *
     * @param clazz
     *            - Object class
     * @param object
     *            - Object instance to serialize
     * @return - an XML document which is the serialized form of the object graph
     */
    public Document marshall(Class<?> clazz, Object object)
    {
        // The context comes from the cache or is built now. Null means the class has no mapping or
        // a mapping resource failed to load.
        XMLContext xmlContext = createXMLContext(clazz);

        if (xmlContext == null)
        {
            logger.warn("Failure to correcly marshall " + clazz.getSimpleName() + " object.");
            return null;
        }

        Document doc = null;

        try
        {
            Marshaller marshaller = xmlContext.createMarshaller();
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // Castor writes through this UTF-8 writer, so the bytes in os are UTF-8 XML and can be
            // parsed straight back into a DOM below.
            OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");
            marshaller.setWriter(osw);
            marshaller.marshal(object);

            // If no builder can be created, the method returns null even though the marshal step
            // succeeded.
            DocumentBuilder _db = getDocumentBuilder();
            if (_db == null)
            {
            	return doc;
            }
            
            synchronized (_db)
            {
                doc = _db.parse(new ByteArrayInputStream(os.toByteArray()));
            }
        }
        catch (Exception e)
        {
            // This line uses object.getClass() rather than clazz, so a null object would throw a
            // NullPointerException from inside the handler.
            logger.warn("Failure to marshall (" + object.getClass().getSimpleName() + ").", e);
        }

        return doc;
    }

    /**
     * Marshall an object graph of type object to serialized byte array form
     *
     * @param clazz
     *            - Object class
     * @param object
     *            - Object instance to serialize
     * @return - the XML bytes which are the serialized form of the object graph
     */
    public byte[] marshallToByteArray(Class<?> clazz, Object object)
    {
        // Same context lookup as marshall, but the result is returned as raw bytes with no DOM
        // parse afterwards.
        XMLContext xmlContext = createXMLContext(clazz);

        if (xmlContext == null)
        {
            logger.warn("Failure to correcly marshall " + clazz.getSimpleName() + " object.");
            return null;
        }

        try
        {
            Marshaller marshaller = xmlContext.createMarshaller();
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");
            marshaller.setWriter(osw);
            marshaller.marshal(object);
            // The bytes are taken without flushing or closing osw. If the marshaller leaves
            // characters buffered in the writer, the array can be short.
            return os.toByteArray();
        }
        catch (Exception e)
        {
            logger.warn("Failure to marshall (" + object.getClass().getSimpleName() + ").", e);
        }

        return null;
    }
    
    /**
     * Unmarshall a document object model
     *
     * @param document
     *            - the document object model to unmarshall
     * @return - a Java object which is the deserialized form of the document
     */
    public Object unmarshall(Class<?> clazz, Document document)
    {
        XMLContext xmlContext = createXMLContext(clazz);

        if (xmlContext == null)
        {
            logger.warn("Failure to correcly unmarshall " + clazz.getSimpleName() + " object.");
            return null;
        }

        Object object = null;

        try
        {
            Unmarshaller unmarshaller = xmlContext.createUnmarshaller();
            object = unmarshaller.unmarshal(document);
        }
        catch (Exception e)
        {
            // Logging here assumes the root element has a first child. If it has none, this line
            // throws inside the catch block.
            logger.warn("Failure to unmarshall (" + document.getDocumentElement().getFirstChild().getNodeName() + ").", e);
        }

        return object;
    }

    /**
     * Unmarshall XML read from an input source
     *
     * @param inpSrc
     *            - the input source to unmarshall
     * @return - a Java object which is the deserialized form of the input
     */
    public Object unmarshall(Class<?> clazz, InputSource inpSrc)
    {
        XMLContext xmlContext = createXMLContext(clazz);

        if (xmlContext == null)
        {
            logger.warn("Failure to correcly unmarshall " + clazz.getSimpleName() + " object.");
            // As in the Document overload, a context failure returns null.
            return null;
        }

        Object object = null;

        try
        {
            Unmarshaller unmarshaller = xmlContext.createUnmarshaller();
            object = unmarshaller.unmarshal(inpSrc);
        }
        catch (Exception e)
        {
            logger.warn("Failure to unmarshall.", e);
        }

        return object;
    }

    /**
     * Create the XMLContext for the Castor serailizer
     *
     * @param clazz
     *            - the class used to build the XMLContext
     * @return the XMLContext for the class mapping file
     */
    @SuppressWarnings("unused")
	private synchronized XMLContext createXMLContext(Class<?> clazz)
    {
        XMLContext xmlContext = null;

        // The context is built only on a cache miss. After that, the same XMLContext is handed to
        // every caller for this class.
        if (contexts.containsKey(clazz))
        {
            xmlContext = contexts.get(clazz);
        }
        else
        {
            try
            {
                xmlContext = new XMLContext();

                xmlContext.setProperty("org.exolab.castor.builder.javaVersion", "5.0");

                boolean isSunJavaParser = false;

                try
                {
					// This only probes whether the JDK's internal Xerces SAX parser is on the
					// classpath. Class.forName never returns null; a missing class throws, which
					// leaves isSunJavaParser false.
					Class<?> claz = Class.forName("com.sun.org.apache.xerces.internal.parsers.SAXParser");                
                    if (claz != null)
                    {
                        isSunJavaParser = true;
                    }
                }
                catch (Exception e)
                {
                }

                if (isSunJavaParser)
                {
                    // When the JDK-internal Xerces is present, Castor is pointed at its serializer
                    // factory and parser. Otherwise the standalone Xerces serializer factory is
                    // used with Castor's default parser.
                    xmlContext.setProperty("org.exolab.castor.xml.serializer.factory", "org.exolab.castor.xml.XercesJDK5XMLSerializerFactory");
                    xmlContext.setProperty("org.exolab.castor.parser", "com.sun.org.apache.xerces.internal.parsers.SAXParser");
                }
                else
                {
                    xmlContext.setProperty("org.exolab.castor.xml.serializer.factory", "org.exolab.castor.xml.XercesXMLSerializerFactory");
                }

                xmlContext.setProperty("org.exolab.castor.indent", "true");

                // A class that is not in ObjectMapping's table yields null here, and that failure
                // is caught below, so the context is not cached.
                xmlContext.addClass(this.objectMapping.getDomainObjectClass(clazz));

                String[] mappingFiles = this.objectMapping.getMappingFile(clazz);

                ClassLoader cl = this.getClass().getClassLoader();

                Mapping mapping = new Mapping();

				// Mapping files are loaded in table order. The shared base-type mappings come
				// first, ahead of the files that build on them.
				for (String mappingFile : mappingFiles)
				{
					// A missing resource yields a null stream. The failure is then caught by the
					// outer handler, and no context is stored for this class.
					InputStream mappingIn = cl.getResourceAsStream(mappingFile);
					mapping.loadMapping(new InputSource(mappingIn));
				}

                xmlContext.addMapping(mapping);

                // The context is cached only after every mapping file has loaded successfully.
                contexts.put(clazz, xmlContext);
            }
            catch (Exception e)
            {
                xmlContext = null;
                logger.error("Failure to create context for castor (" + clazz.getSimpleName() + ").", e);
            }
        }

        return xmlContext;
    }
    
    /**
     * Lazily creates the DocumentBuilder used by marshall. It returns null, without caching
     * anything, when creation fails, so the next call tries again.
     */
    private DocumentBuilder getDocumentBuilder()
    {
    	if (this.db != null)
    	{
    		return this.db;
    	}
    	
    	try
    	{
    		// This is a default factory, so the builder is not namespace-aware and does not
    		// validate.
    		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    		this.db = dbf.newDocumentBuilder();
    	}
    	catch (Exception e)
    	{
    		logger.error("Failure to create document builder.", e);
    	}

    	return db;
    }
}
