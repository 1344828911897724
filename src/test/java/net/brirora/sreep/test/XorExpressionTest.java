/*
 * Tests XorExpression as an XOR sum of distinct symbolic variables tied to a circuit. The tests
 * create empty and single-variable expressions and add many distinct variables one at a time. They
 * read those variables back by index and check that xoring in the same variable or an equal
 * expression cancels it. Each distinct variable added must raise size by one and be visible
 * through both contains and toString.
 */
package net.brirora.sreep.test;

import junit.framework.TestCase;

import net.brirora.sreep.circuit.StandardCircuitConfiguration;
import net.brirora.sreep.symbolic.SymbolicVariable;
import net.brirora.sreep.symbolic.XorExpression;

public class XorExpressionTest extends TestCase {

	/**
	 * Checks that a single-variable expression prints exactly as that variable does, for both the
	 * constant variable and an FF variable.
	 */
	public void testConstractor() {
		StandardCircuitConfiguration circuit;
		XorExpression e;
		SymbolicVariable v;

		circuit = StandardCircuitConfiguration.createMutable(3);

		//空のEに対するテスト
		e = XorExpression.create(circuit);
		assertEquals(0, e.size());
		
		//定数変数に対するテスト
		e = XorExpression.create(circuit, 
				new SymbolicVariable[]{
					v = SymbolicVariable.INVERT_VARIABLE
		});
		assertEquals(1, e.size());
		assertEquals(e.toString(), v + "");
		
		e = XorExpression.create(circuit, 
				new SymbolicVariable[]{
				v = SymbolicVariable.createFFVariable(6, 7)
		});
		assertEquals(1, e.size());
		assertEquals(e.toString(), v + "");
	}
	
	public void testGetLI(){
		subtestGet(5);
		subtestGet(1);
		subtestGet(6);
	}
	
	public void testGetBS(){
		subtestGet(7);
		subtestGet(10);
		subtestGet(50);
	}
	
	/**
	 * Starting from the constant variable, adds an input, an output and size FF variables at each
	 * time from -10-size to 9+size. For size 5 that is times -15..14, 30 steps of 7 variables, so
	 * count ends at 1 + 30*7 = 211.
	 */
	private void subtestGet(int size){
		StandardCircuitConfiguration circuit;
		XorExpression e, e2;
		SymbolicVariable v;
		
		circuit = StandardCircuitConfiguration.createMutable(size);

		e = XorExpression.create(circuit);
		int count = 0;
		
		e.xor(v = SymbolicVariable.INVERT_VARIABLE);
		count++;
		assertEquals(count, e.size());
		assertEquals(true, e.contains(v));
		assertEquals(v + "", true, e.toString().indexOf(v + "") != -1);
		
		
		for(int time = -10 - size; time < 10 + size; time++){

			e.xor(v = SymbolicVariable.createInputVariable(time));
			count++;
			assertEquals(count, e.size());
			assertEquals(true, e.contains(v));
			assertEquals(true, e.toString().indexOf(v + "") != -1);
			
			e.xor(v = SymbolicVariable.createOutputVariable(time));
			count++;
			assertEquals(count, e.size());
			assertEquals(true, e.contains(v));
			assertEquals(v + "", true, e.toString().indexOf(v + "") != -1);
			
			for(int i = size; i > 0; i--){

				e.xor(v = SymbolicVariable.createFFVariable(i, time));
				count++;

				assertEquals(count, e.size());
				assertEquals(true, e.contains(v));
				assertEquals(v + "", true, e.toString().indexOf(v + "") != -1);
			}
		}
		
		// variables() must report exactly count entries, so none of the added variables may have
		// merged or cancelled.
		assertEquals(count, e.variables().size());
		
		e2 = XorExpression.create(circuit);
		// Rebuilds the same set in e2 by xoring e's entries in index order, so get must expose
		// every variable once for the equality below to hold.
		for(int i = 0; i < count; i++){
			e2.xor(e.get(i));
		}
		
		assertEquals(e, e2);
		
		// Xoring e with an equal expression cancels every term, leaving e equal to a fresh empty
		// one. e2 must still hold all count variables, so xor changes only its receiver.
		e.xor(e2);

		assertEquals(e, XorExpression.create(circuit));
		assertEquals(count, e2.size());
	}
	
	public void testXor(){
		StandardCircuitConfiguration circuit = StandardCircuitConfiguration.createMutable(3);

		subtestXor(circuit, SymbolicVariable.INVERT_VARIABLE);

		for(int time = -10; time < 10; time++){
			subtestXor(circuit, SymbolicVariable.createInputVariable(time));
			subtestXor(circuit, SymbolicVariable.createOutputVariable(time));
			for(int i = circuit.getSize(); i > 0; i--){
				subtestXor(circuit, SymbolicVariable.createFFVariable(i, time));
			}
		}
}
	
	/**
	 * Checks that XOR is self-inverse for one variable, whether it is added directly or through
	 * the one-element expression e2. An empty expression must print as the empty string.
	 */
	private void subtestXor(StandardCircuitConfiguration circuit, SymbolicVariable v){
		XorExpression e, e2;
		e = XorExpression.create(circuit);
		e2 = XorExpression.create(circuit, new SymbolicVariable[]{v});
		
		assertEquals(e.size(), 0);
		assertEquals(e.toString(), "");
		
		e.xor(v);
		assertEquals(e.size(), 1);
		assertEquals(e.toString(), v + "");
		
		e.xor(v);
		assertEquals(e.size(), 0);
		assertEquals(e.toString(), "");

		e.xor(e2);
		assertEquals(e.size(), 1);
		assertEquals(e.toString(), v + "");
		
		e.xor(e2);
		assertEquals(e.size(), 0);
		assertEquals(e.toString(), "");

	}
}
