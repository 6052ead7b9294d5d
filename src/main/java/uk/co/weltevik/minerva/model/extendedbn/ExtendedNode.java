package uk.co.weltevik.minerva.model.extendedbn;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A node: its states, its parents' ids and its NPT, one row per configuration of the parents (the
 * first parent's state changes slowest) and one probability per state in a row.
 */
public class ExtendedNode {

	private final String id;
	private final List<String> states = new ArrayList<>();
	private final List<String> parentIds = new ArrayList<>();
	private final double[][] npt;

	public ExtendedNode(JSONObject json) {
		id = json.getString("id");
		json.getJSONArray("states").forEach(state -> states.add(state.toString()));
		json.getJSONArray("parents").forEach(parent -> parentIds.add(parent.toString()));
		JSONArray rows = json.getJSONArray("npt");
		npt = new double[rows.length()][];
		for (int r = 0; r < npt.length; r++) {
			npt[r] = rows.getJSONArray(r).toList().stream().mapToDouble(p -> ((Number) p).doubleValue()).toArray();
		}
	}

	public String getId() {
		return id;
	}

	public List<String> getStates() {
		return states;
	}

	public List<String> getParentIds() {
		return parentIds;
	}

	/**
	 * The table itself, not a copy: EM learns into it.
	 */
	public double[][] getNPT() {
		return npt;
	}

}
