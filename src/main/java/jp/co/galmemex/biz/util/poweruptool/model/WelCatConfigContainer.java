/*
 * Captures the scanner's settings when the container is constructed and writes them back later
 * through rollbackState. The constructor hands the user preferences, the notification parameters,
 * the reader output configuration and one settings object per barcode type in a fixed list to the
 * ReaderManager's Get_ calls, and keeps those objects. rollbackState passes the same kept objects
 * to the matching Set_ calls. For rollback to restore the starting state, the container must be
 * built before anything else changes the scanner's settings.
 */
package jp.co.galmemex.biz.util.poweruptool.model;

import com.cipherlab.barcode.ReaderManager;
import com.cipherlab.barcode.decoderparams.AustralianPostal;
import com.cipherlab.barcode.decoderparams.Aztec;
import com.cipherlab.barcode.decoderparams.Chinese2Of5;
import com.cipherlab.barcode.decoderparams.Codabar;
import com.cipherlab.barcode.decoderparams.Code11;
import com.cipherlab.barcode.decoderparams.Code128;
import com.cipherlab.barcode.decoderparams.Code39;
import com.cipherlab.barcode.decoderparams.Code93;
import com.cipherlab.barcode.decoderparams.Composite;
import com.cipherlab.barcode.decoderparams.DataMatrix;
import com.cipherlab.barcode.decoderparams.DutchPostal;
import com.cipherlab.barcode.decoderparams.Ean13;
import com.cipherlab.barcode.decoderparams.Ean8;
import com.cipherlab.barcode.decoderparams.GS1128;
import com.cipherlab.barcode.decoderparams.GS1DataBar14;
import com.cipherlab.barcode.decoderparams.GS1DataBarExpanded;
import com.cipherlab.barcode.decoderparams.GS1DataBarLimited;
import com.cipherlab.barcode.decoderparams.ISBT128;
import com.cipherlab.barcode.decoderparams.Industrial2Of5;
import com.cipherlab.barcode.decoderparams.Interleaved2Of5;
import com.cipherlab.barcode.decoderparams.JapanPostal;
import com.cipherlab.barcode.decoderparams.Korean3Of5;
import com.cipherlab.barcode.decoderparams.Matrix2Of5;
import com.cipherlab.barcode.decoderparams.MaxiCode;
import com.cipherlab.barcode.decoderparams.MicroPDF417;
import com.cipherlab.barcode.decoderparams.MicroQR;
import com.cipherlab.barcode.decoderparams.Msi;
import com.cipherlab.barcode.decoderparams.NotificationParams;
import com.cipherlab.barcode.decoderparams.PDF417;
import com.cipherlab.barcode.decoderparams.QRCode;
import com.cipherlab.barcode.decoderparams.ReaderOutputConfiguration;
import com.cipherlab.barcode.decoderparams.SymbologyInterface;
import com.cipherlab.barcode.decoderparams.TriopticCode39;
import com.cipherlab.barcode.decoderparams.UKPostal;
import com.cipherlab.barcode.decoderparams.UPUFICSPostal;
import com.cipherlab.barcode.decoderparams.USPSPostal;
import com.cipherlab.barcode.decoderparams.USPostal;
import com.cipherlab.barcode.decoderparams.UccCoupon;
import com.cipherlab.barcode.decoderparams.UpcA;
import com.cipherlab.barcode.decoderparams.UpcE;
import com.cipherlab.barcode.decoderparams.UpcE1;
import com.cipherlab.barcode.decoderparams.UserPreference;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * WelcatManagerの設定を保持するクラス
 * アプリケーション開始時の初期状態を保持する
 *
 *
 */
public class WelCatConfigContainer
{
	/** バーコードの個々の設定 */
	private List<SymbologyInterface> m_symbologyInterfaceList = new ArrayList<SymbologyInterface>();

	/** ユーザ初期設定 */
	private UserPreference m_userPreference = new UserPreference();

	/**  動作通知 */
	private NotificationParams m_notificationParams;


	/**  デバイス設定 */
	private ReaderOutputConfiguration m_readerOutputConfiguration;

