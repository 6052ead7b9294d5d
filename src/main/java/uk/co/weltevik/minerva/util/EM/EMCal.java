package uk.co.weltevik.minerva.util.EM;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.weltevik.minerva.model.Model;
import uk.co.weltevik.minerva.model.extendedbn.ExtendedBN;
import uk.co.weltevik.minerva.model.extendedbn.ExtendedNode;
import uk.co.weltevik.minerva.util.Logger;

/**
 * Learns the NPTs of chosen nodes of a network by expectation-maximisation from cases with
 * unobserved nodes, using the exact posterior of each case's unobserved nodes.
 */
public class EMCal {

	public double threshold = 0.001;
	private int maxIterations = 100;

	private final List<ExtendedNode> nodes;
	/** Positions in nodes: of each node's parents, and of the nodes to learn. */
	private final int[][] parents;
	private final int[] learnt;
	/** For each case, each node's state index, or -1 where it is not observed. */
	private final List<int[]> cases = new ArrayList<>();
	private final String runName;
	private final boolean verbose;

	/**
	 * The model's folder and file name name the run in its progress lines, which verbose turns on.
	 */
	public EMCal(Model model, ExtendedBN ebn, Data data, String modelFolder, String modelFileName,
			List<String> nodesToLearn, boolean verbose) {
		nodes = new ArrayList<>(ebn.getExtendedNodes());
		parents = new int[nodes.size()][];
		for (int i = 0; i < parents.length; i++) {
			parents[i] = nodes.get(i).getParentIds().stream()
					.mapToInt(id -> nodes.indexOf(ebn.getExtendedNodeWithUniqueIdentifier(id))).toArray();
		}
		learnt = new int[nodesToLearn.size()];
		for (int l = 0; l < learnt.length; l++) {
			learnt[l] = nodes.indexOf(ebn.getExtendedNodeWithUniqueIdentifier(nodesToLearn.get(l)));
			if (learnt[l] < 0) {
				throw new IllegalArgumentException("The network has no node " + nodesToLearn.get(l) + " to learn");
			}
		}
		for (int r = 0; r < data.size(); r++) {
			int[] states = new int[nodes.size()];
			for (int i = 0; i < states.length; i++) {
				String value = data.getValue(r, nodes.get(i).getId());
				states[i] = value == null ? -1 : nodes.get(i).getStates().indexOf(value);
				if (value != null && states[i] < 0) {
					throw new IllegalArgumentException("Value " + value + " is not a state of node " + nodes.get(i).getId());
				}
			}
			cases.add(states);
		}
		runName = Path.of(modelFolder, modelFileName).toString();
		this.verbose = verbose;
	}

	public void setMaxIterations(int maxIterations) {
		this.maxIterations = maxIterations;
	}

	/**
	 * Stops when no learnt probability changes by threshold or more in an iteration, or after the
	 * maximum number of iterations. A row with no expected counts keeps its values.
	 */
	public void calculateEM() {
		for (int iteration = 1; iteration <= maxIterations; iteration++) {
			double[][][] counts = new double[learnt.length][][];
			for (int l = 0; l < learnt.length; l++) {
				double[][] npt = nodes.get(learnt[l]).getNPT();
				counts[l] = new double[npt.length][npt[0].length];
			}
			for (int[] observed : cases) {
				addExpectedCounts(observed, counts);
			}
			double change = 0;
			for (int l = 0; l < learnt.length; l++) {
				double[][] npt = nodes.get(learnt[l]).getNPT();
				for (int r = 0; r < npt.length; r++) {
					double total = Arrays.stream(counts[l][r]).sum();
					for (int s = 0; total > 0 && s < npt[r].length; s++) {
						change = Math.max(change, Math.abs(counts[l][r][s] / total - npt[r][s]));
						npt[r][s] = counts[l][r][s] / total;
					}
				}
			}
			if (verbose) {
				Logger.log("EM " + runName + ": iteration " + iteration + ", largest change " + change);
			}
			if (change < threshold) {
				return;
			}
		}
	}

	/**
	 * Adds one case to the counts: every completion of its unobserved nodes, weighted by its
	 * posterior given the observed ones.
	 */
	private void addExpectedCounts(int[] observed, double[][][] counts) {
		List<int[]> completions = new ArrayList<>();
		List<Double> weights = new ArrayList<>();
		double total = 0;
		int[] states = Arrays.stream(observed).map(s -> Math.max(s, 0)).toArray();
		do {
			double joint = 1;
			for (int i = 0; i < states.length; i++) {
				joint *= nodes.get(i).getNPT()[configuration(i, states)][states[i]];
			}
			completions.add(states.clone());
			weights.add(joint);
			total += joint;
		} while (next(states, observed));
		for (int c = 0; c < completions.size() && total > 0; c++) {
			int[] completion = completions.get(c);
			for (int l = 0; l < learnt.length; l++) {
				counts[l][configuration(learnt[l], completion)][completion[learnt[l]]] += weights.get(c) / total;
			}
		}
	}

	/**
	 * The row of node i's NPT for the parents' states; the first parent's state changes slowest.
	 */
	private int configuration(int i, int[] states) {
		int row = 0;
		for (int parent : parents[i]) {
			row = row * nodes.get(parent).getStates().size() + states[parent];
		}
		return row;
	}

	/**
	 * Steps the unobserved nodes' states to the next completion; false after the last.
	 */
	private boolean next(int[] states, int[] observed) {
		for (int i = 0; i < states.length; i++) {
			if (observed[i] < 0) {
				if (++states[i] < nodes.get(i).getStates().size()) {
					return true;
				}
				states[i] = 0;
			}
		}
		return false;
	}

}
