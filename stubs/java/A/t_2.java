// Stand-in for androidx.core's window-insets fragment A.t_2: hands the insets on as the real
// WindowInsetsCompat. ViewCompat itself is not used: its class needs androidx.core's generated R.
package A;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class t_2 {
    public static void u(View view, OnApplyWindowInsetsListener listener) {
        view.setOnApplyWindowInsetsListener((target, insets) -> listener.onApplyWindowInsets(target, WindowInsetsCompat.toWindowInsetsCompat(insets)).toWindowInsets());
    }
}
