package uk.co.weltevik.minerva.model;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import uk.co.weltevik.minerva.model.extendedbn.ExtendedBN;

/**
 * A model read from a .cmp file: JSON that holds its networks, each with its nodes.
 */
public class Model {

	public static boolean EM_ON;

	private final List<ExtendedBN> networks = new ArrayList<>();

	public static Model load(String path) throws IOException {
		Model model = new Model();
		for (Object network : new JSONObject(Files.readString(Path.of(path))).getJSONArray("networks")) {
			model.networks.add(new ExtendedBN((JSONObject) network));
		}
		return model;
	}

	public ExtendedBN getExtendedBNAtIndex(int index) {
		return networks.get(index);
	}

}