	/**
	 * コンストラクタ
	 */
	public WelCatConfigContainer(ReaderManager manager)
	{
		// ユーザ初期設定保持
				manager.Get_UserPreferences(this.m_userPreference);

				// 動作通知
				this.m_notificationParams = new NotificationParams();
				// The call's return value is ignored. The container keeps the object passed in,
				// and rollbackState later writes that same object back.
				manager.Get_NotificationParams(this.m_notificationParams) ;

				// スキャナ出力設定
				this.m_readerOutputConfiguration = new ReaderOutputConfiguration();
				// This is the first object written back in rollbackState, ahead of user
				// preferences and notification parameters.
				manager.Get_ReaderOutputConfiguration(this.m_readerOutputConfiguration);

				//  バーコード個々設定
				this.m_symbologyInterfaceList.add(new Codabar());
				// Each entry is a new settings object for one barcode type. Only types added to
				// this list are read here and restored in rollbackState, so a type left out keeps
				// whatever setting it has at rollback time.
				this.m_symbologyInterfaceList.add(new Code11());
				this.m_symbologyInterfaceList.add(new Code39());
				this.m_symbologyInterfaceList.add(new TriopticCode39());
				this.m_symbologyInterfaceList.add(new Korean3Of5());
				this.m_symbologyInterfaceList.add(new Code93());
				this.m_symbologyInterfaceList.add(new Code128());
				this.m_symbologyInterfaceList.add(new GS1128());
				this.m_symbologyInterfaceList.add(new ISBT128());
				this.m_symbologyInterfaceList.add(new Chinese2Of5());
				this.m_symbologyInterfaceList.add(new Industrial2Of5());
				this.m_symbologyInterfaceList.add(new Interleaved2Of5());
				this.m_symbologyInterfaceList.add(new Matrix2Of5());
				this.m_symbologyInterfaceList.add(new UccCoupon());
				this.m_symbologyInterfaceList.add(new GS1DataBar14());
				this.m_symbologyInterfaceList.add(new GS1DataBarLimited());
				this.m_symbologyInterfaceList.add(new GS1DataBarExpanded());
				this.m_symbologyInterfaceList.add(new Msi());
				this.m_symbologyInterfaceList.add(new Ean8());
				this.m_symbologyInterfaceList.add(new Ean13());
				this.m_symbologyInterfaceList.add(new UpcA());
				this.m_symbologyInterfaceList.add(new UpcE());
				this.m_symbologyInterfaceList.add(new UpcE1());
				this.m_symbologyInterfaceList.add(new Composite());
				this.m_symbologyInterfaceList.add(new USPostal());
				this.m_symbologyInterfaceList.add(new UKPostal());
				this.m_symbologyInterfaceList.add(new JapanPostal());
				this.m_symbologyInterfaceList.add(new AustralianPostal());
				this.m_symbologyInterfaceList.add(new DutchPostal());
				this.m_symbologyInterfaceList.add(new USPSPostal());
				this.m_symbologyInterfaceList.add(new UPUFICSPostal());
				this.m_symbologyInterfaceList.add(new PDF417());
				this.m_symbologyInterfaceList.add(new MicroPDF417());
				this.m_symbologyInterfaceList.add(new DataMatrix());
				this.m_symbologyInterfaceList.add(new MaxiCode());
				this.m_symbologyInterfaceList.add(new QRCode());
				this.m_symbologyInterfaceList.add(new MicroQR());
				this.m_symbologyInterfaceList.add(new Aztec());

				// Runs after the whole list is built, so that every entry is read. The reads
				// happen in the order the entries were added.
				for(SymbologyInterface si :m_symbologyInterfaceList)
				{
					manager.Get_Symbology(si);
				}
	}


	/**
	 * Returns the stored object itself, not a copy. Any change a caller makes to it is what
	 * rollbackState will write back.
	 */
	public NotificationParams getNotificationParams() {
		return m_notificationParams;
	}

	/**
	 * スキャナの状態を復旧する。
	 */
	public void rollbackState(ReaderManager manager)
	{
		// Writes back the objects captured in the constructor. Calling this repeatedly sends the
		// same values each time, unless a caller has changed the object from
		// getNotificationParams.
		manager.Set_ReaderOutputConfiguration(m_readerOutputConfiguration);
		manager.Set_UserPreferences(m_userPreference);
		manager.Set_NotificationParams(m_notificationParams) ;
		// Restores the barcode types in the same order they were added and read in the
		// constructor, one Set_Symbology call per entry.
		for (SymbologyInterface si : this.m_symbologyInterfaceList)
		{
			manager.Set_Symbology(si);
		}


	}

}
