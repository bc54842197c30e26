// Stand-in for Play services' module install client; not this app's code.
package client;

public interface ScanClient { tasks.ResultTask submit(int method, requests.Request call); }
