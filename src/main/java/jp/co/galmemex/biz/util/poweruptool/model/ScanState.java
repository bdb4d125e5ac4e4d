/*
 * Holds the scanner's current mode (idle, single, continuous or collection) and a cancel request
 * for a single scan. The object's own lock guards both fields. Changing the mode always clears the
 * flag, and the flag can only be raised while the mode is single. A cancel request therefore
 * applies only to the single scan that is running when it is made.
 */
package jp.co.galmemex.biz.util.poweruptool.model;

/**
 * スキャン状態
 *
 */
public class ScanState
{
	/** 非スキャン状態 */
	public static final int MODE_IDLE = -1;

	/** 単発スキャン */
	public static final int MODE_SINGLE = 0;

	/** 連続スキャン */
	public static final int MODE_CONTINUOUS = 1;

	/** 連続集計スキャン */
	public static final int MODE_COLLECTION = 2;


	/**
	 * スキャン状態
	 */
	private int m_ScanState = MODE_IDLE;


	/**
	 *	単発スキャンキャンセルフラグ （単発スキャン中でないとこのフラグは操作できない）
	 */
	private boolean m_singleScanCancelFlag = false;

	/**
	 * m_ScanState getter
	 * @return ScanState
	 */
	public int getScanState()
	{
		synchronized (this)
		{
			return this.m_ScanState;
		}
	}


	/**
	 * m_ScanState setter
	 * @param scanState ScanState
	 */
	public void setScanState(int scanState)
	{
		// Takes the same lock as the getters, so a reader never sees the new mode paired with the
		// old flag.
		synchronized (this)
		{
			this.m_ScanState = scanState;
			// 状態変更時は、スキャンキャンセルフラグを毎回クリアする
			this.m_singleScanCancelFlag = false;
		}
	}

	/**
	 *  スキャンキャンセルフラグ
	 *  単発スキャン中ならフラグを立てる
	 */
	public void setSingleScanCancelFlag() {

		synchronized (this)
		{
			// Outside single mode the request is dropped without any signal, so a later single
			// scan does not start already cancelled.
			if (this.m_ScanState == MODE_SINGLE) {
				this.m_singleScanCancelFlag = true;
			}
		}

	}

	/**
	 * True only if a cancel was requested during single mode since the last setScanState call.
	 */
	public boolean getSingleScanCancelFlag() {
		synchronized (this)
		{
			return this.m_singleScanCancelFlag;
		}
	}


}
