// Stand-in for the Baidu map/location SDK (com.baidu.location.StubLocationData): reads the location and the places around it from a small file (stubs/baidu-location.txt, or the file named by -Dbaidu.location.file)
package com.baidu.location;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class StubLocationData {
    public static final String FILE_PROPERTY = "baidu.location.file";

    public final double latitude;
    public final double longitude;
    public final String address;
    public final List<PoiInfo> pois;

    private StubLocationData(double latitude, double longitude, String address, List<PoiInfo> pois) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.pois = pois;
    }

    /**
     * Lines: "location=lat|lng|address" and "poi=name|address|lat|lng"; '#' starts a comment.
     * Returns null when the file is missing or names no location.
     */
    public static StubLocationData load() {
        File file = new File(System.getProperty(FILE_PROPERTY, "stubs/baidu-location.txt"));
        if (!file.isFile()) {
            return null;
        }
        Double lat = null, lng = null;
        String address = null;
        List<PoiInfo> pois = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                int eq = line.indexOf('=');
                if (eq < 0) {
                    continue;
                }
                String key = line.substring(0, eq).trim();
                // Both kinds of line split on '|'; a line with too few parts, or with any other
                // key, is skipped without error.
                String[] parts = line.substring(eq + 1).split("\\|");
                if (key.equals("location") && parts.length >= 3) {
                    // A later location line replaces an earlier one; a number that does not parse
                    // throws, and the catch then makes the whole load null.
                    lat = Double.valueOf(parts[0].trim());
                    lng = Double.valueOf(parts[1].trim());
                    address = parts[2].trim();
                } else if (key.equals("poi") && parts.length >= 4) {
                    PoiInfo info = new PoiInfo();
                    info.name = parts[0].trim();
                    info.address = parts[1].trim();
                    info.location = new LatLng(Double.parseDouble(parts[2].trim()), Double.parseDouble(parts[3].trim()));
                    pois.add(info);
                }
            }
        } catch (Exception e) {
            return null;
        }
        return lat == null ? null : new StubLocationData(lat, lng, address, pois);
    }
}
