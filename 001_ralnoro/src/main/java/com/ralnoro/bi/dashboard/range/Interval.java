/*
 * Represents one band of a range definition, with optional lower and upper bounds kept as strings,
 * and decides whether a data point's property falls inside it. The comparison is delegated to
 * DataPoint.comparePropertyTo, and inRange maps its result codes to accept or reject. An interval
 * also carries a classification code, message, view template, hyperlink template and colour.
 * modifyGaugeInfo copies the message and view template onto a GaugeInfo. isValidNumericRange
 * checks, under the default locale, that the bound strings parse as numbers under either separator
 * convention.
 */
package com.ralnoro.bi.dashboard.range;

import com.ralnoro.bi.dashboard.common.DashboardFrameworkEntity;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.indicator.AnalyzeModelException;
import com.ralnoro.bi.dashboard.link.HyperlinkTemplate;
import com.ralnoro.bi.dashboard.model.CompareNotPossibleException;
import com.ralnoro.bi.dashboard.model.DataPoint;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * A single interval of a range definition. Value comparisons are done against
 * the upper/lower bound values, which are held as Strings.
 */
public class Interval extends DashboardFrameworkEntity {

	private String msg = null;
	private String lowerBound = null;
	private String upperBound = null;
	/**
	 * These defaults make an interval half-open, excluding the lower bound and including the
	 * upper: with bounds 10 and 20, the value 10 is out and 20 is in.
	 */
	private Boolean lowerBoundInclusive = Boolean.FALSE;
	private Boolean upperBoundInclusive = Boolean.TRUE;
	private String classCode = null;
	private String lowerBoundField = null;
	private String upperBoundField = null;
	private String color = null;
	private HyperlinkTemplate hyperlinkTemplate = null;
	private RangeDefinition parentRangeDef = null;
	private String viewTemplate = null;
	/**
	 * Position in the parent's interval list; stays -1 until RangeDefinition.getIntervals numbers
	 * the list.
	 */
	private int intervalPos = -1;

	public Interval() {
	}

	/**
	 * Copies only the descriptive parts of someInterval. Bounds, inclusivity flags, bound fields
	 * and colour stay at their defaults, so the copy matches no data point until bounds are set. A
	 * null someInterval gives an empty interval tied to rangeDef.
	 */
	public Interval(RangeDefinition rangeDef, Interval someInterval) {

		if (someInterval != null) {
			this.classCode = someInterval.classCode;
			this.msg = someInterval.msg;
			this.setName(someInterval.getName());
			this.hyperlinkTemplate = someInterval.hyperlinkTemplate;
			this.viewTemplate = someInterval.viewTemplate;
		}

		this.parentRangeDef = rangeDef;

	}

	protected void setIntervalIndex(int pos) {
		intervalPos = pos;
	}

	public int getIntervalIndex() {
		return intervalPos;
	}

	public RangeDefinition getParentRangeDef() {
		return parentRangeDef;
	}

	public void setParentRangeDef(RangeDefinition rangeDef) {
		this.parentRangeDef = rangeDef;
	}

