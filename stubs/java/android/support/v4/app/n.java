// Stand-in for the obfuscated support-v4 name n: the FragmentManager of a FragmentActivity, with its short method names.
package android.support.v4.app;

public class n {
    private final FragmentManager manager;

    /** For the obfuscated FragmentActivity.e(): new n(getSupportFragmentManager()). */
    public n(FragmentManager manager) {
        this.manager = manager;
    }

    /** beginTransaction */
    public x a() {
        return new x(manager.beginTransaction());
    }

    /** findFragmentById */
    public Fragment a(int id) {
        return manager.findFragmentById(id);
    }

    /** findFragmentByTag */
    public Fragment a(String tag) {
        return manager.findFragmentByTag(tag);
    }
}
