/*
 * Bar graph for battery voltage whose x labels follow the same rule as the temperature graph: a
 * clock-time or date-and-hour pattern chosen by the activity's largeDatasetActive flag. Y labels
 * keep the base BarGraphView format.
 */
package com.torroren.ProcessProfilerP;

import android.content.Context;

import com.jjoe64.graphview.BarGraphView;

import java.text.SimpleDateFormat;
import java.util.Date;

 final class BatteryVoltageGraphView extends BarGraphView
 {
     @Override
     protected final String formatLabel(double value, boolean isXAxis){
         String s1;
         if(isXAxis){
         // Large datasets label by day and hour, others by time of day.
         String pattern = !activity.largeDatasetActive ? "HH:mm:ss" : "MM/dd(HH:00)";
         // A new formatter is built for each label, so no SimpleDateFormat instance is shared
         // between calls.
         SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
         // X values are seconds since the epoch, turned into milliseconds here.
         Date date = new Date((long)value * 1000L);
         s1 = simpleDateFormat.format(date);
        }else{
         s1 = super.formatLabel(value, false);
        }
         return s1;
     }
     
     final BatteryDetailsChartActitivty activity;

     /**
      * Every x label reads the activity's flag, so the activity passed here must not be null.
      */
     BatteryVoltageGraphView(BatteryDetailsChartActitivty batterydetailschartactitivty, Context context, String s)
     {
         super(context, s, false);
         activity = batterydetailschartactitivty;
     }
 }
