// Stand-in for Play services' client settings; not this app's code.
package client;

public final class ClientConfig {}
