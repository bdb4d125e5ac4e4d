// Stand-in for the CipherLab reader's SDK (the reader is a device); only what this app names.
package com.cipherlab.barcode.decoderparams;

import com.cipherlab.barcode.decoder.BeepType;
import com.cipherlab.barcode.decoder.Enable_State;

/** How the reader itself signals a read. */
public class NotificationParams {
    public BeepType ReaderBeep = BeepType.Mute;
    public Enable_State enableVibrator = Enable_State.FALSE;
}
