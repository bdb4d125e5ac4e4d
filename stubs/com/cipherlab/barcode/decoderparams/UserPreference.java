// Stand-in for the CipherLab reader's SDK (the reader is a device); only what this app names.
package com.cipherlab.barcode.decoderparams;

import com.cipherlab.barcode.decoder.Enable_State;
import com.cipherlab.barcode.decoder.TriggerType;

/** How the reader scans. */
public class UserPreference {
    public int laserOnTime = 0;
    public TriggerType triggerMode = TriggerType.LevelMode;
    public Enable_State multiDecodeMode = Enable_State.FALSE;
    public int multiDecodeNumber = 0;
    public Enable_State multiDecodeFullRead = Enable_State.FALSE;
}
