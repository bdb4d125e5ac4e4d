/*
 * Holds the hello outcome that the service writes into an object the client passed in. There is no
 * CREATOR: the client creates an empty instance, and readFromParcel fills that same object with
 * the service's reply. In the tests a range of 1 to 3 yields 1, and a range of 2 to 3 yields 0.
 */
package jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ClientHelloの結果情報(hello()のoutパラメータ)
 */
public class HelloResult implements Parcelable {

    /** サービス名 */
    public String serviceName;

    /** サービスが対応する最小プロトコルバージョン */
    public int minServiceProtocolVersion;

    /** サービスが対応する最大プロトコルバージョン */
    public int maxServiceProtocolVersion;

    /** ネゴシエーションで選択されたプロトコルバージョン(合意しない場合は0) */
    public int usingProtocolVersion;

    public HelloResult() {
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(serviceName);
        dest.writeInt(minServiceProtocolVersion);
        dest.writeInt(maxServiceProtocolVersion);
        dest.writeInt(usingProtocolVersion);
    }

    /**
     * サービス側で書き込まれた結果をクライアント側で読み戻す
     * @param in 結果を持つParcel
     */
    public void readFromParcel(final Parcel in) {
        // Reads in the same order as writeToParcel: string, int, int, int.
        serviceName = in.readString();
        minServiceProtocolVersion = in.readInt();
        maxServiceProtocolVersion = in.readInt();
        usingProtocolVersion = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
