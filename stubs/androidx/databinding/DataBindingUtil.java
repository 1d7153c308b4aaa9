// Stand-in for the AndroidX data binding runtime (androidx.databinding), which no registry here serves:
// inflate makes the binding of a layout, as the build's generated binder map would; the one layout the
// code binds is the caller-ID SDK's native ad layout, whose stand-in binding makes its views in code.
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calldorado.android.R;
import com.calldorado.android.databinding.CdoNativeAdLayout2Binding;

public final class DataBindingUtil {
    private DataBindingUtil() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToParent) {
        if (layoutId != R.layout.L) {
            throw new IllegalArgumentException("No binding for layout " + layoutId);
        }
        ViewDataBinding binding = CdoNativeAdLayout2Binding.inflate(inflater);
        if (attachToParent && parent != null) {
            parent.addView(binding.getRoot());
        }
        return (T) binding;
    }
}
