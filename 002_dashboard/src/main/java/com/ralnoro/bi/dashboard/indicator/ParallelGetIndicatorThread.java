/*
 * Loads one indicator on its own thread and stores it at a fixed slot of a result array shared
 * with other such threads. When given a thread id to wait for, it first polls a shared thread map
 * until that thread is marked done or drops out of the map. It then reads the indicator's config
 * and has the manager service build the runtime instance. Failures are collected in a shared
 * exception list rather than ending the run. Afterwards it always removes one entry from a shared
 * done list and, if its own id is in the thread map, marks itself TRUE so threads waiting on it
 * can go on.
 */
package com.ralnoro.bi.dashboard.indicator;

import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.common.ReturnHyperlink;
import com.ralnoro.bi.dashboard.common.SafeThread;
import com.ralnoro.bi.dashboard.context.DashboardContext;

import java.util.List;
import java.util.Map;

class ParallelGetIndicatorThread extends SafeThread implements Runnable {

	private IndicatorManager _manager;
	private DashboardContext _ctx;
	private ObjectLocation _location;
	private Map<String, Object> _parameters;
	private boolean _fetchConfig;
	private boolean _fetchData;
	private boolean _bypassCache;
	private ReturnHyperlink _returnLink;
	private boolean _getThumbnailDescription;
	private IndicatorRuntimeInstance[] _resultArray;
	private IndicatorManagerService _managerService;
	private int _index;
	private Map<String,Integer> _duplicatesMap;
	private Map<Long,Boolean> _threadMap;
	private Long _waitThread;
	private List<Boolean> _doneList;
	/**
	 * Counts polling rounds; at 1500 rounds of 200 ms the wait ends after about 300 seconds and
	 * loading goes ahead anyway.
	 */
	private int _counter = 0;
	private List<Exception> _exceptions;

	public ParallelGetIndicatorThread(String name, int index,
			Long waitThread, IndicatorManagerService managerService,
			IndicatorManager manager, DashboardContext ctx,
			ObjectLocation location, Map<String, Object> parameters,
			boolean fetchConfig, boolean fetchData, boolean bypassCache,
			ReturnHyperlink returnLink, boolean getThumnailDescription,
			IndicatorRuntimeInstance[] resultArray, Map<Long, Boolean> threadMap, 
			List<Boolean> doneList, List<Exception> exceptions, Map <String, Integer> duplicatesMap) {
		super(name);
		this._index = index;
		this._waitThread = waitThread;
		this._manager = manager;
		this._ctx = ctx;
		this._location = location;
		this._parameters = parameters;
		this._fetchConfig = fetchConfig;
		this._fetchData = fetchData;
		this._bypassCache = bypassCache;
		this._returnLink = returnLink;
		this._getThumbnailDescription = getThumnailDescription;
		this._resultArray = resultArray;
		this._managerService = managerService;
		this._threadMap = threadMap;
		this._doneList = doneList;
		this._exceptions = exceptions;
		this._duplicatesMap = duplicatesMap;
	}

	@Override
	protected void doRun() {
		try {
			if (_waitThread != null) {
				// Waits only while the awaited thread is registered and still marked false; a
				// missing entry ends the wait at once.
				while (_counter++ < 1500 && _threadMap.containsKey(_waitThread) && _threadMap.get(_waitThread) == false) {
					try { Thread.sleep(200); } catch (InterruptedException e1) {}
				}
			}
			IndicatorConfig indicatorConfig = _manager.getIndicator(_ctx, _location);
			IndicatorRuntimeInstance instance = _managerService.doGetIndicator(
					_manager, _ctx, indicatorConfig, _parameters, _fetchConfig, _fetchData, 
					_bypassCache, _returnLink, _getThumbnailDescription, _duplicatesMap, _index);

			_resultArray[_index] = instance;
		} catch (Exception e) {
			_exceptions.add(e);
		}
		try {
			_doneList.remove(0);
		} catch (Exception e) {} //anything could happen here- list modified, cleared, nulled..
		Long thrId = getId();
		if (_threadMap.containsKey(thrId)) {
			_threadMap.put(thrId, Boolean.TRUE);
		}
	}
}
