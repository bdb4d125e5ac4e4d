/*
 * Carries one named event and its JSON text from the service to a client across a binder. The
 * parcel holds name and then jsonText, and CREATOR reads both back in that same order.
 */
package jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * サービスからクライアントへ通知するイベント情報
 */
public class EventInfo implements Parcelable {

    /** イベント名 */
    public String name;

    /** イベントのデータ(JSON文字列) */
    public String jsonText;

    public EventInfo(final String name, final String jsonText) {
        this.name = name;
        this.jsonText = jsonText;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(name);
        dest.writeString(jsonText);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EventInfo> CREATOR = new Creator<EventInfo>() {
        @Override
        public EventInfo createFromParcel(final Parcel in) {
            // Java evaluates arguments left to right, so the first readString fills name, matching
            // the write order.
            return new EventInfo(in.readString(), in.readString());
        }

        @Override
        public EventInfo[] newArray(final int size) {
            return new EventInfo[size];
        }
    };
}
