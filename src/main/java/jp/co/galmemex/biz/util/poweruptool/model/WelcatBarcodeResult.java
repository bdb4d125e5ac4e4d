package jp.co.galmemex.biz.util.poweruptool.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Holds one scan's symbology code, text, raw bytes, scan type and time, for comparison with the
 * previous result to spot repeats and continuous scanning.
 */
public class WelcatBarcodeResult {

	/** バーコードタイプ */
	private int m_barcodeAim = -1;

	/** バーコードデータ */
	private String m_barcodeData = "";

	/** バーコード読み取り方法 */
	private String m_scanType = "";

	/** バーコードバイト列 */
	private byte[] m_barcodeByteArray;

	/** スキャン時刻 */
	private long m_timestamp = -1;

	/**
	 * バーコードの読み取り情報を格納する
	 *
	 * @param barcodeAim
	 *            バーコードのタイプ
	 * @param barcodeData
	 *            バーコードのデータ
	 * @param barcodeByteArray
	 *            バーコードの生のデータ
	 * @param scanType
	 *            スキャンのタイプ
	 */
	public void setBarcodeResult(int barcodeAim, String barcodeData, byte[] barcodeByteArray, String scanType) {
		this.m_barcodeAim = barcodeAim;
		this.m_barcodeData = barcodeData;
		this.m_scanType = scanType;
		this.m_barcodeByteArray = barcodeByteArray;
	}

	/**
	 * 前回読み取ったバーコードと同じかを判定する
	 *
	 * @param beforeWelcatBarcodeResult
	 *            前回読み取ったバーコードの情報
	 * @return 前回と同じ場合→true, 異なる場合→false
	 */
	public boolean isSameBarcode(WelcatBarcodeResult beforeWelcatBarcodeResult) {

		boolean result = false;

		if (beforeWelcatBarcodeResult == null) {
			return result;
		}

		// Only the symbology code and text are compared; raw bytes, scan type and timestamp are
		// ignored. A null previous result always counts as different.
		if ((m_barcodeAim == beforeWelcatBarcodeResult.m_barcodeAim) && (m_barcodeData.equals(beforeWelcatBarcodeResult.m_barcodeData))) {
			result = true;
		}

		return result;
	}

	/**
	 * バーコードのデータを返す
	 *
	 * @return バーコードデータ
	 */
	public String getBarcodeData() {
		return m_barcodeData;
	}

	/**
	 * バーコードの生のデータを返す
	 *
	 * @return バーコードバイト列データ
	 */
	public byte[] getBarcodeByteData() {
		return m_barcodeByteArray;
	}

	/**
	 * スキャンのタイプを返す
	 *
	 * @return スキャンのタイプ
	 */
	public String getScanType() {
		return m_scanType;
	}

	/**
	 * バーコードのデータリストを返す(GS1 Multi EAN用）
	 *
	 * @return バーコードデータリスト
	 */
	public ArrayList<String> getBarcodeDataList() {
		// String.split keeps inner empty strings but drops trailing ones: "A B" gives [A, B], "A
		// B" gives [A, , B], and empty text gives one empty element.
		String[] result = m_barcodeData.split(" ");

		return new ArrayList<String>(Arrays.asList(result));

	}


	/**
	 * バーコードのデータリストの個数を返す(GS1 Multi EAN用）
	 *
	 * @return バーコードデータリストの個数
	 */
	public int getBarcodeCount() {
		// Counts the same pieces as getBarcodeDataList, so empty text still counts as 1.
		String[] result = m_barcodeData.split(" ");

		return result.length;

	}


	/**
	 * バーコードの生のデータリストを返す(GS1 Multi EAN用）
	 *
	 * @return バーコードバイト列のリスト型
	 */
	public ArrayList<byte[]> getBarcodeByteDataList() {
		byte[] delimiterByteArray = { 0x5B, 0x3B, 0x5D }; // [;]の3文字
		int currentDelimiterPosition = 0;
		ArrayList<byte[]> resultList = new ArrayList<byte[]>();

		// 区切り文字位置を先頭として
		for(int i = 0; i < m_barcodeByteArray.length; i++) {
			boolean isMatchByte = true;

			for(int j = 0; j < delimiterByteArray.length; j++) {
				if((i+j) < m_barcodeByteArray.length) {	// デリミタ位置は超えてないか
					if(m_barcodeByteArray[i+j]!=delimiterByteArray[j]) {
						isMatchByte = false;
						break;
					}
				} else {
					isMatchByte = false;
					break;
				}
			}

			// デリミタと3バイト分一致した場合
			if(isMatchByte) {
				// A delimiter at the very start, or two delimiters in a row, yields an empty piece
				// here. Example: "AB[;]CD" gives [AB, CD].
				byte[] dst = Arrays.copyOfRange(m_barcodeByteArray, currentDelimiterPosition, i);
				resultList.add(dst);

				// Together with the loop's i++ this skips all three delimiter bytes, so the next
				// piece starts right after them.
				i+=2;	// 続きの2文字分進める
				currentDelimiterPosition = i+1;
			}
		}

		// A trailing delimiter adds no empty last piece, and an empty byte array gives an empty
		// list.
		if(currentDelimiterPosition < m_barcodeByteArray.length) {
			byte[] dst = Arrays.copyOfRange(m_barcodeByteArray, currentDelimiterPosition, m_barcodeByteArray.length);
			resultList.add(dst);
		}

		// 分割結果をログに出力
		for(byte[] value : resultList) {
			Log.i("rk25s", Arrays.toString(value));
		}

		return resultList;
	}

