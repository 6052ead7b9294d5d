/*
 * Tests EM learning on a two-node network A -> B whose file and cases are written to a temporary
 * folder. Complete data must give plain frequencies, and a missing cell must be counted by its
 * posterior. A misspelt state or an unknown node must throw. One more test runs the example files
 * end to end through ARC231 and reads what it prints.
 */
package uk.co.weltevik.minerva.util.EM;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import atest.ARC231;
import uk.co.weltevik.minerva.model.Model;
import uk.co.weltevik.minerva.model.extendedbn.ExtendedBN;

class EMCalTest {

	/** A -> B, both with two states. */
	private static final String NETWORK = "{\"networks\": [{\"id\": \"n\", \"nodes\": ["
			+ "{\"id\": \"A\", \"states\": [\"a0\", \"a1\"], \"parents\": [], \"npt\": [[0.5, 0.5]]},"
			+ "{\"id\": \"B\", \"states\": [\"b0\", \"b1\"], \"parents\": [\"A\"], \"npt\": [[0.8, 0.2], [0.4, 0.6]]}]}]}";

	@TempDir
	Path dir;

	@Test
	void exampleRunPrintsTheLearntNpt() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Logger.out returns System.out at each call, so EM's progress lines land in this buffer.
		System.setOut(new PrintStream(out, true));
		ARC231.main(new String[] {"examples/Blood_Transfusion_Learning_Example-Prior.cmp", "examples/Small_data_for_example.csv"});
		// The greedy (?s).*\n removes everything up to the last newline, leaving only the final
		// printed line.
		String last = out.toString().trim().replaceAll("(?s).*\n", "");

		assertTrue(out.toString().startsWith("EM Blood_Transfusion_Learning_Example-Prior.cmp: iteration 1"), out.toString());
		// The final line must be a table that differs from the listed values, so learning changed
		// at least one entry.
		assertTrue(last.startsWith("[[") && !last.equals("[[0.5, 0.5], [0.9, 0.1], [0.1, 0.9], [0.4, 0.6]]"), last);
	}

	/**
	 * Learns from the CSV and returns the NPTs of A and B.
	 */
	private double[][][] learn(String csv, int iterations, String... nodesToLearn) throws IOException {
		Path cmp = Files.writeString(dir.resolve("m.cmp"), NETWORK);
		Path data = Files.writeString(dir.resolve("d.csv"), csv);
		Model model = Model.load(cmp.toString());
		ExtendedBN ebn = model.getExtendedBNAtIndex(0);
		// With "" as the missing value, an empty cell such as the A in ",b1" counts as unobserved.
		EMCal em = new EMCal(model, ebn, new Data(data.toString(), ""), dir.toString(), "m.cmp", List.of(nodesToLearn), false);
		em.setMaxIterations(iterations);
		em.calculateEM();
		return new double[][][] {ebn.getExtendedNodeWithUniqueIdentifier("A").getNPT(),
				ebn.getExtendedNodeWithUniqueIdentifier("B").getNPT()};
	}

	@Test
	void completeDataGivesTheFrequencies() throws IOException {
		// The Other column names no node and is ignored. All three cases have a1, so A becomes [0,
		// 1]. B's a0 row gets no counts and keeps [0.8, 0.2]. Its a1 row sees b0 once and b1
		// twice, giving 1/3 and 2/3.
		double[][][] npts = learn("Other,A,B\nx,a1,b1\nx,a1,b0\nx,a1,b1\n", 10, "A", "B");

		assertArrayEquals(new double[] {0, 1}, npts[0][0], 1e-9);
		assertArrayEquals(new double[] {0.8, 0.2}, npts[1][0], 1e-9, "a row with no counts keeps its values");
		assertArrayEquals(new double[] {1 / 3.0, 2 / 3.0}, npts[1][1], 1e-9);
	}

	/**
	 * The second row's A is missing: P(a0 | b1) = 0.5 * 0.2 / (0.5 * 0.2 + 0.5 * 0.6) = 0.25.
	 */
	@Test
	void missingCellIsCountedByItsPosterior() throws IOException {
		// In one iteration, case 1 adds 1 to B[a0][b0]. Case 2 splits between a0,b1 (0.25) and
		// a1,b1 (0.75). So B's a0 row is 1 and 0.25 over 1.25, and its a1 row is 0 and 1.
		double[][][] npts = learn("A,B\na0,b0\n,b1\n", 1, "B");

		assertArrayEquals(new double[] {0.5, 0.5}, npts[0][0], 1e-9, "A is not learnt");
		assertArrayEquals(new double[] {1 / 1.25, 0.25 / 1.25}, npts[1][0], 1e-9);
		assertArrayEquals(new double[] {0, 1}, npts[1][1], 1e-9);
	}

	@Test
	void misspeltStateOrUnknownNodeStopsTheRun() {
		// b9 is not one of B's states, and C is not a node of the network.
		Exception state = assertThrows(IllegalArgumentException.class, () -> learn("A,B\na0,b9\n", 1, "B"));
		assertTrue(state.getMessage().contains("b9") && state.getMessage().contains("node B"), state.getMessage());
		Exception node = assertThrows(IllegalArgumentException.class, () -> learn("A,B\na0,b0\n", 1, "C"));
		assertTrue(node.getMessage().contains("C"), node.getMessage());
	}

}
