/*
 * Holds one column of a data set as values, optional per-row labels and optional per-row URLs. It
 * tracks the minimum, maximum, longest string length and missing count as values are added.
 * setType must come first: it picks the storage, a list of Doubles for numeric and date columns or
 * a list of Strings for string columns. createLabels and createUrls add the optional lists, and
 * the add methods assume their list exists. readExternal and writeExternal share one field order,
 * so a change to one must be made to both.
 */
package com.ralnoro.bi.dashboard.indicator;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Date;

public class Column implements Externalizable{
    private static final long serialVersionUID = 1L;

	public static int TYPE_NUMERIC = 0;
	public static int TYPE_STRING = 1;
	public static int TYPE_DATE = 2;

	private String name = "";
	private int type;
	private int level;
	/**
	 * Both start at the extremes so the first added number becomes both min and max; with no
	 * numbers, min stays above max.
	 */
	private double min = Double.MAX_VALUE; 
	private double max = -Double.MAX_VALUE;
	private int maxLength = 0;
	private int nMissing = 0;
	private String formatName = "";
	private String label;
	private ArrayList numbers = null;
	private ArrayList strings = null;
	private ArrayList urls = null;

	public void addString(String s){
		strings.add(s); 
		// A null string counts as missing only in a string column; a null label in a numeric or
		// date column does not.
		if(s == null){
			if(type == TYPE_STRING) nMissing++;	
		}else{
			int length = s.length();
			if(length > maxLength){
				maxLength = length;
			}
		}
	}
	
	public void addNumber(Double n){
		if(n == null){
			// A missing number is stored as NaN so rows stay aligned, and getNumberAt turns it
			// back into null. An added NaN is not counted as missing and changes neither min nor
			// max.
			numbers.add(new Double(Double.NaN)); 
			nMissing++;
		}else{
			numbers.add(n);
			if(n < min) min = n; 
			if(n > max) max = n;
		}
	}
	
	public void addUrl(String url){
		urls.add(url); 
	}
	
	public String getName(){
		return name;
	}
	public void createUrls(){
		urls = new ArrayList();
	}
	
