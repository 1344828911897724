/*
 * Checks that GFFSRCircuitConfiguration returns each feed-forwarding expression as given, an empty
 * one included, and that the parsed form of "!IN" prints back as "!IN;\n".
 */
package net.brirora.sreep.test;

import junit.framework.TestCase;

import net.brirora.sreep.g.GFFSRCircuitConfiguration;

public class GFFSRCircuitConfigurationTest extends TestCase {

	public void testToString() {
		GFFSRCircuitConfiguration c = new GFFSRCircuitConfiguration(new String[] { "" , "!IN" });

		assertEquals(c.getFeedForwardingExpression(0), "");
		assertEquals(c.getFeedForwardingExpression(1), "!IN");
		assertEquals(c.getFeedForwardingExpressionAsAstNode(1).toSource(), "!IN;\n");
	}
}
