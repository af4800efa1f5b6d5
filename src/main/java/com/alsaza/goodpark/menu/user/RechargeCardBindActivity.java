/*
 * Takes a recharge card number and asks the server to bind it to the logged-in user. The bind
 * button sends a GET on a background thread with the user's tel, accountType 1201 and the
 * URL-encoded card number. The handler strips the first and last characters of the reply and
 * matches the word it finds. On success it stores the card number under "rechargeCardNum" in the
 * loginInfo preferences and closes; otherwise it shows a message and stays open.
 */
package com.alsaza.goodpark.menu.user;

import com.alsaza.goodpark.MyApplication;
import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.seldedor.epark.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 绑定充值卡界面
 * 发送数据
 * 若返回成功则更新SharedPreferences的"rechargeCardNum"值
 */

public class RechargeCardBindActivity extends Activity {
    /**
     * The message what value that routes the bind reply to the handler.
     */
    protected static final int CARDBING_RESPONSE = 0;
    private SharedPreferences sp;
    private Button bt_user_recharge_card_bind_bind;
    private EditText et_user_recharge_card_bind_card_num;
    private Button back;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_recharge_card_bind);

        sp = getSharedPreferences("loginInfo", MODE_PRIVATE);
        back = (Button) findViewById(R.id.bt_recharge_card_bind_back);
        //输入充值卡号
        et_user_recharge_card_bind_card_num = (EditText) findViewById(R.id.et_user_recharge_card_bind_card_num);
        bt_user_recharge_card_bind_bind = (Button) findViewById(R.id.bt_user_recharge_card_bind_bind);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //绑定按钮设置点击事件
        bt_user_recharge_card_bind_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // The number is trimmed first, so input made only of spaces counts as empty and is
               // never sent.
               String card_num =  et_user_recharge_card_bind_card_num.getText().toString().trim();
                if(!"".equals(card_num)){
                    // Only the card number goes through Uri.encode; the tel value is appended as
                    // stored.
                    sendRequestWithHttpClient(MyApplication.SERVER + "/api/leaguer/leagBindAccount.do","leagureId="+sp.getString("tel","")+"&accountType=1201&&accountId="+Uri.encode(card_num),CARDBING_RESPONSE);
                }else{
                    Toast.makeText(RechargeCardBindActivity.this,"请输入充值卡号",Toast.LENGTH_SHORT).show();
                }

            }
        });


    }

    /**
     * This handler is created on the UI thread, so its toasts and finish() run there even though
     * the replies come from the worker thread.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CARDBING_RESPONSE:
                    String response = (String) msg.obj;
                    System.out.println("handler:"+response);
                    // For example, a body of "hadBind" with its quotes becomes hadBind once the
                    // first and last characters are removed.
                    String reslut = response.substring(1, response.length() - 1);

                    if("success".equals(reslut)){
                        Toast.makeText(RechargeCardBindActivity.this,"充值卡绑定成功",Toast.LENGTH_SHORT).show();
                        // The number is read again from the input field when the reply arrives; it
                        // is not the value carried with the request.
                        String card_num =  et_user_recharge_card_bind_card_num.getText().toString().trim();
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("rechargeCardNum",card_num);
                        // commit writes synchronously, so the value is stored before finish
                        // returns the user to RechargeCardActivity, which fetches the binding
                        // again on resume.
                        editor.commit();
                      finish();
                    }else if("notNormal".equals(reslut)){
                        Toast.makeText(RechargeCardBindActivity.this,"充值卡状态异常",Toast.LENGTH_SHORT).show();

                    }else if("hadBind".equals(reslut)){
                        Toast.makeText(RechargeCardBindActivity.this,"该卡已绑定",Toast.LENGTH_SHORT).show();

                    }else if("fail".equals(reslut)){
                        Toast.makeText(RechargeCardBindActivity.this,"充值卡绑定异常",Toast.LENGTH_SHORT).show();

                    }else if("notHaveCard".equals(reslut)){
                        Toast.makeText(RechargeCardBindActivity.this,"没有该充值卡",Toast.LENGTH_SHORT).show();

                    }else{
                        Toast.makeText(RechargeCardBindActivity.this,"充值卡绑定失败",Toast.LENGTH_SHORT).show();

                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Runs the GET to url?para on a new thread. A 200 reply's body is posted to this class's
     * handler with what set to result. Any other status, or any exception, is passed to
     * MyApplication.postRequestFailure instead.
     */
    private void sendRequestWithHttpClient(final String url, final String para , final int result) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClient httpCient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(url+"?"+para);
                System.out.println(url+"?"+para);
                try {
                    HttpResponse httpResponse = httpCient.execute(httpGet);
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        String response = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                        Message message  = new Message();
                        message.what = result;
                        message.obj = response;
                        handler.sendMessage(message);
                    } else {
                        MyApplication.postRequestFailure(handler, httpResponse.getStatusLine().getStatusCode() + "", null, RechargeCardBindActivity.this);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    MyApplication.postRequestFailure(handler, null, e, RechargeCardBindActivity.this);
                }
            }
        }).start();
    }



}
