// Stand-in for Play services' TaskApiCall.Builder; not this app's code.
package androidx.fragment.app;

import features.ApiFeature;
import requests.Request;

public final class a_2 {
    /** features, auto-resolve, method key, the call */
    public ApiFeature[] e;
    public boolean b;
    public int c;
    public Request d;
    public static a_2 b() { return new a_2(); }
    public Request a() { return new Request(d, e, b, c); }
}
