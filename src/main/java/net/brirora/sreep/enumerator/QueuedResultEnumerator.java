package net.brirora.sreep.enumerator;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import net.brirora.sreep.SREEPResult;
import net.brirora.sreep.SREEPResultListener;
import net.brirora.sreep.circuit.CircuitConfiguration;

public class QueuedResultEnumerator extends AbstractXSREnumerator {
	boolean prepared;
	SREEPResult next;
	BlockingQueue<SREEPResult> queue = new ArrayBlockingQueue<SREEPResult>(100);
	volatile boolean stopped;
	
	public QueuedResultEnumerator() {
	}

	public SREEPResultListener createResultListener() {
		return new SREEPResultListener() {
			
			@Override
			public void startTask() throws Exception {
				
			}
			
			@Override
			public void addResult(SREEPResult result) throws Exception {
				while (!stopped && !queue.offer(result, 1, TimeUnit.MINUTES)) {
				}
			}

			@Override
			public void endTask() throws Exception {
				stopped = true;
			}
		};
	}
	
	private void prepareNext() {
		next = null;
		prepared = true;
		if (stopped && queue.isEmpty()) {
			return;
		}
		try {
			while ( null==(next = queue.poll(5, TimeUnit.SECONDS))) {
				if (stopped && queue.isEmpty()) {
					break;
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
	}

	public boolean hasNext() {
		synchronized(this) {
			if (!prepared) {
				prepareNext();
			}
			return next != null;
		}
	}

	public CircuitConfiguration next() {
		synchronized(this) {
			if (!prepared) {
				prepareNext();
			}
			prepared = false;
			return next.getConfiguration();
		}
	}

}
