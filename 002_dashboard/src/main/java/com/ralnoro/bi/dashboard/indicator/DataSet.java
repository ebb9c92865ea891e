/*
 * Plain holder pairing a long key and a data string with an array of Columns; the array is stored
 * and returned as given, not copied.
 */
package com.ralnoro.bi.dashboard.indicator;

public class DataSet {
    private long key;
    private Column[] columns;
    private String dataString;
    
    public Column[] getColumns(){
    	return columns;
    }
    
    public void setColumns(Column[] columns){
    	this.columns = columns;
    }
    
    public String getDataString(){
    	return dataString;
    }
    
    public void setDataString(String dataString){
    	this.dataString = dataString;
    }
    
    public long getKey(){
    	return key;  
    }
    
    public void setKey(long key){
    	this.key = key;  
    }
    
   
}
