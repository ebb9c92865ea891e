/*
 * Holds one classified data point: a name, a numeric value, a label, a class code and a range
 * index. All fields are set once in the constructor and only read afterwards, and any of them may
 * be null.
 */
package com.ralnoro.bi.dashboard.pdv;

public class PdvClassifiedDataProperty {
  private String name = null;
  private Double value = null;
  private String label = null;
  private String classCode = null;
  private Integer rangeIndx;
  
  public PdvClassifiedDataProperty(String name, Double value, String label, String classCode, Integer rangeIndx){
    this.name = name;
    this.value = value;
    this.label = label;
    this.classCode = classCode; 
    this.rangeIndx = rangeIndx;
  }
  public Integer getRangeIndex(){ return rangeIndx; }
  public String getName() { return name; }
  public Double getValue() { return value; }
  public String getLabel() { return label; }
  public String getClassCode() { return classCode; }
}
