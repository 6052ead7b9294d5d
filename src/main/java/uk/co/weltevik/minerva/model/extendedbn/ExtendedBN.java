package uk.co.weltevik.minerva.model.extendedbn;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A network of a model: its nodes by id, in the order of the file.
 */
public class ExtendedBN {

	private final Map<String, ExtendedNode> nodes = new LinkedHashMap<>();

	public ExtendedBN(JSONObject json) {
		for (Object node : json.getJSONArray("nodes")) {
			ExtendedNode extendedNode = new ExtendedNode((JSONObject) node);
			nodes.put(extendedNode.getId(), extendedNode);
		}
	}

	public Collection<ExtendedNode> getExtendedNodes() {
		return nodes.values();
	}

	/**
	 * Null when the network has no node with this id.
	 */
	public ExtendedNode getExtendedNodeWithUniqueIdentifier(String id) {
		return nodes.get(id);
	}

}
