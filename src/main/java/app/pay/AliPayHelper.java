/*
 * Starts an Alipay payment on a worker thread and forwards the outcome to the JavaScript side.
 * pay() runs PayTask.payV2, which blocks until the payment flow ends, then posts the result map to
 * the static handler as message 1. The handler wraps it in PayResult, and dispatchResult sends it
 * on through JSBridge. The handler is built with the no-argument Handler constructor, so it binds
 * to the looper of the thread that initialises this class.
 */
package app.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.norlazo.pro.JSBridge;

import java.util.Map;

public abstract class AliPayHelper
{
    public static void pay(Activity activity, String orderInfo)
    {
        Runnable payRun = () ->
        {
            PayTask alipay = new PayTask(activity);
            // The second argument asks the SDK to show its own loading indicator while the order
            // is processed.
            Map<String, String> result = alipay.payV2(orderInfo, true);
            Log.i("msp", result.toString());
            Message msg = new Message();
            msg.what = 1;
            msg.obj = result;
            handler.sendMessage(msg);
        };
        // 在后台线程中调用支付，结果通过 handler 返回
        Thread payThread = new Thread(payRun);
        payThread.start();
    }

    private static Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    PayResult resultInfo = new PayResult((Map<String, String>) msg.obj);
                    // 调用内部js处理方法
                    dispatchResult(resultInfo);
                    break;
            }
        }
    };

    private static void dispatchResult(PayResult resultInfo)
    {
        String resultText = resultInfo.getResult();
        String resultStatus = resultInfo.getResultStatus();

        // The status code goes to JavaScript as "ret" and the raw result text goes as "jsStr".
        JSBridge.callJSMethod("oTj_OnAliPay", "ret", resultStatus, "jsStr", resultText);
    }
}
