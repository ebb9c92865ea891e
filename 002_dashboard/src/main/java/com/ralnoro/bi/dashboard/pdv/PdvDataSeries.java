/*
 * Bundles one series' points with its minimum and maximum values, its format and its data type.
 * The line chart handler reads only the bounds and treats a NaN bound as unusable. getDataSeries
 * returns the same list passed in, so changes made through it affect this series.
 */
package com.ralnoro.bi.dashboard.pdv;

import java.util.ArrayList;

public class PdvDataSeries {
  private ArrayList<PdvClassifiedDataProperty> dataSeries;
  private Double minValue;
  private Double maxValue;
  private String format;
  private String dataType;
  
  public PdvDataSeries(ArrayList<PdvClassifiedDataProperty> dataSeries, 
                       Double minValue, Double maxValue,
                       String format, String dataType){
    this.dataSeries = dataSeries;
    this.minValue = minValue;
    this.maxValue = maxValue;
    this.format = format;
    this.dataType = dataType;
  }
  
  public Double getMinValue(){
    return minValue;
  }
  public Double getMaxValue(){
    return maxValue;
  }
  public String getFormat(){
    return format;
  }
  public String getDataType(){
    return dataType;
  }
  public ArrayList<PdvClassifiedDataProperty> getDataSeries(){
    return dataSeries;
  }
}
