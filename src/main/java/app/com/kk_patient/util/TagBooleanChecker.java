/*
 * Reports a header as sticky from the Boolean stored as its tag, for header view type 1.
 */
package app.com.kk_patient.util;

import android.view.View;

public class TagBooleanChecker implements HeaderCallback {
    @Override
    public boolean isStickyHeader(View header) {
        return (boolean) header.getTag();
    }

    @Override
    public int getHeaderViewType() {
        return 1;
    }
}
