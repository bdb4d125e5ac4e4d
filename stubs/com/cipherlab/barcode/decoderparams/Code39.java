// Stand-in for the CipherLab reader's SDK (the reader is a device); only what this app names.
package com.cipherlab.barcode.decoderparams;

import com.cipherlab.barcode.decoder.Enable_State;

public class Code39 implements SymbologyInterface {
    public Enable_State convertToCode32 = Enable_State.FALSE;
    public Enable_State convertToCode32Prefix = Enable_State.FALSE;
}