	public void createLabels(){
		if(type == TYPE_NUMERIC || type == TYPE_DATE) strings = new ArrayList();
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	public int getType(){
		return type;
	}
	
	public void setType(int type){
		this.type = type;
		// Calling setType again replaces the list for the new type, dropping values already added
		// to it.
		if(type == TYPE_NUMERIC || type == TYPE_DATE){
			numbers = new ArrayList();
		}else{
			strings = new ArrayList();
		}
	}
	
	public int getLevel(){
		return level;
	}
	
	public void setLevel(int level){
		this.level = level;
	}
	
	public String getFormatName(){
		return formatName;
	}
	
	public void setFormatName(String formatName){
		this.formatName = formatName;
	}
	
	public String getLabel(){
		return label;
	}
	
	public void setLabel(String label){
		this.label = label;	
	}
	
	public double getMin(){
		return min;
	}
	
	public double getMax(){
		return max;
	}
	
	public int getMaxLength(){
		return maxLength;
	}
	
	public int getMissingValueCount(){
		return nMissing;
	}
	
	public double[] getDoubleValues(){
		double[] doubles = null;
		if(numbers != null){
			int count = numbers.size();
			doubles = new double[count];
			for(int i = 0; i < count; i++){
				doubles[i] = ((Double)numbers.get(i)).doubleValue();
			}
		}
		return doubles;
	}
	
	public String[] getStringValues(){
		String[] s = null;
		if(strings != null){
			int count = strings.size();
			s = (String[])strings.toArray(new String[count]);
		}
		return s;
	}
	
	/**
	 * @return true if this numeric or date column carries a label (formatted value) per row
	 */
	public boolean hasLabels(){
		return (type == TYPE_NUMERIC || type == TYPE_DATE) && strings != null;
	}
	
	/**
	 * @return the value of a string column, or the label of a numeric or date column, at the row
	 */
	public String getStringAt(int index){
		return (strings == null) ? null : (String)strings.get(index);
	}
	
	/**
	 * @return the value of a numeric column at the row, or null when it is missing
	 */
	public Double getNumberAt(int index){
		if(numbers == null) return null;
		Double n = (Double)numbers.get(index);
		// Rows added as null and rows holding NaN both read back as null.
		return n.isNaN() ? null : n;
	}
	
	/**
	 * The values of a date column are date numbers: days since 1 January 1960.
	 * @return the value of a date column at the row, or null when it is missing
	 */
	public Date getDateAt(int index){
		// For example, 3654 days gives 86,400,000 ms, one day after the Java epoch.
		Double days = getNumberAt(index);
		if(days == null) return null;
		// 3653 days lie between 1 January 1960 and 1 January 1970
		return new Date(Math.round((days.doubleValue() - 3653) * 86400000d));
	}
	
	public int getSize(){
		int size = 0;
		// Size counts only the main values, never the labels or URLs.
		if(type == TYPE_STRING){
			if(strings != null) size = strings.size();
		}else{
			if(numbers != null) size = numbers.size();
		}
		return size;
	}
	
	/**
	 * Min, max, maxLength and the missing count are not in the stream, so after reading they keep
	 * their starting values.
	 */
	public void readExternal(ObjectInput input) throws IOException {
		name = input.readUTF();
		label = input.readUTF();
		type = input.readInt();
		level = input.readInt();
		formatName = input.readUTF();
		int hasLabels = input.readInt();
		int hasUrls = input.readInt();
		int size = input.readInt();
		if(type == TYPE_NUMERIC || type == TYPE_DATE){
			numbers = new ArrayList(size);
			for(int i = 0; i < size; i++){
				double num = input.readDouble();
				numbers.add(new Double(num));
			}
			// Labels and URLs are read only when their flag is 1, and each list has as many
			// entries as there are values.
			if(hasLabels == 1){
				strings = new ArrayList(size);
				for(int i = 0; i < size; i++){
					String s = input.readUTF();
					strings.add(s);
				}
			}
		}else{
			strings = new ArrayList(size);
			for(int i = 0; i < size; i++){
				String s = input.readUTF();
				strings.add(s);
			}
		}
		if(hasUrls == 1){
			urls = new ArrayList(size);
			for(int i = 0; i < size; i++){
				String url = input.readUTF();
				urls.add(url);
			}	
		}	
	}
	
	public void writeExternal(ObjectOutput output) throws IOException {
		int hasLabels = 0;
		int hasUrls = 0;
		output.writeUTF(name);
		// The label is not set by default, so a null label is written as an empty string.
		output.writeUTF(label == null ? "" : label);
		output.writeInt(type);
		output.writeInt(level);
		output.writeUTF(formatName);
		if((type == TYPE_NUMERIC || type == TYPE_DATE) && strings != null) hasLabels = 1;
		if(urls != null) hasUrls = 1;
		output.writeInt(hasLabels);
		output.writeInt(hasUrls);
		int size = 0;
		if(type == TYPE_NUMERIC || type == TYPE_DATE){
			size = numbers.size();
			output.writeInt(size);
			for(int i = 0; i < size; i++){
				output.writeDouble(((Double)numbers.get(i)).doubleValue());
			}

			if(strings != null){
				String s = null;
				for(int i = 0; i < size; i++){
					s = (String)strings.get(i);
					// Null strings are written as empty strings and every string is trimmed, so a
					// read column gets empty strings and no surrounding spaces back. writeUTF also
					// rejects strings longer than 65535 encoded bytes.
					if(s == null) s = "";
					output.writeUTF(s.trim());	
				}	
			}
		}else{
			size = strings.size();
			output.writeInt(size);
			String s = null;
			for(int i = 0; i < size; i++){
				s = (String)strings.get(i);
				if(s == null) s = "";
				output.writeUTF(s.trim());	
			}
		}
		// The URL loop runs over the value count, so the URL list needs at least that many
		// entries.
		if(hasUrls == 1){
			for(int i = 0; i < size; i++){
				String url = (String)urls.get(i);
				output.writeUTF(url == null ? "" : url);
			}	
		}
	}
}
