/*
 * Holds a client's hello request: its name, the lowest and highest protocol versions it accepts,
 * and optional extra parameters as JSON array text, e.g. "[1,\"a\"]", or null. A client fills the
 * public fields and passes the object through a binder, where CREATOR rebuilds it.
 */
package jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ClientHelloのリクエスト情報
 */
public class HelloRequest implements Parcelable {

    /** クライアント名 */
    public String clientName;

    /** クライアントが対応する最小プロトコルバージョン */
    public int minClientProtocolVersion;

    /** クライアントが対応する最大プロトコルバージョン */
    public int maxClientProtocolVersion;

    /** 追加パラメータ(JSON配列の文字列) */
    public String extraJSON;

    /**
     * The public no-argument constructor lets a client create an empty request and then set the
     * fields.
     */
    public HelloRequest() {
    }

    /**
     * Reads must follow the order of writeToParcel exactly: string, int, int, string. Reordering
     * either side shifts every later field.
     */
    private HelloRequest(final Parcel in) {
        clientName = in.readString();
        minClientProtocolVersion = in.readInt();
        maxClientProtocolVersion = in.readInt();
        extraJSON = in.readString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(clientName);
        dest.writeInt(minClientProtocolVersion);
        dest.writeInt(maxClientProtocolVersion);
        dest.writeString(extraJSON);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HelloRequest> CREATOR = new Creator<HelloRequest>() {
        @Override
        public HelloRequest createFromParcel(final Parcel in) {
            return new HelloRequest(in);
        }

        @Override
        public HelloRequest[] newArray(final int size) {
            return new HelloRequest[size];
        }
    };
}
