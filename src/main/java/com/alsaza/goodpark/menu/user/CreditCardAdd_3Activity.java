/*
 * Last step of adding a card: a confirmation screen. Its back button just closes it. Its main
 * button starts CreditCardActivity and then finishes, so the card list comes up without this step
 * left on the stack.
 */
package com.alsaza.goodpark.menu.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.seldedor.epark.R;

public class CreditCardAdd_3Activity extends Activity {

    private Button bt_credit_card_add_3_back;
    private Button bt_user_creditcard_add_3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_credit_card_add_3);
        bt_credit_card_add_3_back = (Button) findViewById(R.id.bt_credit_card_add_3_back);
        bt_credit_card_add_3_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        bt_user_creditcard_add_3 = (Button) findViewById(R.id.bt_user_creditcard_add_3);
        bt_user_creditcard_add_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 跳回信用卡页面
                Intent intent = new Intent();
                intent.setClass(CreditCardAdd_3Activity.this, CreditCardActivity.class);
                startActivity(intent);
                // finish() runs after startActivity, so this screen is removed once the card list
                // is launched.
                finish();
            }
        });
    }

}
