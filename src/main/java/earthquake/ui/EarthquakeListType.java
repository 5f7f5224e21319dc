package earthquake.ui;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import app.quake.Earthquake;

/**
 * Adds no members; it only carries the type of the saved search list for Gson.
 */
public final class EarthquakeListType
extends TypeToken<ArrayList<Earthquake>> {
}
