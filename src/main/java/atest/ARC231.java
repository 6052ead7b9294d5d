package atest;

import java.util.Arrays;

import uk.co.weltevik.minerva.model.Model;
import uk.co.weltevik.minerva.model.extendedbn.ExtendedBN;
import uk.co.weltevik.minerva.util.EM.Data;
import uk.co.weltevik.minerva.util.EM.EMCal;

/**
 * Runs EM parameter learning on an example model and prints the learnt NPT of node NCBS.
 */
public class ARC231 {


	/**
	 * Loads a saved model, learns parameters for four nodes from a CSV, and prints the learnt NPT
	 * of NCBS. The first two arguments, when given, name the model file and the data file.
	 */
	public static void main(String[] args) throws Exception {

		Model m = Model.load(args.length > 0 ? args[0] : "D:\\Dropbox\\Weltevik\\jira\\sup-197\\Blood_Transfusion_Learning_Example-Prior.cmp");

		ExtendedBN ebn = m.getExtendedBNAtIndex(0);

		Data data = new Data(args.length > 1 ? args[1] : "D:\\Dropbox\\Weltevik\\jira\\sup-197\\Small_data_for_example.csv","");

		Model.EM_ON = true;

		EMCal emcal = new EMCal(m, ebn, data, "", "Blood_Transfusion_Learning_Example-Prior.cmp",Arrays.asList("BS",
				"Bleeding_Neck",
				"NCBS",
				"Damaged_Neck_Artery"),true);

		// Caps EM at 30 iterations.
		emcal.setMaxIterations(30);

		emcal.threshold=0.02;
		emcal.calculateEM();


		// Runs after calculateEM, so the printed table holds the learnt values, not the prior's.
		System.out.println(Arrays.deepToString(ebn.getExtendedNodeWithUniqueIdentifier("NCBS").getNPT()));

	}



}
