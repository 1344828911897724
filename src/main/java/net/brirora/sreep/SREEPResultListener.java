/*
 * Receives SREEPResult objects between task start and end notifications; every callback may throw
 * any Exception.
 */
package net.brirora.sreep;

public interface SREEPResultListener {

    public void startTask() throws Exception;
    public void addResult(SREEPResult result) throws Exception;
    public void endTask() throws Exception;
}
