/*
 * Bottom dialog with a wheel of fixed feedback categories; the builder's message is passed as the
 * entry to preselect, and its texts label the confirm and cancel views. Confirm reports the
 * current entry's text and index to the builder's listener, and a click on either view dismisses.
 * onItemSelected is registered but empty, so the choice is read only when confirm is tapped.
 */
package com.soldalin.tushuo.ui.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.ui.widget.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * 反馈页选择类型
 */
public class FeedbackPickerDialog extends BaseBottomDialog implements View.OnClickListener, WheelPicker.OnItemSelectedListener {

    private TextView sureView;
    private TextView cancelView;
    private WheelPicker picker;
    private FeedbackPickerBuilder config;

    protected FeedbackPickerDialog(FeedbackPickerBuilder builder) {
        super(builder.context);
        config = builder;
    }

    @Override
    public View createContentView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_feedback_picker, null);
        sureView = contentView.findViewById(R.id.tvSure);
        sureView.setOnClickListener(this);
        sureView.setText(config.sureText);
        cancelView = contentView.findViewById(R.id.tvCancel);
        cancelView.setOnClickListener(this);
        cancelView.setText(config.cancelText);
        picker = contentView.findViewById(R.id.wpType);
        picker.setOnItemSelectedListener(this);
        setupPicker(picker, getFeedbackTypes(),config.message);
        return contentView;
    }

    @Override
    public void onClick(View v) {
        // Only tvSure notifies the listener; cancel and any other view routed here fall through to
        // the dismiss below.
        switch (v.getId()) {
            case R.id.tvSure: {
                if (config.listener != null) {
                    // Text and index come from the same current position; with the wheel on its
                    // third entry the listener receives 导出相关问题 and 2.
                    config.listener.onPicked((String) picker.getData().get(picker.getCurrentItemPosition()),
                            picker.getCurrentItemPosition());
                }
                break;
            }
        }
        dismiss();
    }

    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {

    }

    private void setupPicker(WheelPicker picker, List<String> types, String selectName) {
        picker.setData(types);
        picker.setSelectedItemData(selectName);
    }

    /**
     * The order here sets the index passed to onPicked. Reordering changes the reported position
     * for the same text.
     */
    public List<String> getFeedbackTypes() {
        List<String> list = new ArrayList<>();
        list.add("需求与建议");
        list.add("制作相关问题");
        list.add("导出相关问题");
        list.add("模版相关问题");
        list.add("音乐相关问题");
        list.add("其它问题");
        return list;
    }
}
