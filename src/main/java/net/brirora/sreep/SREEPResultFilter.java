/*
 * Sits as a link in a listener chain. Start and end notifications pass straight through to the
 * next listener, while a result is forwarded only when the CircuitFilter accepts its
 * configuration, so rejected results are dropped without notice.
 */
package net.brirora.sreep;

import net.brirora.sreep.enumerator.CircuitFilter;

public class SREEPResultFilter implements SREEPResultListener {
    SREEPResultListener nextListener;
    CircuitFilter filter;

    SREEPResultFilter(SREEPResultListener nextListener, CircuitFilter filter){
        this.nextListener = nextListener;
        this.filter = filter;
    }

    @Override
    public void startTask() throws Exception {
        nextListener.startTask();
    }

    @Override
    public void addResult(SREEPResult result) throws Exception {
        if(filter.filter(result.getConfiguration())){
            nextListener.addResult(result);
        }
    }

    @Override
    public void endTask() throws Exception {
        nextListener.endTask();
    }
}
