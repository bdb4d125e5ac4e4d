// Stand-in for the CipherLab reader's SDK (the reader is a device); only what this app names.
package com.cipherlab.barcode.decoderparams;

import com.cipherlab.barcode.decoder.Enable_State;

public class Msi implements SymbologyInterface {
    public Enable_State transmitCheckDigit = Enable_State.FALSE;
}
