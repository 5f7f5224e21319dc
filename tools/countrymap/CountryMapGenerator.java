import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes src/main/assets/countries_map.ser, the country map that QuakeFeed loads with
 * de.westnordost:countryboundaries 2.1 (its data format version 2), from the country shapes of the
 * npm package world-countries (data/*.geo.json, one GeoJSON file per country, ids = ISO 3166-1
 * alpha-2 codes in properties.cca2).
 *
 * Usage (from the repository root):
 *   npm pack world-countries@5.1.0 && tar xzf world-countries-5.1.0.tgz
 *   java -cp ~/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar \
 *        tools/countrymap/CountryMapGenerator.java package src/main/assets/countries_map.ser
 *
 * The world is cut into a raster of 1-degree cells. A cell that one country covers whole lists the
 * country's id; otherwise the country's rings, clipped to the cell and thinned to about 0.01
 * degree, are stored in cell-local 16-bit coordinates, as the library reads them.
 */
public class CountryMapGenerator {
    static final int WIDTH = 360, HEIGHT = 180;
    static final double THIN = 0.01;

    /** One polygon: ring 0 is the outline, the others are holes; each ring is {lon, lat} pairs */
    static final class Polygon {
        final List<double[][]> rings = new ArrayList<>();
        double minLon = 999, minLat = 999, maxLon = -999, maxLat = -999;
    }

    public static void main(String[] args) throws IOException {
        File dir = new File(args[0], "data");
        Map<String, List<Polygon>> countries = new TreeMap<>();
        File[] files = dir.listFiles((d, name) -> name.endsWith(".geo.json"));
        if (files == null) throw new IOException("no data folder in " + args[0]);
        for (File file : files) {
            JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement f : root.getAsJsonArray("features")) {
                JsonObject feature = f.getAsJsonObject();
                JsonElement cca2 = feature.getAsJsonObject("properties").get("cca2");
                if (cca2 == null || cca2.isJsonNull() || feature.get("geometry") == null || feature.get("geometry").isJsonNull()) continue;
                String id = cca2.getAsString().toUpperCase();
                JsonObject geometry = feature.getAsJsonObject("geometry");
                JsonArray coords = geometry.getAsJsonArray("coordinates");
                List<Polygon> list = countries.computeIfAbsent(id, k -> new ArrayList<>());
                if (geometry.get("type").getAsString().equals("Polygon")) {
                    list.add(polygon(coords));
                } else {
                    for (JsonElement p : coords) list.add(polygon(p.getAsJsonArray()));
                }
            }
        }

        Map<String, Double> sizes = new LinkedHashMap<>();
        for (Map.Entry<String, List<Polygon>> e : countries.entrySet()) {
            double size = 0;
            for (Polygon p : e.getValue()) {
                if (p.rings.isEmpty()) continue;
                size += Math.abs(area(p.rings.get(0)));
                for (int i = 1; i < p.rings.size(); i++) size -= Math.abs(area(p.rings.get(i)));
            }
            sizes.put(e.getKey(), size);
        }

        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(args[1])))) {
            out.writeShort(2);
            out.writeInt(sizes.size());
            for (Map.Entry<String, Double> e : sizes.entrySet()) {
                out.writeUTF(e.getKey());
                out.writeDouble(e.getValue());
            }
            out.writeInt(WIDTH);
            out.writeInt(WIDTH * HEIGHT);
            for (int y = 0; y < HEIGHT; y++) {
                for (int x = 0; x < WIDTH; x++) {
                    writeCell(out, countries, -180.0 + 360.0 * x / WIDTH, 90.0 - 180.0 * (y + 1) / HEIGHT);
                }
            }
        }
    }

    static Polygon polygon(JsonArray rings) {
        Polygon p = new Polygon();
        for (JsonElement r : rings) {
            List<double[]> points = new ArrayList<>();
            for (JsonElement c : r.getAsJsonArray()) {
                double lon = c.getAsJsonArray().get(0).getAsDouble(), lat = c.getAsJsonArray().get(1).getAsDouble();
                double[] last = points.isEmpty() ? null : points.get(points.size() - 1);
                if (last == null || Math.abs(last[0] - lon) >= THIN || Math.abs(last[1] - lat) >= THIN) {
                    points.add(new double[]{lon, lat});
                }
                p.minLon = Math.min(p.minLon, lon); p.maxLon = Math.max(p.maxLon, lon);
                p.minLat = Math.min(p.minLat, lat); p.maxLat = Math.max(p.maxLat, lat);
            }
            if (points.size() >= 3) p.rings.add(points.toArray(new double[0][]));
            else if (p.rings.isEmpty()) return p;
        }
        return p;
    }

    static void writeCell(DataOutputStream out, Map<String, List<Polygon>> countries, double minLon, double minLat) throws IOException {
        double maxLon = minLon + 360.0 / WIDTH, maxLat = minLat + 180.0 / HEIGHT, cellArea = (maxLon - minLon) * (maxLat - minLat);
        List<String> containing = new ArrayList<>();
        Map<String, List<List<double[][]>>> intersecting = new LinkedHashMap<>();
        for (Map.Entry<String, List<Polygon>> e : countries.entrySet()) {
            List<double[][]> outer = new ArrayList<>(), inner = new ArrayList<>();
            double covered = 0;
            for (Polygon p : e.getValue()) {
                if (p.rings.isEmpty() || p.maxLon <= minLon || p.minLon >= maxLon || p.maxLat <= minLat || p.minLat >= maxLat) continue;
                for (int i = 0; i < p.rings.size(); i++) {
                    double[][] ring = clip(p.rings.get(i), minLon, minLat, maxLon, maxLat);
                    double a = ring.length < 3 ? 0 : Math.abs(area(ring));
                    if (a < cellArea * 1e-7) continue;
                    if (i == 0) { outer.add(ring); covered += a; } else { inner.add(ring); covered -= a; }
                }
            }
            if (outer.isEmpty()) continue;
            if (covered > cellArea * (1 - 1e-9)) {
                containing.add(e.getKey());
            } else {
                outer.sort(Comparator.comparingDouble(r -> -Math.abs(area(r))));
                inner.sort(Comparator.comparingDouble(r -> -Math.abs(area(r))));
                List<List<double[][]>> areas = new ArrayList<>();
                areas.add(outer.subList(0, Math.min(255, outer.size())));
                areas.add(inner.subList(0, Math.min(255, inner.size())));
                intersecting.put(e.getKey(), areas);
            }
        }
        out.writeByte(containing.size());
        for (String id : containing) out.writeUTF(id);
        out.writeByte(intersecting.size());
        for (Map.Entry<String, List<List<double[][]>>> e : intersecting.entrySet()) {
            out.writeUTF(e.getKey());
            for (List<double[][]> rings : e.getValue()) {
                out.writeByte(rings.size());
                for (double[][] ring : rings) {
                    out.writeInt(ring.length);
                    for (double[] pt : ring) {
                        out.writeShort((int) Math.round((pt[0] - minLon) * WIDTH * 65535 / 360.0));
                        out.writeShort((int) Math.round((pt[1] - minLat) * HEIGHT * 65535 / 180.0));
                    }
                }
            }
        }
    }

    /** Sutherland-Hodgman clipping of a ring to the cell rectangle */
    static double[][] clip(double[][] ring, double minLon, double minLat, double maxLon, double maxLat) {
        List<double[]> pts = new ArrayList<>(List.of(ring));
        for (int edge = 0; edge < 4 && !pts.isEmpty(); edge++) {
            List<double[]> result = new ArrayList<>();
            for (int i = 0; i < pts.size(); i++) {
                double[] cur = pts.get(i), prev = pts.get((i + pts.size() - 1) % pts.size());
                boolean curIn = inside(cur, edge, minLon, minLat, maxLon, maxLat);
                boolean prevIn = inside(prev, edge, minLon, minLat, maxLon, maxLat);
                if (curIn != prevIn) result.add(cross(prev, cur, edge, minLon, minLat, maxLon, maxLat));
                if (curIn) result.add(cur);
            }
            pts = result;
        }
        return pts.toArray(new double[0][]);
    }

    static boolean inside(double[] p, int edge, double minLon, double minLat, double maxLon, double maxLat) {
        switch (edge) {
            case 0: return p[0] >= minLon;
            case 1: return p[0] <= maxLon;
            case 2: return p[1] >= minLat;
            default: return p[1] <= maxLat;
        }
    }

    static double[] cross(double[] a, double[] b, int edge, double minLon, double minLat, double maxLon, double maxLat) {
        if (edge < 2) {
            double lon = edge == 0 ? minLon : maxLon;
            return new double[]{lon, a[1] + (b[1] - a[1]) * (lon - a[0]) / (b[0] - a[0])};
        }
        double lat = edge == 2 ? minLat : maxLat;
        return new double[]{a[0] + (b[0] - a[0]) * (lat - a[1]) / (b[1] - a[1]), lat};
    }

    /** Signed area (shoelace), in square degrees */
    static double area(double[][] ring) {
        double a = 0;
        for (int i = 0; i < ring.length; i++) {
            double[] p = ring[i], q = ring[(i + 1) % ring.length];
            a += p[0] * q[1] - q[0] * p[1];
        }
        return a / 2;
    }
}
