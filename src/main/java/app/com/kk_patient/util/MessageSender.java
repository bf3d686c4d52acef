/*
 * Posts a chat message to the server as JSON and reports the outcome by broadcast. The bean's
 * status is set to 4 on success or 3 on error. The same bean is then sent in an ordered broadcast
 * with action patientResponse under the extra key bean, for registered receivers to pick up.
 */
package app.com.kk_patient.util;

import android.content.Intent;

import app.com.kk_patient.KKApplication;
import app.com.kk_patient.http.HttpClient;
import app.com.kk_patient.http.ResponseCallback;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elvonia.lqqq.smacklib.bean.MessageBean;

public class MessageSender {
    private static Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    public static void send(final MessageBean bean) {
        // A new default Gson serializes the bean for the log and again for the request body.
        DebugLog.log("send", new com.google.gson.Gson().toJson(bean));
        HttpClient.getInstance().postJsonChecked("https://demo.example/mongoapi/v2/chatRecord/sendChatMsg", new com.google.gson.Gson().toJson(bean), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                bean.setStatus(4);

                Intent intent = new Intent("patientResponse");
                // putExtra with the bean compiles only because MessageBean is Serializable or
                // Parcelable.
                intent.putExtra("bean", bean);
                // Ordered broadcast with no required permission; receivers get it one at a time by
                // priority.
                KKApplication.instance.sendOrderedBroadcast(intent, null);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                bean.setStatus(3);

                Intent intent = new Intent("patientResponse");
                intent.putExtra("bean", bean);
                KKApplication.instance.sendOrderedBroadcast(intent, null);
            }
        });
    }
}
