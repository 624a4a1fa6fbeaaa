/*
 * Shows a full-width popup where the user picks one identity, any number of sources and any number
 * of purposes, and reports the picks through ChoiceListener. The constructor takes earlier picks
 * as strings. initViews inflates the layout, wires the listeners and pre-checks the boxes whose
 * labels match those strings. The identity listeners keep the identity field in step with the
 * boxes while the popup is open. Confirm rebuilds comma-joined source and purpose strings from the
 * checked boxes, and reset unchecks everything and clears all three strings; neither button
 * dismisses the popup.
 */
package com.brivenor.amer.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brivenor.amer.AppConfig;
import com.brivenor.amer.R;
import com.brivenor.amer.common.util.CommonUtils;

/**
 * 贷款需求 多选
 */
public class BorrowChoicePopup extends PopupWindow implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private LinearLayout checkContainer;
    /**
     * Identity boxes, looked up under the radio ids; their listeners let at most one of them stay
     * checked.
     */
    private CheckBox identityBox1, identityBox2, identityBox3, identityBox4,
            identityBox5;
    /**
     * Source boxes; their labels are the keywords initViews parses and submitSelections joins.
     */
    private CheckBox sourceSchoolBox, sourceCreditCardBox,
            sourceFundBox, sourceSesameBox, sourceJdBox;
    private CheckBox purposeCapitalBox, purposeRepayBox,
            purposeTravelBox, purposeStudyBox;
    private Button resetButton, confirmButton;

    private View contentView;
    /**
     * Current picks. identity holds a single label, and sources and purposes hold comma-separated
     * labels. An empty string means nothing is picked.
     */
    private String identity = "", sources = "", purposes = "";
    private ChoiceListener choiceListener;
    /**
     * Only ever set to true, in resetSelections.
     */
    private boolean resetFlag;

    private Context context;
    private AppConfig appSession;

    /**
     * Callbacks to the popup's owner; neither one fires while no listener has been set.
     */
    public interface ChoiceListener {
        public void onChoiceSubmitted(String identity, String sources, String purposes);

        public void onChoiceReset(boolean isReset);
    }

    /**
     * The three strings are stored before initViews, which reads them to pre-check boxes.
     * TextUtils.isEmpty treats null like an empty string, so passing null leaves that group
     * unchecked.
     */
    public BorrowChoicePopup(Context context, String identity, String sources, String purposes) {
        super(context);
        this.context = context;
        this.appSession = AppConfig.getInstance(context);
        this.identity = identity;
        this.sources = sources;
        this.purposes = purposes;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.popwinow_borrow_choice_personal, null);
        setContentView(contentView);

        /** 初始化控件 */
        sourceSchoolBox = (CheckBox) contentView.findViewById(R.id.checkbox1);
        sourceCreditCardBox = (CheckBox) contentView.findViewById(R.id.checkbox2);
        sourceFundBox = (CheckBox) contentView.findViewById(R.id.checkbox3);
        sourceSesameBox = (CheckBox) contentView.findViewById(R.id.checkbox4);
        sourceJdBox = (CheckBox) contentView.findViewById(R.id.checkbox5);
        purposeCapitalBox = (CheckBox) contentView.findViewById(R.id.checkbox6);
        purposeRepayBox = (CheckBox) contentView.findViewById(R.id.checkbox7);
        purposeTravelBox = (CheckBox) contentView.findViewById(R.id.checkbox8);
        purposeStudyBox = (CheckBox) contentView.findViewById(R.id.checkbox9);
        identityBox1 = (CheckBox) contentView.findViewById(R.id.radio1);
        identityBox2 = (CheckBox) contentView.findViewById(R.id.radio2);
        identityBox3 = (CheckBox) contentView.findViewById(R.id.radio3);
        identityBox4 = (CheckBox) contentView.findViewById(R.id.radio4);
        identityBox5 = (CheckBox) contentView.findViewById(R.id.radio5);
        resetButton = (Button) contentView.findViewById(R.id.bt_reset);
        confirmButton = (Button) contentView.findViewById(R.id.bt_sure);
        checkContainer = (LinearLayout) contentView.findViewById(R.id.ll_check_comtainer);

        // Listeners are bound before the pre-check below. Checking a saved identity box therefore
        // runs its listener, which unchecks the other boxes and sets identity.
        bindIdentityListeners();
        resetButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        /** 初始化： 我是 */
        if (!TextUtils.isEmpty(identity)) {
            // Every child of the container is cast to CheckBox, so it must hold only CheckBoxes.
            // If no label matches identity, all boxes end unchecked while the field keeps the
            // passed string, because unchecking an already unchecked box fires no listener.
            for (int i = 0; i < checkContainer.getChildCount(); i++) {
                CheckBox box = (CheckBox) checkContainer
                        .getChildAt(i);
                if (box.getText().equals(identity)) {
                    box.setChecked(true);
                } else {
                    box.setChecked(false);
                }
            }
        }
        /** 初始化： 我有 */
        if (!TextUtils.isEmpty(sources)) {
            // String.split drops trailing empty strings, so "A" and "A," both give one keyword and
            // "A,B" gives two. Keywords are not trimmed: "A, B" yields " B", which matches no case
            // and is ignored.
            if (!sources.contains(",")) {
                sources += ",";
            }
            String[] keywords = sources.split(",");
            for (int i = 0; i < keywords.length; i++) {
                // A switch on a String compares with equals. Unknown keywords fall to default, and
                // matching boxes are only ever checked here, never unchecked.
                switch (keywords[i]) {
                    case "学信网":
                        sourceSchoolBox.setChecked(true);
                        break;
                    case "信用卡":
                        sourceCreditCardBox.setChecked(true);
                        break;
                    case "公积金":
                        sourceFundBox.setChecked(true);
                        break;
                    case "芝麻信用":
                        sourceSesameBox.setChecked(true);
                        break;
                    case "京东淘宝":
                        sourceJdBox.setChecked(true);
                        break;
                    default:
                        break;
                }
            }
        }
        /** 初始化我的用法 */
        if (!TextUtils.isEmpty(purposes)) {
            // Same parsing as for sources: split on commas, match exact labels and ignore the
            // rest.
            if (!purposes.contains(",")) {
                purposes += ",";
            }
            String[] purposes2 = purposes.split(",");
            for (int i = 0; i < purposes2.length; i++) {
                switch (purposes2[i]) {
                    case "资金周转":
                        purposeCapitalBox.setChecked(true);
                        break;
                    case "还信用卡":
                        purposeRepayBox.setChecked(true);
                        break;
                    case "旅游":
                        purposeTravelBox.setChecked(true);
                        break;
                    case "学习":
                        purposeStudyBox.setChecked(true);
                        break;
                    default:
                        break;
                }
            }
        }
        // 设置popWindow的宽
        setWidth(LayoutParams.MATCH_PARENT);
        // 设置PopupWindow弹出窗体的高度
        setHeight(LayoutParams.WRAP_CONTENT);
        // 触摸之外消失
        setFocusable(true);
        // 设置背景色
        ColorDrawable drawable = new ColorDrawable(Color.WHITE);
        this.setBackgroundDrawable(drawable);
        // A non-null background together with outside-touchable lets a tap outside the window
        // dismiss it.
        setOutsideTouchable(true);

    }

    /**
     * All five listeners follow one pattern. A new identity box needs its own listener and must be
     * added to the unchecking list in each of the others.
     */
    private void bindIdentityListeners() {
        identityBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    // The other boxes are unchecked before identity is assigned. An unchecked
                    // box's listener sets identity to the empty string, so the reverse order would
                    // wipe the new value.
                    identityBox2.setChecked(false);
                    identityBox3.setChecked(false);
                    identityBox4.setChecked(false);
                    identityBox5.setChecked(false);
                    identity = buttonView.getText().toString();
                } else {
                    // Reached when the user unchecks this box, or when another box's listener
                    // unchecks it; in that case the other listener then overwrites identity with
                    // its own label.
                    identity = "";
                }
            }
        });
        identityBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    identityBox1.setChecked(false);
                    identityBox3.setChecked(false);
                    identityBox4.setChecked(false);
                    identityBox5.setChecked(false);
                    identity = buttonView.getText().toString();
                } else {
                    identity = "";
                }
            }
        });
        identityBox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    identityBox1.setChecked(false);
                    identityBox2.setChecked(false);
                    identityBox4.setChecked(false);
                    identityBox5.setChecked(false);
                    identity = buttonView.getText().toString();
                } else {
                    identity = "";
                }
            }
        });
        identityBox4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    identityBox1.setChecked(false);
                    identityBox2.setChecked(false);
                    identityBox3.setChecked(false);
                    identityBox5.setChecked(false);
                    identity = buttonView.getText().toString();
                } else {
                    identity = "";
                }
            }
        });
        identityBox5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    identityBox1.setChecked(false);
                    identityBox2.setChecked(false);
                    identityBox3.setChecked(false);
                    identityBox4.setChecked(false);
                    identity = buttonView.getText().toString();
                } else {
                    identity = "";
                }
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Casts every child to RadioButton. identity ends as the label of the last checked button
        // and stays unchanged when none is checked.
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton radioButton = (RadioButton) group.getChildAt(i);
            if (radioButton.isChecked()) {
                identity = radioButton.getText().toString();
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; initViews registers only the two buttons here.
        switch (v.getId()) {
            case R.id.bt_sure:
                submitSelections();
                break;
            case R.id.bt_reset:
                resetSelections();
                break;
            default:
                break;
        }
    }

    // 重置数据
    private void resetSelections() {
        resetFlag = true;
        identity = "";
        sources = "";
        purposes = "";
        // Unchecking the identity boxes also fires their listeners, which set identity to the
        // empty string again.
        for (int i = 0; i < checkContainer.getChildCount(); i++) {
            CheckBox box = (CheckBox) checkContainer.getChildAt(i);
            box.setChecked(false);
        }
        sourceSchoolBox.setChecked(false);
        sourceCreditCardBox.setChecked(false);
        sourceFundBox.setChecked(false);
        sourceSesameBox.setChecked(false);
        sourceJdBox.setChecked(false);
        purposeCapitalBox.setChecked(false);
        purposeRepayBox.setChecked(false);
        purposeTravelBox.setChecked(false);
        purposeStudyBox.setChecked(false);
        // resetFlag is true by this point, so the listener always receives true.
        if (choiceListener != null)
            choiceListener.onChoiceReset(resetFlag);
    }

    // 提交数据
    private void submitSelections() {
        // Each checked label is appended with a trailing comma in fixed box order, and the last
        // comma is cut off below.
        StringBuffer sourceBuffer = new StringBuffer();
        StringBuffer purposeBuffer = new StringBuffer();

        // Cleared first so that an empty selection yields empty strings instead of the previous
        // values.
        sources = "";
        purposes = "";
        if (sourceSchoolBox.isChecked()) {
            sourceBuffer.append(sourceSchoolBox.getText().toString() + ",");
        }
        if (sourceCreditCardBox.isChecked()) {
            sourceBuffer.append(sourceCreditCardBox.getText().toString() + ",");
        }
        if (sourceFundBox.isChecked()) {
            sourceBuffer.append(sourceFundBox.getText().toString() + ",");
        }
        if (sourceSesameBox.isChecked()) {
            sourceBuffer.append(sourceSesameBox.getText().toString() + ",");
        }
        if (sourceJdBox.isChecked()) {
            sourceBuffer.append(sourceJdBox.getText().toString() + ",");
        }

        if (purposeCapitalBox.isChecked()) {
            purposeBuffer.append(purposeCapitalBox.getText().toString() + ",");
        }
        if (purposeRepayBox.isChecked()) {
            purposeBuffer.append(purposeRepayBox.getText().toString() + ",");
        }
        if (purposeTravelBox.isChecked()) {
            purposeBuffer.append(purposeTravelBox.getText().toString() + ",");
        }
        if (purposeStudyBox.isChecked()) {
            purposeBuffer.append(purposeStudyBox.getText().toString() + ",");
        }

        // Example: with only the first and third source boxes checked, labelled A and C, the
        // buffer holds "A,C," and sources becomes "A,C". This is the form initViews parses when
        // the popup is built again.
        if (sourceBuffer.length() > 0) {
            sources = sourceBuffer.substring(0, sourceBuffer.length() - 1)
                    .toString();
        }
        if (purposeBuffer.length() > 0) {
            purposes = purposeBuffer.substring(0, purposeBuffer.length() - 1)
                    .toString();
        }
        // 检查数据
        CommonUtils.log("我是：" + identity);
        CommonUtils.log("我有：" + sources);
        CommonUtils.log("用途：" + purposes);
        // identity is not rebuilt here; it is the value the identity listeners last set.
        if (choiceListener != null)
            choiceListener.onChoiceSubmitted(identity, sources, purposes);
    }

    /**
     * Until this is called, confirm and reset still update the fields but notify nobody.
     */
    public void setChoiceListener(ChoiceListener choiceListener) {
        this.choiceListener = choiceListener;
    }
}
