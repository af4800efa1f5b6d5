/*
 * Shows the user's bound recharge card and lets them switch its payment mode between automatic and
 * manual. Each time the screen resumes, it fetches the binding from the server on a background
 * thread and posts the raw body to the handler. The handler either shows the unbound state or
 * parses accountId and isAutoFee to fill in the card number, button label and switch. The button
 * and the switch both send the same update request, with autoState 0101 for automatic or 0102 for
 * manual. That request uses the accountId the handler stored from the latest fetch.
 */
package com.alsaza.goodpark.menu.user;

import com.alsaza.goodpark.MyApplication;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldedor.epark.R;
import com.alsaza.goodpark.utils.SendRequestWithHttpClientUtil;
import com.alsaza.goodpark.utils.SpTools;
import com.alsaza.goodpark.view.WiperSwitch;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class RechargeCardActivity extends Activity implements View.OnClickListener,WiperSwitch.OnChangedListener {
    private SharedPreferences sp;
    private Button back;
    private TextView tv_user_recharge_card_num;
    private Button bt_recharge_card_bind;
    private Button bt_rechargeCard_autoPay;
    private WiperSwitch w;
    /**
     * Set by the handler from the fetch response and sent as accountId in every autoState update.
     */
    private String accountId;
    private LinearLayout lin_wip1;
    private LinearLayout lin_viphuiyuanka;
    /**
     * The message what value for the fetch reply; it is the only case the handler acts on.
     */
    private static final int RECHARGECARD_RESPONSE = 0;
    private LinearLayout line_autocharge_ornot;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_recharge_card);
        // The "tel" entry of these preferences is sent as the user id when fetching the card
        // binding.
        sp = getSharedPreferences("loginInfo", MODE_PRIVATE);

        back = (Button) findViewById(R.id.bt_recharge_card_back);
        tv_user_recharge_card_num = (TextView) findViewById(R.id.tv_user_recharge_card_num);
        bt_recharge_card_bind = (Button) findViewById(R.id.bt_recharge_card_bind);
        bt_rechargeCard_autoPay = (Button) findViewById(R.id.bt_rechargeCard_autoPay);
        lin_wip1 = (LinearLayout) findViewById(R.id.lin_wip1);
        lin_viphuiyuanka = (LinearLayout) findViewById(R.id.lin_viphuiyuanka);
        //返回键监听事件
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //充值卡绑定按钮监听事件
        bt_recharge_card_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(RechargeCardActivity.this, RechargeCardBindActivity.class);
                startActivity(intent);
            }
        });
        //自定义按钮，自动支付开关
        w = (WiperSwitch)findViewById(R.id.wip1);
        // The activity itself receives switch changes through OnChanged, which sends the matching
        // autoState update.
        w.setOnChangedListener(this);

    }

    @Override
    protected void onStart() {
        super.onStart();

        String rechargeCardNum = SpTools.getString(this,"rechargeCardNum","");
    }

    //一开始进入该页面就获取是否绑定充值卡的信息
    @Override
    protected void onResume() {

        //获取用户的充值卡信息
        sendRequestWithHttpClient(MyApplication.SERVER + "/api/leaguer/leagBindAccountList.do","leagureId="+sp.getString("tel",""),RECHARGECARD_RESPONSE);

        // The click listener is set again on every resume; each call replaces the previous one, so
        // it is not registered twice.
        bt_rechargeCard_autoPay.setOnClickListener(this);

        // The fetch above runs on every resume, including when RechargeCardBindActivity finishes,
        // so a newly bound card appears without reopening this screen.
        super.onResume();
    }
    /**
     * This handler is created on the UI thread and bound to its looper, so handleMessage may touch
     * views even though the messages are sent from worker threads.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RECHARGECARD_RESPONSE:
                    String response = (String) msg.obj;
                    System.out.println("handler:"+response);
                    // An empty body means no card is bound; any other body is treated as a JSON
                    // object holding accountId and isAutoFee.
                    if("".equals(response)){
                        //充值卡号显示没有绑定
                        Toast.makeText(RechargeCardActivity.this,"未绑定充值卡",Toast.LENGTH_SHORT).show();
                        tv_user_recharge_card_num.setText("No:");
                        //开关默认在关闭位置
                        w.setChecked(false);
                        //讲中间部分隐藏
                        if(lin_wip1.getVisibility()==View.VISIBLE){
                       lin_wip1.setVisibility(View.INVISIBLE);}
                        //讲充值卡绑定按钮显示出来
                        if(bt_recharge_card_bind.getVisibility()==View.INVISIBLE){
                        bt_recharge_card_bind.setVisibility(View.VISIBLE);}
                        //隐藏底下一段可上下拖动部分
                        if(lin_viphuiyuanka.getVisibility()==View.VISIBLE){
                        lin_viphuiyuanka.setVisibility(View.INVISIBLE);}
                    }else{
                        //将充值卡绑定按钮隐藏
                        if(bt_recharge_card_bind.getVisibility()==View.VISIBLE){
                        bt_recharge_card_bind.setVisibility(View.INVISIBLE);}
                        //显示中间部分
                        if(lin_wip1.getVisibility()==View.INVISIBLE){
                        lin_wip1.setVisibility(View.VISIBLE);}
                        //显示底下一段可上下拖动部分
                        if(lin_viphuiyuanka.getVisibility()==View.INVISIBLE){
                        lin_viphuiyuanka.setVisibility(View.VISIBLE);}
                    //转化服务器返回的json数据
                    try {
                        // getString throws if a key is missing; the catch below then leaves the
                        // number, label and switch as they were.
                        JSONObject jsonObject = new JSONObject(response);
                        accountId = jsonObject.getString("accountId");
                        String isAutoFee = jsonObject.getString("isAutoFee");
                        System.out.println(isAutoFee);
                        //根据是否自动支付的信息将按钮赋予相应值
                        if("0101".equals(isAutoFee)){
                            bt_rechargeCard_autoPay.setText("自动支付");
                            w.setChecked(true);
                            System.out.println(bt_rechargeCard_autoPay.getText());
                        }else if("0102".equals(isAutoFee)){
                            bt_rechargeCard_autoPay.setText("手动支付");
                            w.setChecked(false);
                            System.out.println(bt_rechargeCard_autoPay.getText());
                        }
                        // For example, an accountId of 123 is shown as "No:123".
                        tv_user_recharge_card_num.setText("No:"+accountId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
                    break;

                }
        }
    };
    //获取网络请求以及相应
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
                        // The body is decoded as UTF-8 regardless of the charset the server
                        // declares.
                        String response = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                        Message message  = new Message();
                        message.what = result;
                        message.obj = response;
                        // The message is sent from the worker thread; handleMessage runs later on
                        // the UI thread.
                        handler.sendMessage(message);
                    } else {
                        MyApplication.postRequestFailure(handler, httpResponse.getStatusLine().getStatusCode() + "", null, RechargeCardActivity.this);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    MyApplication.postRequestFailure(handler, null, e, RechargeCardActivity.this);
                }
            }
        }).start();
    }
    @Override
    public void onClick(View v) {
        // The button's own label holds the current mode. A tap switches to the other mode and
        // updates the switch and label before the server answers; they are not reverted if the
        // server reports failure.
        if(v.getId() == R.id.bt_rechargeCard_autoPay){
           if("自动支付".equals(bt_rechargeCard_autoPay.getText())){
               //将开关修改为手动支付
               w.setChecked(false);
               //将按钮修改成手动支付
               bt_rechargeCard_autoPay.setText("手动支付");
               // The third argument, 1, comes back as msg.what in the listener, which acts only on
               // that value.
               SendRequestWithHttpClientUtil.sendRequestWithHttpClient(MyApplication.SERVER + "/api/leaguer/updateLeagureBindaccountAuto.do","autoState="+"0102"+"&accountId="+accountId+"&leaguerId="+SpTools.getString(this,"tel",""),1,new SendRequestWithHttpClientUtil.OnResposeListener() {
                   @Override
                   public void onResposeMessage(Message msg) {
                       switch (msg.what) {
                           case 1:
                               String response = (String) msg.obj;
                              System.out.println(response);
                               // The server's word is taken to be wrapped in one character on each
                               // side. For example, a body of "success" with its quotes becomes
                               // success after substring(1, length-1).
                               if("success".equals(response.substring(1,response.length()-1))){
                                   Toast.makeText(RechargeCardActivity.this,"设置成功,充值卡支付进入 手动支付 模式", Toast.LENGTH_SHORT).show();
                               }else{
                                   Toast.makeText(RechargeCardActivity.this,"设置失败", Toast.LENGTH_SHORT).show();
                               }

                       }
                   }
               });

           }else if("手动支付".equals(bt_rechargeCard_autoPay.getText())){
               // This mirrors the branch above: it switches from manual to automatic and sends
               // autoState 0101.
               w.setChecked(true);
               bt_rechargeCard_autoPay.setText("自动支付");
               SendRequestWithHttpClientUtil.sendRequestWithHttpClient(MyApplication.SERVER + "/api/leaguer/updateLeagureBindaccountAuto.do","autoState="+"0101"+"&accountId="+accountId+"&leaguerId="+SpTools.getString(this,"tel",""),1, new SendRequestWithHttpClientUtil.OnResposeListener() {
                   @Override
                   public void onResposeMessage(Message msg) {
                       switch (msg.what) {
                           case 1:
                               String response = (String) msg.obj;
                               System.out.println(response);
                               if("success".equals(response.substring(1,response.length()-1))){
                                   Toast.makeText(RechargeCardActivity.this,"设置成功,充值卡支付进入 自动支付 模式", Toast.LENGTH_SHORT).show();

                               }else{
                                   Toast.makeText(RechargeCardActivity.this,"设置失败", Toast.LENGTH_SHORT).show();
                               }

                       }
                   }
               });

           }
        }

    }

    //自定义控件开关的监听事件
    @Override
    public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
        // Unchecked means manual (0102) and checked means automatic (0101). Only the button label
        // is updated here, and it is updated before the request is sent.
        if(!checkState){
            bt_rechargeCard_autoPay.setText("手动支付");
            SendRequestWithHttpClientUtil.sendRequestWithHttpClient(MyApplication.SERVER + "/api/leaguer/updateLeagureBindaccountAuto.do","autoState="+"0102"+"&accountId="+accountId+"&leaguerId="+SpTools.getString(this,"tel",""),1,new SendRequestWithHttpClientUtil.OnResposeListener() {
                @Override
                public void onResposeMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            String response = (String) msg.obj;
                            System.out.println(response);
                            if("success".equals(response.substring(1,response.length()-1))){
                                Toast.makeText(RechargeCardActivity.this,"设置成功,充值卡支付进入 手动支付 模式", Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(RechargeCardActivity.this,"设置失败", Toast.LENGTH_SHORT).show();
                            }

                    }
                }
            });
        }else{
            bt_rechargeCard_autoPay.setText("自动支付");
            // The same request as in the branch above, with autoState 0101; its reply is checked
            // the same way.
            SendRequestWithHttpClientUtil.sendRequestWithHttpClient(MyApplication.SERVER + "/api/leaguer/updateLeagureBindaccountAuto.do","autoState="+"0101"+"&accountId="+accountId+"&leaguerId="+SpTools.getString(this,"tel",""),1, new SendRequestWithHttpClientUtil.OnResposeListener() {
                @Override
                public void onResposeMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            String response = (String) msg.obj;
                            System.out.println(response);
                            if("success".equals(response.substring(1,response.length()-1))){
                                Toast.makeText(RechargeCardActivity.this,"设置成功,充值卡支付进入 自动支付 模式", Toast.LENGTH_SHORT).show();

                            }else{
                                Toast.makeText(RechargeCardActivity.this,"设置失败", Toast.LENGTH_SHORT).show();
                            }

                    }
                }
            });
        }

    }

}
