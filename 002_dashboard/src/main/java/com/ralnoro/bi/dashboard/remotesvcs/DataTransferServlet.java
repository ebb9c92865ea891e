/*
 * Serves dashboard data and media over HTTP: indicator XML, stored attachments, new comments,
 * rendered chart images, image maps, sparklines and resized remote images. doGet takes the command
 * from the path info, resolves the user's dashboard context, parses the query string and any
 * multipart body into RequestParams, and then calls one handler; doPost runs the same path. Most
 * handlers build an ObjectLocation from indicator_key and indicator_path and fetch the indicator
 * through IndicatorManager. When lookup or loading fails they log it and return with no body. The
 * context, comment facade and attachment service are fields on the servlet instance, so later
 * requests reuse them.
 */
package com.ralnoro.bi.dashboard.remotesvcs;

import com.ralnoro.bi.dashboard.comment.CommentManager;
import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.common.SpringApplicationContext;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.indicator.BasicImageIndicator;
import com.ralnoro.bi.dashboard.indicator.ClassifiedDataPoint;
import com.ralnoro.bi.dashboard.indicator.Column;
import com.ralnoro.bi.dashboard.indicator.DataSet;
import com.ralnoro.bi.dashboard.indicator.GtmlImage;
import com.ralnoro.bi.dashboard.indicator.GtmlRendererUtil;
import com.ralnoro.bi.dashboard.indicator.Indicator;
import com.ralnoro.bi.dashboard.indicator.IndicatorDefinition;
import com.ralnoro.bi.dashboard.indicator.IndicatorManager;
import com.ralnoro.bi.dashboard.indicator.InfoGraph;
import com.ralnoro.bi.dashboard.indicator.InfoGraphConfig;
import com.ralnoro.bi.dashboard.indicator.TableConfig;
import com.ralnoro.bi.dashboard.link.Hyperlink;
import com.ralnoro.bi.dashboard.link.HyperlinkTemplate;
import com.ralnoro.bi.dashboard.param.MapParamResolver;
import com.ralnoro.bi.dashboard.pdv.PdvManager;
import com.ralnoro.bi.dashboard.pdv.PdvRequestStatus;
import com.ralnoro.bi.dashboard.pdv.PdvResponse;
import com.ralnoro.bi.dashboard.pdv.SasGraphicsUtil;
import com.ralnoro.bi.dashboard.runtime.RuntimeDefinition;
import com.ralnoro.common.components.SpringComponentFacade;
import com.ralnoro.svcs.attachments.client.Attachment;
import com.ralnoro.svcs.attachments.client.AttachmentServiceInterface;
import com.ralnoro.svcs.comments.client.Comment;
import com.ralnoro.svcs.comments.manager.model.AttachmentHolder;
import com.ralnoro.svcs.dav.client.ContentDTO;

import flex.messaging.FlexContext;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.net.URLCodec;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.servlet.ServletRequestContext;
import org.apache.commons.lang.CharUtils;

public class DataTransferServlet extends HttpServlet {

    /**
     * Chunk size in bytes (4096) for copying uploaded attachment data and for streaming response
     * bodies.
     */
    private static final int BUFFER_SIZE = 4*1024;

    /**
     * Query names that start with this prefix go to the indicator parameter resolver with the
     * prefix removed; for example "_param.region=East" becomes region -> East.
     */
    private static String PARAM_PREFIX = "_param.";
    /**
     * Prepended to the width and height request values in the resolver map, giving the keys
     * "_indicator.width" and "_indicator.height".
     */
    private static String INDICATOR_PREFIX = "_indicator.";

    private static final long serialVersionUID = 1L;
    private static Logger logger = Logger.getLogger(com.ralnoro.bi.dashboard.remotesvcs.DashboardService.class);

    /**
     * Replaced on every doGet with the servlet context taken from the request's session; it is
     * protected, so subclasses can read it.
     */
    protected ServletContext context;

    /**
     * Created on first use by getFacade and kept for later requests.
     */
    private CommentServiceFacadeProxy facade;

    /**
     * Resolved on first use by getAttachmentService; it stays null if the lookup throws, so the
     * next call tries again.
     */
    private AttachmentServiceInterface attachmentService;


    /**
     * Dispatches on the exact, case-sensitive path info. A null path or an unrecognised command
     * throws ServletException. A missing dashboard context is logged and the method returns with
     * an empty body. request.getSession() creates a session when the caller has none.
     */
    @Override
	protected void doGet(javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response)
            throws javax.servlet.ServletException, java.io.IOException
	{
        String command = null;

    	logger.debug("DataTransferServlet start doGet");

        // Path info is the part of the URI after the servlet mapping, so a request ending in
        // /getData yields "/getData".
        command = request.getPathInfo();

        if(logger.isDebugEnabled()) {
        	logger.debug("command="+command+"");
        }

        if(command==null) {
            throw new ServletException("Servlet requires a command");
        }

        // Get the servlet's context
        context = request.getSession().getServletContext();

        String useragent = request.getHeader("User-Agent");

        DashboardContext ctx = null;

        // Resolved before any parsing; null covers both "no context" and an exception during
        // lookup.
        ctx = getUserDashboardContextForService(request);
        try {
			if(ctx==null)
			{
            	if(logger.isInfoEnabled()) {
	                logger.info(useragent+"-DataTransferServlet:getData - no dashboard context"+ command + ".");
            	}
                // Nothing is written, so the client receives an empty response with the
                // container's default status.
                return;
			}


			// Locale used for the session
	        Locale sessionLocale = ctx.getLocale();
        	if(logger.isDebugEnabled())
        	{
        		String headerLocale = request.getHeader("Accept-language");
        		logger.debug("header locale:" + headerLocale + " session locale:" + sessionLocale.toString() + " default locale:" + Locale.getDefault().toString());
        	}

	        // The request is parsed only after the context check, so a multipart body is read only
	        // for callers that have a dashboard context.
	        RequestParams queries = parseRequest(request);

			if(logger.isDebugEnabled()) {
				logger.debug(queries.toString());
			}



        	// Each branch passes the parsed parameters and the context on; the handlers write
        	// their own response bodies and content types.
        	if (command.equals("/getData")) {
	            handleGetData(queries, response, useragent, ctx);
	        } else if (command.equals("/getAttachment")) {
	            handleGetAttachment(queries, response, useragent, ctx);
	        } else if (command.equals("/addComment")) {
	            handleAddComment(queries, request, response, useragent, ctx);
	        } else if (command.equals("/generateImage")) {
	        	handleGenerateImage(queries, request, response, useragent, ctx);
	        } else if (command.equals("/generateImageMap")) {
	        	handleGenerateImageMap(queries, request, response, useragent, ctx);
	        } else if (command.equals("/generateSparkline")) {
	        	handleGenerateSparkline(queries, request, response, useragent, ctx);
	        } else if (command.equals("/resizeImage")) {
	        	// A null URL makes handleResizeImage read the address from the "url" request
	        	// parameter.
	        	handleResizeImage(queries, request, response, useragent, ctx, null);
	        } else {
	            throw new ServletException("unknown command "+command);
	        }

		} catch (Throwable t) {
			// Let this propagate up to the container.
			throw t;
		}
    }

