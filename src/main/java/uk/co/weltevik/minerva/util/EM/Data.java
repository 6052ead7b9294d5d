package uk.co.weltevik.minerva.util.EM;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Cases for learning from a CSV: the first row names nodes by id, the other rows hold state names.
 */
public class Data {

	private final List<String> columns;
	private final List<String[]> rows = new ArrayList<>();
	private final String missingValue;

	/**
	 * A cell equal to missingValue is not observed.
	 */
	public Data(String csvPath, String missingValue) throws IOException {
		List<String> lines = Files.readAllLines(Path.of(csvPath));
		columns = Arrays.asList(lines.get(0).split(",", -1));
		for (String line : lines.subList(1, lines.size())) {
			if (!line.isBlank()) {
				rows.add(line.split(",", -1));
			}
		}
		this.missingValue = missingValue;
	}

	public int size() {
		return rows.size();
	}

	/**
	 * Null where the row does not observe the node: no column names it, or its cell is missing.
	 */
	public String getValue(int row, String nodeId) {
		int column = columns.indexOf(nodeId);
		String[] cells = rows.get(row);
		if (column < 0 || column >= cells.length || cells[column].equals(missingValue)) {
			return null;
		}
		return cells[column];
	}

}
