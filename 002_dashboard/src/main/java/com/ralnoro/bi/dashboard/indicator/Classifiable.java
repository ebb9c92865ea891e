package com.ralnoro.bi.dashboard.indicator;

//Really just a marker interface
public interface Classifiable {

}