	/**
	 * POST gets the same dispatch as GET; only POST bodies are treated as multipart, via
	 * isMultipartContent.
	 */
	protected void doPost(javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response)
            throws javax.servlet.ServletException, java.io.IOException
	{
		doGet(request, response);
	}

    /**
     * Splits the raw query string on '&' and '='. Only the value is URL-decoded as UTF-8; the name
     * is kept as sent. A pair without exactly one '=' gets an empty value: "a", "a=" and "a=b=c"
     * all store a -> "". What a repeated name does depends on RequestParams.addQuery.
     */
    private RequestParams parseRequest(HttpServletRequest request)
        throws ServletException
   {
        RequestParams params = new RequestParams();

        String query = request.getQueryString();
        // A query string may contain a second '?', e.g.
        // image.do?command=generateSparkline?a=1&b=2&c=3.
        // Cut everything from that second '?' off.
        int extraCrap = query != null ? query.indexOf('?') : -1;
        // The cut happens only when '?' is found after position 0, so "x=1?y=2" keeps "x=1" and a
        // query that begins with '?' is left whole.
        if (extraCrap > 0) {
            query = query.substring(0, extraCrap);
        }

        if (query != null) {
            // Empty segments, such as those produced by "&&", are added under the name "".
            for (String q : query.split("&")) {
                String[] cmds = q.split("=");
                String value = "";
                // String.split drops trailing empty strings, so "a=" yields one element and its
                // value stays "".
                if (cmds.length == 2) {
                    value = cmds[1];
                }
                try {
                    // The decoding throws UnsupportedEncodingException only for an unknown charset
                    // name; it is wrapped so the container sees a ServletException.
                    params.addQuery(cmds[0], URLDecoder.decode(value, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new ServletException(e);
                }
            }
        }

        // If multipart/form-data parse query parameters
        // and attachments with FileUpload.
        if (isMultipartContent(request)) {
            // DiskFileItemFactory with its defaults keeps small items in memory and writes larger
            // ones to temporary files.
            ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory());
            try {
                List<FileItem> itemList = upload.parseRequest(request);
                for (FileItem item : itemList) {
                    String name = item.getFieldName();
                    if (item.isFormField()) {
                        try {
                            // Form fields are decoded with the request's declared character
                            // encoding when there is one, and with FileItem's default otherwise.
                            params.addQuery(name, request.getCharacterEncoding() != null ? item.getString(request.getCharacterEncoding()) : item.getString());
                        } catch(java.io.UnsupportedEncodingException ex) {
                            // An unknown request charset falls back to the default decoding
                            // instead of failing the request.
                            params.addQuery(name, item.getString());
                        }
                    } else {
                        // File parts are stored by field name; handleAddComment later reads the
                        // one named "attachment".
                        params.addUpload(name, item);
                    }
                }
            } catch (FileUploadException e) {
                throw new ServletException(e);
            }
        }
        return params;
    }

	/**
	 * Returns null instead of throwing when the context lookup fails, so doGet can treat every
	 * failure as "no context".
	 */
	private DashboardContext getUserDashboardContextForService(HttpServletRequest req)
	{
		DashboardContext ctx = null;

		try	{
            DashboardServices svcs = DashboardServices.getInstance();
            ctx = svcs.getDashboardContext(req);

            // Always make sure the HTTP request is stored in the Flex context
            // so subsequent calls can get it.
            HttpServletRequest request = FlexContext.getHttpRequest();
            // Reference comparison: the thread-local is replaced only when FlexContext holds a
            // different request object, so later Flex code on this thread sees the current
            // request.
            if (request != req)
                FlexContext.setThreadLocalHttpRequest(req);
        } catch(Exception e) {
			// Logged only at debug level, so a failed lookup is invisible at normal log levels.
			logger.debug("Exception getUserDashboardContextForService: " + e.getMessage(), e);
            ctx = null;
        }

    	return ctx;
	}


	/**
	 * The "type" parameter chooses the output. "gtml" streams the GTML of the definition's first
	 * infograph config, converted when a thumbnail is requested. "iqdata" loads the indicator and
	 * streams its data. "iqdataMetadata" streams metadata only. Any other value throws
	 * ServletException. The type must be present, because equals is called on it directly.
	 */
	private void handleGetData(RequestParams queries, HttpServletResponse response, String useragent, DashboardContext ctx) throws javax.servlet.ServletException
	{
        String type = queries.getParam("type");
        String key = queries.getParam("indicator_key");
        String path = queries.getParam("indicator_path");
        String style = queries.getParam("style");

        boolean thumbnail = false;
        String thumbnailString = queries.getParam("thumbnail");
        // Boolean.parseBoolean makes only a case-insensitive "true" turn thumbnails on; any other
        // non-empty text means false.
        if(thumbnailString!=null && !thumbnailString.equals(""))
        {
        	thumbnail = Boolean.parseBoolean(thumbnailString);
        }

        ObjectLocation location = new ObjectLocation();
        location.setKey(key);
        location.setPath(path);

        IndicatorManager mgr = IndicatorManager.getInstance();

        Indicator indicator = null;

        // This branch reads only the definition and never builds an indicator instance, so request
        // parameters for the resolver play no part here.
        if (type.equals("gtml"))
        {
        	try
        	{
	        	if(logger.isInfoEnabled()) {
	        		logger.info(useragent+"-BEGIN getGTMLForIndicator().");
	        	}

	        	try
	        	{
		        	IndicatorDefinition indicatorDef = mgr.getIndicatorDef(ctx, location);

		        	// Only the first infograph config is used; an empty list throws there, and the
		        	// inner catch logs it without writing a body.
		        	InfoGraphConfig igc = indicatorDef.getInfoGraphConfigs().get(0);

		        	GTML gtml = new GTML(igc);

		        	if(logger.isInfoEnabled()) {
		        		logger.info(useragent+"-END getGTMLForIndicator().");
		        	}
		        	if (thumbnail) {
		            	handleStreamStringToResponse( response, GtmlRendererUtil.convertGtmlToThumbnail(gtml.getGtml()));
		        	}
		        	else {
		        		handleStreamStringToResponse( response, gtml.getGtml() );
		        	}
	        	} catch (Throwable t) {
	        	    // Log, but don't propagate.
	        	    logger.warn(t.getMessage(), t);
	        	}
        	} catch (RuntimeException e) {
        		logger.error(e.getMessage(), e);
        		throw e;
        	} catch (Error e){
        		logger.error(e.getMessage(), e);
        		throw e;
        	}

        	// Returning here keeps the GTML request from also running the indicator lookup below.
        	return;
        }

        try {
            // The indicator is built with the width, height and "_param." values from this
            // request; see getIndicatorParamResolver.
            indicator = mgr.getIndicator(location, ctx, getIndicatorParamResolver(queries));
        } catch (Throwable t) {
            // Log, but don't propagate.
            logger.warn(t.getMessage(), t);
            indicator = null;
        }
        // Null covers both a lookup that found nothing and one that threw.
        if (indicator == null)
        {
        	if(logger.isInfoEnabled()) {
                logger.info(useragent+"-DataTransferServlet:getData - no indicator"+ path + ".");
        	}
            return;
        }

        if (type.equals("iqdata")) {

        	try {
	        	if(logger.isInfoEnabled()) {
	        		logger.info(useragent+"-BEGIN getIqData.");
	        	}
	        	try {
		        	// Load underlying data, every row classified (each row's image URL shows its own gauge).
		            ((BasicImageIndicator)indicator).load(ctx, true);

		        	// Built after load(ctx, true) has run; the metadata branch below builds IqData
		        	// without loading and passes true as the last argument.
		        	IqData iqdata = new IqData(ctx, indicator, queries, style, false);
		        	if(logger.isDebugEnabled()) {
		        		logger.debug("iqdata="+iqdata.toString());
		        	}

		        	if(logger.isInfoEnabled()) {
		        		logger.info(useragent+"-END getIqData.");
		        	}
		        	// Sent as UTF-8 bytes with content type text/xml through
		        	// handleStreamStringToResponse.
		        	handleStreamStringToResponse(response, iqdata.getIqData());
	        	} catch (Throwable t) {
	        	    // Log, but don't propagate.
	        	    logger.warn(t.getMessage(), t);
	        	}
            } catch (RuntimeException e) {
            	logger.error(e.getMessage(), e);
            	throw e;
	        } catch (Error e){
            	logger.error(e.getMessage(), e);
            	throw e;
	        }
        } else if (type.equals("iqdataMetadata")) {
        	try {
	        	if(logger.isInfoEnabled()) {
	        		logger.info(useragent+"-BEGIN getIqDataMetadata.");
	        	}
	        	try {
		        	// No load call runs before this, unlike the iqdata branch.
		        	IqData iqdata = new IqData(ctx, indicator, queries, style, true);

		        	if(logger.isInfoEnabled()) {
		        		logger.info(useragent+"-END getIqDataMetadata.");
		        	}

		        	handleStreamStringToResponse( response, iqdata.getIqMetaData() );
	        	} catch (Throwable t) {
	        	    // Log, but don't propagate.
	        	    logger.warn(t.getMessage(), t);
	        	}
        	} catch (RuntimeException e) {
            	logger.error(e.getMessage(), e);
            	throw e;
	        } catch (Error e){
            	logger.error(e.getMessage(), e);
            	throw e;
	        }
        } else {

            // An unknown type is raised to the container instead of returning an empty body.
            throw new ServletException("Invalid type " + type);
        }

	}

    // Streams the attachment with the given id from the attachment service to the response.
    private void handleGetAttachment(RequestParams queries, HttpServletResponse response, String useragent, DashboardContext ctx) throws ServletException {

        // The id parameter must be a decimal long; a missing or non-numeric value throws
        // NumberFormatException out of this method.
        String idString = queries.getParam("id");
        long id = Long.parseLong(idString);
        try {
            // getAttachmentService returns null when its lookup failed, and the call is made on
            // that result directly.
            Attachment attachment = getAttachmentService().getById(id);
            // Headers are set before streaming starts, because they cannot change once the body is
            // committed.
            setContentDisposition(attachment.getName(), response);
            String contentType = attachment.getDocType();
            if (contentType != null) {
                    response.setContentType(contentType);
            }
            else {
                // Set the default MIME type, if the docType
                // on the attachment is not specified.
                    response.setContentType("application/octet-stream");
            }

            ContentDTO content = attachment.getContentItem();
            // streamOutput closes the attachment's input stream and flushes the response, but
            // leaves the response stream open.
            streamOutput(content.getInputStream(), response);
        }
        catch (java.io.IOException e) {
            throw new ServletException(e);
        }
    }

    /**
     * Only a POST (compared case-insensitively) can be multipart here; for anything else the body
     * is never passed to FileUpload.
     */
    public boolean isMultipartContent(HttpServletRequest request) {
        if (!"post".equals(request.getMethod().toLowerCase())) {
            return false;
        }
        return FileUpload.isMultipartContent(new ServletRequestContext(request));
    }

	/**
	 * Creates a comment and replies with a small XML status. An optional "attachment" upload is
	 * read fully into memory. The indicator must resolve. When object_id is absent it is derived
	 * through CommentManager. The comment is saved and read back through the facade. The reply
	 * carries comment_id and one attachment_id per stored attachment with CREATE_SUCCESSFUL, or
	 * else FAILURE or INVALID PARAMS.
	 */
	private void handleAddComment(RequestParams queries, HttpServletRequest request, HttpServletResponse response, String useragent, DashboardContext ctx) throws ServletException
	{
        Comment comment;
        StringBuffer retCode;

        String attachmentType = null;
        byte[] attachmentData = null;
        String fileName = null;
        if(queries.hasUpload("attachment")) {
            try {
                FileItem item = queries.getUpload("attachment");
                InputStream stream = item.getInputStream();
                fileName = item.getName();
                attachmentType = item.getContentType();

                // The whole upload is buffered as a byte array, so its size is held in memory at
                // once.
                ByteArrayOutputStream fs = new ByteArrayOutputStream();
                BufferedInputStream in = new BufferedInputStream(stream);
                try
                {
                    byte[] buf = new byte[BUFFER_SIZE];
                    int len;
                    while ((len = in.read(buf)) != -1)
                    {
                        fs.write(buf, 0, len);
                    }
                }
                finally { fs.close(); }

                // attachmentData is non-null only when an "attachment" part was present and read
                // without error.
                attachmentData = fs.toByteArray();
            } catch (IOException e) {
                // A read failure answers FAILURE before any indicator lookup or comment creation
                // takes place.
                logger.error(e);
                retCode = new StringBuffer();
                retCode.append("<comment><OP_CODE>FAILURE</OP_CODE></comment>");
                try {
                    handleStreamStringToResponse( response, retCode.toString() );
                } catch (IOException e1) {
                    throw new ServletException(e1);
                }
                return;
            }
        }

        String text = queries.getParam("text");
        String subject = queries.getParam("subject");
        String pid = queries.getParam("parent_id");
        String objID = queries.getParam("object_id");
        String key = queries.getParam("indicator_key");
        String path = queries.getParam("indicator_path");

        ObjectLocation location = new ObjectLocation();
        location.setKey(key);
        location.setPath(path);

        IndicatorManager mgr = IndicatorManager.getInstance();

        Indicator indicator = null;

        try {
            // This is the two-argument lookup, so request parameters are not applied to the
            // indicator here.
            indicator = mgr.getIndicator(location, ctx);
        } catch (Throwable t) {
            // Log, but don't propagate.
            logger.warn(t.getMessage(), t);
            indicator = null;
        }
        if (indicator == null)
        {
        	if(logger.isInfoEnabled()) {
                logger.info(useragent+"-DataTransferServlet:getData - no indicator"+ path + ".");
        	}

            // INVALID PARAMS is reported whenever the indicator is unavailable, whether it was not
            // found or the lookup threw.
            retCode = new StringBuffer();
            retCode.append("<comment><OP_CODE>INVALID PARAMS</OP_CODE></comment>");
            try {
                handleStreamStringToResponse( response, retCode.toString() );
            } catch (IOException e1) {
                throw new ServletException(e1);
            }
            return;
        }
        // object_id is optional; without it the GUID comes from the indicator location and the
        // runtime definition's location.
        if (objID == null) {
        	CommentManager cm = getCommentManager();
        	RuntimeDefinition runtime = ctx.getRuntimeDefinition();
            objID = cm.getObjectGUID(ctx, location, runtime.getLocation());
        }

        comment = new Comment();

        comment.setAuthor(ctx.getUserId());
        // parent_id is required; a missing or non-numeric value throws NumberFormatException, and
        // it is not caught here.
        comment.setParentId(Long.parseLong( pid ));
        comment.setSubject(subject);
        comment.setText(text);
        comment.setObjectId(objID);

        // Placeholder until addCommentNoTree returns the new comment's id.
        long id = -1;
        if(attachmentData!=null) {
            // File.getName keeps only the last path segment for the platform's separator; for
            // example, "dir/report.pdf" gives "report.pdf" where '/' is the separator. The type is
            // the text from the last dot, so "report.pdf" gives ".pdf" and "README" gives "".
            File f = new File(fileName);
            String name = f.getName();
            int dot = name.lastIndexOf(".");
            String type = dot >= 0 ? name.substring(dot) : "";
            AttachmentHolder holder = new AttachmentHolder();
            holder.setName(name);
            holder.setObjectId(objID);
            holder.setType(type);
            holder.setDocType(attachmentType);
            holder.setData(attachmentData);
            List<AttachmentHolder> attachments = new ArrayList<AttachmentHolder>();
            attachments.add(holder);
            comment.setAttachments(attachments);
        }
        Comment c = null;
        try {
        	// The comment is read back after it is added, so the reply can list the ids the
        	// service gave its attachments.
        	id = getFacade().addCommentNoTree(comment);
        	c = getFacade().getCommentById(id);
        } catch (Exception e) {
	        // Any exception from adding or reading back the comment becomes FAILURE; it is not
	        // logged.
	        retCode = new StringBuffer();
	        retCode.append("<comment><OP_CODE>FAILURE</OP_CODE></comment>");
	        try {
	            handleStreamStringToResponse( response, retCode.toString() );
	        } catch (IOException e1) {
	            throw new ServletException(e1);
	        }
	        return;
        }
        try {
            retCode = new StringBuffer();
        	// A null read-back answers FAILURE even though addCommentNoTree has already returned
        	// an id.
        	if (c != null) {
        		retCode.append("<comment><comment_id>");
        		retCode.append( Long.toString(id) );
        		retCode.append("</comment_id>");
        		// For example, comment 42 with one attachment 7 produces
        		// "<comment><comment_id>42</comment_id><attachment_id>7</attachment_id><OP_CODE>CREATE_SUCCESSFUL</OP_CODE></comment>".
        		for (Attachment a : c.getAttachments()) {
        			retCode.append("<attachment_id>");
        			retCode.append( Long.toString(a.getId()) );
        			retCode.append("</attachment_id>");
        		}
        		retCode.append("<OP_CODE>CREATE_SUCCESSFUL</OP_CODE></comment>");
        	} else {
        		retCode.append("<comment><OP_CODE>FAILURE</OP_CODE></comment>");
        	}
            handleStreamStringToResponse( response, retCode.toString() );
        }
        catch (java.io.IOException e) {
            throw new ServletException(e);
        }
	}

	/**
	 * Picks one of three ways to produce the image from the first infograph config, checked in
	 * this order. An "imageUrl" extended attribute delegates to handleResizeImage with that URL. A
	 * config that uses GTML with resolved markup is rendered here as PNG. Anything else loads the
	 * indicator's data and lets PdvManager write the response. A missing indicator or definition
	 * returns with no body.
	 */
	private void handleGenerateImage(RequestParams queries, HttpServletRequest request, HttpServletResponse response, String useragent, DashboardContext ctx) throws ServletException
	{
		BufferedImage bi = null;
		InfoGraph infoGraph = null;
        String key = queries.getParam("indicator_key");
        String path = queries.getParam("indicator_path");
        String thumbnailString = queries.getParam("thumbnail");
        // parseBoolean treats a missing thumbnail parameter as false.
        boolean thumbnail = Boolean.parseBoolean(thumbnailString);
        String style = queries.getParam("style");

        try {

        ObjectLocation location = new ObjectLocation();
        location.setKey(key);
        location.setPath(path);

        IndicatorManager mgr = IndicatorManager.getInstance();

        Indicator indicator = null;
        try {
            indicator = mgr.getIndicator(location, ctx, getIndicatorParamResolver(queries));
        } catch (Throwable t) {
            // Log, but don't propagate.
            logger.warn(t.getMessage(), t);
            indicator = null;
        }

        if (indicator == null) {
        	if(logger.isInfoEnabled()) {
                logger.info(useragent+"-DataTransferServlet:generateImage - no indicator"+ path + ".");
        	}
            return;
        }

        // The definition comes from the indicator's configuration; without one there is nothing to
        // render.
        IndicatorDefinition indicatorDef = indicator.getIndicatorConfig().getIndicatorDefinition();
        if (indicatorDef == null){
                return;
        }

        logger.info("BEGIN-generate Image");
        // Only the first infograph config counts; a null entry skips both special cases and falls
        // through to the data-loading branch.
        InfoGraphConfig igc = indicatorDef.getInfoGraphConfigs().get(0);
        if (igc != null && igc.getExtendedAttributeValueForRole("imageUrl") != null) {
            String extendedAttributeUrl = igc.getExtendedAttributeValueForRole("imageUrl");
            // Passing the URL makes handleResizeImage treat it as trusted without a host check; it
            // still reads width and height from the request.
            handleResizeImage(queries, request, response, useragent, ctx, extendedAttributeUrl);
            return;
        }
        else
        if (igc != null && igc.usesGtml() && igc.getResolvedGtml() != null) {
                // imageOnly is true, so the "_bid.hyperlink" token is stripped and no link column
                // is added.
                GtmlImage gi = getGtmlImage(ctx, indicator, igc, thumbnail, style, true);
                if (gi != null) {
                    // A null GtmlImage leaves bi null, and that null is then handed to the encoder
                    // below.
                    bi = gi.getImage();
                }
        }

        else
        {
            try {
            	((BasicImageIndicator)indicator).load(ctx);
                // The infograph is requested under the name "infoGraph", with the thumbnail flag
                // and style taken from the request.
                infoGraph = indicator.getInfoGraph("infoGraph", thumbnail, style );
                if (infoGraph != null) {
                	String pdvCallKey = infoGraph.getPdvCallKey();
                	PdvManager pdvMgr = PdvManager.getInstance();
                    // The five-argument doPdv writes to the response itself, so this branch
                    // returns without writing anything more.
                    pdvMgr.doPdv(0, request, response, pdvCallKey, indicator);
                    logger.info("END-generate Image");
                }
                return;
            } catch (Throwable t) {
                // Log, but don't propagate.
                logger.warn(t.getMessage(), t);
                // A load or rendering failure is logged only, and the client receives whatever, if
                // anything, was written before it.
                return;
            }
        }
        logger.info("END-generate Image");
        // Only the GTML branch reaches this point, and it always answers as PNG.
        response.setContentType("image/png");

        // The image is encoded once into memory only to learn its byte count for Content-Length,
        // then encoded again straight to the response; both encodings must give the same bytes for
        // the header to match.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        SasGraphicsUtil.writeImageStream(bi, baos);

        byte[] bytesOut = baos.toByteArray();

        response.setContentLength(bytesOut.length);

        OutputStream os = response.getOutputStream();
        SasGraphicsUtil.writeImageStream(bi, os);
        os.close();
        if(logger.isInfoEnabled()) {
        	logger.info("Generate Image content length-"+bytesOut.length);
        }

        } catch (IOException e) {
        	// I/O errors from any step above are wrapped so the container sees a ServletException.
        	throw new ServletException(e);
        }
	}

	/**
	 * Returns the HTML image map for an indicator, chosen the same way as handleGenerateImage. An
	 * "imageUrl" config yields an empty map. GTML yields the map from the rendered GtmlImage.
	 * Otherwise the map comes from the PdvManager response markup. Because map starts as "", a
	 * body is always written once the indicator, its data and its definition are available.
	 */
	private void handleGenerateImageMap(RequestParams queries, HttpServletRequest request, HttpServletResponse response, String useragent, DashboardContext ctx) throws ServletException
	{
		String map = "";
		String key = queries.getParam("indicator_key");
        String path = queries.getParam("indicator_path");
        String style = queries.getParam("style");

        try {

        ObjectLocation location = new ObjectLocation();
        location.setKey(key);
        location.setPath(path);

        IndicatorManager mgr = IndicatorManager.getInstance();

        Indicator indicator = null;
        try {
            indicator = mgr.getIndicator(location, ctx, getIndicatorParamResolver(queries));
        } catch (Throwable t) {
            // Log, but don't propagate.
            logger.warn(t.getMessage(), t);
            indicator = null;
        }

        if (indicator == null) {
        	if(logger.isInfoEnabled()) {
                logger.info(useragent+"-DataTransferServlet:generateImageMap - no indicator"+ path + ".");
        	}
            return;
        }

        // Load underlying data.
        try {
            ((BasicImageIndicator)indicator).load(ctx);
        } catch (Throwable t) {
            // Log, but don't propagate.
            logger.warn(t.getMessage(), t);
            // If loading the data fails, no body is written at all; this differs from a missing
            // map, which still sends an empty body.
            return;
        }

        IndicatorDefinition indicatorDef = indicator.getIndicatorConfig().getIndicatorDefinition();
        if (indicatorDef == null){
                return;
        }

        logger.info("BEGIN-generate Image Map");
        InfoGraphConfig igc = indicatorDef.getInfoGraphConfigs().get(0);
        // An empty string is written for image-URL indicators, because a fetched image carries no
        // map.
        if (igc != null && igc.getExtendedAttributeValueForRole("imageUrl") != null) {
            // Nothing needs to be done
        }
        else
        if (igc != null && igc.usesGtml() && igc.getResolvedGtml() != null) {
                // imageOnly is false, so a hyperlink column is added when the indicator has a
                // hyperlink template and the map can carry the links.
                GtmlImage gi = getGtmlImage(ctx, indicator, igc, false, style, false);
                if (gi != null) {
                	String portletId = ctx.getPortletId();
                	String indicatorId = indicator.getIndicatorLocation().getKey();
					String infoGraphId = igc.getId();
					// The id combines the portlet, the indicator key and the infograph id; for
					// example, "p1", "k2" and "ig3" give "p1.k2.ig3".
					String uniqueGraphId = portletId + "." + indicatorId + "." + infoGraphId;
                    map = gi.getImageMap(uniqueGraphId);
                }
        }
        else {
        	try {
        		InfoGraph infoGraph = indicator.getInfoGraph("infoGraph", false, style );
        		if (infoGraph != null) {
                	String pdvCallKey = infoGraph.getPdvCallKey();
                	PdvManager pdvMgr = PdvManager.getInstance();
                    // This three-argument doPdv returns a status instead of writing to the
                    // response, so its markup can be taken from the returned PdvResponse.
                    PdvRequestStatus pdvRequest = pdvMgr.doPdv(0, request, pdvCallKey);
                    PdvResponse pdvResponse = pdvRequest.getPdvResponse();
                    if (pdvResponse != null) {
                    	map = pdvResponse.getImageMapMarkup();
                    }
                }
            } catch (Throwable t) {
                // Log, but don't propagate.
                logger.warn(t.getMessage(), t);
            }
        }
        logger.info("END-generate Image Map");
        response.setContentType("text/html");

        OutputStream os = response.getOutputStream();
        // The map is sent as UTF-8 bytes; the log line below counts characters, which differs from
        // the byte count for non-ASCII text.
        byte[] bytes = map.getBytes("UTF-8");
        os.write(bytes);
        response.setContentLength(bytes.length);
        os.close();
        if(logger.isInfoEnabled()) {
        	logger.info("Generate Image Map - content length-"+map.length());
        }

        } catch (IOException e) {
        	throw new ServletException(e);
        }
	}

	/**
	 * Builds the DataSet for GTML rendering from the indicator's ordered columns. For a
	 * BasicImageIndicator, every non-string column that has a non-blank per-property format gets
	 * that format name. When imageOnly is set or no hyperlink template exists, every
	 * "_bid.hyperlink" token is removed from the markup. Otherwise a string column of URLs, one
	 * per ordered data point, is appended under that name. The result is rendered as PNG at the
	 * indicator's width and height in the context locale.
	 */
	private GtmlImage getGtmlImage(DashboardContext ctx, Indicator indicator, InfoGraphConfig igc, boolean thumbnail, String style, boolean imageOnly)
	{
		String gtml = igc.getResolvedGtml();

        DataSet ds = new DataSet();
        Column[] columns = indicator.getOrderedDataColumns();

        // Apply the indicator's SAS formats to the non-string columns.
        if (indicator instanceof BasicImageIndicator) {
            for (Column column : columns) {
                int type = column.getType();
                // String columns keep their own format; only the other column types take the
                // indicator's format.
                if (type != Column.TYPE_STRING) {
                    String propId = column.getName();
                    String indicatorFormat = ((BasicImageIndicator)indicator).getSasFormatForIndicatorProp(propId);
                    // Blank or whitespace-only formats are ignored, so the column's existing
                    // format name stays.
                    if (indicatorFormat != null && indicatorFormat.trim().length() > 0) {
                        column.setFormatName(indicatorFormat);
                    }
                }
            }
        }
        // Set here so the imageOnly and no-template paths render with the formatted columns even
        // though no link column is added.
        ds.setColumns(columns);

        if (imageOnly) {
                // String.replace removes every literal occurrence, so GTML that references the
                // link column renders with no links.
                gtml = gtml.replace("_bid.hyperlink", "");
        }
        else {
                // Hyperlink column
                HyperlinkTemplate hpt = indicator.getIndicatorConfig().getHyperlinkTemplate();
                if (hpt!=null)
                {
                        Column linkColumn = new Column();
                        linkColumn.setName("_bid.hyperlink");
                        linkColumn.setType(Column.TYPE_STRING);
                        linkColumn.setLabel("url");
                        List<ClassifiedDataPoint> cDPs = indicator.getOrderedDataPoints();
                        // With no data points the link column stays empty but is still appended.
                        if (cDPs!=null && cDPs.size() >0)
                        {
                            for (ClassifiedDataPoint cDP: cDPs)
                            {
                                Hyperlink link = cDP.getHyperlink();
                                if (link != null)
                                {
                                        String url = link.getUrl();
                                        linkColumn.addString(url);
                                }
                                else {
                                        // A null entry keeps rows aligned, so the nth URL always
                                        // belongs to the nth data point.
                                        linkColumn.addString(null);
                                }
                            }
                        }

                    // The array is grown by one; for example, three columns become a four-element
                    // array with the link column at index 3.
                    int index = columns.length;
                    Column[] newColumns = new Column[index+1];
                    System.arraycopy(columns, 0, newColumns, 0, index);
                    newColumns[index] = linkColumn;

                    columns = newColumns;
                    ds.setColumns(columns);
                }
                else {
                	gtml = gtml.replace("_bid.hyperlink", "");
                }
        }

        // The width and height come from the indicator, not from the request; the locale comes
        // from the dashboard context.
        return GtmlRendererUtil.getRenderedGtmlImage(gtml, ds, indicator.getWidth(), indicator.getHeight(), "png", thumbnail, style, ctx.getLocale());
	}

	/**
	 * Renders a sparkline for one table cell. It loads the indicator's data and requires both an
	 * indicator definition and a table config. It then builds the "infoGraph" filtered by
	 * sparkFilterVal and sparkColId, and PdvManager writes the image straight to the response. Any
	 * missing piece returns with no body.
	 */
	private void handleGenerateSparkline(RequestParams queries,
			HttpServletRequest request, HttpServletResponse response,
			String useragent, DashboardContext ctx) throws ServletException
	{
		        String key = queries.getParam("indicator_key");
		        String path = queries.getParam("indicator_path");
		        String style = queries.getParam("style");
		        String sparkFilterVal = queries.getParam("sparkFilterVal");
		        String sparkColId = queries.getParam("sparkColId");

		        try {

		        ObjectLocation location = new ObjectLocation();
		        location.setKey(key);
		        location.setPath(path);

		        IndicatorManager mgr = IndicatorManager.getInstance();

		        Indicator indicator = null;
		        try {
            indicator = mgr.getIndicator(location, ctx, getIndicatorParamResolver(queries));
		        } catch (Throwable t) {
                            // Log, but don't propagate.
                            logger.warn(t.getMessage(), t);
		            indicator = null;
		        }

		        if (indicator == null){
		        	if(logger.isInfoEnabled()) {
		        		logger.info(useragent+"-DataTransferServlet:generateImageMap - no indicator"+ path + ".");
		        	}
		        	return;
		        }

                // Load underlying data.
                try {
                    ((BasicImageIndicator)indicator).load(ctx);
                } catch (Throwable t) {
                    // Log, but don't propagate.
                    logger.warn(t.getMessage(), t);
                    return;
                }

                logger.info("BEGIN-generate Sparkline");
                IndicatorDefinition indicatorDef = indicator.getIndicatorConfig().getIndicatorDefinition();
		        if (indicatorDef == null){
		                return;
		        }
                // Sparklines belong to table display, so an indicator without a table config
                // produces nothing.
                TableConfig tableConfig = indicatorDef.getTableConfig();
                if (tableConfig == null) {
                    return;
                }

                // The filter value and column id from the request pick the row and the column
                // whose data the sparkline draws.
                InfoGraph infoGraph = indicator.getInfoGraph("infoGraph", false, style, tableConfig, sparkFilterVal, sparkColId);
                if (infoGraph != null) {
                    String pdvCallKey = infoGraph.getPdvCallKey();
                    PdvManager pdvMgr = PdvManager.getInstance();
                    // The five-argument doPdv writes the image into the response itself.
                    pdvMgr.doPdv(0, request, response, pdvCallKey, indicator);
                    logger.info("END-generate Sparkline");
                }

                return;

		        } catch (IOException e) {
		        	throw new ServletException(e);
		        }
	}

	/**
	 * Fetches an image over http or https, resizes it to the width and height parameters, and
	 * writes it out. For a trusted host, certain URL patterns first get the session's SSO and
	 * login parameters appended. Any failure during fetch or encoding is logged at debug level and
	 * the response stays empty.
	 */
	private void handleResizeImage(RequestParams queries,
                HttpServletRequest request, HttpServletResponse response,
                String useragent, DashboardContext ctx, String passedUrl)
                throws ServletException
        {
                String urlStr = null;
                if (passedUrl == null) {
                        urlStr = queries.getParam("url");
                }
                else {
                        urlStr = passedUrl;
                }

                // With no URL from either source the method returns with no body.
                if (urlStr == null) {
                        return;
                }
            String widthStr = queries.getParam("width");
            String heightStr = queries.getParam("height");
            // width and height must be integers; a missing or non-numeric value throws
            // NumberFormatException, which is outside the try below and so reaches the container.
            int imageWidth = Integer.parseInt(widthStr);
            int imageHeight = Integer.parseInt(heightStr);

            // SBIP, stored process and dashboard URLs get the SSO and login params appended.
            if (urlStr != null && urlStr.length() > 0) {
                String ssoStr = DashboardUtil.getSsoParamString(ctx);
                String credStr = DashboardUtil.getLoginCredentials(ctx);
                String originalUrl = urlStr;
                // A URL passed in from the indicator definition counts as trusted at once. A
                // request URL counts as trusted only when its host equals the server name of this
                // request, ignoring case. An unparseable URL is not trusted.
                boolean trustedHost = passedUrl != null;
                if (!trustedHost) {
                    try {
                        trustedHost = request.getServerName().equalsIgnoreCase(new java.net.URL(urlStr).getHost());
                    } catch (java.net.MalformedURLException e) {
                        trustedHost = false;
                    }
                }

                // This case needs an existing query string and one of the two markers. A '&' is
                // added unless one is already there; for example, "...?x=1" becomes "...?x=1&"
                // followed by the SSO and credential strings.
                if (trustedHost && (urlStr.indexOf("?") != -1) &&
                        ((urlStr.indexOf("SBIP") != -1) || (urlStr.indexOf("SASStoredProcess") >=0))) {
                        urlStr = urlStr.endsWith("&") ? urlStr : (urlStr + "&");
                        urlStr = urlStr + ssoStr + credStr;

                } else if (trustedHost && urlStr.indexOf("/SASBIDashboard/") >=0) {
                        // A dashboard path with no query string gets a '?' first, so the appended
                        // parameters start a query.
                        if (urlStr.indexOf("?") == -1) {
                                urlStr = urlStr + "?";
                        }
                        urlStr = urlStr + ssoStr + credStr;

                }
                // The appended SSO and login params are kept out of the log.
                logger.debug("[Data Transfer Resize Image] URL: " + originalUrl);
            }

            BufferedImage bi;

            try {
                java.net.URL url = new java.net.URL(urlStr);
                // only web images are fetched, no local files or other schemes
                if (!"http".equalsIgnoreCase(url.getProtocol()) && !"https".equalsIgnoreCase(url.getProtocol())) {
                    throw new java.net.MalformedURLException("not an http or https URL: " + url.getProtocol());
                }
                // This connection is separate from the one ImageIO.read opens; asking it for the
                // content type makes a request of its own.
                java.net.URLConnection connection = url.openConnection();
                        bi = javax.imageio.ImageIO.read(url);
                bi = SasGraphicsUtil.resizeImage(bi, imageWidth, imageHeight);

                String contentType = connection.getContentType();
                if (contentType == null || contentType.length() == 0) {
                        // When the server gives no content type, the response is labelled
                        // image/png.
                        contentType = "image/png";
                }
                response.setContentType(contentType);
                // As in handleGenerateImage, the image is encoded once to measure Content-Length
                // and again to write the body.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                SasGraphicsUtil.writeImageStream(bi, baos);
                byte[] bytesOut = baos.toByteArray();
                response.setContentLength(bytesOut.length);
                OutputStream os = response.getOutputStream();
                SasGraphicsUtil.writeImageStream(bi, os);
                os.close();
                if(logger.isInfoEnabled()) {
                        logger.info("Data Transfer Resize Image content length-"+bytesOut.length);
                }
            } catch (Throwable t) {
                // Throwable is caught, so even errors end here; the client receives an empty
                // response.
                logger.debug("[Data Transfer Resize Image] ", t);
            }
            return;
        }

	/**
	 * Created on first use and kept in the field for later calls.
	 */
	private CommentServiceFacadeProxy getFacade() {
		if(facade == null)
			facade = new CommentServiceFacadeProxy();

		return facade;
	}

	/**
	 * The "commentManager" bean is looked up by name on every call; nothing is cached.
	 */
	protected CommentManager getCommentManager() {
		return (CommentManager)SpringApplicationContext.getBean("commentManager");
	}

    /**
     * Returns null when the component lookup throws; the field stays null, so the next call tries
     * again.
     */
    private AttachmentServiceInterface getAttachmentService() {
        if (attachmentService == null) {
            try {
                attachmentService = (AttachmentServiceInterface)SpringComponentFacade.getInstance().getComponent("attachmentService");
            }
            catch (Exception e) {
                attachmentService = null;
            }
        }
        return attachmentService;
    }

    /**
     * An all-ASCII name is sent as a plain quoted filename. Any non-ASCII name switches to the
     * filename*=UTF-8'' form with percent-encoding. URLCodec turns spaces into '+', which is then
     * changed to %20; for example, "résumé 1.pdf" becomes "r%C3%A9sum%C3%A9%201.pdf". If encoding
     * fails, the error is logged and the plain form is kept.
     */
    private void setContentDisposition(String name, HttpServletResponse response) {

        String contentDisposition = "inline; filename=\"" + name + "\"";
        // Determine whether the name has any chars that are not
        // ASCII. If there are not any, the basic content-disposition
        // header value above is used.
        boolean ascii = true;
        // The scan stops at the first non-ASCII character, since one is enough to need the encoded
        // form.
        for (int idx = 0; idx < name.length(); idx++) {
            if (!CharUtils.isAscii(name.charAt(idx))) {
                ascii = false;
                break;
            }
        }
        try {
            if (!ascii) {
                URLCodec codec = new URLCodec("utf-8");
                // Percent-encode the filename as UTF-8 (RFC 5987 style value)
                String encodedFileName = codec.encode(name);
                // '+' means a space only in form encoding, so it is changed to %20 for this header
                // value.
                encodedFileName = encodedFileName.replace("+", "%20");
                contentDisposition = "inline; filename*=UTF-8''" + encodedFileName;
            }
        }
        catch(Exception e) {
            logger.error(e);
        }
        response.setHeader("Content-Disposition", contentDisposition);
    }

    /**
     * Copies the input to the response in 4096-byte chunks. The finally block flushes the response
     * stream even after a failed read, and closes the input while ignoring any error from the
     * close. The response stream itself is not closed here.
     */
    private void streamOutput(InputStream is, HttpServletResponse response)
        throws IOException
    {
        ServletOutputStream out = response.getOutputStream();

        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int bytesRead;
            while ((bytesRead = is.read(buffer, 0, BUFFER_SIZE)) != -1)
            {
                out.write(buffer, 0, bytesRead);
            }
        }
        finally {
            out.flush();
            try {
                is.close();
            } catch(Exception e){}
        }
    }

