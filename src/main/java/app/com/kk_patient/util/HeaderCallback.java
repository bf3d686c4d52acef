/*
 * Tells StickyHeaderDecoration which children are sticky headers and which view type builds them.
 */
package app.com.kk_patient.util;

import android.view.View;

public interface HeaderCallback {

    int getHeaderViewType();

    boolean isStickyHeader(View view);
}
