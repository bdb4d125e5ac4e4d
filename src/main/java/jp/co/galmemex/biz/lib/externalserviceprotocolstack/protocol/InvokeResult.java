/*
 * Carries the outcome of one function call back to the client. It holds either a return value or
 * an error message, chosen by the constructor, and the other field stays null. Parcelling writes
 * the flag as 1 or 0, followed by both strings; nulls are allowed.
 */
package jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 関数呼び出しの結果。戻り値(JSON文字列)か、エラーのどちらかを持つ。
 */
public class InvokeResult implements Parcelable {

    /** 成功した場合にtrue、エラーの場合はfalse */
    public boolean succeeded;

    /** 戻り値のJSON文字列(戻り値なしの場合はnull) */
    public String returnValue;

    /** エラーのメッセージ */
    public String errorMessage;

    /**
     * A null returnValue still marks success; it means a function without a return value, e.g.
     * playBuzzer.
     */
    public InvokeResult(final String returnValue) {
        this.succeeded = true;
        this.returnValue = returnValue;
    }

    /**
     * The client sees only this message, e.g. "function 'noSuchFunction' is not defined."; it is
     * null when the exception has no message.
     */
    public InvokeResult(final Throwable error) {
        this.succeeded = false;
        this.errorMessage = error.getMessage();
    }

    private InvokeResult(final Parcel in) {
        // Any nonzero int reads as true; writeToParcel writes only 1 or 0.
        succeeded = in.readInt() != 0;
        returnValue = in.readString();
        errorMessage = in.readString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(succeeded ? 1 : 0);
        dest.writeString(returnValue);
        dest.writeString(errorMessage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InvokeResult> CREATOR = new Creator<InvokeResult>() {
        @Override
        public InvokeResult createFromParcel(final Parcel in) {
            return new InvokeResult(in);
        }

        @Override
        public InvokeResult[] newArray(final int size) {
            return new InvokeResult[size];
        }
    };
}