    /**
     * A null value gives an empty body; otherwise the string is sent as UTF-8 bytes.
     */
    private void handleStreamStringToResponse( HttpServletResponse response, String value )
        throws IOException {

        ByteArrayInputStream is = null;
        if(value == null){
            is = new ByteArrayInputStream(new byte [0]);
        } else {
            is = new ByteArrayInputStream(value.getBytes("UTF-8"));
        }
        // The content type is set before streamOutput obtains the output stream, because headers
        // cannot change after the body starts.
        response.setContentType( "text/xml" );
        streamOutput(is, response);
    }

    /**
     * Builds the parameter map for indicator lookups. Non-empty width and height go under
     * "_indicator.width" and "_indicator.height", and every "_param." name is added with the
     * prefix removed. For example, width=300&_param.region=East gives {_indicator.width=300,
     * region=East}. Prefixed names are added last, so "_param._indicator.width" would overwrite
     * the width entry.
     */
    private MapParamResolver getIndicatorParamResolver(RequestParams queries)
    {
        HashMap<String, String> map = new HashMap<String, String>();// mapName, mapValue
        String width = queries.getParam("width");
        if (width != null && width.length() > 0) {
            map.put(INDICATOR_PREFIX + "width", width);
        }
        String height = queries.getParam("height");
        if (height != null && height.length() > 0) {
            map.put(INDICATOR_PREFIX + "height", height);
        }
        // Every parsed parameter name is scanned; names without the "_param." prefix are skipped.
        Iterator iter = queries.getParameterNames().iterator();
        while (iter.hasNext()) {
            String key = (String)iter.next();
            String value = queries.getParam(key);
            if (key.startsWith(PARAM_PREFIX)) {
                map.put(key.substring(PARAM_PREFIX.length()), value);
            }
        }

        return new MapParamResolver(map);
}

}
