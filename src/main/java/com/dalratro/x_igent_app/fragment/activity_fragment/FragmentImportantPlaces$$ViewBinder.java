/*
 * Binds the nine category layouts of the important-places fragment to its fields. bind looks up
 * each one by id in the source and casts it into the matching field, and unbind sets the same nine
 * fields back to null. The two methods must stay in step: any field added to one needs the same
 * handling in the other.
 */
package com.dalratro.x_igent_app.fragment.activity_fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.dalratro.x_igent_app.R;

public class FragmentImportantPlaces$$ViewBinder<T extends FragmentImportantPlaces> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_police_station, "field 'ibPolice'");
    target.ibPolice = finder.castView(view, R.id.ll_police_station, "field 'ibPolice'");
    view = finder.findRequiredView(source, R.id.ll_hospital, "field 'ibHospital'");
    target.ibHospital = finder.castView(view, R.id.ll_hospital, "field 'ibHospital'");
    view = finder.findRequiredView(source, R.id.ll_fire_station, "field 'ibFireman'");
    target.ibFireman = finder.castView(view, R.id.ll_fire_station, "field 'ibFireman'");
    view = finder.findRequiredView(source, R.id.ll_sar, "field 'ibSar'");
    target.ibSar = finder.castView(view, R.id.ll_sar, "field 'ibSar'");
    view = finder.findRequiredView(source, R.id.ll_repair_station, "field 'ibWorkshop'");
    target.ibWorkshop = finder.castView(view, R.id.ll_repair_station, "field 'ibWorkshop'");
    view = finder.findRequiredView(source, R.id.ll_gas_station, "field 'ibGasStation'");
    target.ibGasStation = finder.castView(view, R.id.ll_gas_station, "field 'ibGasStation'");
    view = finder.findRequiredView(source, R.id.ll_tow_truck, "field 'ibTowTruck'");
    target.ibTowTruck = finder.castView(view, R.id.ll_tow_truck, "field 'ibTowTruck'");
    view = finder.findRequiredView(source, R.id.ll_telecom, "field 'ibTelkom'");
    target.ibTelkom = finder.castView(view, R.id.ll_telecom, "field 'ibTelkom'");
    view = finder.findRequiredView(source, R.id.ll_electricity, "field 'ibPln'");
    target.ibPln = finder.castView(view, R.id.ll_electricity, "field 'ibPln'");
  }

  @Override
  public void unbind(T target) {
    target.ibPolice = null;
    target.ibHospital = null;
    target.ibFireman = null;
    target.ibSar = null;
    target.ibWorkshop = null;
    target.ibGasStation = null;
    target.ibTowTruck = null;
    target.ibTelkom = null;
    target.ibPln = null;
  }
}
