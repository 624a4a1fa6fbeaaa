/*
 * Builds one radio button per name in the colors and types extras and looks up the priceList entry
 * that matches both checked buttons each time either group changes. It shows that entry's price.
 * On confirm it returns that entry's colour, type, prices and id as RESULT_OK, together with the
 * incoming data extra. Until a matching entry exists, confirm only shows a toast.
 */
package com.brivenor.amer.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivenor.amer.R;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.entity.GoodsPrice;
import com.brivenor.amer.common.util.CommonUtils;

import java.util.ArrayList;

/**
 * 选择颜色和套餐: the price item of the chosen colour and type goes back to the goods details.
 */
public class ChoiceGoodsTypeActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private RadioGroup colorGroup, typeGroup;
    private TextView priceView;
    private ArrayList<GoodsPrice> priceList;
    /**
     * The priceList entry matching both checked buttons, or null. It is reset at the start of
     * every check change.
     */
    private GoodsPrice chosen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_goods_type);
        priceView = (TextView) findViewById(R.id.tv_price);
        // Shows the goodPrice extra as given until some combination is matched.
        priceView.setText("¥ " + getIntent().getStringExtra("goodPrice"));
        priceList = (ArrayList<GoodsPrice>) getIntent().getSerializableExtra("priceList");
        colorGroup = fill(R.id.rg_colors, getIntent().getStringArrayListExtra("colors"));
        typeGroup = fill(R.id.rg_types, getIntent().getStringArrayListExtra("types"));
        findViewById(R.id.bt_confirm).setOnClickListener(this);
    }

    /**
     * Adds one RadioButton per name to the group with that id and makes this activity its check
     * listener. Both groups must be built before any check can happen, since checkedText reads
     * both.
     */
    private RadioGroup fill(int groupId, ArrayList<String> names) {
        RadioGroup group = (RadioGroup) findViewById(groupId);
        for (String name : names) {
            RadioButton button = new RadioButton(this);
            button.setText(name);
            group.addView(button);
        }
        group.setOnCheckedChangeListener(this);
        return group;
    }

    /**
     * Returns null when nothing is checked, because getCheckedRadioButtonId returns -1 and looking
     * up that id finds no view.
     */
    private String checkedText(RadioGroup group) {
        View checked = group.findViewById(group.getCheckedRadioButtonId());
        return checked == null ? null : ((RadioButton) checked).getText().toString();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Stays null when no entry matches. For example, with only a colour checked,
        // checkedText(typeGroup) is null and equals fails for every entry.
        chosen = null;
        for (GoodsPrice price : priceList) {
            // The loop does not stop at a match, so if several entries share a colour and type,
            // the last one is kept.
            if (price.getColor().equals(checkedText(colorGroup)) && price.getType().equals(checkedText(typeGroup))) {
                chosen = price;
                // When nothing matches, the price text keeps whatever it last showed even though
                // chosen is null.
                priceView.setText("¥ " + CommonUtils.formatMoney(price.getPrice()));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (chosen == null) {
            CommonUtils.showToast(this, "请选择颜色和套餐");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("color", chosen.getColor());
        intent.putExtra("type", chosen.getType());
        intent.putExtra("price", chosen.getPrice());
        intent.putExtra("oldPrice", chosen.getOldPrice());
        intent.putExtra("priceID", chosen.getId());
        // The data extra goes back unchanged, so the caller receives what it sent.
        intent.putExtra("data", getIntent().getSerializableExtra("data"));
        setResult(RESULT_OK, intent);
        finish();
    }
}
