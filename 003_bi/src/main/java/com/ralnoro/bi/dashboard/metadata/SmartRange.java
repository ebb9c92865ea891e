package com.ralnoro.bi.dashboard.metadata;

import com.ralnoro.bi.dashboard.domain.MappingBinder;
import com.ralnoro.bi.dashboard.domain.RangeDefinition;
import com.ralnoro.entities.GUID;
import com.ralnoro.metadata.promotion.ImportOperationInterface;
import com.ralnoro.metadata.remote.Transformation;
import com.ralnoro.metadata.remote.impl.TransformationImpl;
import com.ralnoro.metadata.remote.impl.TransformationImpl_Stub;

import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * A simple wrapper class for the RangeEntry service object.
 */
public class SmartRange extends SmartDashboardFramework
	implements SmartRangeInterface
{
	private static final long serialVersionUID = 1L;

	/**
	 * Used only to report a failed id refresh during import.
	 */
	private static Logger logger = Logger.getLogger(SmartRange.class);
	private static DashboardUtil.TYPE_KEY type_key = DashboardUtil.TYPE_KEY.RANGE;

	/**
	 * Default constructor.
	 * @throws RemoteException if there is a problem with accessing the metadata object.
	 */
	public SmartRange()
		throws RemoteException
	{
		super();
	}

	/**
	 * Constructor that is used internally by the OMR.
	 * @param transformation is the Transformation interface that OMR has.
	 * @throws RemoteException if there is a problem with accessing the metadata.
	 */
	public SmartRange(Transformation transformation)
		throws RemoteException
	{
		super(transformation);
	}

	/**
	 * Constructor that is used internally by the OMR.
	 * @param impl is the TransformationImpl that OMR has.
	 * @throws RemoteException if there is a problem with accessing the metadata.
	 */
	public SmartRange(TransformationImpl impl)
		throws RemoteException
	{
		super(impl);
	}

	/**
	 * Constructor that is used internally by the OMR.
	 * @param stub is the TransformationImpl_Stub that OMR has.
	 * @throws RemoteException if there is a problem with accessing the metadata.
	 */
	public SmartRange(TransformationImpl_Stub stub)
		throws RemoteException
	{
		super(stub);
	}

	@Override
	public DashboardUtil.TYPE_KEY getTypeKey()
	{
		return type_key;
	}

	@Override
	public Class<?> getServiceObjectClass()
	{
		// Binds this wrapper to the range entry service object whose XML fixImportedObjectContent
		// reads and rewrites.
		return OMRRangeEntry.class;
	}

	/**
	 * A callback API to the service to provide an oppurtunity for fixing some content into the importing range entry object.
	 * The fix is to ensure the IDs are updated during an import operations.
	 * @param doc the range entry service formatted XML document.
	 * @param srcPath is the source paths of the importing objects.
	 * @param destPath is the destination paths of the importing objects to be created during the import operation.
	 * @param inputStreamMap is the resource files associated with each source path (the key).  These will also be imported.
	 * @param operation is the current import operation the importing current dashboard object.
	 * @return the updated document or null if no updated applied to the given document.
	 */
	@Override
	protected Document fixImportedObjectContent(Document doc, String[] srcPath, String[] destPath, Map<String, InputStream> inputStreamMap, ImportOperationInterface operation)
	{
		Document result = null;
		String idefPath = null;

		try
		{		
			idefPath = getPathUrl().toString();

			Object o = MappingBinder.getInstance().unmarshall(SmartRange.class, doc);
			RangeDefinition rd = (RangeDefinition)o;
			// Every imported range gets a new GUID so it does not share an id with the range it
			// was copied from; nothing else in the definition is changed.
			rd.setId(GUID.newGUID());

			// The document is always re-marshalled on success, so a non-null result is returned
			// for every range that unmarshalls.
			result = MappingBinder.getInstance().marshall(SmartRange.class, rd);
		}
		catch(Exception ex)
		{
			// On any failure result stays null, meaning the document is imported unchanged with
			// its original id.
			logger.warn("Failed to recreate id of range: " + idefPath);
		}

		return result;
	}
}