	/**
	 * Each non-empty bound is checked in turn, and any failing check returns false at once.
	 * inRange becomes true only after a bound passes, so an interval with both bounds empty never
	 * matches. A CompareNotPossibleException also counts as no match, while a null data point
	 * raises AnalyzeModelException.
	 */
	public boolean inRange(DataPoint dp, String key)
			throws AnalyzeModelException {
		boolean inRange = false;

		if (dp == null) {
			throw new AnalyzeModelException("No data point to analyze");
		}

		try {

			// compare results: -2 not comparable, -1 less, 0 equal, 1 greater
			if (lowerBound != null && lowerBound.length() > 0) {
				int cmp = compare(dp, key, lowerBound);
				Logger.log(this, Logger.LOG_LEVEL_DEBUG, "lowerBound compare: " + cmp);

				if (cmp == -2) {
					return false;
				} else if (cmp == -1) {
					return false;
				} else if (cmp == 0
						&& this.lowerBoundInclusive == Boolean.FALSE) {
					return false;
				}

				inRange = true;
			}

			if (upperBound != null && upperBound.length() > 0) {
				// Mirror of the lower check: above the upper bound rejects, and equality rejects
				// only when the upper bound is exclusive; a value of 20 against an upper bound of
				// 20 passes with the default flag.
				int cmp = compare(dp, key, upperBound);
				Logger.log(this, Logger.LOG_LEVEL_DEBUG, "upperBound compare: " + cmp);
				if (cmp == -2) {
					return false;
				} else if (cmp == 1) {
					return false;
				} else if (cmp == 0
						&& this.upperBoundInclusive == Boolean.FALSE) {
					return false;
				}

				inRange = true;
			}
		} catch (com.ralnoro.bi.dashboard.model.CompareNotPossibleException e) {
			// consider them not comparable
			return false;
		}

		return inRange;
	}

	private int compare(DataPoint dp, String key, String bound)
			throws CompareNotPossibleException {
		return dp.comparePropertyTo(key, bound);
	}

	public String getClassificationCode() {
		return classCode;
	}

	public void setClassificationCode(String classCode) {
		this.classCode = classCode;
	}

	public String getUpperBound() {
		return upperBound;
	}

	public void setUpperBound(String upperBound) {
		this.upperBound = upperBound;
	}

	public Boolean getUpperBoundInclusive() {
		return upperBoundInclusive;
	}

	public void setUpperBoundInclusive(Boolean b) {
		upperBoundInclusive = b;
	}

	public String getLowerBound() {
		return lowerBound;
	}

	public void setLowerBound(String lowerBound) {
		this.lowerBound = lowerBound;
	}

	public Boolean getLowerBoundInclusive() {
		return lowerBoundInclusive;
	}

	public void setLowerBoundInclusive(Boolean b) {
		lowerBoundInclusive = b;
	}

	public void setHyperlinkTemplate(HyperlinkTemplate template) {
		this.hyperlinkTemplate = template;

	}

	public HyperlinkTemplate getHyperlinkTemplate() {
		return hyperlinkTemplate;
	}

	public String getViewTemplate() {
		return viewTemplate;
	}

	public void setViewTemplate(String viewTemplate) {
		this.viewTemplate = viewTemplate;
	}

	public void setLowerBoundField(String lowerBound) {
		this.lowerBoundField = lowerBound;
	}

	public String getLowerBoundField() {
		return lowerBoundField;
	}

	public void setUpperBoundField(String upperBound) {
		this.upperBoundField = upperBound;
	}

