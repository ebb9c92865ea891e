/*
 * Read-only holder for an axis scale's lower bound, upper bound and format string. Values are
 * stored as given, so either bound or the format may be null.
 */
package com.ralnoro.bi.dashboard.pdv;

public class PdvAxis {
      private Double scaleLowerBound;
      private Double scaleUpperBound;
      private String scaleFormat;
      public PdvAxis(Double scaleLowerBound, Double scaleUpperBound, String scaleFormat){
          this.scaleLowerBound =scaleLowerBound;
          this.scaleUpperBound =scaleUpperBound;
          this.scaleFormat =scaleFormat;
      }
      public Double getScaleLowerBound(){
          return scaleLowerBound;
      }
      public Double getScaleUpperBound(){
          return scaleUpperBound;
      }
      public String getScaleFormat(){
          return scaleFormat;
      }
    }
