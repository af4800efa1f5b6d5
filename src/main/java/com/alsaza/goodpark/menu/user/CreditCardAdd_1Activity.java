/*
 * First step of adding a card: it reads the cardholder name and card number and strips every space
 * from the number. An empty number shows a toast and leaves the user on the screen. Otherwise it
 * saves the number in shared preferences under "addbcreditcard", opens step two and closes itself.
 * Each time the screen starts, an empty name field is filled from the stored "name" value.
 */
package com.alsaza.goodpark.menu.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.seldedor.epark.R;
import com.alsaza.goodpark.utils.SpTools;

public class CreditCardAdd_1Activity extends Activity {

    private Button bt_credit_card_add_1_back;
    private Button bt_user_creditcard_add_1;
    private EditText et_user_credit_card_add1_username,et_user_credit_card_add1_card_num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or Android throws when it
        // is requested afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_credit_card_add_1);

        bt_credit_card_add_1_back = (Button) findViewById(R.id.bt_credit_card_add_1_back);
        bt_credit_card_add_1_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        et_user_credit_card_add1_username = (EditText) findViewById(R.id.et_user_credit_card_add1_username);
        et_user_credit_card_add1_card_num = (EditText) findViewById(R.id.et_user_credit_card_add1_card_num);

        bt_user_creditcard_add_1 = (Button) findViewById(R.id.bt_user_creditcard_add_1_next);
        bt_user_creditcard_add_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String username = et_user_credit_card_add1_username.getText().toString();
                String cardnum = et_user_credit_card_add1_card_num.getText().toString();
                //去掉银行卡中间空格
                cardnum = cardnum.replace(" ", "");
                // Only the card number decides the branch. For example, "6222 0200" becomes
                // "62220200" and passes, while "   " becomes "" and shows the toast.
                if (cardnum == null || cardnum.isEmpty()) {
                    Toast.makeText(CreditCardAdd_1Activity.this, "请输入持卡人或卡号", Toast.LENGTH_SHORT).show();
                } else {
                    //保存银行卡信息到SP,cardnum==>addbcreditcard
                    SpTools.setString(CreditCardAdd_1Activity.this,"addbcreditcard",cardnum);
                    // 跳过进页面2
                    Intent intent = new Intent();
                    intent.setClass(CreditCardAdd_1Activity.this, CreditCardAdd_2Activity.class);
                    startActivity(intent);
                    // Finishing here keeps the back button on step two from returning to this
                    // screen.
                    finish();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        String name = SpTools.getString(CreditCardAdd_1Activity.this, "name", "");
        // The field is filled only when it is empty, so a name the user typed survives when the
        // activity stops and starts again.
        if (et_user_credit_card_add1_username.length() == 0) {
            et_user_credit_card_add1_username.setText(name);
        }
    }
}
