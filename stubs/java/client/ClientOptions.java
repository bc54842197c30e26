// Stand-in for Play services' Api.ApiOptions.NoOptions; not this app's code.
package client;

public final class ClientOptions { public static final ClientOptions options = new ClientOptions(); }
