/*
 * Holds one parsed JavaScript expression per gate, built from a string shaped like
 * size#expr,expr,... . The string constructor takes the second '#'-separated field, splits it on
 * commas and hands the pieces to the array constructor, which parses each piece with Rhino.
 * toString writes the same shape back from the parsed trees.
 */
package net.brirora.sreep.g;

import org.mozilla.javascript.Parser;
import org.mozilla.javascript.ast.AstNode;
import org.mozilla.javascript.ast.AstRoot;

/**
 * feedforward 線を持つ一般化SRの設定を表します。
 */
@SuppressWarnings("restriction")
public class GFFSRCircuitConfiguration implements Cloneable {

	AstNode[] feedForwardingExpressions;

	public GFFSRCircuitConfiguration(String srId) {
		// The -1 limit keeps trailing empty pieces, so "2#a,b," yields three expressions, the last
		// one empty.
		this(srId.trim().split("#")[1].split(",", -1));
	}

	public GFFSRCircuitConfiguration(String feedForwardingFunctions[]) {
		parseFeedForwardingFunctions(feedForwardingFunctions);
	}

	private void parseFeedForwardingFunctions(String[] feedForwardingFunctions) {
		this.feedForwardingExpressions = new AstNode[feedForwardingFunctions.length];

		for (int ff = 0; ff < feedForwardingFunctions.length; ff++) {
			Parser parser = new Parser();
			AstRoot ast = parser.parse(feedForwardingFunctions[ff], "", ff + 1);

			this.feedForwardingExpressions[ff] = ast;
		}
	}

	public AstNode getFeedForwardingExpressionAsAstNode(int gate) {
		return this.feedForwardingExpressions[gate];
	}

	public String getFeedForwardingExpression(int gate) {
		// Text is regenerated from the tree, so spacing can differ from the input, and any
		// trailing ';' is removed below.
		String expression = this.feedForwardingExpressions[gate].toSource().trim();

		if (expression.endsWith(";")) {
			expression = expression.substring(0, expression.length() - 1);
		}

		return expression;
	}

	public int getSize() {
		if (this.feedForwardingExpressions == null) {
			return 0;
		} else {
			// One less than the expression count, so four expressions give size 3, the value
			// toString writes before '#'.
			return this.feedForwardingExpressions.length - 1;
		}
	}

	public String toString() {
		StringBuffer result = new StringBuffer();

		result.append(getSize());
		result.append("#");

		for (int gate = 0; gate < this.feedForwardingExpressions.length; gate++) {
			String expression = getFeedForwardingExpression(gate);

			result.append(expression);
			if (gate >= this.feedForwardingExpressions.length - 1) {
				break;
			} else {
				result.append(",");
			}
		}

		return result.toString();
	}

}
