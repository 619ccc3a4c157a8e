// Stand-in for the obfuscated support-v4 name x: a FragmentTransaction with its short method names.
package android.support.v4.app;

public class x {
    private final FragmentTransaction transaction;

    x(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** add */
    public x a(int containerViewId, Fragment fragment) {
        transaction.add(containerViewId, fragment);
        return this;
    }

    /** add */
    public x a(int containerViewId, Fragment fragment, String tag) {
        transaction.add(containerViewId, fragment, tag);
        return this;
    }

    /** hide */
    public x a(Fragment fragment) {
        transaction.hide(fragment);
        return this;
    }

    /** show */
    public x b(Fragment fragment) {
        transaction.show(fragment);
        return this;
    }

    /** commit */
    public int a() {
        return transaction.commit();
    }
}
