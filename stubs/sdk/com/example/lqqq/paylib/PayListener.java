// Stand-in for the pay library (com.example.lqqq.paylib.PayListener): the payment callback.
package com.example.lqqq.paylib;

public interface PayListener {
    interface Callback {
        void onSuccess(PayResult payResult);

        void onFailure(String msg);
    }
}
