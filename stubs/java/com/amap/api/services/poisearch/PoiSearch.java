// Stand-in for the AMap search SDK (a server here): searches the places in stubs/amap-places.json (system property amap.places overrides the path) around a centre.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PoiSearch {

    /** AMap's success code, given to onPoiSearched. */
    public static final int SUCCESS = 1000;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemSearched(PoiItem item, int code);
    }

    public static class Query {
        private final String query;
        private int pageSize = 20;

        /**
         * The category is ignored here, while AMap narrows the search to it.
         */
        public Query(String query, String ctgr) {
            this.query = query;
        }

        public String getQueryString() {
            return query;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radiusInMeters;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
        }

        public LatLonPoint getCenter() {
            return center;
        }

        public int getRange() {
            return radiusInMeters;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /** Finds the places now and reports the page to the listener on the main looper with code 1000. */
    public void searchPOIAsyn() {
        // The places are read and filtered on the calling thread and only the callback is posted,
        // while AMap runs the whole search in the background.
        final ArrayList<PoiItem> found = new ArrayList<>();
        String keyword = query.getQueryString() == null ? "" : query.getQueryString();
        JSONArray places = readPlaces();
        for (int i = 0; i < places.length(); i++) {
            JSONObject p = places.optJSONObject(i);
            PoiItem item = new PoiItem(p.optString("id"), new LatLonPoint(p.optDouble("lat"), p.optDouble("lon")),
                    p.optString("title"), p.optString("address"));
            item.setProvinceName(p.optString("province"));
            item.setCityName(p.optString("city"));
            if (!keyword.isEmpty() && !item.getTitle().contains(keyword) && !item.getSnippet().contains(keyword)) {
                continue;
            }
            if (bound != null) {
                double d = distance(bound.getCenter(), item.getLatLonPoint());
                if (d > bound.getRange()) {
                    continue;
                }
                item.setDistance((int) Math.round(d));
            }
            found.add(item);
        }
        Collections.sort(found, new Comparator<PoiItem>() {
            @Override
            public int compare(PoiItem a, PoiItem b) {
                return Integer.compare(a.getDistance(), b.getDistance());
            }
        });
        int size = Math.max(1, query.getPageSize());
        final PoiResult result = new PoiResult(new ArrayList<>(found.subList(0, Math.min(found.size(), size))));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(result, SUCCESS);
                }
            }
        });
    }

    private static JSONArray readPlaces() {
        String path = System.getProperty("amap.places", "stubs/amap-places.json");
        try {
            return new JSONArray(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            // A missing or unreadable file throws on the caller's thread here, while AMap reports
            // a failure through onPoiSearched's code.
            throw new IllegalStateException("cannot read the places file " + Paths.get(path).toAbsolutePath()
                    + " (set -Damap.places=...)", e);
        }
    }

    /** Haversine distance in metres. */
    private static double distance(LatLonPoint a, LatLonPoint b) {
        double dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.getLatitude()))
                * Math.cos(Math.toRadians(b.getLatitude())) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
