/*
 * A full-screen popup menu with take-a-picture, album and cancel buttons. The choice goes to an
 * OnPhotoItemClickListener as 0 or 1, and any click closes the popup. showPopupWindow also acts as
 * a toggle.
 */
package com.solvolin.t.app.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.solvolin.t.app.R;

/**
 * 弹出窗口menu
 *
 */
public class PhotoSelectMenu extends PopupWindow implements View.OnClickListener {

    private View conentView;
    private OnPhotoItemClickListener onItemClickListener;
    private Context context;

    /**
     * The Activity is used here only to get the layout inflater.
     */
    public PhotoSelectMenu(Activity context) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        conentView = inflater.inflate(R.layout.menu_photo_select, null);

        this.setContentView(conentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);// 获取焦点
        this.setOutsideTouchable(true);
        this.update();

        initView();
    }

    private void initView() {
        conentView.findViewById(R.id.takeapic).setOnClickListener(this);
        conentView.findViewById(R.id.album).setOnClickListener(this);
        conentView.findViewById(R.id.cancel).setOnClickListener(this);
    }

    public void showPopupWindow(View parent) {
        // Shows the popup at the parent window's left edge, or dismisses it if it is already
        // visible, so a second call closes it.
        if (!this.isShowing()) {
            this.showAtLocation(parent, Gravity.LEFT, 0, 0);

        } else {
            this.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel matches no case and only dismisses.
        switch (v.getId()) {
            case R.id.takeapic:
                // 0 for the takeapic button, 1 for album.
                onShareItem(0);
                break;
            case R.id.album:
                onShareItem(1);

                break;
        }
        dismiss();
    }

    public interface OnPhotoItemClickListener {
        public void onItemClick(int type);
    }

    public void setOnItemClickListener(
            OnPhotoItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The choice is dropped when no listener is set.
     */
    private void onShareItem(int type) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(type);
        }
    }
}
