// Stand-in for androidx.core's window-insets fragment A.r_2: asks for the insets again, as
// ViewCompat.requestApplyInsets does (ViewCompat's class needs androidx.core's generated R).
package A;

import android.view.View;

public final class r_2 {
    public static void c(View view) {
        view.requestApplyInsets();
    }
}
