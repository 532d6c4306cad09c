// Stand-in for the support library's Fragment, which only the support library's FragmentActivity hosts:
// it hands on to the platform's android.app.Fragment, which does the same work.
package android.support.v4.app;

/**
 * The support library's Fragment is no subclass of android.app.Fragment; this one is.
 */
public class Fragment extends android.app.Fragment {
}
