package net.brirora.sreep.enumerator;

import net.brirora.sreep.circuit.CircuitConfiguration;

public class FilteredEnumerator extends AbstractXSREnumerator {
	XSREnumerator source;
	boolean prepared;
	CircuitConfiguration next;
	CircuitFilter filter;
	
	public FilteredEnumerator(XSREnumerator source, CircuitFilter filter) {
		this.source = source;
		this.filter = filter;
		prepareNext();
	}
	
	void prepareNext() {
		prepared = true;
		if (source != null) {
			if (source.hasNext()) {
				CircuitConfiguration candidate;
				while(true) {
					if (source.hasNext()) {
						candidate = source.next();
						if (filter.filter(candidate)) {
							this.next = candidate;
							return;
						}
					} else {
						this.next = null;
						this.source = null;
						return;
					}
				}
			} else {
				this.next = null;
				this.source = null;
				return;
			}
		}
	}

	@Override
	public boolean hasNext() {
		if (!prepared) {
			prepareNext();
		}
		if (source != null) {
			return true;
		}
		return false;
	}

	@Override
	public CircuitConfiguration next() {
		if (!prepared) {
			prepareNext();
		}		
		prepared = false;
		return next;
	}
	
}
