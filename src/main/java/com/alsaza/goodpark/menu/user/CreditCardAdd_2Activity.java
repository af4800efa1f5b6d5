/*
 * Second step of adding a card. The next button checks the card type, security code and reserved
 * phone fields in that order. The first field that is blank after trimming shows the same toast
 * and stops the check. When all three have text, the activity opens step three and finishes, so
 * back from step three skips this screen. The values typed here are not saved or put into the
 * Intent.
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

public class CreditCardAdd_2Activity extends Activity {

    private Button bt_credit_card_add_2_back;
    private Button bt_user_creditcard_add_2;
    private EditText et_user_credit_card_add2_cardKind, et_user_credit_card_add2_safecode, et_user_credit_card_add2_tel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, as in step one.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_credit_card_add_2);
        bt_credit_card_add_2_back = (Button) findViewById(R.id.bt_credit_card_add_2_back);
        bt_credit_card_add_2_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        bt_user_creditcard_add_2 = (Button) findViewById(R.id.bt_user_creditcard_add_2_next);

        et_user_credit_card_add2_cardKind = (EditText) findViewById(R.id.et_user_credit_card_add2_cardKind);  //卡类型
        et_user_credit_card_add2_safecode = (EditText) findViewById(R.id.et_user_credit_card_add2_safecode);  //安全码
        et_user_credit_card_add2_tel = (EditText) findViewById(R.id.et_user_credit_card_add2_tel);  //预留电话

        bt_user_creditcard_add_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //先验证是否为空
                if (et_user_credit_card_add2_cardKind.getText().toString().trim().isEmpty() ){
                    // Because of trim(), a field holding only spaces counts as empty here, just
                    // like a field with no text.
                    Toast.makeText(CreditCardAdd_2Activity.this, "请输入正确的卡类型,安全码及预留手机号", Toast.LENGTH_SHORT).show();
                } else if (et_user_credit_card_add2_safecode.getText().toString().trim().isEmpty()) {
                    Toast.makeText(CreditCardAdd_2Activity.this, "请输入正确的卡类型,安全码及预留手机号", Toast.LENGTH_SHORT).show();
                } else if (et_user_credit_card_add2_tel.getText().toString().trim().isEmpty()) {
                    Toast.makeText(CreditCardAdd_2Activity.this, "请输入正确的卡类型,安全码及预留手机号", Toast.LENGTH_SHORT).show();
                }else {
                    // 跳页面3
                    Intent intent = new Intent();
                    intent.setClass(CreditCardAdd_2Activity.this, CreditCardAdd_3Activity.class);
                    startActivity(intent);
                    // Removing this screen means step three's button returns straight to the card
                    // list.
                    finish();
                }
            }
        });
    }
}
