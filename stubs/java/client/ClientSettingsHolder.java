// Stand-in for Play services' default client settings; not this app's code.
package client;

public final class ClientSettingsHolder { public static final ClientConfig settings = new ClientConfig(); }
