/*
 * Builds one display address from a location fix or from a station record by joining province,
 * city, district and street in that order. Empty or null parts are skipped and nothing is placed
 * between parts, so province "A", an empty city and district "C" give "AC". A null input gives the
 * empty string.
 */
package app.util2;

import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.dratavia.poststation.api.vo.Station;

public class AddressUtil {

    public static String formatLocation(AMapLocation aMapLocation){
        String address = "";
        // A null fix yields "" instead of throwing, so callers can show the result directly.
        if (aMapLocation == null) {
            return address;
        }
        if (!TextUtils.isEmpty(aMapLocation.getProvince())) {
            address += aMapLocation.getProvince();
        }
        if (!TextUtils.isEmpty(aMapLocation.getCity())) {
            address += aMapLocation.getCity();
        }
        if (!TextUtils.isEmpty(aMapLocation.getDistrict())) {
            address += aMapLocation.getDistrict();
        }
        if (!TextUtils.isEmpty(aMapLocation.getStreet())) {
            address += aMapLocation.getStreet();
        }
        return address;
    }

    public static String formatAddress(Station stationVo){
        String address = "";
        if (stationVo == null) {
            return address;
        }
        // Uses the same four-part order as formatLocation; the station's district comes from
        // getDistrictName.
        if (!TextUtils.isEmpty(stationVo.getProvince())) {
            address += stationVo.getProvince();
        }
        if (!TextUtils.isEmpty(stationVo.getCity())) {
            address += stationVo.getCity();
        }
        if (!TextUtils.isEmpty(stationVo.getDistrictName())) {
            address += stationVo.getDistrictName();
        }
        if (!TextUtils.isEmpty(stationVo.getStreet())) {
            address += stationVo.getStreet();
        }
        return address;
    }

}
