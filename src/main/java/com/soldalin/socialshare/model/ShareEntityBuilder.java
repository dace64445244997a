/*
 * Fluent builder that fills a single ShareEntity through its package-private setters. It also
 * carries share options kept outside the entity: product id, cover URL, the public/private choice,
 * the showWxFavorite flag and a temp data string. The builder itself is Parcelable, so a whole
 * share request, entity included, can be passed between components.
 */
package com.soldalin.socialshare.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareEntityBuilder implements Parcelable{

    private ShareEntity entity;

    public ShareEntityBuilder(){
        this.entity = new ShareEntity();
    }

    public ShareEntity build(){
        // Returns the builder's own entity rather than a copy, so setter calls made after build
        // still change the returned object.
        return this.entity;
    }

    public ShareEntityBuilder setSource(String source){
        this.entity.setSource(source);
        return this;
    }

    public ShareEntityBuilder setTitle(String title){
        this.entity.setTitle(title);
        return this;
    }

    public ShareEntityBuilder setContent(String content){
        this.entity.setContent(content);
        return this;
    }

    public ShareEntityBuilder setLink(final String link) {
        this.entity.setLink(link);
        return this;
    }

    public ShareEntityBuilder setCLink(final String link) {
        this.entity.setCLink(link);
        return this;
    }

    public ShareEntityBuilder setImageUrl(String url){
        this.entity.setImageUrl(url);
        return this;
    }

    public ShareEntityBuilder setExtra(String extra) {
        this.entity.setExtra(extra);
        return this;
    }
    public String tempData;

    public String productId;//成品的id
    public String coverUrl;//封面的地址
    public boolean sharePublic;//判断是否公开获取私密
    public boolean showWxFavorite;//判断是否设置了显示微信收藏
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The entity is nested and rebuilt through its own CREATOR. The booleans are written as
        // single bytes, 1 for true and 0 for false, because the reading side uses readByte.
        dest.writeParcelable(this.entity, flags);
        dest.writeString(this.tempData);
        dest.writeString(this.productId);
        dest.writeString(this.coverUrl);
        dest.writeByte(this.sharePublic ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showWxFavorite ? (byte) 1 : (byte) 0);
    }

    protected ShareEntityBuilder(Parcel in) {
        // Must mirror writeToParcel's order. ShareEntity's class loader is passed so the nested
        // Parcelable can be found, and any nonzero byte reads as true.
        this.entity = in.readParcelable(ShareEntity.class.getClassLoader());
        this.tempData = in.readString();
        this.productId = in.readString();
        this.coverUrl = in.readString();
        this.sharePublic = in.readByte() != 0;
        this.showWxFavorite = in.readByte() != 0;
    }

    public static final Creator<ShareEntityBuilder> CREATOR = new Creator<ShareEntityBuilder>() {
        @Override
        public ShareEntityBuilder createFromParcel(Parcel source) {
            return new ShareEntityBuilder(source);
        }

        @Override
        public ShareEntityBuilder[] newArray(int size) {
            return new ShareEntityBuilder[size];
        }
    };
}
