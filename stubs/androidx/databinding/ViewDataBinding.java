// Stand-in for the AndroidX data binding runtime (androidx.databinding), which no registry here serves:
// a binding holds the views of one layout, under its root.
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {
    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }
}