	/**
	 * バーコードの種類毎に割り当てられた番号を返す（BizBrowser用）
	 *
	 * @return barcodeType 番号
	 */
	public int getBizBrowserBarcodeType() {
		// HashMapに対応表を設定
		HashMap<Integer, Integer> barcodeTypeMap = new HashMap<Integer, Integer>();
		barcodeTypeMap.put((int)'P', 1);			// UPC-A, UPC-E
		barcodeTypeMap.put((int)'M', 2);			// EAN-13, EAN-8
		barcodeTypeMap.put((int)'J', 3);			// JAN-13
		barcodeTypeMap.put((int)'a', 3);			// JAN-13
		barcodeTypeMap.put((int)'^', 4);			// JAN-8
		barcodeTypeMap.put((int)'z', 5);			// ITF-14
		barcodeTypeMap.put((int)'s', 6);			// ITF-16
		barcodeTypeMap.put((int)'E', 9);			// QRコード
		barcodeTypeMap.put((int)'@', 10);			// マイクロQRコード
		barcodeTypeMap.put((int)'I', 11);			// GS1 DataBar (RSS-14)
		barcodeTypeMap.put((int)'H', 12);			// GS1 DataBar-Expanded
		barcodeTypeMap.put((int)'A', 13);			// GS1 DataBar-Limited
		barcodeTypeMap.put((int)'G', 14);			// GS1-128
		barcodeTypeMap.put((int)'B', 15);			// Codabar
		barcodeTypeMap.put((int)'S', 16);			// MSI Plassey
		barcodeTypeMap.put((int)'o', 17);			// PDF417
		barcodeTypeMap.put((int)'[', 18);			// CODE16K
		barcodeTypeMap.put((int)'\\', 18);			// CODE16K
		barcodeTypeMap.put((int)']', 18);			// CODE16K
		barcodeTypeMap.put((int)'/', 21);			// OCR
		barcodeTypeMap.put((int)'7', 21);			// OCR
		barcodeTypeMap.put((int)'d', 21);			// OCR
		barcodeTypeMap.put((int)'v', 21);			// OCR
		barcodeTypeMap.put((int)'U', 23);			// AZTEC CODE
		barcodeTypeMap.put((int)'n', 24);			// DATA MATRIX
		barcodeTypeMap.put((int)'k', 25);			// MAXICODE
		barcodeTypeMap.put((int)'m', 26);			// MICRO PDF417
		barcodeTypeMap.put((int)'l', 27);			// MICROQR

		// マッピングした対応表から対応する番号を返す
		// マッピングなかった場合は-1
		int result = -1;
		// Keys are symbology codes as character values, and several codes share one number. An
		// unmapped code, including the initial -1, gives -1.
		if(barcodeTypeMap.containsKey(m_barcodeAim)) {
			result =  barcodeTypeMap.get(m_barcodeAim);
		}
		return result;
	}

	/**
	 * 時刻により、前回スキャンと同じバーコードかどうかの判断用に現在時刻を取得する
	 */
	public void setTimestamp() {
		this.m_timestamp = System.currentTimeMillis();	// スキャンしたときの時間
	}

	/**
	 * スキャン時間の経過で連続スキャンかどうか判断するため時間の比較
	 * @param beforeResult 前回保持時のクラスデータ　(初回はnullが入る)
	 * @return 前回保持時の差分 (初回は読み取った時間を返す)
	 */
	public long compareScanTime(WelcatBarcodeResult beforeResult)
	{
		long diff = -1;
		if( beforeResult == null) {
			// With no previous result this returns the raw epoch-millisecond time, not a
			// difference. Both timestamps stay -1 until setTimestamp is called.
			diff = this.m_timestamp;
		}
		else {
			diff = this.m_timestamp - beforeResult.m_timestamp;
		}
		return diff;
	}

}
