// Stand-in for Play services' TaskCompletionSource; not this app's code.
package N0;

/** b(result) completes it: done turns true, which lets the intent service release its wake lock. */
public final class i_2 {
    public Object a;
    public boolean done;
    public void b(Object result) { a = result; done = true; }
}
