/*
 * Shows a payment outcome chosen by the status extra, and its single button leads to the order
 * list.
 */
package com.brivenor.amer.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brivenor.amer.R;
import com.brivenor.amer.common.base.BaseActivity;

public class PayResultActivity extends BaseActivity implements View.OnClickListener {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    app.addActivity(this);
    setContentView(R.layout.activity_pay_result);
    initViews();
  }

  private void initViews() {
    mHolder.setText(R.id.topbar_name, "支付结果");
    mHolder.getView(R.id.bt_look_order).setOnClickListener(this);

    // 0, which is also the default when the extra is missing, means submitted and awaiting review;
    // 1 means success and 2 failure. Any other value leaves the layout's own image and text.
    int status = getIntent().getIntExtra("status",0);
    if (status == 0){
      mHolder.getView(R.id.iv_img).setBackgroundResource(R.mipmap.ic_pay_success);
      mHolder.setText(R.id.tv_pay_msg,"订单提交成功！请耐心等待审核...");
    }else if(status == 1){
      mHolder.getView(R.id.iv_img).setBackgroundResource(R.mipmap.ic_pay_success);
      mHolder.setText(R.id.tv_pay_msg,"支付成功!");
    }else if (status == 2){
      mHolder.getView(R.id.iv_img).setBackgroundResource(R.mipmap.ic_pay_fail);
      mHolder.setText(R.id.tv_pay_msg,"很抱歉，支付失败，审核不通过！");
    }
  }

  @Override
  public void onClick(View v) {
    // Opens MyOrdersActivity with current set to 0 and finishes, so this result screen leaves the
    // back stack.
    Intent intent = new Intent(this, MyOrdersActivity.class);
    intent.putExtra("current", 0);
    startActivity(intent);
    finish();
  }
}
