// Part of the stand-ins for the Tencent location, map and search SDKs (not an SDK class): the device's
// setting. Each key is read at request time from a system property of the same name, else from the
// resource stub-location.properties (stubs/resources):
//   stub.location.error      0 = fix, any other number = that error code and no fix
//   stub.location.latitude / stub.location.longitude   decimal degrees
//   stub.location.address / .province / .city / .district   address parts of the fix
//   stub.location.pois       places near the fix: name|address|latitude|longitude, separated by ';'
package com.tencent.map.geolocation;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class StubLocationSetting {

    private StubLocationSetting() {
    }

    public static int error() {
        return Integer.parseInt(get("stub.location.error", "0").trim());
    }

    public static TencentLocation read() {
        final double latitude = Double.parseDouble(get("stub.location.latitude", "0").trim());
        final double longitude = Double.parseDouble(get("stub.location.longitude", "0").trim());
        final String address = get("stub.location.address", "");
        final String province = get("stub.location.province", "");
        final String city = get("stub.location.city", "");
        final String district = get("stub.location.district", "");
        final List<TencentPoi> pois = new ArrayList<TencentPoi>();
        for (String item : get("stub.location.pois", "").split(";")) {
            final String[] part = item.split("\\|");
            if (part.length == 4) {
                pois.add(new TencentPoi() {
                    public String getName() {
                        return part[0].trim();
                    }

                    public String getAddress() {
                        return part[1].trim();
                    }

                    public double getLatitude() {
                        return Double.parseDouble(part[2].trim());
                    }

                    public double getLongitude() {
                        return Double.parseDouble(part[3].trim());
                    }
                });
            }
        }
        return new TencentLocation() {
            public double getLatitude() {
                return latitude;
            }

            public double getLongitude() {
                return longitude;
            }

            public String getAddress() {
                return address;
            }

            public String getProvince() {
                return province;
            }

            public String getCity() {
                return city;
            }

            public String getDistrict() {
                return district;
            }

            public List<TencentPoi> getPoiList() {
                return pois;
            }
        };
    }

    private static String get(String key, String value) {
        String property = System.getProperty(key);
        if (property != null) {
            return property;
        }
        Properties properties = new Properties();
        InputStream in = StubLocationSetting.class.getClassLoader().getResourceAsStream("stub-location.properties");
        if (in != null) {
            try {
                properties.load(new InputStreamReader(in, "UTF-8"));
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return properties.getProperty(key, value);
    }
}
