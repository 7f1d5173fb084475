/*
 * Handles a tap in the city list by passing the tapped position to CityList.selectCity, then
 * calling finish on that same CityList.
 */
package com.pelroria.meteoservislib.activity;

import android.view.View;
import android.widget.AdapterView;

final class CityItemClickListener implements AdapterView.OnItemClickListener
{
 private CityList cityList;
 
 CityItemClickListener(CityList cityList)
 {
  this.cityList=cityList;
 }
 
 @Override
 public final void onItemClick(AdapterView parent,View view,int position,long id) 
 {
  CityList.selectCity(cityList, position);
  cityList.finish();
 }
}
