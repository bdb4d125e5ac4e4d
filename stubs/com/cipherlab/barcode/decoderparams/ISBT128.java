// Stand-in for the CipherLab reader's SDK (the reader is a device); only what this app names.
package com.cipherlab.barcode.decoderparams;

import com.cipherlab.barcode.decoder.ISBTConcatenationType;

public class ISBT128 implements SymbologyInterface {
    public ISBTConcatenationType concatenation = ISBTConcatenationType.Disable;
}