	public String getUpperBoundField() {
		return upperBoundField;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getColor() {
		return color;
	}

	/**
	 * Only non-null values are pushed, so whatever the GaugeInfo already holds survives when this
	 * interval has no message or view template; the same object is returned.
	 */
	public GaugeInfo modifyGaugeInfo(GaugeInfo gI) {
		Logger.log(this, Logger.LOG_LEVEL_DEBUG, "range modifying code declarative");
		Logger.log(this, Logger.LOG_LEVEL_DEBUG, "msg: " + msg);

		if (msg != null) {
			gI.setMessage(msg);
		}

		Logger.log(this, Logger.LOG_LEVEL_DEBUG, "msg: " + msg);

		if (viewTemplate != null) {
			gI.setViewTemplate(viewTemplate);
		}

		return gI;
	}

	public int isValidNumericRange() {

		// returns 0 when no bounds are set, 1 when every set bound parses as
		// a number and -1 otherwise

		if ((this.lowerBound == null || this.lowerBound.length() == 0)
				&& (this.upperBound == null || this.upperBound.length() == 0)) {
			return 0;
		}

		try {
			// Separators come from the default locale. A dot separator is written as an escaped
			// dot because these strings are used as regular expressions, where a bare dot would
			// match any character.
			NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());

			char decChar = ((DecimalFormat) nf).getDecimalFormatSymbols()
					.getDecimalSeparator();
			String decStr = (decChar == '.') ? "\\."
					: String.valueOf(decChar);
			char sepChar = ((DecimalFormat) nf).getDecimalFormatSymbols()
					.getGroupingSeparator();
			String sepStr = (sepChar == '.') ? "\\." : String.valueOf(sepChar);

			if (this.lowerBound != null && this.lowerBound.length() > 0) {
				int decPos = this.lowerBound
						.lastIndexOf(String.valueOf(decChar));
				boolean isDec = (decPos >= 0) ? true : false;
				int sepPos = this.lowerBound
						.lastIndexOf(String.valueOf(sepChar));
				boolean isSep = (sepPos >= 0) ? true : false;

				// Normalises the bound to the locale's convention before parsing. With '.' for
				// decimals and ',' for grouping, "1.234,5" has its last grouping mark after its
				// last decimal mark, so dots are dropped and the comma becomes the decimal point,
				// giving "1234.5". By contrast, "1,234.5" is left unchanged, and "1,5" becomes
				// "1.5".
				String newStr = null;
				if (isDec && isSep) {
					if (sepPos > decPos) {
						newStr = this.lowerBound.replaceAll(decStr, "")
								.replaceAll(sepStr, decStr);
					} else {
						newStr = this.lowerBound;
					}
				} else if (isSep) {
					newStr = this.lowerBound.replaceAll(sepStr, decStr);
				} else if (!isDec && this.lowerBound.lastIndexOf(".") >= 0) {
					// Reached only when '.' is neither of the locale's separators, so the dot is
					// taken as a decimal point.
					newStr = this.lowerBound.replaceAll("\\.", decStr);
				} else {
					newStr = this.lowerBound;
				}

				// If the normalised form still fails, the other convention is tried by stripping
				// one mark and swapping the other. A second ParseException leaves through the
				// outer catch and gives -1.
				try {
					nf.parse(newStr);
				} catch (ParseException e) {
					if (decStr == ",") {
						newStr = newStr.replaceAll(",", "").replace('.', ',');
					} else {
						newStr = newStr.replaceAll("\\.", "").replace(',', '.');
					}
					nf.parse(newStr);
				}
			}

			// Same normalisation and fallback parse as for the lower bound.
			if (this.upperBound != null && this.upperBound.length() > 0) {
				int decPos = this.upperBound
						.lastIndexOf(String.valueOf(decChar));
				boolean isDec = (decPos >= 0) ? true : false;
				int sepPos = this.upperBound
						.lastIndexOf(String.valueOf(sepChar));
				boolean isSep = (sepPos >= 0) ? true : false;

				String newStr = null;
				if (isDec && isSep) {
					if (sepPos > decPos) {
						newStr = this.upperBound.replaceAll(decStr, "")
								.replaceAll(sepStr, decStr);
					} else {
						newStr = this.upperBound;
					}
				} else if (isSep) {
					newStr = this.upperBound.replaceAll(sepStr, decStr);
				} else if (!isDec && this.upperBound.lastIndexOf(".") >= 0) {
					newStr = this.upperBound.replaceAll("\\.", decStr);
				} else {
					newStr = this.upperBound;
				}

				try {
					nf.parse(newStr);
				} catch (ParseException e) {
					if (decStr == ",") {
						newStr = newStr.replaceAll(",", "").replace('.', ',');
					} else {
						newStr = newStr.replaceAll("\\.", "").replace(',', '.');
					}
					nf.parse(newStr);
				}
			}
		} catch (ParseException e) {
			return -1;
		}

		return 1;
	}

	/**
	 * Returns the classification code, which may be null.
	 */
	public String toString() {
		return this.getClassificationCode();
	}

	public void setMessage(String msg) {
		this.msg = msg;
	}

	public String getMessage() {
		return msg;
	}

}
