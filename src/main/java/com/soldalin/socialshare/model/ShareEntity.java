/*
 * Holds the data of one share (title, text, share link, copy link, image and platform fields) and
 * carries it across components as a Parcelable. After construction, only title, content, image
 * URL, link, copy link, extra and source can be set. Platform, bizTag, shareMode, shareFlags,
 * subtitle, webUrl, icon and imageUrls are private and have no setters, so they only get values
 * from a Parcel. writeToParcel and the Parcel constructor must list the fields in the same order
 * with the same types, because a Parcel carries no field names.
 */
package com.soldalin.socialshare.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

public class ShareEntity implements Parcelable {

    private String source;
    private String title;
    private String content;
    private String link;
    private String subtitle;
    private String webUrl;
    private String imageUrl;
    private ArrayList<String> imageUrls;
    private String extra;
    private String icon;
    private String platform;
    private String bizTag;
    private int shareMode;
    private String cLink;
    private int shareFlags;

    public ShareEntity() {
        this.title = null;
        this.content = null;
        this.link = null;
        this.subtitle = null;
        this.webUrl = null;
        this.imageUrl = null;
        this.imageUrls = null;
        this.extra = null;
        this.icon = null;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field here without the same change there shifts every later read onto the wrong
     * value.
     */
    protected ShareEntity(Parcel in) {
        this.title = null;
        this.content = null;
        this.link = null;
        this.subtitle = null;
        this.webUrl = null;
        this.imageUrl = null;
        this.imageUrls = null;
        this.extra = null;
        this.icon = null;
        this.source = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.link = in.readString();
        this.subtitle = in.readString();
        this.webUrl = in.readString();
        this.imageUrl = in.readString();
        this.imageUrls = in.createStringArrayList();
        this.extra = in.readString();
        this.icon = in.readString();
        this.platform = in.readString();
        this.bizTag = in.readString();
        this.shareMode = in.readInt();
        this.cLink = in.readString();
        this.shareFlags = in.readInt();
    }

    /**
     * Android uses this to rebuild instances from a Parcel, including when ShareEntityBuilder
     * reads back its nested entity.
     */
    public static final Creator<ShareEntity> CREATOR = new Creator<ShareEntity>() {
        @Override
        public ShareEntity createFromParcel(Parcel in) {
            return new ShareEntity(in);
        }

        @Override
        public ShareEntity[] newArray(int size) {
            return new ShareEntity[size];
        }
    };

    public int getShareFlags() {
        return this.shareFlags;
    }

    public String getPlatform() {
        return this.platform;
    }

    public String getBizTag() {
        return this.bizTag;
    }

    public int getShareMode() {
        return this.shareMode;
    }


    public String getSource() {
        return this.source;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Package-private, like setContent and setImageUrl, so code outside this package sets these
     * values through ShareEntityBuilder.
     */
    void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return this.content;
    }

    void setContent(String content) {
        this.content = content;
    }

    public String getLink() {
        return this.link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setCLink(String cLink) {
        this.cLink = cLink;
    }

    public String getCLink() {
        return this.cLink;
    }

    /**
     * 分享链接
     */
    public String getUrl() {
        // Returns the same field as getLink, just as getLinkUrl below returns the same field as
        // getCLink.
        return this.link;
    }

    /**
     * 拷贝链接
     */
    public String getLinkUrl() {
        return this.cLink;
    }

    /**
     * 系统分享的文字：标题和分享链接
     */
    public String getMoreContent() {
        // Builds the plain-text share. With title "Hi" and link "L" it returns "Hi L". An empty or
        // null title returns the link alone, which is null if the link is null too. An empty link
        // returns the title alone.
        if (TextUtils.isEmpty(this.title)) {
            return this.link;
        }
        return TextUtils.isEmpty(this.link) ? this.title : this.title + " " + this.link;
    }

    public String getWebUrl() {
        return this.webUrl;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public ArrayList<String> getImageUrls() {
        return this.imageUrls;
    }

    public String getExtra() {
        return this.extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getIcon() {
        return this.icon;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format the Parcel constructor reads back. imageUrls goes through
        // writeStringList to match createStringArrayList on the read side, and a null list comes
        // back as null.
        dest.writeString(this.source);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.link);
        dest.writeString(this.subtitle);
        dest.writeString(this.webUrl);
        dest.writeString(this.imageUrl);
        dest.writeStringList(this.imageUrls);
        dest.writeString(this.extra);
        dest.writeString(this.icon);
        dest.writeString(this.platform);
        dest.writeString(this.bizTag);
        dest.writeInt(this.shareMode);
        dest.writeString(this.cLink);
        dest.writeInt(this.shareFlags);
    }
}
