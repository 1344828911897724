/*
 * Opens a Swing window holding a circuit designer view and loads a circuit into it by ID string.
 * run builds the frame, then setCircuit parses the ID into an immutable configuration, works out
 * its SR equivalence if unknown, and passes the ID to the view. Errors are printed and shown in a
 * dialog rather than thrown.
 */
package net.brirora.sreep.ui;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import net.brirora.sreep.SymbolicSREEvaluator;
import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.circuit.StandardCircuitConfiguration;
import net.brirora.sreep.ui.base.Frame;
import net.brirora.sreep.ui.circuit.CircuitDesignerView;

public class CircuitDesignerUI {
	JFrame frame;
	CircuitDesignerView designerView;
	
    void setCircuit(String circuitID){
    	SymbolicSREEvaluator evaluator;
    	try{
    		CircuitConfiguration c = StandardCircuitConfiguration.createImmutable(circuitID);
    		evaluator = null;
    		
    		// A null result means equivalence is still undetermined, so the evaluator runs before
    		// the view shows the circuit.
    		if(c.isSREquivalent() == null){
    			evaluator = new SymbolicSREEvaluator();
    			evaluator.evaluateSREquivalence(c);
    		}
    		
    		designerView.setCircuit(circuitID);
    	}catch(Throwable ex){
    		ex.printStackTrace();
    		JOptionPane.showMessageDialog(null, "Invalid Circuit ID. " + ex.toString(), "", JOptionPane.ERROR_MESSAGE);
    	}
    }
	
			
	void setupView(String circuitID) throws Exception{
		
		frame = new Frame("Circuit Designer");
		frame.setLayout(new BorderLayout());
		frame.setSize(800, 500);

		designerView = new CircuitDesignerView();
		frame.add(designerView, BorderLayout.CENTER);
		frame.setVisible(true);
	}

	public void run(){
		run("3:01-02-06-08");
	}
	
	public void run(String circuitID){
		try{
			setupView(circuitID);
			// setupView must come first, since setCircuit uses designerView, which stays null
			// until then.
			if(circuitID != null) setCircuit(circuitID);
		}catch(Exception e){
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Error. " + e.toString(), "", JOptionPane.ERROR_MESSAGE);
		}
	}
	
}
