package app.com.kk_patient.util;

import android.view.View;

public interface HeaderCallback {

    int getHeaderLayoutId();

    boolean isStickyHeader(View view);
}
