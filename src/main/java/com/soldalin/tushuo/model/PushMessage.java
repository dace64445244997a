/*
 * Models a push message that Gson fills from short JSON keys and that passes between Android
 * components as a Parcelable. isIllegal rejects a message with empty content, an action other than
 * 0 or 1, or a display type outside 1..3. isForceNotify and isJumpActivity read the same fields
 * for callers deciding how to show the message. The Parcel constructor and writeToParcel must
 * handle fields in the same order. receiverActivity is left out of the Parcel, so a copy rebuilt
 * from a Parcel has it null.
 */
package com.soldalin.tushuo.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.soldalin.tushuo.model.web.NativePage;

public class PushMessage implements Parcelable {

    public static final int ACTION_NONE = 0;
    public static final int ACTION_ACTIVITY = 1;// 需要主动跳转

    public static final int SHOW_TOP_DIALOG = 1;// 顶部对话窗
    public static final int SHOW_CENTER_DIALOG = 2;// 中心对话窗
    public static final int SHOW_NOTIFY = 3;// 消息窗

    public static final Creator<PushMessage> CREATOR = new Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel source) {
            return new PushMessage(source);
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };
    @SerializedName("h")
    public String title;// 标题
    @SerializedName("c")
    public String content;// 内容
    @SerializedName("u")
    public String uId;
    @SerializedName("v")
    public int typeId;// 类型 1顶部窗口 2中心窗口 3通知的方式
    @SerializedName("a")
    public int action;// 跳转方式 1主动跳转 0不跳转
    @SerializedName("page")
    public NativePage page;// 跳转的页面
    @SerializedName("sh")
    public String notifyTitle;
    @SerializedName("sc")
    public String notifyContent;
    /**
     * Java transient, so Gson skips it and it only holds local state.
     */
    public transient String receiverActivity; //接收的activity

    public boolean isForceNotify() {
        return typeId == SHOW_NOTIFY;
    }

    /**
     * 消息是否不合法
     */
    public boolean isIllegal() {
        if (TextUtils.isEmpty(content) || (action != ACTION_NONE && action != ACTION_ACTIVITY)) {
            return true;
        }
        // Valid typeId values run exactly from SHOW_TOP_DIALOG to SHOW_NOTIFY; for example 0 or 4
        // makes the message illegal.
        return typeId <= 0 || typeId > SHOW_NOTIFY;
    }

    public boolean isJumpActivity() {
        return action == ACTION_ACTIVITY;
    }

    public boolean isReceiverActivity(String className) {
        // Null-safe equality: true when both are null or both hold equal strings.
        return receiverActivity == className || (className != null && receiverActivity != null && className.equals(receiverActivity));
    }

    public PushMessage() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; reordering either side shifts every later
     * field.
     */
    protected PushMessage(Parcel in) {
        this.title = in.readString();
        this.content = in.readString();
        this.uId = in.readString();
        this.typeId = in.readInt();
        this.action = in.readInt();
        // page is read with NativePage's class loader so its Parcelable type can be resolved.
        this.page = in.readParcelable(NativePage.class.getClassLoader());
        this.notifyTitle = in.readString();
        this.notifyContent = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.uId);
        dest.writeInt(this.typeId);
        dest.writeInt(this.action);
        dest.writeParcelable(this.page, flags);
        dest.writeString(this.notifyTitle);
        dest.writeString(this.notifyContent);
    }
}
